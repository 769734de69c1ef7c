/*
 * Forwards each of the three wakeup callbacks, with its arguments unchanged, to the matching
 * process method on the control policy; the policy given to the constructor is handed to
 * WakeupListenerWrapper, whose mControlPolicy field the callbacks use.
 */
package com.huawei.deviceai.wakeup;

import com.huawei.deviceai.listener.WakeupListenerWrapper;
import com.huawei.deviceai.policy.IWakeupControlPolicy;

public class WakeupListener extends WakeupListenerWrapper implements IWakeupListener {
    public WakeupListener(IWakeupControlPolicy controlPolicy) {
        super(controlPolicy);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        mControlPolicy.processOnError(errCode, errMsg);
    }

    @Override
    public void onInit(String status) {
        mControlPolicy.processOnInit(status);
    }

    @Override
    public void onWakeup(boolean isWakeup, String word) {
        mControlPolicy.processOnWakeup(isWakeup, word);
    }
}
