package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * The main data of an ids request and response.
 */
public class IdsMainData {
    private String mDataType;
    private DatabusKeys mDatabusKeys;
    private EntitiesCommonKeys mEntitiesCommonKeys;
    private Map<String, String> mKeys;
    private List<PublicDataNameSpace> mPublicDataNameSpaces;
    private IdsDataValues mIdsDataValues;

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setDatabusKeys(DatabusKeys databusKeys) {
        mDatabusKeys = databusKeys;
    }

    public void setEntitiesCommonKeys(EntitiesCommonKeys entitiesCommonKeys) {
        mEntitiesCommonKeys = entitiesCommonKeys;
    }

    /**
     * Sets the keys of a table that is addressed by a key map rather than fixed key fields.
     *
     * @param keys key name to key value
     */
    public void setKeys(Map<String, String> keys) {
        mKeys = keys;
    }

    public List<PublicDataNameSpace> getPublicDataNameSpaces() {
        return mPublicDataNameSpaces;
    }

    public void setPublicDataNameSpaces(List<PublicDataNameSpace> publicDataNameSpaces) {
        mPublicDataNameSpaces = publicDataNameSpaces;
    }

    public void setIdsDataValues(IdsDataValues idsDataValues) {
        mIdsDataValues = idsDataValues;
    }

    /**
     * The fixed key fields of a databus record.
     */
    public static class DatabusKeys {
        private String mKey;
        private String mExkey1;
        private String mExkey2;
        private String mExkey3;
        private String mLang;
        private String mLocation;
        private String mExSpecialJson;

        /**
         * Builds {@link DatabusKeys}; each setter keeps its value until build.
         */
        public static class Builder {
            private final DatabusKeys mKeys = new DatabusKeys();

            public Builder setKey(String key) {
                mKeys.mKey = key;
                return this;
            }

            public Builder setExkey1(String exkey1) {
                mKeys.mExkey1 = exkey1;
                return this;
            }

            public Builder setExkey2(String exkey2) {
                mKeys.mExkey2 = exkey2;
                return this;
            }

            public Builder setExkey3(String exkey3) {
                mKeys.mExkey3 = exkey3;
                return this;
            }

            public Builder setLang(String lang) {
                mKeys.mLang = lang;
                return this;
            }

            public Builder setLocation(String location) {
                mKeys.mLocation = location;
                return this;
            }

            public Builder setExSpecialJson(String exSpecialJson) {
                mKeys.mExSpecialJson = exSpecialJson;
                return this;
            }

            /**
             * Returns a copy, so later setter calls do not change keys already built.
             *
             * @return the keys
             */
            public DatabusKeys build() {
                DatabusKeys keys = new DatabusKeys();
                keys.mKey = mKeys.mKey;
                keys.mExkey1 = mKeys.mExkey1;
                keys.mExkey2 = mKeys.mExkey2;
                keys.mExkey3 = mKeys.mExkey3;
                keys.mLang = mKeys.mLang;
                keys.mLocation = mKeys.mLocation;
                keys.mExSpecialJson = mKeys.mExSpecialJson;
                return keys;
            }
        }
    }

    /**
     * The fixed key fields of a t_entities_common record.
     */
    public static class EntitiesCommonKeys {
        private String mKey;
        private String mExkey1;
        private String mExkey2;
        private String mExkey3;
        private String mLang;
        private String mLocation;
        private String mOwnerId;
        private String mExSpecialJson;

        /**
         * Builds {@link EntitiesCommonKeys}; each setter keeps its value until build.
         */
        public static class Builder {
            private final EntitiesCommonKeys mKeys = new EntitiesCommonKeys();

            public Builder setKey(String key) {
                mKeys.mKey = key;
                return this;
            }

            public Builder setExkey1(String exkey1) {
                mKeys.mExkey1 = exkey1;
                return this;
            }

            public Builder setExkey2(String exkey2) {
                mKeys.mExkey2 = exkey2;
                return this;
            }

            public Builder setExkey3(String exkey3) {
                mKeys.mExkey3 = exkey3;
                return this;
            }

            public Builder setLang(String lang) {
                mKeys.mLang = lang;
                return this;
            }

            public Builder setLocation(String location) {
                mKeys.mLocation = location;
                return this;
            }

            public Builder setOwnerId(String ownerId) {
                mKeys.mOwnerId = ownerId;
                return this;
            }

            public Builder setExSpecialJson(String exSpecialJson) {
                mKeys.mExSpecialJson = exSpecialJson;
                return this;
            }

            /**
             * Returns a copy, so later setter calls do not change keys already built.
             *
             * @return the keys
             */
            public EntitiesCommonKeys build() {
                EntitiesCommonKeys keys = new EntitiesCommonKeys();
                keys.mKey = mKeys.mKey;
                keys.mExkey1 = mKeys.mExkey1;
                keys.mExkey2 = mKeys.mExkey2;
                keys.mExkey3 = mKeys.mExkey3;
                keys.mLang = mKeys.mLang;
                keys.mLocation = mKeys.mLocation;
                keys.mOwnerId = mKeys.mOwnerId;
                keys.mExSpecialJson = mKeys.mExSpecialJson;
                return keys;
            }
        }
    }

    /**
     * One public data type to query, with the key maps of the records wanted.
     */
    public static class PublicDataNameSpace {
        private String mDataType;
        private List<Map<String, String>> mKeys;

        public PublicDataNameSpace(String dataType, List<Map<String, String>> keys) {
            mDataType = dataType;
            mKeys = keys;
        }

        public String getDataType() {
            return mDataType;
        }

        public List<Map<String, String>> getKeys() {
            return mKeys;
        }
    }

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
