package com.huawei.hicar.voicesdk.wakeup;

/**
 * What the wakeup client reports back to the voice client about the wakeup engine.
 */
public interface IVoiceClientWakeupCallback {
    void setWakeupEngineSuccess(boolean success);

    void recycleWakeupEngine();
}
