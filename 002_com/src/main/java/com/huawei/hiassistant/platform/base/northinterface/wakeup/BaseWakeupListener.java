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

    /**
     * A wakeup word may have been heard; the engine confirms it next.
     *
     * @param isSucceed whether the pre-wakeup succeeded
     * @param extraInfo the pre-wakeup result
     */
    public void onPreWakeup(boolean isSucceed, String extraInfo) {
    }

    /**
     * The wakeup engine needs the app to start recording.
     */
    public void startRecord() {
    }

    /**
     * The wakeup engine needs no more recording.
     */
    public void stopRecord() {
    }
}
