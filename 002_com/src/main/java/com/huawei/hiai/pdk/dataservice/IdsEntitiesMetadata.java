package com.huawei.hiai.pdk.dataservice;

/**
 * Who asks the data service: the calling uid and package, the request id, and the owner and
 * device of the data.
 */
public class IdsEntitiesMetadata {
    private String mCallingUid;
    private String mCallingPackage;
    private String mRequestId;
    private String mUid;
    private String mOwnerId;
    private String mDevFakeId;

    public String getCallingUid() {
        return mCallingUid;
    }

    /**
     * Builds {@link IdsEntitiesMetadata}; each setter keeps its value until build.
     */
    public static class Builder {
        private String mCallingUid;
        private String mCallingPackage;
        private String mRequestId;
        private String mUid;
        private String mOwnerId;
        private String mDevFakeId;

        public Builder setCallingUid(String callingUid) {
            mCallingUid = callingUid;
            return this;
        }

        public Builder setCallingPackage(String callingPackage) {
            mCallingPackage = callingPackage;
            return this;
        }

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        public Builder setOwnerId(String ownerId) {
            mOwnerId = ownerId;
            return this;
        }

        public Builder setDevFakeId(String devFakeId) {
            mDevFakeId = devFakeId;
            return this;
        }

        /**
         * Makes a new metadata object from the values set so far.
         *
         * @return the metadata
         */
        public IdsEntitiesMetadata build() {
            IdsEntitiesMetadata metadata = new IdsEntitiesMetadata();
            metadata.mCallingUid = mCallingUid;
            metadata.mCallingPackage = mCallingPackage;
            metadata.mRequestId = mRequestId;
            metadata.mUid = mUid;
            metadata.mOwnerId = mOwnerId;
            metadata.mDevFakeId = mDevFakeId;
            return metadata;
        }
    }
}
