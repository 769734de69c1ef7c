package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * This is the builder for entities common Operation<br>
 */
public class EntitiesCommonBuilder {
    /**
     * abstracted CommonModifyBuilder
     */
    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        /**
         * constructor
         */
        private AbsCommonModifyBuilder() {
            // Private is enough here because the public builders below are nested in the same
            // top-level class, and Java lets their constructors reach this one.
            super();
        }

        /**
         * EntitiesCommonModifyOperation
         *
         * @return Operation
         */
        public EntitiesCommonOperation.EntitiesCommonModifyOperation build() {
            // Each call runs getInterfaceCallImpl again, so method and args are re-applied and a
            // new IdsMainData is assembled from the builder's current state.
            return new EntitiesCommonOperation.EntitiesCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * This is the builder for entitiesCommonModifyOperation<br>
     */
    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        /**
         * constructor
         */
        private CommonLocalModifyBuilder() {
            super();
        }

        @Override
        protected void setArgs() {
            // Every local modify builder sends "local" unless it overrides this again. The cloud
            // counterpart below differs only in this string.
            this.mArgs = "local";
        }
    }

    /**
     * This is the builder for entitiesCommonModifyOperation<br>
     */
    private abstract static class CommonCloudModifyBuilder extends AbsCommonModifyBuilder {
        /**
         * constructor
         */
        private CommonCloudModifyBuilder() {
            super();
        }

        @Override
        protected void setArgs() {
            // Apart from the method name, this string is all that separates the requests of the
            // cloud update and delete builders from the local ones in this file.
            this.mArgs = "cloud";
        }
    }

    /**
     * This is the builder for entitiesCommonQueryOperation<br>
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        /**
         * constructor
         */
        private CommonQueryBuilder() {
            super();
        }

        /**
         * EntitiesCommonQueryOperation
         *
         * @return Operation
         */
        public EntitiesCommonOperation.EntitiesCommonQueryOperation build() {
            // Queries build the query operation type, whose execute returns a list of data values
            // rather than an int.
            return new EntitiesCommonOperation.EntitiesCommonQueryOperation(getInterfaceCallImpl().build());
        }

        @Override
        protected void setArgs() {
            // Every query built from this file is local. This file has no query builder that sends
            // "cloud".
            this.mArgs = "local";
        }
    }

    /**
     * abstracted CommonBuilder
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        /**
         * Holds the key fields: key, exkey1 to exkey3, lang, location, owner id and the special
         * JSON. The public setters write into it, and it is built only inside
         * getInterfaceCallImpl.
         */
        protected IdsMainData.EntitiesCommonKeys.Builder mEntitiesCommonKeysBuilder;

        /**
         * constructor
         */
        protected AbsCommonBuilder() {
            // A new keys builder is created for each builder instance, so two builders never share
            // key state.
            this.mEntitiesCommonKeysBuilder = new IdsMainData.EntitiesCommonKeys.Builder();
        }

        /**
         * setMethod
         */
        protected abstract void setMethod();

        /**
         * setArgs
         */
        protected abstract void setArgs();

        /**
         * getInterfaceCallImpl
         *
         * @return InterfaceCallImpl.Builder
         */
        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            // These hooks must run before the chain below reads mMethod and mArgs. The subclasses
            // fill those fields only here, so skipping the calls would leave both fields as
            // BaseBuilder set them.
            this.setMethod();
            this.setArgs();
            IdsMainData idsMainData = new IdsMainData();
            // Every builder in this file uses this fixed data type. The v2 builders use
            // "t_entities_common_v2" instead.
            idsMainData.setDataType("t_entities_common");
            // The keys, metadata and controls builders are only turned into values here. Setters
            // therefore take effect up to the moment build() is called.
            idsMainData.setEntitiesCommonKeys(this.mEntitiesCommonKeysBuilder.build());
            // mIdsDataValues is passed as it is, without a build step. Only setValue and
            // setExtensionValueJson fill it, so delete and query requests carry it as BaseBuilder
            // created it.
            idsMainData.setIdsDataValues(this.mIdsDataValues);
            InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
            // mCallback is set only through the cloud builders' setDataServiceCallback. The local
            // builders have no setter for it, so their requests pass the field unchanged.
            builder.setArgs(this.mArgs)
                    .setIdsMainData(idsMainData)
                    .setIdsEntitiesMetadata(this.mIdsEntitiesMetadataBuilder.build())
                    .setDataServiceCallback(this.mCallback)
                    .setMethod(this.mMethod)
                    .setIdsControls(this.mIdsControlsBuilder.build());
            return builder;
        }
    }

    /**
     * This is the builder for the local update operation<br>
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // This method name goes out paired with "local" from CommonLocalModifyBuilder.
            this.mMethod = "ids_kv_local_update";
        }

        /**
         * setting value
         *
         * @param value The value you wanted
         * @param dataVersion The data version you wanted
         * @return The instance of LocalUpdateBuilder you wanted
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            // Value and data version are always set together, so an update cannot set a value here
            // without also giving a version. The version is a plain int with no range check.
            this.mIdsDataValues.setValue(value);
            this.mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * setExkey1
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey1(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey1(data);
            return this;
        }

        /**
         * setExkey2
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey2(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey2(data);
            return this;
        }

        /**
         * setExkey3
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExkey3(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey3(data);
            return this;
        }

        /**
         * setKey
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setKey(String data) {
            this.mEntitiesCommonKeysBuilder.setKey(data);
            return this;
        }

        /**
         * setLang
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setLang(String data) {
            this.mEntitiesCommonKeysBuilder.setLang(data);
            return this;
        }

        /**
         * setLocation
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setLocation(String data) {
            this.mEntitiesCommonKeysBuilder.setLocation(data);
            return this;
        }

        /**
         * setOwnerId
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setOwnerId(String data) {
            this.mEntitiesCommonKeysBuilder.setOwnerId(data);
            return this;
        }

        /**
         * setCallingUid
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setCallingUid(String data) {
            // The calling uid goes into the entity metadata, not into EntitiesCommonKeys, so it is
            // not one of the key fields.
            this.mIdsEntitiesMetadataBuilder.setCallingUid(data);
            return this;
        }

        /**
         * setExtensionJson
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExtensionControlsJson(String data) {
            // Two extension JSON setters exist. This one writes the controls, while
            // setExtensionValueJson writes the data values, and the two are separate fields.
            this.mIdsControlsBuilder.setExtensionJson(data);
            return this;
        }

        /**
         * setExtensionJson
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExtensionValueJson(String data) {
            this.mIdsDataValues.setExtensionJson(data);
            return this;
        }

        /**
         * setExSpecialJson
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setExSpecialJson(String data) {
            // The special JSON belongs to the keys builder, unlike the two extension JSON fields.
            this.mEntitiesCommonKeysBuilder.setExSpecialJson(data);
            return this;
        }

        /**
         * setTTL
         *
         * @param data data
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setTtlTime(long data) {
            // The TTL is forwarded unchanged. No unit conversion or range check happens here,
            // including for zero or negative values.
            this.mIdsControlsBuilder.setTTL(data);
            return this;
        }

        /**
         * setEncryptedMode
         *
         * @param encryptMode encryptMode
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setEncryptMode(int encryptMode) {
            // The encryption mode is a plain int forwarded to the controls without validation.
            this.mIdsControlsBuilder.setEncryptedMode(encryptMode);
            return this;
        }
    }

    /**
     * This is the builder for the local delete operation<br>
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // Delete has the same key setters as update but no setValue, so its data values stay
            // as BaseBuilder created them.
            this.mMethod = "ids_kv_local_delete";
        }

        /**
         * setExkey1
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey1(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey1(data);
            return this;
        }

        /**
         * setExkey2
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey2(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey2(data);
            return this;
        }

        /**
         * setExkey3
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExkey3(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey3(data);
            return this;
        }

        /**
         * setKey
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setKey(String data) {
            this.mEntitiesCommonKeysBuilder.setKey(data);
            return this;
        }

        /**
         * setLang
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setLang(String data) {
            this.mEntitiesCommonKeysBuilder.setLang(data);
            return this;
        }

        /**
         * setLocation
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setLocation(String data) {
            this.mEntitiesCommonKeysBuilder.setLocation(data);
            return this;
        }

        /**
         * setOwnerId
         *
         * @param data data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setOwnerId(String data) {
            this.mEntitiesCommonKeysBuilder.setOwnerId(data);
            return this;
        }

        /**
         * setCallingUid
         *
         * @param callingUid data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * setExtensionControlsJson
         *
         * @param extensionJson extensionJson
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExtensionControlsJson(String extensionJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * setExSpecialJson
         *
         * @param exSpecialJson data
         * @return LocalDeleteBuilder
         */
        public LocalDeleteBuilder setExSpecialJson(String exSpecialJson) {
            this.mEntitiesCommonKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * setArgs
         */
        @Override
        protected void setArgs() {
            // This returns the same "local" as the inherited CommonLocalModifyBuilder.setArgs, so
            // delete requests would carry the same args without this override.
            this.mArgs = "local";
        }
    }

    /**
     * This is the builder for the cloud delete operation<br>
     */
    public static class CloudDeleteBuilder extends CommonCloudModifyBuilder {
        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // This method name goes out paired with "cloud" from CommonCloudModifyBuilder.
            this.mMethod = "ids_kv_cloud_delete";
        }

        /**
         * setCallingUid
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setCallingUid(String data) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(data);
            return this;
        }

        /**
         * setExkey1
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExkey1(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey1(data);
            return this;
        }

        /**
         * setExkey2
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExkey2(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey2(data);
            return this;
        }

        /**
         * setExkey3
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExkey3(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey3(data);
            return this;
        }

        /**
         * setKey
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setKey(String data) {
            this.mEntitiesCommonKeysBuilder.setKey(data);
            return this;
        }

        /**
         * setLang
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setLang(String data) {
            this.mEntitiesCommonKeysBuilder.setLang(data);
            return this;
        }

        /**
         * setLocation
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setLocation(String data) {
            this.mEntitiesCommonKeysBuilder.setLocation(data);
            return this;
        }

        /**
         * setOwnerId
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setOwnerId(String data) {
            this.mEntitiesCommonKeysBuilder.setOwnerId(data);
            return this;
        }

        /**
         * setUid
         *
         * @param data data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setUid(String data) {
            // The uid goes into the metadata next to the calling uid and the request id. In this
            // file only the cloud builders expose it.
            this.mIdsEntitiesMetadataBuilder.setUid(data);
            return this;
        }

        /**
         * setDataServiceCallback
         *
         * @param mCallback mCallback
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub mCallback) {
            // The callback is stored in the inherited field and handed to InterfaceCallImpl at
            // build time. A null argument is not checked here.
            this.mCallback = mCallback;
            return this;
        }

        /**
         * setExtensionControlsJson
         *
         * @param extensionJson extensionJson
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExtensionControlsJson(String extensionJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * setExSpecialJson
         *
         * @param exSpecialJson data
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setExSpecialJson(String exSpecialJson) {
            this.mEntitiesCommonKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * setRequestId
         *
         * @param registerId registerId
         * @return CloudDeleteBuilder
         */
        public CloudDeleteBuilder setRequestId(String registerId) {
            // The argument is stored as the request id, although the parameter is named
            // registerId.
            this.mIdsEntitiesMetadataBuilder.setRequestId(registerId);
            return this;
        }
    }

    /**
     * This is the builder for the cloud update operation<br>
     */
    public static class CloudUpdateBuilder extends CommonCloudModifyBuilder {
        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // This uses the same method name as the v2 cloud update. The data type set in
            // getInterfaceCallImpl is what tells the two apart.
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
            // As in the local update, value and data version travel together, and neither is
            // checked here.
            this.mIdsDataValues.setValue(value);
            this.mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        /**
         * setEncryptedMode
         *
         * @param encryptMode encryptMode
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setEncryptMode(int encryptMode) {
            this.mIdsControlsBuilder.setEncryptedMode(encryptMode);
            return this;
        }

        /**
         * setExkey1
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExkey1(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey1(data);
            return this;
        }

        /**
         * setExkey2
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExkey2(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey2(data);
            return this;
        }

        /**
         * setExkey3
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExkey3(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey3(data);
            return this;
        }

        /**
         * setKey
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setKey(String data) {
            this.mEntitiesCommonKeysBuilder.setKey(data);
            return this;
        }

        /**
         * setLang
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setLang(String data) {
            this.mEntitiesCommonKeysBuilder.setLang(data);
            return this;
        }

        /**
         * setLocation
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setLocation(String data) {
            this.mEntitiesCommonKeysBuilder.setLocation(data);
            return this;
        }

        /**
         * setOwnerId
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setOwnerId(String data) {
            this.mEntitiesCommonKeysBuilder.setOwnerId(data);
            return this;
        }

        /**
         * setUid
         *
         * @param data data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setUid(String data) {
            this.mIdsEntitiesMetadataBuilder.setUid(data);
            return this;
        }

        /**
         * setDataServiceCallback
         *
         * @param mCallback mCallback
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub mCallback) {
            // The callback is stored without a null check and is read only when build() runs.
            this.mCallback = mCallback;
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
         * setExtensionControlsJson
         *
         * @param extensionJson extensionJson
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExtensionControlsJson(String extensionJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * setExSpecialJson
         *
         * @param exSpecialJson data
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setExSpecialJson(String exSpecialJson) {
            this.mEntitiesCommonKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        /**
         * setTTL
         *
         * @param ttl ttl
         * @return CloudUpdateBuilder
         */
        public CloudUpdateBuilder setTtlTime(long ttl) {
            // The TTL is passed through with no unit conversion or range check.
            this.mIdsControlsBuilder.setTTL(ttl);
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
    }

    /**
     * This is the builder for the local query operation<br>
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        /**
         * setMethod
         */
        @Override
        protected void setMethod() {
            // This method name goes out paired with "local" from CommonQueryBuilder.
            this.mMethod = "ids_kv_local_query";
        }

        /**
         * setCallingUid
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setCallingUid(String data) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(data);
            return this;
        }

        /**
         * setExkey1
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey1(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey1(data);
            return this;
        }

        /**
         * setExkey2
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey2(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey2(data);
            return this;
        }

        /**
         * setExkey3
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExkey3(String data) {
            this.mEntitiesCommonKeysBuilder.setExkey3(data);
            return this;
        }

        /**
         * setKey
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setKey(String data) {
            this.mEntitiesCommonKeysBuilder.setKey(data);
            return this;
        }

        /**
         * setLang
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLang(String data) {
            this.mEntitiesCommonKeysBuilder.setLang(data);
            return this;
        }

        /**
         * setLimit
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLimit(int data) {
            // Limit and next cursor go into the controls and exist only on the query builder.
            // Neither is range-checked here, so zero or negative values are forwarded as given.
            this.mIdsControlsBuilder.setLimit(data);
            return this;
        }

        /**
         * setLocation
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setLocation(String data) {
            this.mEntitiesCommonKeysBuilder.setLocation(data);
            return this;
        }

        /**
         * setOwnerId
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setOwnerId(String data) {
            this.mEntitiesCommonKeysBuilder.setOwnerId(data);
            return this;
        }

        /**
         * setNextCursor
         *
         * @param data data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setNextCursor(int data) {
            this.mIdsControlsBuilder.setNextCursor(data);
            return this;
        }

        /**
         * setExtensionControlsJson
         *
         * @param extensionJson extensionJson
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExtensionControlsJson(String extensionJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

        /**
         * setExSpecialJson
         *
         * @param exSpecialJson data
         * @return LocalQueryBuilder
         */
        public LocalQueryBuilder setExSpecialJson(String exSpecialJson) {
            this.mEntitiesCommonKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }
    }
}
