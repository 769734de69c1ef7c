package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * The value of a device-supported-app record, parsed from its JSON. Its fields are those of the
 * stored JSON; no caller reads one yet.
 */
public class DevSupportedAppOperateValue {
}
