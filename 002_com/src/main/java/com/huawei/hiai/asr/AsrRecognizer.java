/*
 * Stands in for the client of the on-device speech recognition engine, which is not rebuilt and is
 * not on this device: nothing is recognized; a listener given at init is told that the engine's
 * service is not connected.
 */
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The speech recognizer of the on-device engine.
 */
public class AsrRecognizer {
    private static final String TAG = "AsrRecognizer";

    private AsrRecognizer() {
    }

    /**
     * Makes a recognizer.
     *
     * @param context context
     * @return the recognizer
     */
    public static AsrRecognizer createAsrRecognizer(Context context) {
        return new AsrRecognizer();
    }

    /**
     * Reports to the listener that the engine's service is not connected.
     *
     * @param intent init parameters
     * @param listener listener
     */
    public void init(Intent intent, AsrListener listener) {
        Log.w(TAG, "no speech recognition engine on this device");
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }

    public void startListening(Intent intent) {
        Log.w(TAG, "startListening: no engine");
    }

    public void stopListening() {
        Log.i(TAG, "stopListening");
    }

    public void stopListening(Intent intent) {
        Log.i(TAG, "stopListening");
    }

    public void cancel() {
        Log.i(TAG, "cancel");
    }

    public void writePcm(byte[] data, int length) {
    }

    public void updateParams(Intent intent) {
    }

    public void setParameter(Intent intent) {
    }

    public void updateLexicon(Intent intent) {
    }

    /**
     * Which of the asked features the engine supports: none, as there is no engine.
     *
     * @param params the features asked
     * @return an empty bundle
     */
    public Bundle isFeatureSupport(Bundle params) {
        return new Bundle();
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
