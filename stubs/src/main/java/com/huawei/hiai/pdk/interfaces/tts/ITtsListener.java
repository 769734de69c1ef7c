/*
 * Stand-in for the binder interface of the device's TTS engine (outside code that no registry
 * serves): the listener through which the engine reports what it does with a request. In-process
 * binder only.
 */
package com.huawei.hiai.pdk.interfaces.tts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the engine's reports on an utterance.
 */
public interface ITtsListener extends IInterface {
    /**
     * Synthesis of the utterance started
     *
     * @param utteranceId the utterance
     * @throws RemoteException when the caller is gone
     */
    void onStart(String utteranceId) throws RemoteException;

    /**
     * Playback of the utterance started
     *
     * @param utteranceId the utterance
     * @throws RemoteException when the caller is gone
     */
    void onSpeechStart(String utteranceId) throws RemoteException;

    /**
     * Playback progress
     *
     * @param utteranceId the utterance
     * @param progress the share played, in percent
     * @throws RemoteException when the caller is gone
     */
    void onSpeechProgressChanged(String utteranceId, int progress) throws RemoteException;

    /**
     * Playback of the utterance finished
     *
     * @param utteranceId the utterance
     * @throws RemoteException when the caller is gone
     */
    void onSpeechFinish(String utteranceId) throws RemoteException;

    /**
     * The utterance failed
     *
     * @param utteranceId the utterance
     * @param errorMessage what failed
     * @throws RemoteException when the caller is gone
     */
    void onError(String utteranceId, String errorMessage) throws RemoteException;

    /**
     * Synthesis of the utterance finished
     *
     * @param utteranceId the utterance
     * @throws RemoteException when the caller is gone
     */
    void onFinish(String utteranceId) throws RemoteException;

    /**
     * Synthesised audio
     *
     * @param utteranceId the utterance
     * @param ttsData the audio
     * @param progress the share synthesised, in percent
     * @throws RemoteException when the caller is gone
     */
    void onProgress(String utteranceId, byte[] ttsData, int progress) throws RemoteException;

    /**
     * The audio format of the utterance changed
     *
     * @param utteranceId the utterance
     * @param audioFormat the format
     * @throws RemoteException when the caller is gone
     */
    void onFormatChange(String utteranceId, Bundle audioFormat) throws RemoteException;

    /**
     * An event of a call, named by the "method_id" of its parameters
     *
     * @param eventId the event
     * @param eventParams its parameters
     * @throws RemoteException when the caller is gone
     */
    void onEvent(int eventId, Bundle eventParams) throws RemoteException;

    /**
     * The result code of a call
     *
     * @param resCode the code
     * @throws RemoteException when the caller is gone
     */
    void onResultCode(int resCode) throws RemoteException;

    /**
     * Binder side of the listener
     */
    abstract class Stub extends Binder implements ITtsListener {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.tts.ITtsListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
