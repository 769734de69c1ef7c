package com.huawei.agconnect.apms.network.collect.model;

/**
 * HeaderType
 *
 */
public interface HeaderType {
    /**
     * the key of user identifier
     */
    String USER_IDENTIFIER = "user_identifier";

    /**
     * the key of agent version
     */
    String AGENT_VERSION = "agent_version";
}
