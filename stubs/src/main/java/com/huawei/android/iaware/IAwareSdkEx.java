/*
 * Stand-in for the maker's device awareness service (com.huawei.android.iaware.IAwareSdkEx): a
 * device service. The callbacks are kept per resource type.
 */
package com.huawei.android.iaware;

import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAwareSdkEx {
    private static final Map<IBinder, Integer> CALLBACKS = new ConcurrentHashMap<>();

    private IAwareSdkEx() {
    }

    /** Registers the callback for the resource type. */
    public static void registerCallback(int resourceType, String packageName, IBinder callback) {
        if (callback != null) {
            CALLBACKS.put(callback, resourceType);
        }
    }

    /** Unregisters the callback. */
    public static void unregisterCallback(IBinder callback) {
        if (callback != null) {
            CALLBACKS.remove(callback);
        }
    }
}
