package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * The speech recognition ability.
 */
public interface AsrAbilityInterface {
    /**
     * Receives the events of speech recognition.
     */
    interface Callback {
        void onInit();

        void startRecord();

        void onSpeechStart();

        void stopRecord();

        void onSpeechEnd();

        void onPartialResult(VoiceKitMessage message);

        void onError(int errCode, String errMsg);
    }

    void initConnector();

    boolean isInitEngineFinished();

    void destroy();

    void initAsrEngine(Intent intent);

    void registerCallback(Callback callback);

    void startAsrListening(Intent intent);

    void writeAsrAudio(byte[] message);

    void stopAsrListening();

    void cancelAsrListening();

    void releaseAsrEngine();
}
