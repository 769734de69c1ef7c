/*
 * Stand-in for the maker's device-authentication service: the steps of an authentication, as the
 * service reports them.
 */
package com.huawei.security.deviceauth;

/**
 * Authentication callback.
 */
public interface HwDevAuthCallback {
    boolean onDataTransmit(String sessionId, byte[] data);

    ConfirmParams onReceiveRequest(String sessionId, OperationCode operationCode);

    void onSessionKeyReturned(String sessionId, byte[] sessionKey);

    void onOperationFinished(String sessionId, OperationCode operationCode, int errorCode, byte[] data);
}
