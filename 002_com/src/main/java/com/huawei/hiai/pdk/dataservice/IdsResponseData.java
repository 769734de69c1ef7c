package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseData implements Parcelable {
    private static final String TAG = IdsResponseData.class.getSimpleName();
    private String mDataType;
    private int mRetCode;
    private String mDescription;
    private List<IdsMainData.IdsDataValues> mIdsDataValues = new ArrayList<>();

    /**
     * Fields are read in the same order writeToParcel writes them: dataType, retCode, description,
     * then the values list.
     */
    protected IdsResponseData(Parcel in) {
        mDataType = in.readString();
        mRetCode = in.readInt();
        mDescription = in.readString();
        // createTypedArrayList gives null when a null list was written, so the values list can be
        // null after unparcelling.
        mIdsDataValues = in.createTypedArrayList(IdsMainData.IdsDataValues.CREATOR);
    }

    public static final Creator<IdsResponseData> CREATOR = new Creator<IdsResponseData>() {
        @Override
        public IdsResponseData createFromParcel(Parcel in) {
            return new IdsResponseData(in);
        }

        @Override
        public IdsResponseData[] newArray(int size) {
            return new IdsResponseData[size];
        }
    };

    public IdsResponseData(){}
    /**
     * Get return code
     *
     * @return ret_code
     */
    public int getRetCode() {
        return mRetCode;
    }

    /**
     * Set return code
     *
     * @param retCode ret_code
     */
    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    /**
     * Set description
     *
     * @param description description
     */
    public void setDescription(String description) {
        mDescription = description;
    }


    /**
     * Get description
     *
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Get data type
     *
     * @return data type
     */
    public String getDataType() {
        return mDataType;
    }
    /**
     * Set data type
     *
     * @param dataType data type
     */
    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    /**
     * Get ids data values
     *
     * @return ids data values
     */
    public List<IdsMainData.IdsDataValues> getIdsDataValues() {
        // Returns the live list, not a copy.
        return mIdsDataValues;
    }


    /**
     * Set ids data values
     *
     * @param idsDataValues ids data values
     */
    public void setIdsDataValues(List<IdsMainData.IdsDataValues> idsDataValues) {
        mIdsDataValues = idsDataValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDataType);
        dest.writeInt(mRetCode);
        dest.writeString(mDescription);
        // writeTypedList writes no class names, so the reader has to supply IdsDataValues.CREATOR
        // explicitly.
        dest.writeTypedList(mIdsDataValues);
    }
}
