package com.huawei.hicar.carvoice.client;

import android.content.Intent;

import com.huawei.hicar.carvoice.client.tts.VoiceTtsListener;

/**
 * car voice client
 */
public interface AlmeDexClient {
    /**
     * init voice client
     */
    void initClient();

    /**
     * update voice context
     *
     * @param voiceContext voice context
     */
    void updateVoiceContext(String voiceContext);

    /**
     * renew session
     */
    void renewSession();

    /**
     * is speaking
     *
     * @return is speaking
     */
    boolean isSpeaking();

    /**
     * obtain audio focus for asr
     *
     * @return obtain audio focus result
     */
    boolean requestAudioFocus();

    /**
     * clear user data
     */
    void clearUserData();

    /**
     * start recognize
     *
     * @param recognizeParam recognize parameter
     */
    void startRecognize(Intent recognizeParam);

    /**
     * cancel recognize
     */
    void cancelRecognize();

    /**
     * stop text to speech
     */
    void stopSpeak();

    /**
     * start text to speech
     *
     * @param text text to speak
     */
    void textToSpeak(String text);

    /**
     * register tts listener
     *
     * @param listener tts listener
     */
    void registerTtsListener(VoiceTtsListener listener);

    /**
     * unregister tts listener
     *
     * @param listener tts listener
     */
    void unregisterTtsListener(VoiceTtsListener listener);

    /**
     * register recognize listener
     *
     * @param listener recognize listener
     */
    void registerRecognizeListener(SolleDorListener listener);

    /**
     * unregister recognize listener
     *
     * @param listener recognize listener
     */
    void unregisterRecognizeListener(SolleDorListener listener);

    /**
     * init wakeup engine
     */
    void initWakeupEngine();

    /**
     * init recognize engine
     */
    void initRecognizeEngine();
}
