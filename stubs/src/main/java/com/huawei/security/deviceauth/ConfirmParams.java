/*
 * Stand-in for the maker's device-authentication service: the app's answer to a peer's request.
 */
package com.huawei.security.deviceauth;

/**
 * Answer to a request.
 */
public class ConfirmParams {
    private final int confirmation;
    private final String pinCode;
    private final int keyLength;

    public ConfirmParams(int confirmation, String pinCode, int keyLength) {
        this.confirmation = confirmation;
        this.pinCode = pinCode;
        this.keyLength = keyLength;
    }
}
