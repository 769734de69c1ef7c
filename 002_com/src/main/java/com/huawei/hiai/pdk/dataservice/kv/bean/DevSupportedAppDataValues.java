package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * A device-supported-app record with its data version.
 */
public class DevSupportedAppDataValues {
    private final DevSupportedAppOperateValue mOperateValue;

    private final int mDataVersion;

    public DevSupportedAppDataValues(DevSupportedAppOperateValue operateValue, int dataVersion) {
        mOperateValue = operateValue;
        mDataVersion = dataVersion;
    }

    public DevSupportedAppOperateValue getOperateValue() {
        return mOperateValue;
    }

    public int getDataVersion() {
        return mDataVersion;
    }
}
