package com.huawei.draleria.base.listener;

/**
 * Voice announcement is complete callback
 *
 */
public interface TtsCompleteCallback {

    /**
     * The voice announcement is complete and the method will be executed.
     */
    void onTtsComplete();
}
