package com.huawei.hiai.asr;

import android.os.Bundle;

/**
 * Told what the speech recognizer hears and does. The connection events and the end of a session
 * default to no-ops.
 */
public interface AsrListener {
    void onInit(Bundle params);

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onBufferReceived(byte[] buffer);

    void onEndOfSpeech();

    void onError(int error);

    void onError(int error, Bundle params);

    void onResults(Bundle results);

    void onPartialResults(Bundle partialResults);

    void onSubText(Bundle subtextResults);

    void onEvent(int eventType, Bundle params);

    void onLexiconUpdated(String lexiconName, int event);

    void onRecordStart();

    void onRecordEnd();

    default void onEnd() {
    }

    default void onUpdateParams(Bundle params) {
    }

    default void onServiceConnected() {
    }

    default void onServiceDisconnected() {
    }
}
