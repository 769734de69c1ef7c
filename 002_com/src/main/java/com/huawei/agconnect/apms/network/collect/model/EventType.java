package com.huawei.agconnect.apms.network.collect.model;

/**
 * EventType
 *
 */
public interface EventType {
    /**
     * EventType LIB_HTTP
     */
    String LIB_HTTP = "lib_http";

    /**
     * EventType USER_SETTINGS
     */
    String USER_SETTINGS = "user_settings";
}
