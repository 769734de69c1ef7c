package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * Holds no state itself; it only groups the builder classes below.
 */
public class DatabusCommonBuilder {

    /**
     * Produces a modify operation with method "ids_kv_cache_delete" and args "cache". Only the key
     * and the calling uid can be set.
     */
    public static class CacheDeleteBuilder extends CommonCacheModifyBuilder {
        /**
         * Writes into the metadata builder inherited from BaseBuilder. That builder is built only
         * when build() runs.
         */
        public CacheDeleteBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CacheDeleteBuilder setKey(String key) {
            this.mDatabusKeysBuilder.setKey(key);
            return this;
        }

        @Override
        protected void setMethod() {
            // mMethod is assigned only when getInterfaceCallImpl calls this hook during build(),
            // not at construction.
            this.mMethod = "ids_kv_cache_delete";
        }
    }

    public static class CacheUpdateBuilder extends CommonCacheModifyBuilder {
        /**
         * The value and its version are stored together in mIdsDataValues. That object is placed
         * into IdsMainData as is, without a build step.
         */
        public CacheUpdateBuilder setValue(String value, int dataVersion) {
            this.mIdsDataValues.setValue(value);
            this.mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public CacheUpdateBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CacheUpdateBuilder setKey(String key) {
            this.mDatabusKeysBuilder.setKey(key);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_cache_update";
        }

        /**
         * The TTL goes into the controls, not into the stored value.
         */
        public CacheUpdateBuilder setTtlTime(long ttlTime) {
            this.mIdsControlsBuilder.setTTL(ttlTime);
            return this;
        }
    }

    /**
     * Produces a query operation with method "ids_kv_cache_query" and args "cache".
     */
    public static class CacheQueryBuilder extends CommonCacheQueryBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "cache";
        }

        public CacheQueryBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public CacheQueryBuilder setKey(String key) {
            this.mDatabusKeysBuilder.setKey(key);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_cache_query";
        }
    }

    private abstract static class CommonCacheQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "cache";
        }

        /**
         * The private constructor restricts subclasses to the builders nested in
         * DatabusCommonBuilder.
         */
        private CommonCacheQueryBuilder() {
        }
    }

    private abstract static class CommonCacheModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "cache";
        }

        private CommonCacheModifyBuilder() {
        }
    }

    /**
     * Produces a local-store delete. It adds the extra key fields (exkey1 to exkey3, lang,
     * location, special JSON) and controls extension JSON to the key used by the cache builders.
     */
    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        public LocalDeleteBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalDeleteBuilder setExSpecialJson(String exSpecialJson) {
            this.mDatabusKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        public LocalDeleteBuilder setExkey1(String exkey1) {
            this.mDatabusKeysBuilder.setExkey1(exkey1);
            return this;
        }

        public LocalDeleteBuilder setExkey2(String exkey2) {
            this.mDatabusKeysBuilder.setExkey2(exkey2);
            return this;
        }

        public LocalDeleteBuilder setExkey3(String exkey3) {
            this.mDatabusKeysBuilder.setExkey3(exkey3);
            return this;
        }

        /**
         * This JSON goes to the controls builder, while setExSpecialJson goes to the keys builder.
         */
        public LocalDeleteBuilder setExtensionControlsJson(String extensionControlsJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionControlsJson);
            return this;
        }

        public LocalDeleteBuilder setKey(String key) {
            this.mDatabusKeysBuilder.setKey(key);
            return this;
        }

        public LocalDeleteBuilder setLang(String lang) {
            this.mDatabusKeysBuilder.setLang(lang);
            return this;
        }

        public LocalDeleteBuilder setLocation(String location) {
            this.mDatabusKeysBuilder.setLocation(location);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_local_delete";
        }
    }

    /**
     * Produces a local-store update with the widest set of fields: key parts, value and version,
     * TTL, encryption mode, and extension JSON for both the controls and the value.
     */
    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        public LocalUpdateBuilder setValue(String value, int dataVersion) {
            this.mIdsDataValues.setValue(value);
            this.mIdsDataValues.setDataVersion(dataVersion);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalUpdateBuilder setEncryptMode(int encryptMode) {
            // Passed to the controls builder's setEncryptedMode.
            this.mIdsControlsBuilder.setEncryptedMode(encryptMode);
            return this;
        }

        public LocalUpdateBuilder setExSpecialJson(String exSpecialJson) {
            this.mDatabusKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        public LocalUpdateBuilder setExkey1(String exkey1) {
            this.mDatabusKeysBuilder.setExkey1(exkey1);
            return this;
        }

        public LocalUpdateBuilder setExkey2(String exkey2) {
            this.mDatabusKeysBuilder.setExkey2(exkey2);
            return this;
        }

        public LocalUpdateBuilder setExkey3(String exkey3) {
            this.mDatabusKeysBuilder.setExkey3(exkey3);
            return this;
        }

        public LocalUpdateBuilder setExtensionControlsJson(String extensionControlsJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionControlsJson);
            return this;
        }

        public LocalUpdateBuilder setExtensionValueJson(String extensionValueJson) {
            // Unlike setExtensionControlsJson, this JSON is attached to the stored value object.
            this.mIdsDataValues.setExtensionJson(extensionValueJson);
            return this;
        }

        public LocalUpdateBuilder setKey(String key) {
            this.mDatabusKeysBuilder.setKey(key);
            return this;
        }

        public LocalUpdateBuilder setLang(String lang) {
            this.mDatabusKeysBuilder.setLang(lang);
            return this;
        }

        public LocalUpdateBuilder setLocation(String location) {
            this.mDatabusKeysBuilder.setLocation(location);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_local_update";
        }

        public LocalUpdateBuilder setTtlTime(long ttlTime) {
            this.mIdsControlsBuilder.setTTL(ttlTime);
            return this;
        }
    }

    /**
     * Produces a local-store query. It adds paging through limit and nextCursor in the controls to
     * the key fields.
     */
    public static class LocalQueryBuilder extends CommonLocalQueryBuilder {
        public LocalQueryBuilder setCallingUid(String callingUid) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(callingUid);
            return this;
        }

        public LocalQueryBuilder setExSpecialJson(String exSpecialJson) {
            this.mDatabusKeysBuilder.setExSpecialJson(exSpecialJson);
            return this;
        }

        public LocalQueryBuilder setExkey1(String exkey1) {
            this.mDatabusKeysBuilder.setExkey1(exkey1);
            return this;
        }

        public LocalQueryBuilder setExkey2(String exkey2) {
            this.mDatabusKeysBuilder.setExkey2(exkey2);
            return this;
        }

        public LocalQueryBuilder setExkey3(String exkey3) {
            this.mDatabusKeysBuilder.setExkey3(exkey3);
            return this;
        }

        public LocalQueryBuilder setExtensionControlsJson(String extensionControlsJson) {
            this.mIdsControlsBuilder.setExtensionJson(extensionControlsJson);
            return this;
        }

        public LocalQueryBuilder setKey(String key) {
            this.mDatabusKeysBuilder.setKey(key);
            return this;
        }

        public LocalQueryBuilder setLang(String lang) {
            this.mDatabusKeysBuilder.setLang(lang);
            return this;
        }

        /**
         * The limit and the cursor below are both held in the controls builder and sent together
         * with the query.
         */
        public LocalQueryBuilder setLimit(int limit) {
            this.mIdsControlsBuilder.setLimit(limit);
            return this;
        }

        public LocalQueryBuilder setLocation(String location) {
            this.mDatabusKeysBuilder.setLocation(location);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_local_query";
        }

        public LocalQueryBuilder setNextCursor(int nextCursor) {
            this.mIdsControlsBuilder.setNextCursor(nextCursor);
            return this;
        }
    }

    /**
     * Supplies args "local" to every local query builder.
     */
    private abstract static class CommonLocalQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "local";
        }

        private CommonLocalQueryBuilder() {
        }
    }

    /**
     * Supplies args "local" to every local modify builder.
     */
    private abstract static class CommonLocalModifyBuilder extends AbsCommonModifyBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "local";
        }

        private CommonLocalModifyBuilder() {
        }
    }

    private abstract static class AbsCommonQueryBuilder extends AbsCommonBuilder {
        private AbsCommonQueryBuilder() {
            super();
        }

        /**
         * Wraps the finished call in a query operation, whose execute returns a list of data
         * values.
         */
        public DatabusCommonOperation.DatabusCommonQueryOperation build() {
            return new DatabusCommonOperation.DatabusCommonQueryOperation(getInterfaceCallImpl().build());
        }
    }

    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        private AbsCommonModifyBuilder() {
            super();
        }

        /**
         * Wraps the finished call in a modify operation, whose execute returns an int.
         */
        public DatabusCommonOperation.DatabusCommonModifyOperation build() {
            return new DatabusCommonOperation.DatabusCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * Adds the keys builder on top of the values, metadata and controls objects and the mArgs and
     * mMethod fields inherited from BaseBuilder. Subclasses supply the method and args through the
     * two hooks.
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        protected IdsMainData.DatabusKeys.Builder mDatabusKeysBuilder;

        protected abstract void setArgs();

        protected abstract void setMethod();

        private AbsCommonBuilder() {
            // Created in the constructor, so key setters never meet a null builder.
            this.mDatabusKeysBuilder = new IdsMainData.DatabusKeys.Builder();
        }

        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            // The hooks must run first, because mMethod and mArgs are read further down in this
            // method.
            setMethod();
            setArgs();
            IdsMainData idsMainData = new IdsMainData();
            // Every request from these builders carries data type "databus".
            idsMainData.setDataType("databus");
            // The keys builder is read at this point, so key setters must be called before
            // build().
            idsMainData.setDatabusKeys(this.mDatabusKeysBuilder.build());
            idsMainData.setIdsDataValues(this.mIdsDataValues);
            InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
            InterfaceCallImpl.Builder args = builder.setArgs(this.mArgs);
            // Attaches the main data, the built metadata, the method name and the built controls.
            // The builder created above is returned for build() to finish.
            args.setIdsMainData(idsMainData).setIdsEntitiesMetadata(this.mIdsEntitiesMetadataBuilder.build()).setMethod(this.mMethod).setIdsControls(this.mIdsControlsBuilder.build());
            return builder;
        }
    }
}
