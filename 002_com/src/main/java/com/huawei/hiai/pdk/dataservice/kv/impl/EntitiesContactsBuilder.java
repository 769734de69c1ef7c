/*
 * Builds request objects for the "entities_contacts" data type: a local query, a local update and
 * delete, and a cloud update and delete. Each public builder fixes a method name in setMethod and
 * inherits the data type and an args value ("local" or "cloud") from a private abstract parent.
 * Chained setters put caller values into inherited fields: key entries in mKeys, metadata in
 * mIdsEntitiesMetadataBuilder, controls in mIdsControlsBuilder, the payload in mIdsDataValues and
 * a callback in mCallback. build() passes the result of getBuilder().build() to a query or a
 * modify operation, so the query path and the modify paths return different operation types.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

public class EntitiesContactsBuilder {
    /**
     * Shared parent of the query builder; it pins the data type and the "local" scope, so
     * LocalQueryBuilder only has to name its method.
     */
    private abstract static class CommonQueryBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setDataType() {
            mDataType = "entities_contacts";
        }

        @Override
        protected void setArgs() {
            mArgs = "local";
        }

        /**
         * Returns a query operation, whose execute yields a list of data values rather than the
         * int result of the modify operations.
         */
        public EntitiesContactsOperation.EntitiesContactsQueryOperation build() {
            return new EntitiesContactsOperation.EntitiesContactsQueryOperation(getBuilder().build());
        }
    }

    /**
     * Local lookup of contact entries; each key setter adds one entry to mKeys under a fixed key
     * name.
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }


        public LocalQueryBuilder() {
            super();
        }

        /**
         * Stored under the key name "ownerid"; a local request puts the owner id only in the key
         * map, while the cloud builders also copy it into the metadata.
         */
        public LocalQueryBuilder setOwnerId(String ownerId) {
            mKeys.put("ownerid", ownerId);
            return this;
        }

        public LocalQueryBuilder setExkey(String exKey) {
            mKeys.put("exkey", exKey);
            return this;
        }

        public LocalQueryBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        /**
         * The key name is "language", not "lang", so any reader of the key map must use that
         * spelling.
         */
        public LocalQueryBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        /**
         * The calling uid goes into the metadata builder rather than into mKeys.
         */
        public LocalQueryBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        /**
         * Passes the raw JSON string to the controls builder; it is not parsed or checked here.
         */
        public LocalQueryBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }

    }

    /**
     * Parent of every modify builder; it fixes the data type and build() but leaves the scope to
     * CommonLocalModifyBuilder or CommonCloudModifyBuilder, so one build path serves both local
     * and cloud writes.
     */
    private static abstract class AbsCommonModifyBuilder extends EntitiesExtensionBaseBuilder {

        @Override
        protected void setDataType() {
            mDataType = "entities_contacts";
        }

        /**
         * Returns a modify operation whose execute gives the int result of the shared base call.
         */
        public EntitiesContactsOperation.EntitiesContactsModifyOperation build() {
            return new EntitiesContactsOperation.EntitiesContactsModifyOperation(getBuilder().build());
        }
    }

    private static abstract class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            mArgs = "local";
        }

        /**
         * The private constructor means only builders nested inside EntitiesContactsBuilder can
         * extend this class.
         */
        private CommonLocalModifyBuilder() {
            super();
        }
    }

    /**
     * Local write of one contact entry; the key setters pick the entry and setValue supplies the
     * new payload.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_update";
        }


        public LocalUpdateBuilder() {
            super();
        }

        public LocalUpdateBuilder setOwnerId(String ownerId) {
            mKeys.put("ownerid", ownerId);
            return this;
        }


        public LocalUpdateBuilder setExkey(String exKey) {
            mKeys.put("exkey", exKey);
            return this;
        }

        public LocalUpdateBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        public LocalUpdateBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        /**
         * Value and data version are set together, so a caller cannot set a payload without also
         * choosing a version; both land in the shared mIdsDataValues object.
         */
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalUpdateBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }
    }

    /**
     * Local removal; it has the same key setters as the update builder but no setValue, so the
     * caller supplies no payload.
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder() {
            super();
        }

        public LocalDeleteBuilder setOwnerId(String ownerId) {
            mKeys.put("ownerid", ownerId);
            return this;
        }


        public LocalDeleteBuilder setExkey(String exKey) {
            mKeys.put("exkey", exKey);
            return this;
        }

        public LocalDeleteBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        public LocalDeleteBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalDeleteBuilder setExtensionControlsJson(String extensionJson) {
            mIdsControlsBuilder.setExtensionJson(extensionJson);
            return this;
        }
    }

    /**
     * Switches the scope value to "cloud" for the cloud update and delete builders.
     */
    private static abstract class CommonCloudModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            mArgs = "cloud";
        }

        private CommonCloudModifyBuilder() {
            super();
        }
    }

    /**
     * Cloud write of one entry; besides key and value it carries a request id, uid and device id
     * in the metadata and a callback for the service.
     */
    public static class CloudUpdateBuilder extends CommonCloudModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_cloud_update";
        }

        public CloudUpdateBuilder() {
            super();
        }

        /**
         * Writes the owner id twice: as the "ownerid" key entry and into the metadata, which the
         * local builders never do.
         */
        public CloudUpdateBuilder setOwnerId(String ownerId) {
            mKeys.put("ownerid", ownerId);
            mIdsEntitiesMetadataBuilder.setOwnerId(ownerId);
            return this;
        }


        public CloudUpdateBuilder setExkey(String exKey) {
            mKeys.put("exkey", exKey);
            return this;
        }

        public CloudUpdateBuilder setValue(String value, int dataVersion) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public CloudUpdateBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CloudUpdateBuilder setDevFakeId(String fakeDeviceId) {
            mIdsEntitiesMetadataBuilder.setDevFakeId(fakeDeviceId);
            return this;
        }

        /**
         * Keeps the callback stub in the inherited mCallback field; a second call replaces the
         * first.
         */
        public CloudUpdateBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Unlike the public data cloud query, an empty request id is stored as given here and no
         * UUID is generated.
         */
        public CloudUpdateBuilder setRequestId(String requestId) {
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        public CloudUpdateBuilder setUid(String uid) {
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }
    }

    /**
     * Cloud removal; it has the location and language key setters that CloudUpdateBuilder lacks,
     * plus the same metadata and callback setters.
     */
    public static class CloudDeleteBuilder extends CommonCloudModifyBuilder {
        @Override
        protected void setMethod() {
            mMethod = "ids_kv_cloud_delete";
        }


        public CloudDeleteBuilder() {
            super();
        }

        /**
         * As in CloudUpdateBuilder, the owner id goes both into the key map and into the metadata.
         */
        public CloudDeleteBuilder setOwnerId(String ownerId) {
            mKeys.put("ownerid", ownerId);
            mIdsEntitiesMetadataBuilder.setOwnerId(ownerId);
            return this;
        }


        public CloudDeleteBuilder setExkey(String exKey) {
            mKeys.put("exkey", exKey);
            return this;
        }

        public CloudDeleteBuilder setLocation(String location) {
            mKeys.put("location", location);
            return this;
        }

        public CloudDeleteBuilder setLang(String lang) {
            mKeys.put("language", lang);
            return this;
        }

        public CloudDeleteBuilder setCallingUid(String callingUid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CloudDeleteBuilder setDevFakeId(String fakeDeviceId) {
            mIdsEntitiesMetadataBuilder.setDevFakeId(fakeDeviceId);
            return this;
        }

        public CloudDeleteBuilder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCallback = callback;
            return this;
        }

        public CloudDeleteBuilder setRequestId(String requestId) {
            mIdsEntitiesMetadataBuilder.setRequestId(requestId);
            return this;
        }

        public CloudDeleteBuilder setUid(String uid) {
            mIdsEntitiesMetadataBuilder.setUid(uid);
            return this;
        }
    }
}
