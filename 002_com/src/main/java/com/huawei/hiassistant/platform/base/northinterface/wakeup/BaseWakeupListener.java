package com.huawei.hiassistant.platform.base.northinterface.wakeup;

/**
 * Hears the wakeup engine: started, woken up, or failed. Each method does nothing unless
 * overridden.
 */
public abstract class BaseWakeupListener {
    /**
     * The wakeup engine has started.
     *
     * @param extraInfo what the engine reports on start
     */
    public void onInit(String extraInfo) {
    }

    /**
     * A wakeup word was heard, or the wakeup failed.
     *
     * @param isSucceed whether the wakeup succeeded
     * @param extraInfo the wakeup result
     */
    public void onWakeup(boolean isSucceed, String extraInfo) {
    }

    /**
     * The wakeup engine failed.
     *
     * @param errorCode the error code
     * @param errorDesc what failed
     */
    public void onError(int errorCode, String errorDesc) {
    }
}
