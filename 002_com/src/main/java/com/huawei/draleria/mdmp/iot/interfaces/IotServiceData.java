/*
 * A service entry mapped by Gson: "sid" becomes the service id and "data" becomes a key-to-value
 * map. putData and hasData ignore empty keys. getDataValue never returns null for a missing key.
 */
package com.huawei.draleria.mdmp.iot.interfaces;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Iot数据
 */
public class IotServiceData {
    @SerializedName("sid")
    private String serviceId;

    /**
     * Starts as an empty map, so putData works on new instances; a Gson-decoded object gets the
     * map from the JSON instead.
     */
    @SerializedName("data")
    private Map<String, Object> data = new HashMap<>(16);

    /**
     * 添加数据
     *
     * @param paramKey 数据key
     * @param value 数据值
     */
    public void putData(String paramKey, Object value) {
        if (TextUtils.isEmpty(paramKey)) {
            return;
        }
        data.put(paramKey, value);
    }

    /**
     * 是否存在数据
     *
     * @param paramKey 数据key
     * @return 是否存在数据
     */
    public boolean hasData(String paramKey) {
        if (TextUtils.isEmpty(paramKey)) {
            return false;
        }
        return data.containsKey(paramKey);
    }

    /**
     * 获取数据值
     *
     * @param paramKey 数据key
     * @return 数据值
     */
    public Object getDataValue(String paramKey) {
        if (data.containsKey(paramKey)) {
            return data.get(paramKey);
        }
        // A missing key returns a new plain Object, not null; a key that is present but mapped to
        // null still returns null.
        return new Object();
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
