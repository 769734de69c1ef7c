package com.huawei.hiassistant.platform.base.northinterface.wakeup;

import android.content.Intent;

/**
 * The wakeup part of the voice kit SDK.
 */
public interface KitWakeupInterface {
    /**
     * Starts the wakeup engine.
     *
     * @param intent   the wakeup parameters
     * @param listener gets the wakeup events
     */
    void initWakeupEngine(Intent intent, BaseWakeupListener listener);

    /**
     * Releases the wakeup engine.
     */
    void recycleWakeupEngine();
}
