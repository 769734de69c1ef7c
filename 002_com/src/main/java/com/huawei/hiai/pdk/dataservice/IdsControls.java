package com.huawei.hiai.pdk.dataservice;

/**
 * How the data service handles a request: time to live, encryption, paging and extension JSON.
 */
public class IdsControls {
    private long mTtl;
    private int mEncryptedMode;
    private int mLimit;
    private int mNextCursor;
    private String mExtensionJson;

    /**
     * Builds {@link IdsControls}; each setter keeps its value until build.
     */
    public static class Builder {
        private long mTtl;
        private int mEncryptedMode;
        private int mLimit;
        private int mNextCursor;
        private String mExtensionJson;

        public Builder setTTL(long ttl) {
            mTtl = ttl;
            return this;
        }

        public Builder setEncryptedMode(int encryptedMode) {
            mEncryptedMode = encryptedMode;
            return this;
        }

        public Builder setLimit(int limit) {
            mLimit = limit;
            return this;
        }

        public Builder setNextCursor(int nextCursor) {
            mNextCursor = nextCursor;
            return this;
        }

        public Builder setExtensionJson(String extensionJson) {
            mExtensionJson = extensionJson;
            return this;
        }

        /**
         * Makes new controls from the values set so far.
         *
         * @return the controls
         */
        public IdsControls build() {
            IdsControls controls = new IdsControls();
            controls.mTtl = mTtl;
            controls.mEncryptedMode = mEncryptedMode;
            controls.mLimit = mLimit;
            controls.mNextCursor = mNextCursor;
            controls.mExtensionJson = mExtensionJson;
            return controls;
        }
    }
}
