package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;

/**
 * Fluent builders for databus key-value calls. Each public builder fixes one method name and a
 * store ("cache" or "local") in mArgs. The private constructors on the abstract bases mean only
 * classes nested here can extend them.
 */
public class DatabusCommonBuilder {

    public static class CacheDeleteBuilder extends CommonCacheModifyBuilder {
        public CacheDeleteBuilder setCallingUid(String str) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(str);
            return this;
        }

        public CacheDeleteBuilder setKey(String str) {
            this.mDatabusKeysBuilder.setKey(str);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_cache_delete";
        }
    }

    public static class CacheUpdateBuilder extends CommonCacheModifyBuilder {
        /**
         * The value and its data version are always set together.
         */
        public CacheUpdateBuilder setValue(String str, int i) {
            this.mIdsDataValues.setValue(str);
            this.mIdsDataValues.setDataVersion(i);
            return this;
        }

        public CacheUpdateBuilder setCallingUid(String str) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(str);
            return this;
        }

        public CacheUpdateBuilder setKey(String str) {
            this.mDatabusKeysBuilder.setKey(str);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_cache_update";
        }

        /**
         * The TTL goes into the controls sent with the call. Only the update builders expose it.
         */
        public CacheUpdateBuilder setTtlTime(long j) {
            this.mIdsControlsBuilder.setTTL(j);
            return this;
        }
    }

    public static class CacheQueryBuilder extends CommonCacheQueryBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "cache";
        }

        public CacheQueryBuilder setCallingUid(String str) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(str);
            return this;
        }

        public CacheQueryBuilder setKey(String str) {
            this.mDatabusKeysBuilder.setKey(str);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_cache_query";
        }
    }

    /**
     * Cache builders expose only key and calling uid. The local builders add the ex keys, lang,
     * location and extension JSON.
     */
    private abstract static class CommonCacheQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "cache";
        }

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

    public static class LocalDeleteBuilder extends CommonLocalModifyBuilder {
        public LocalDeleteBuilder setCallingUid(String str) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(str);
            return this;
        }

        public LocalDeleteBuilder setExSpecialJson(String str) {
            this.mDatabusKeysBuilder.setExSpecialJson(str);
            return this;
        }

        public LocalDeleteBuilder setExkey1(String str) {
            this.mDatabusKeysBuilder.setExkey1(str);
            return this;
        }

        public LocalDeleteBuilder setExkey2(String str) {
            this.mDatabusKeysBuilder.setExkey2(str);
            return this;
        }

        public LocalDeleteBuilder setExkey3(String str) {
            this.mDatabusKeysBuilder.setExkey3(str);
            return this;
        }

        public LocalDeleteBuilder setExtensionControlsJson(String str) {
            this.mIdsControlsBuilder.setExtensionJson(str);
            return this;
        }

        public LocalDeleteBuilder setKey(String str) {
            this.mDatabusKeysBuilder.setKey(str);
            return this;
        }

        public LocalDeleteBuilder setLang(String str) {
            this.mDatabusKeysBuilder.setLang(str);
            return this;
        }

        public LocalDeleteBuilder setLocation(String str) {
            this.mDatabusKeysBuilder.setLocation(str);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_local_delete";
        }
    }

    public static class LocalUpdateBuilder extends CommonLocalModifyBuilder {
        public LocalUpdateBuilder setValue(String str, int i) {
            this.mIdsDataValues.setValue(str);
            this.mIdsDataValues.setDataVersion(i);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String str) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(str);
            return this;
        }

        public LocalUpdateBuilder setEncryptMode(int i) {
            this.mIdsControlsBuilder.setEncryptedMode(i);
            return this;
        }

        public LocalUpdateBuilder setExSpecialJson(String str) {
            this.mDatabusKeysBuilder.setExSpecialJson(str);
            return this;
        }

        public LocalUpdateBuilder setExkey1(String str) {
            this.mDatabusKeysBuilder.setExkey1(str);
            return this;
        }

        public LocalUpdateBuilder setExkey2(String str) {
            this.mDatabusKeysBuilder.setExkey2(str);
            return this;
        }

        public LocalUpdateBuilder setExkey3(String str) {
            this.mDatabusKeysBuilder.setExkey3(str);
            return this;
        }

        public LocalUpdateBuilder setExtensionControlsJson(String str) {
            this.mIdsControlsBuilder.setExtensionJson(str);
            return this;
        }

        public LocalUpdateBuilder setExtensionValueJson(String str) {
            this.mIdsDataValues.setExtensionJson(str);
            return this;
        }

        public LocalUpdateBuilder setKey(String str) {
            this.mDatabusKeysBuilder.setKey(str);
            return this;
        }

        public LocalUpdateBuilder setLang(String str) {
            this.mDatabusKeysBuilder.setLang(str);
            return this;
        }

        public LocalUpdateBuilder setLocation(String str) {
            this.mDatabusKeysBuilder.setLocation(str);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_local_update";
        }

        public LocalUpdateBuilder setTtlTime(long j) {
            this.mIdsControlsBuilder.setTTL(j);
            return this;
        }
    }

    public static class LocalQueryBuilder extends CommonLocalQueryBuilder {
        public LocalQueryBuilder setCallingUid(String str) {
            this.mIdsEntitiesMetadataBuilder.setCallingUid(str);
            return this;
        }

        public LocalQueryBuilder setExSpecialJson(String str) {
            this.mDatabusKeysBuilder.setExSpecialJson(str);
            return this;
        }

        public LocalQueryBuilder setExkey1(String str) {
            this.mDatabusKeysBuilder.setExkey1(str);
            return this;
        }

        public LocalQueryBuilder setExkey2(String str) {
            this.mDatabusKeysBuilder.setExkey2(str);
            return this;
        }

        public LocalQueryBuilder setExkey3(String str) {
            this.mDatabusKeysBuilder.setExkey3(str);
            return this;
        }

        public LocalQueryBuilder setExtensionControlsJson(String str) {
            this.mIdsControlsBuilder.setExtensionJson(str);
            return this;
        }

        public LocalQueryBuilder setKey(String str) {
            this.mDatabusKeysBuilder.setKey(str);
            return this;
        }

        public LocalQueryBuilder setLang(String str) {
            this.mDatabusKeysBuilder.setLang(str);
            return this;
        }

        /**
         * The limit and next cursor are query controls, offered only for the local store.
         */
        public LocalQueryBuilder setLimit(int i) {
            this.mIdsControlsBuilder.setLimit(i);
            return this;
        }

        public LocalQueryBuilder setLocation(String str) {
            this.mDatabusKeysBuilder.setLocation(str);
            return this;
        }

        @Override
        protected void setMethod() {
            this.mMethod = "ids_kv_local_query";
        }

        public LocalQueryBuilder setNextCursor(int i) {
            this.mIdsControlsBuilder.setNextCursor(i);
            return this;
        }
    }

    private abstract static class CommonLocalQueryBuilder extends AbsCommonQueryBuilder {
        @Override
        protected void setArgs() {
            this.mArgs = "local";
        }

        private CommonLocalQueryBuilder() {
        }
    }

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

        public DatabusCommonOperation.DatabusCommonQueryOperation build() {
            return new DatabusCommonOperation.DatabusCommonQueryOperation(getInterfaceCallImpl().build());
        }
    }

    private abstract static class AbsCommonModifyBuilder extends AbsCommonBuilder {
        private AbsCommonModifyBuilder() {
            super();
        }

        public DatabusCommonOperation.DatabusCommonModifyOperation build() {
            return new DatabusCommonOperation.DatabusCommonModifyOperation(getInterfaceCallImpl().build());
        }
    }

    /**
     * Holds the databus keys builder. The other builders used by getInterfaceCallImpl come from
     * BaseBuilder.
     */
    private abstract static class AbsCommonBuilder extends BaseBuilder {
        protected IdsMainData.DatabusKeys.Builder mDatabusKeysBuilder;

        protected abstract void setArgs();

        protected abstract void setMethod();

        private AbsCommonBuilder() {
            this.mDatabusKeysBuilder = new IdsMainData.DatabusKeys.Builder();
        }

        /**
         * Called from build(), so setters used after build() do not affect an operation already
         * built. Each call builds the keys, metadata and controls again.
         */
        protected InterfaceCallImpl.Builder getInterfaceCallImpl() {
            // Both calls must come first, because mMethod and mArgs are read into the call further
            // down.
            setMethod();
            setArgs();
            IdsMainData idsMainData = new IdsMainData();
            // Every operation from these builders is tagged with the data type "databus".
            idsMainData.setDataType("databus");
            idsMainData.setDatabusKeys(this.mDatabusKeysBuilder.build());
            // mIdsDataValues is passed as the builder holds it. Only setValue, setDataVersion and
            // setExtensionJson on the update builders fill it.
            idsMainData.setIdsDataValues(this.mIdsDataValues);
            InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
            InterfaceCallImpl.Builder args = builder.setArgs(this.mArgs);
            args.setIdsMainData(idsMainData).setIdsEntitiesMetadata(this.mIdsEntitiesMetadataBuilder.build()).setMethod(this.mMethod).setIdsControls(this.mIdsControlsBuilder.build());
            return builder;
        }
    }
}
