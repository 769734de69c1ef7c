/*
 * Receives voice phase changes: idle, tts, listening or thinking, one method each.
 */
package com.huawei.draleria.base.listener;

/**
 * OnVoiceStateListener
 *
 */
public interface OnVoiceStateListener {

    void idle();

    void tts();

    void listening();

    void thinking();
}
