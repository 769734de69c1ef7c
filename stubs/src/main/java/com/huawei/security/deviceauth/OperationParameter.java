/*
 * Stand-in for the maker's device-authentication service: a session and the callback of its steps.
 */
package com.huawei.security.deviceauth;

/**
 * Parameters of an authentication operation.
 */
public class OperationParameter {
    private final SessionInfo sessionInfo;
    private HwDevAuthCallback callbackHandler;

    public OperationParameter(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setCallbackHandler(HwDevAuthCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
}
