/*
 * Single-method callback signalling that the voice client has been initialised.
 */
package com.huawei.draleria.base.listener.voice;

public interface VoiceClientInitListener {
    void onVoiceClientInit();
}
