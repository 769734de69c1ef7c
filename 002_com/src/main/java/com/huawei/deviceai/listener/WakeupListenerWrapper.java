/*
 * An abstract base that keeps the IWakeupControlPolicy passed to its constructor in a protected
 * field, where subclasses read it directly.
 */
package com.huawei.deviceai.listener;

import com.huawei.deviceai.policy.IWakeupControlPolicy;

/**
 * wake up voice input control
 */

public abstract class WakeupListenerWrapper {

    protected IWakeupControlPolicy mControlPolicy;

    /**
     * Constructor
     */
    public WakeupListenerWrapper(IWakeupControlPolicy controlPolicy) {
        mControlPolicy = controlPolicy;
    }
}
