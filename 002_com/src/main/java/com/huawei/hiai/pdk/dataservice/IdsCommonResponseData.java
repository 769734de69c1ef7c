package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data service's answer: return code (0 on success), description and the rows found.
 */
public class IdsCommonResponseData implements Parcelable {
    public static final Creator<IdsCommonResponseData> CREATOR = new Creator<IdsCommonResponseData>() {
        @Override
        public IdsCommonResponseData createFromParcel(Parcel in) {
            return new IdsCommonResponseData(in);
        }

        @Override
        public IdsCommonResponseData[] newArray(int size) {
            return new IdsCommonResponseData[size];
        }
    };

    private int mRetCode;
    private String mDescription;
    private List<HashMap<String, Object>> mDataValues = new ArrayList<>();

    public IdsCommonResponseData() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected IdsCommonResponseData(Parcel in) {
        mRetCode = in.readInt();
        mDescription = in.readString();
        in.readList(mDataValues, getClass().getClassLoader());
    }

    public int getRetCode() {
        return mRetCode;
    }

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public List<HashMap<String, Object>> getDataValues() {
        return mDataValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRetCode);
        dest.writeString(mDescription);
        dest.writeList(mDataValues);
    }
}
