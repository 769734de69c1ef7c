package com.huawei.hiai.pdk.dataservice.kvsync;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.BaseOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the key-value calls on a table of the data service: query, update and delete of the
 * records that the values name.
 */
public class CommonKvBuilder {
    /**
     * Queries the records that the values match.
     */
    public static class QueryBuilder extends KvBaseBuilder<QueryBuilder> {
        @Override
        public BaseOperation build() {
            setMethod("ids_kvsync_local_query");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }
    }

    /**
     * Writes the values as a record.
     */
    public static class UpdateBuilder extends KvBaseBuilder<UpdateBuilder> {
        @Override
        public BaseOperation build() {
            setMethod("ids_kvsync_local_update");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected UpdateBuilder self() {
            return this;
        }
    }

    /**
     * Deletes the records that the values match.
     */
    public static class DeleteBuilder extends KvBaseBuilder<DeleteBuilder> {
        @Override
        public BaseOperation build() {
            setMethod("ids_kvsync_local_delete");
            return new BaseOperation(new KvCallImpl(this));
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }
    }

    abstract static class KvBaseBuilder<T extends KvBaseBuilder<T>> extends BaseBuilder<T> {
        private Map<String, Object> mValues = new HashMap<>();

        /**
         * Sets the values of the call; they are copied when the operation is built.
         *
         * @param values field name to value
         * @return this builder
         */
        public T setValues(Map<String, Object> values) {
            mValues = values;
            return self();
        }

        Map<String, Object> getValues() {
            return mValues;
        }
    }
}
