package com.huawei.draleria.base.listener;

/**
 * Voice announcement is initialized callback
 *
 */
public interface TtsInitCallback {

    /**
     * Voice broadcast initialization is complete and the method will be executed.
     */
    void onTtsInit();
}
