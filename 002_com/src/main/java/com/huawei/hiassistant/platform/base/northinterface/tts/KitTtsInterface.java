package com.huawei.hiassistant.platform.base.northinterface.tts;

import android.content.Intent;

/**
 * The text to speech part of the voice kit SDK.
 */
public interface KitTtsInterface {
    /**
     * Starts the TTS engine.
     *
     * @param intent   the TTS parameters
     * @param listener gets the TTS events
     */
    void initTtsEngine(Intent intent, BaseTtsListener listener);

    /**
     * Speaks a text.
     *
     * @param text   the text
     * @param intent the speak parameters
     */
    void textToSpeak(String text, Intent intent);

    /**
     * Stops speaking.
     */
    void stopSpeak();

    /**
     * Cancels speaking.
     */
    void cancelSpeak();

    /**
     * Whether a text is being spoken.
     *
     * @return true while speaking
     */
    boolean isSpeaking();
}
