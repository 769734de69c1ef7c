/*
 * Pairs an overall return code and description with an ordered list of IdsResponseData, and moves
 * all three through an Android Parcel. writeToParcel writes code, description, then list, and the
 * Parcel constructor reached via CREATOR reads them back in that same order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseDataBatch implements Parcelable {

    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();

    private int mRetCode;
    private String mDescription;
    private List<IdsResponseData> mIdsResponseDataList = new ArrayList<>();

    public static final Creator<IdsResponseDataBatch> CREATOR = new Creator<IdsResponseDataBatch>() {
        @Override
        public IdsResponseDataBatch createFromParcel(Parcel in) {
            return new IdsResponseDataBatch(in);
        }

        @Override
        public IdsResponseDataBatch[] newArray(int size) {
            return new IdsResponseDataBatch[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly; swapping the int and string reads would
     * misalign every later field.
     */
    protected IdsResponseDataBatch(Parcel in) {
        mRetCode = in.readInt();
        mDescription = in.readString();
        // readArrayList rebuilds elements with this class's loader and yields an untyped
        // ArrayList.
        mIdsResponseDataList = in.readArrayList(getClass().getClassLoader());
    }

    /**
     * Set retcode
     *
     * @param retCode retcode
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
     * Get retcode
     *
     * @return retcode
     */
    public int getRetCode() {
        return mRetCode;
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
     * Get response data list
     *
     * @return mIdsResponseDataList
     */
    public List<IdsResponseData> getIdsResponseDataList() {
        // Returns the live list, so both appendIdsResponseData and caller edits change what gets
        // written.
        return mIdsResponseDataList;
    }

    /**
     * Set response data list
     *
     * @param idsResponseDataList IdsResponseData list
     */
    public void setIdsResponseDataList(List<IdsResponseData> idsResponseDataList) {
        mIdsResponseDataList = idsResponseDataList;
    }

    public IdsResponseDataBatch(){}

    /**
     * Append IdsResponseData to IdsResponseDataBatch
     *
     * @param idsResponseData response data
     */
    public void appendIdsResponseData(IdsResponseData idsResponseData) {
        // Throws NullPointerException if setIdsResponseDataList has stored null.
        mIdsResponseDataList.add(idsResponseData);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRetCode);
        dest.writeString(mDescription);
        // The list goes last, after the return code and the description, matching the read order
        // in the Parcel constructor.
        dest.writeList(mIdsResponseDataList);
    }
}
