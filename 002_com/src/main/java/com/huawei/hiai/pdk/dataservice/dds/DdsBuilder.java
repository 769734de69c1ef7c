/*
 * Groups builders for the local dds operations: open, close and delete a database, get, get by
 * prefix, put, batch put, delete, batch delete, set sync ranges, sync and subscribe. Every builder
 * inherits from DdsBaseBuilder, which fixes table and package name to "default" and keeps a store
 * id and a values map; the setters here validate input and then add entries to that map. build()
 * records a fixed method name and wraps the builder in DdsCallImpl inside a BaseOperation, so the
 * builders differ in that method name and in how their setters fill the values map.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.util.CheckParamUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;

/**
 * DdsBuilder
 */
public class DdsBuilder {

    /**
     * DeleteBuilder
     */
    public static class DeleteBuilder extends DdsBaseBuilder<DeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // The method name is recorded before the builder is passed to DdsCallImpl; the key set
            // by setKey travels in the inherited values map.
            setMethod("ids_dds_local_delete");
            // The builder itself is passed, so calling build() twice yields two operations that
            // share this builder's state.
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return DeleteBuilder
         */
        @Override
        protected DeleteBuilder self() {
            return this;
        }

        /**
         * setKey
         *
         * @param key the data to delete
         * @return DeleteBuilder
         * @throws IllegalArgumentException IllegalArgumentException
         */
        public DeleteBuilder setKey(String key) throws IllegalArgumentException {
            // TextUtils.isEmpty is true for null and for "", so both are rejected before the map
            // is touched; a blank string such as " " still passes.
            if (TextUtils.isEmpty(key)) {
                HiAILog.e(TAG, "key is null or empty");
                throw new IllegalArgumentException("key is null or empty");
            }
            // Only the key carries meaning and the empty string is a placeholder value; calling
            // setKey twice with different keys leaves both in the map.
            getValues().put(key, "");
            return this;
        }
    }

    /**
     * BatchDeleteBuilder
     */
    public static class BatchDeleteBuilder extends DdsBaseBuilder<BatchDeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_batchDelete");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return BatchDeleteBuilder
         */
        @Override
        protected BatchDeleteBuilder self() {
            return this;
        }

        /**
         * setKey
         *
         * @param keys the data to delete
         * @return BatchDeleteBuilder
         * @throws IllegalArgumentException IllegalArgumentException
         */
        public BatchDeleteBuilder setKey(List<String> keys) throws IllegalArgumentException {
            // The list check runs before any key is added.
            CheckParamUtil.checkListValues(keys);
            // Each key becomes an entry with an empty value; duplicates collapse, so ["a", "a",
            // "b"] yields two entries.
            keys.forEach(key -> getValues().put(key, ""));
            return this;
        }
    }

    /**
     * DeleteDbBuilder
     */
    public static class DeleteDbBuilder extends DdsBaseBuilder<DeleteDbBuilder> {
        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // This builder adds nothing to the values map; only inherited fields such as the store
            // id are set on it.
            setMethod("ids_dds_local_deleteDb");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return DeleteDbBuilder
         */
        @Override
        protected DeleteDbBuilder self() {
            return this;
        }
    }

    /**
     * GetBuilder
     */
    public static class GetBuilder extends DdsBaseBuilder<GetBuilder> {
        private static final String TAG = "GetBuilder";

        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_get");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected GetBuilder self() {
            return this;
        }

        /**
         * setKey
         *
         * @param key key
         * @return GetBuilder
         * @throws IllegalArgumentException IllegalArgumentException
         */
        public GetBuilder setKey(String key) throws IllegalArgumentException {
            // Same empty check as DeleteBuilder.setKey; the key is stored with a placeholder
            // value.
            if (TextUtils.isEmpty(key)) {
                HiAILog.e(TAG, "key is null or empty");
                throw new IllegalArgumentException("key is null or empty");
            }
            getValues().put(key, "");
            return this;
        }
    }

    /**
     * GetEntriesBuilder
     */
    public static class GetEntriesBuilder extends DdsBaseBuilder<GetEntriesBuilder> {
        private static final String TAG = "GetEntriesBuilder";

        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_getEntries");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected GetEntriesBuilder self() {
            return this;
        }

        /**
         * setKeyPrefix
         *
         * @param keyPrefix keyPrefix
         * @return GetEntriesBuilder
         * @throws IllegalArgumentException IllegalArgumentException
         */
        public GetEntriesBuilder setKeyPrefix(String keyPrefix) throws IllegalArgumentException {
            // An empty prefix is rejected just like null, so no request by empty prefix can be
            // built here.
            if (TextUtils.isEmpty(keyPrefix)) {
                HiAILog.e(TAG, "keyPrefix is null or empty");
                throw new IllegalArgumentException("keyPrefix is null or empty");
            }
            // The prefix is stored as a map key with an empty value, the same shape as a single
            // get key.
            getValues().put(keyPrefix, "");
            return this;
        }
    }

    /**
     * PutBuilder
     */
    public static class PutBuilder extends DdsBaseBuilder<PutBuilder> {
        private static final String TAG = "PutBuilder";

        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_put");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected PutBuilder self() {
            return this;
        }

        /**
         * setValue
         *
         * @param key   key
         * @param value value
         * @return PutBuilder
         * @throws IllegalArgumentException IllegalArgumentException
         */
        public PutBuilder setValue(String key, Object value)
                throws IllegalArgumentException {
            // Unlike the key-only builders, a non-null value is required; putting a repeated key
            // overwrites its earlier value.
            if (TextUtils.isEmpty(key) || value == null) {
                HiAILog.e(TAG, "key is empty or value is null");
                throw new IllegalArgumentException("key is empty or value is null");
            }
            getValues().put(key, value);
            return this;
        }
    }

    /**
     * BatchPutBuilder
     */
    public static class BatchPutBuilder extends DdsBaseBuilder<BatchPutBuilder> {
        private static final String TAG = "BatchPutBuilder";

        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_batchPut");
            return new BaseOperation(new DdsCallImpl(this));
        }

        @Override
        protected BatchPutBuilder self() {
            return this;
        }

        /**
         * setValues
         *
         * @param values values
         * @return BatchPutBuilder
         * @throws IllegalArgumentException IllegalArgumentException
         */
        @Override
        public BatchPutBuilder setValues(Map<String, Object> values)
                throws IllegalArgumentException {
            // This override merges into the existing map with putAll instead of replacing it as
            // the base setValues does, so pairs from earlier calls stay and a later pair with the
            // same key wins.
            CheckParamUtil.checkMapValues(values);
            getValues().putAll(values);
            return self();
        }
    }

    /**
     * OpenDbBuilder
     */
    public static class OpenDbBuilder extends DdsBaseBuilder<OpenDbBuilder> {
        private static final String TAG = "OpenDbBuilder";

        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // This is the only builder that takes options from a map of strings; if setOptions is
            // never called the values map stays empty.
            setMethod("ids_dds_local_open");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return OpenDbBuilder
         */
        @Override
        protected OpenDbBuilder self() {
            return this;
        }

        /**
         * setOptions
         *
         * @param options options
         * @return OpenDbBuilder
         */
        public OpenDbBuilder setOptions(Map<String, String> options)
                throws IllegalArgumentException {
            // Options share the values map with any other entries; String values fit the
            // Object-typed map because putAll accepts a map of a subtype.
            CheckParamUtil.checkMapValues(options);
            getValues().putAll(options);
            return this;
        }
    }

    /**
     * SetSyncRangeBuilder
     */
    public static class SetSyncRangeBuilder extends DdsBaseBuilder<SetSyncRangeBuilder> {
        private static final String TAG = "SetSyncRangeBuilder";

        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_setSyncRange");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return SetSyncRangeBuilder
         */
        @Override
        protected SetSyncRangeBuilder self() {
            return this;
        }

        /**
         * setSyncRanges
         *
         * @param localRanges localRanges
         * @param remoteRanges remoteRanges
         * @return SetSyncRangeBuilder
         */
        public SetSyncRangeBuilder setSyncRanges(List<String> localRanges, List<String> remoteRanges)
                throws IllegalArgumentException {
            // Both checks run before anything is added to the map.
            CheckParamUtil.checkListValues(localRanges);
            CheckParamUtil.checkListValues(remoteRanges);
            // Prefixes keep the two kinds apart in one map: local range "x" becomes key
            // "localRangex" and remote range "x" becomes "remoteRangex".
            localRanges.forEach(
                    localRange -> getValues().put("localRange" + localRange, ""));
            remoteRanges.forEach(
                    remoteRange -> getValues().put("remoteRange" + remoteRange, ""));
            return this;
        }
    }

    /**
     * SyncBuilder
     */
    public static class SyncBuilder extends DdsBaseBuilder<SyncBuilder> {
        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_sync");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return SyncBuilder
         */
        @Override
        protected SyncBuilder self() {
            return this;
        }

        /**
         * sync
         *
         * @param targetIds targetIds
         * @return SyncBuilder
         */
        public SyncBuilder sync(List<String> targetIds) throws IllegalArgumentException {
            // After the check, the list object itself, not a copy, is stored, so later caller
            // changes to it remain visible in the map.
            CheckParamUtil.checkListValues(targetIds);
            // Unlike the other builders, the whole list is one value under the fixed key
            // "networkId"; calling sync again replaces it.
            getValues().put("networkId", targetIds);
            return this;
        }
    }

    /**
     * SubscribeBuilder
     */
    public static class SubscribeBuilder extends DdsBaseBuilder<SubscribeBuilder> {
        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_dds_local_subscribe");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return SubscribeBuilder
         */
        @Override
        protected SubscribeBuilder self() {
            return this;
        }

        /**
         * setObserver
         *
         * @param dataChangeObserver dataChangeObserver
         * @return SubscribeBuilder
         */
        public SubscribeBuilder setObserver(IDdsDataObserver dataChangeObserver)
                throws IllegalArgumentException {
            // Null is rejected before wrapping, so no binder wrapper is created without an
            // observer.
            if (dataChangeObserver == null) {
                throw new IllegalArgumentException("observer is null");
            }
            // The observer is wrapped in DdsObserverBinderImpl and stored under the fixed key
            // "observerBinder"; a second call replaces the first.
            getValues().put("observerBinder", new DdsObserverBinderImpl(dataChangeObserver));
            return this;
        }
    }

    /**
     * CloseDbBuilder
     */
    public static class CloseDbBuilder extends DdsBaseBuilder<CloseDbBuilder> {
        /**
         * build
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // Like DeleteDbBuilder, this adds nothing to the values map before build().
            setMethod("ids_dds_local_close");
            return new BaseOperation(new DdsCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return CloseDbBuilder
         */
        @Override
        protected CloseDbBuilder self() {
            return this;
        }
    }
}
