package com.huawei.deviceai.listener;

import com.huawei.deviceai.policy.IRecognizeControlPolicy;

/**
 * Smart dialog voice input control base class
 */

public abstract class RecognizeListenerWrapper {

    /**
     * Protected so subclasses can use the policy; the constructor stores it without a null check.
     */
    protected IRecognizeControlPolicy mControlPolicy;

    /**
     * Constructor
     */
    public RecognizeListenerWrapper(IRecognizeControlPolicy controlPolicy) {
        mControlPolicy = controlPolicy;
    }
}
