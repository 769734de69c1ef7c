package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The main data of an ids request and response.
 */
public class IdsMainData {
    /**
     * One value of an ids record, with its data version and the time it was last updated.
     */
    public static class IdsDataValues implements Parcelable {
        public static final Creator<IdsDataValues> CREATOR = new Creator<IdsDataValues>() {
            @Override
            public IdsDataValues createFromParcel(Parcel in) {
                return new IdsDataValues(in);
            }

            @Override
            public IdsDataValues[] newArray(int size) {
                return new IdsDataValues[size];
            }
        };

        private String mValue;
        private int mDataVersion;
        private String mExtensionJson;
        private long mLastUpdateTime;

        public IdsDataValues() {
        }

        /**
         * Fields are read in the order writeToParcel writes them.
         */
        protected IdsDataValues(Parcel in) {
            mValue = in.readString();
            mDataVersion = in.readInt();
            mExtensionJson = in.readString();
            mLastUpdateTime = in.readLong();
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public int getDataVersion() {
            return mDataVersion;
        }

        public void setDataVersion(int dataVersion) {
            mDataVersion = dataVersion;
        }

        public void setExtensionJson(String extensionJson) {
            mExtensionJson = extensionJson;
        }

        public long getLastUpdateTime() {
            return mLastUpdateTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mValue);
            dest.writeInt(mDataVersion);
            dest.writeString(mExtensionJson);
            dest.writeLong(mLastUpdateTime);
        }
    }
}
