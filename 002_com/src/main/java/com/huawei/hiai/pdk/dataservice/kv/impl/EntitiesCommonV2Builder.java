package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

import java.util.Map;

/**
 * This is the builder for entities common v2 Operation<br>
 */
public class EntitiesCommonV2Builder {
    /**
     * abstracted CommonBuilder
     */
    private abstract static class CommonModifyBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            // This data type keeps v2 records apart from the "t_entities_common" records written
            // by EntitiesCommonBuilder, which use fixed key fields instead of a key map.
            this.mDataType = "t_entities_common_v2";
        }

        /**
         * setArgs
         */
        @Override
        protected void setArgs() {
            // Both v2 builders inherit "cloud" and neither overrides it, so every v2 request built
            // here is a cloud request.
            this.mArgs = "cloud";
        }

        /**
         * EntitiesCommonV2ModifyOperation
         *
         * @return EntitiesCommonV2ModifyOperation
         */
        public EntitiesCommonV2Operation.EntitiesCommonV2ModifyOperation build() {
            // Each call creates a new operation from the builder's current state through
            // getBuilder.
            return new EntitiesCommonV2Operation.EntitiesCommonV2ModifyOperation(getBuilder().build());
        }
    }

    /**
     * This is the builder for the cloud update operation<br>
     */
    public static class CloudUpdateBuilder extends CommonModifyBuilder {
        /**
         * setDataServiceCallback
         *
         * @param mCallback mCallback
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub mCallback) {
            this.mCallback = mCallback;
            return this;
        }

        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // This is the same method name as the v1 cloud update. Only the data type set above
            // differs.
            this.mMethod = "ids_kv_cloud_update";
        }

        /**
         * setting value
         *
         * @param value The value you wanted
         * @param dataVersion The data version you wanted
         * @return The instance of CloudUpdateBuilder you wanted
         */
        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            // Value and data version are set together, and neither is range-checked here.
            this.mIdsDataValues.setValue(value);
            this.mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * setting keys
         *
         * @param keys The keys you wanted
         * @return The instance of CloudUpdateBuilder you wanted
         */
        public CloudUpdateBuilder setKeys(Map<String, String> keys) {
            // Entries are copied one by one, so the builder keeps no reference to the caller's
            // map. A null map throws NullPointerException at this loop.
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                this.mKeys.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * setting keyType value
         *
         * @param keyType The keyType you wanted
         * @return The instance of CloudUpdateBuilder you wanted
         */
        public CloudUpdateBuilder setKeyType(String keyType) {
            // This writes the "keyType" entry in the same mKeys that setKeys fills. A "keyType"
            // key inside a map passed to setKeys therefore competes with this call, and call order
            // decides which value is sent.
            this.mKeys.put("keyType", keyType);
            return this;
        }

        /**
         * setUid
         *
         * @param uid uid
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setUid(String uid) {
            // The uid, calling uid and request id all go to the entity metadata, not to mKeys.
            this.mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }

        /**
         * setCallingUid
         *
         * @param callingUid data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * setRequestId
         *
         * @param registerId registerId
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setRequestId(String registerId) {
            this.mIdsEntitiesMetadataBuilder.setRequestId(registerId);
            return this;
        }

        /**
         * CloudUpdateBuilder
         */
        public CloudUpdateBuilder() {
        }
    }

    /**
     * This is the builder for the cloud delete operation<br>
     */
    public static class CloudDeleteBuilder extends CommonModifyBuilder {
        /**
         * setDataServiceCallback
         *
         * @param mCallback mCallback
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub mCallback) {
            this.mCallback = mCallback;
            return this;
        }

        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // This method name goes out with "cloud" and the v2 data type. Delete has no setValue,
            // so its data values stay as the base builder created them.
            this.mMethod = "ids_kv_cloud_delete";
        }

        /**
         * setting keys
         *
         * @param keys The keys you wanted
         * @return The instance of CloudDeleteBuilder you wanted
         */
        public CloudDeleteBuilder setKeys(Map<String, String> keys) {
            // Entries are copied one by one into mKeys. A null map throws NullPointerException
            // here.
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                this.mKeys.put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * setting keyType value
         *
         * @param keyType The keyType you wanted
         * @return The instance of CloudDeleteBuilder you wanted
         */
        public CloudDeleteBuilder setKeyType(String keyType) {
            // This shares the "keyType" entry with setKeys, so whichever call comes later decides
            // the value.
            this.mKeys.put("keyType", keyType);
            return this;
        }

        /**
         * setUid
         *
         * @param uid uid
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setUid(String uid) {
            this.mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }

        /**
         * setCallingUid
         *
         * @param callingUid data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * setRequestId
         *
         * @param registerId registerId
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setRequestId(String registerId) {
            this.mIdsEntitiesMetadataBuilder.setRequestId(registerId);
            return this;
        }

        /**
         * CloudDeleteBuilder
         */
        public CloudDeleteBuilder() {
        }
    }
}
