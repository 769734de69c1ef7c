package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * The metadata of a resource as the data service stores it (parsed from a value's JSON).
 */
public class ResMetaQueryValue {
    private String resPath;

    private String originId;

    public String getResPath() {
        return resPath;
    }

    public String getOriginId() {
        return originId;
    }
}
