package com.huawei.hiassistant.platform.base.module.ability;

/**
 * Receives the result of a command sent to another device, or its timeout.
 */
public abstract class DisCallbackAdapter {
    public abstract void onResult(int type, int resultCode, String resultData);

    public abstract void onTimeout();
}
