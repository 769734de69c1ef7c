/*
 * An abstract base that keeps the ITtsControlPolicy passed to its constructor in a protected field
 * for subclasses to use.
 */
package com.huawei.deviceai.listener;

import com.huawei.deviceai.policy.ITtsControlPolicy;

/**
 * TTS control base class
 */

public abstract class TtsListenerWrapper {

    protected ITtsControlPolicy mControlPolicy;

    /**
     * Constructor
     */
    public TtsListenerWrapper(ITtsControlPolicy controlPolicy) {
        mControlPolicy = controlPolicy;
    }
}
