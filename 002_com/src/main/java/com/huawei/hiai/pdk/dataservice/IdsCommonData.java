package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The common fields of a data service request: request id, table, caller and package.
 */
public class IdsCommonData implements Parcelable {
    public static final Creator<IdsCommonData> CREATOR = new Creator<IdsCommonData>() {
        @Override
        public IdsCommonData createFromParcel(Parcel in) {
            return new IdsCommonData(in);
        }

        @Override
        public IdsCommonData[] newArray(int size) {
            return new IdsCommonData[size];
        }
    };

    private String mRequestId;
    private String mTableName;
    private String mCaller;
    private String mPackageName;

    public IdsCommonData() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected IdsCommonData(Parcel in) {
        mRequestId = in.readString();
        mTableName = in.readString();
        mCaller = in.readString();
        mPackageName = in.readString();
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public String getCaller() {
        return mCaller;
    }

    public void setCaller(String caller) {
        mCaller = caller;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRequestId);
        dest.writeString(mTableName);
        dest.writeString(mCaller);
        dest.writeString(mPackageName);
    }
}
