/*
 * Passes wakeup engine events straight to the app's IDeviceAiWakeupListener on the calling thread.
 */
package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiWakeupListener;

public class WakeupControlPolicy extends BaseWakeupControlPolicy {
    /**
     * Must be set by initPolicy before any process call; while it is null, each call throws
     * NullPointerException.
     */
    private IDeviceAiWakeupListener mWakeupListener;

    @Override
    public void initPolicy(IDeviceAiWakeupListener listener) {
        mWakeupListener = listener;
    }

    @Override
    public void processOnError(int errorId, String reason) {
        mWakeupListener.onError(errorId, reason);
    }

    @Override
    public void processOnInit(String message) {
        mWakeupListener.onInit(message);
    }

    @Override
    public void processOnWakeup(boolean isLocal, String wakeupWord) {
        mWakeupListener.onWakeup(isLocal, wakeupWord);
    }

}
