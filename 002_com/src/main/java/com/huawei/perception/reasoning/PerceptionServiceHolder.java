package com.huawei.perception.reasoning;

import android.accessibilityservice.AccessibilityService;

/**
 * Holds the running perception accessibility service, set while it is created and cleared when it
 * is destroyed.
 */
public class PerceptionServiceHolder {
    private static final String TAG = "PerceptionServiceHolder";

    private static final PerceptionServiceHolder INSTANCE = new PerceptionServiceHolder();

    private volatile AccessibilityService service;

    private PerceptionServiceHolder() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static PerceptionServiceHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the running service, or clears it with null.
     *
     * @param service the service, or null when it is gone
     */
    public void attachService(AccessibilityService service) {
        PerceptionLog.info(TAG, "attachService:" + (service != null));
        this.service = service;
    }

    /**
     * the running service
     *
     * @return the service, or null when it is not running
     */
    public AccessibilityService getService() {
        return service;
    }
}
