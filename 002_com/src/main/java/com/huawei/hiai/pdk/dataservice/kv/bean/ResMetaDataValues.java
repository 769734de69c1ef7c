package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * A resource metadata record with its data version.
 */
public class ResMetaDataValues {
    private final ResMetaQueryValue mResMetaQueryValue;

    private final int mDataVersion;

    public ResMetaDataValues(ResMetaQueryValue resMetaQueryValue, int dataVersion) {
        mResMetaQueryValue = resMetaQueryValue;
        mDataVersion = dataVersion;
    }

    public ResMetaQueryValue getResMetaQueryValue() {
        return mResMetaQueryValue;
    }

    public int getDataVersion() {
        return mDataVersion;
    }
}
