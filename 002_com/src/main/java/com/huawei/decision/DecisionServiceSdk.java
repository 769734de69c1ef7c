package com.huawei.decision;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * The decision service as its callers use it: create binds it and hands the connected sdk to the
 * listener.
 */
public interface DecisionServiceSdk {
    /**
     * Binds the decision service; the listener gets the sdk on success, or the error.
     *
     * @param context calling context
     * @param service service intent, may be null
     * @param sdkListener told of the outcome
     */
    static void create(Context context, Intent service, DecisionServiceSdkListener sdkListener) {
        new DecisionServiceImpl(context).create(service, sdkListener);
    }

    /**
     * Dispatches a message to the service.
     *
     * @param intent message
     * @param callback result callback
     * @return true if dispatched or queued
     */
    boolean dispatchMessage(Intent intent, DecisionCallback callback);

    /**
     * Triggers an event.
     *
     * @param category event category
     * @param id event id
     * @param args extra data
     * @param callback result callback, may be null
     * @param timeout milliseconds to wait for the result
     * @return true if triggered
     */
    boolean executeEvent(String category, String id, Map<String, Object> args, DeprecatedCallback callback,
            long timeout);

    /**
     * Unbinds the service.
     */
    void release();
}
