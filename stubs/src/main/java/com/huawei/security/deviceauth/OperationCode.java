/*
 * Stand-in for the maker's device-authentication service: what an authentication step does.
 */
package com.huawei.security.deviceauth;

/**
 * Authentication operations.
 */
public enum OperationCode {
    REGISTER,
    BIND,
    UNBIND,
    AUTHENTICATE,
    AUTH_KEY_AGREEMENT,
    ADD_AUTH_INFO,
    REMOVE_AUTH_INFO
}
