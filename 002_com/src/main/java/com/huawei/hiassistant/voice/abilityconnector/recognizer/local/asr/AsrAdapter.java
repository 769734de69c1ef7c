/*
 * Declares the operations a local speech recognizer backend must offer, each keyed by an int
 * bizId: setup with a listener, start listening, cancel, destroy, and lookup of the recognizer.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import android.content.Intent;

import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;

public interface AsrAdapter {
    void cancel(int bizId);

    void cancel(int bizId, Intent recognizeIntent);

    void destroy(int bizId, boolean isTimeout);

    AsrRecognizer getAsrRecognizer(int bizId);

    void initHiAiAsrAbility(int bizId, Intent recognizeIntent, AsrListener asrListener);

    void startListening(int bizId, Intent recognizeIntent);

    void startListening(int bizId, Intent recognizeIntent, AsrListener listener);
}
