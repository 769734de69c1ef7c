/*
 * Declares the calls a voice client offers: recognition started from an Intent, plain or
 * full-duplex, and cancellable; text-to-speech with a speaking check and stop; listener
 * registration for both; and session, context, audio-focus and user-data handling.
 */
package com.huawei.hicar.voicemodule.client;

import android.content.Intent;

import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;

public interface AlmeDexClient {
    void cancelRecognize();

    void clearUserData();

    void initClient();

    boolean isSpeaking();

    void registerRecognizeListener(VoiceRecognizeListener solleDorListener);

    void registerTtsListener(VoiceTtsListener voiceTtsListener);

    void renewSession();

    boolean requestAudioFocus();

    void startRecognize(Intent intent);

    void startRecognizeForFullDuplex(Intent intent);

    void stopBusiness();

    void stopSpeak();

    void textToSpeak(String text);

    void unregisterRecognizeListener(VoiceRecognizeListener solleDorListener);

    void unregisterTtsListener(VoiceTtsListener voiceTtsListener);

    void updateVoiceContext(String content);
}
