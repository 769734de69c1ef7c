package com.huawei.hiai.pdk.dataservice.dds;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base builder for DDS operations
 */
abstract class DdsBaseBuilder<T extends DdsBaseBuilder<T>> extends BaseBuilder<T> {

    /**
     * store id
     */
    private String mStoreId;

    /**
     * values passed with the operation
     */
    private Map<String, Object> mValues = new HashMap<>();

    /**
     * Table name and package name are fixed to "default"
     */
    DdsBaseBuilder() {
        // The super versions are called directly. The overrides below ignore their input, so
        // calling them here would leave both names unset.
        super.setTableName("default");
        super.setPackageName("default");
    }

    /**
     * setTableName, ignored
     *
     * @param tableName tableName
     * @return T
     */
    @Override
    public T setTableName(final String tableName) {
        // The argument is dropped, so the table name stays "default".
        return self();
    }

    /**
     * setPackName, ignored
     *
     * @param packageName packageName
     * @return T
     */
    @Override
    public T setPackageName(final String packageName) {
        // The argument is dropped, so the package name stays "default".
        return self();
    }

    /**
     * setStoreId
     *
     * @param storeId storeId
     * @return T
     */
    public T setStoreId(final String storeId) {
        mStoreId = storeId;
        return self();
    }

    /**
     * set Values
     *
     * @param values values
     * @return T
     */
    protected T setValues(final Map<String, Object> values) {
        // Replaces the map itself without copying it. Passing null makes later getValues().put
        // calls throw NullPointerException.
        mValues = values;
        return self();
    }

    /**
     * getStoreId
     *
     * @return String
     */
    public String getStoreId() {
        return mStoreId;
    }

    /**
     * getValues
     *
     * @return Map
     */
    public Map<String, Object> getValues() {
        return mValues;
    }
}
