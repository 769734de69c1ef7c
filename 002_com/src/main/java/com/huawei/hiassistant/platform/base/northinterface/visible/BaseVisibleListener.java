package com.huawei.hiassistant.platform.base.northinterface.visible;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;

/**
 * Hears the visible ability, which reads what is on the screen. Every callback has a default that
 * only logs, so a subclass overrides just the events it needs.
 */
public class BaseVisibleListener {
    private static final String TAG = "BaseVisibleListener";

    /**
     * The visible ability has started.
     */
    public void onInit() {
        KitLog.debug(TAG, "onInit");
    }

    /**
     * Reading the screen has started.
     */
    public void onStart() {
        KitLog.debug(TAG, "onStart");
    }

    /**
     * Reading the screen has stopped.
     */
    public void onStop() {
        KitLog.debug(TAG, "onStop");
    }

    /**
     * The visible ability failed.
     *
     * @param errorCode the error code
     * @param errorMsg  what failed
     */
    public void onError(int errorCode, String errorMsg) {
        KitLog.error(TAG, String.format(Locale.ROOT, "onError::%s#%s", errorCode, errorMsg));
    }

    /**
     * What is on the screen has changed.
     *
     * @param changeType the kind of change
     * @param data       the change
     */
    public void notifyUpdated(int changeType, Bundle data) {
        KitLog.debug(TAG, "notifyUpdated " + changeType);
    }
}
