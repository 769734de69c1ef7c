package com.huawei.hiai.asr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder through which the on-device speech recognition engine reports to its client. The
 * engine is not on this device, so no call comes through it.
 */
interface IAsrListener extends IInterface {
    void onBeginningOfSpeech();

    void onBufferReceived(byte[] buffer);

    void onEnd();

    void onEndOfSpeech();

    void onError(int error);

    void onEvent(int eventType, Bundle params);

    void onInit(Bundle params);

    void onLexiconUpdated(String lexiconName, int event);

    void onPartialResults(Bundle results);

    void onRecordEnd();

    void onRecordStart();

    void onResults(Bundle results);

    void onRmsChanged(float rmsdB);

    /**
     * The local side of the listener binder.
     */
    abstract class Stub extends Binder implements IAsrListener {
        private static final String DESCRIPTOR = "com.huawei.hiai.asr.IAsrListener";

        Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
