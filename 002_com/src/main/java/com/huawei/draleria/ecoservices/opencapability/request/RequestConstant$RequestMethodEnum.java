package com.huawei.draleria.ecoservices.opencapability.request;

/**
 * 请求类型
 */
public enum RequestConstant$RequestMethodEnum {
    /**
     * 发送请求
     */
    POST("post"),

    /**
     * 监听状态
     */
    LISTEN("listen"),

    /**
     * 取消监听
     */
    UNLISTEN("unlisten"),

    /**
     * 查询请求
     */
    GET("get");

    /**
     * doRequest compares these strings exactly with the bundle's DraleRiaRequestMethod entry, so case
     * matters.
     */
    private String mValue;

    RequestConstant$RequestMethodEnum(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
