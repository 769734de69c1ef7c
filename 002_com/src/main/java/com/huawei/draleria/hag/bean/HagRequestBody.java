/*
 * Base for request bodies serialized to JSON through Gson; toJson yields null when serialization
 * produces no result.
 */
package com.huawei.draleria.hag.bean;

import app.util3.GsonWrapperUtils;

/**
 * hag服务请求体
 *
 */
public class HagRequestBody {

    /**
     * 转json字符串
     *
     * @return json字符串,转换失败为null
     */
    public String toJson() {
        return GsonWrapperUtils.toJsonString(this).orElse(null);
    }
}
