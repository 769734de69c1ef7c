package com.huawei.deviceai;

import android.content.Intent;

/**
 *  DeviceAiKit Tts Interface
 *
 */
public interface ITtsInterface {
    /**
     *  Initialize and create a TTS service.
     *
     * @param intent the Intent for creating the TTS service
     * @param ttsListener the TTS listener callback
     */
    void initTtsEngine(Intent intent, IDeviceAiTtsListener ttsListener);

    /**
     *  Speak Speech synthesis is performed.
     *
     * @param text the data to be synthesized.
     * @param intent the Intent for the synthesis
     */
    void textToSpeak(String text, Intent intent);

    /**
     *  Stop the TTS speech playing.
     */
    void stopSpeak();

    /**
     *  Cancel the TTS speech synthesis.
     *
     */
    void cancelSpeak();

    /**
     *  Checks whether the TTS service is playing the spoken text.
     *
     * return: True: TTS is in the speak phase.
     */
    boolean isSpeaking();
}
