package com.huawei.hiassistant.platform.base.module.ability;

import android.os.RemoteException;

import java.util.Map;

/**
 * Receives the result of a decision service event, or its timeout.
 */
public interface DecisionCallbackAdapter {
    void onResult(Map map) throws RemoteException;

    void onTimeout();
}
