/*
 * Stand-in for the binder interface of the device's TTS engine (outside code that no registry
 * serves): the engine plug-in that the AI engine host hands out. In-process binder only: asInterface
 * answers the binder of an engine in the same process.
 */
package com.huawei.hiai.pdk.interfaces.tts;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The TTS engine.
 */
public interface ITtsService extends IInterface {
    /**
     * Whether the engine is at least a version
     *
     * @param versionNo the version
     * @return true when it is
     * @throws RemoteException when the engine is gone
     */
    boolean checkServerVersion(int versionNo) throws RemoteException;

    /**
     * Deletes a voice model
     *
     * @param params the model
     * @param listener the caller's listener
     * @return a result code
     * @throws RemoteException when the engine is gone
     */
    int deleteTargetEngine(Intent params, ITtsListener listener) throws RemoteException;

    /**
     * Speaks the parts of a text in turn, each as the utterance id followed by its index
     *
     * @param texts the parts
     * @param utteranceId the utterance
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doBatchSpeak(List<String> texts, String utteranceId, ITtsListener listener) throws RemoteException;

    /**
     * Initialises the engine
     *
     * @param params the parameters
     * @param listener the caller's listener
     * @return true when it is ready
     * @throws RemoteException when the engine is gone
     */
    boolean doInit(InitParams params, ITtsListener listener) throws RemoteException;

    /**
     * Synthesises a text without playing it
     *
     * @param text the text
     * @param utteranceId the utterance
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doOnlySynthesis(String text, String utteranceId, ITtsListener listener) throws RemoteException;

    /**
     * Speaks a text
     *
     * @param text the text
     * @param utteranceId the utterance
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doSpeak(String text, String utteranceId, ITtsListener listener) throws RemoteException;

    /**
     * Speaks a text longer than one request holds
     *
     * @param text the text
     * @param utteranceId the utterance
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doSpeakLongText(String text, String utteranceId, ITtsListener listener) throws RemoteException;

    /**
     * Speaks a text from its pre-decoded audio
     *
     * @param text the text
     * @param utteranceId the utterance
     * @param speakId the pre-decoded audio
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doSpeakOnlyPreDecode(String text, String utteranceId, int speakId, ITtsListener listener) throws RemoteException;

    /**
     * Downloads a voice model
     *
     * @param engineName the model
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void downloadTargetEngine(String engineName, ITtsListener listener) throws RemoteException;

    /**
     * Downloads voice models
     *
     * @param engineNames the models
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void downloadTargetEngines(List<String> engineNames, ITtsListener listener) throws RemoteException;

    /**
     * The longest text one request holds
     *
     * @param listener the caller's listener
     * @return its length
     * @throws RemoteException when the engine is gone
     */
    long getSupportMaxLength(ITtsListener listener) throws RemoteException;

    /**
     * The engine's version
     *
     * @param listener the caller's listener
     * @return the version
     * @throws RemoteException when the engine is gone
     */
    String getVersion(ITtsListener listener) throws RemoteException;

    /**
     * Prepares the engine's files when a caller starts
     *
     * @param listener the caller's listener
     * @return true when they are ready
     * @throws RemoteException when the engine is gone
     */
    boolean initOnAppStart(ITtsListener listener) throws RemoteException;

    /**
     * Whether a voice model is installed
     *
     * @param engineName the model
     * @param listener the caller's listener
     * @return true when it is
     * @throws RemoteException when the engine is gone
     */
    boolean isEngineExist(String engineName, ITtsListener listener) throws RemoteException;

    /**
     * Prepares the next request
     *
     * @param intent the caller
     * @param listener the caller's listener
     * @return a result code
     * @throws RemoteException when the engine is gone
     */
    int prepare(Intent intent, ITtsListener listener) throws RemoteException;

    /**
     * Whether the synthesised audio is kept
     *
     * @param isSaveFile true to keep it
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void setIsSaveTtsData(boolean isSaveFile, ITtsListener listener) throws RemoteException;

    /**
     * Sets the language
     *
     * @param languageId the language
     * @param listener the caller's listener
     * @return true when it is set
     * @throws RemoteException when the engine is gone
     */
    boolean setLanguageType(String languageId, ITtsListener listener) throws RemoteException;

    /**
     * Sets the engine's logging
     *
     * @param logLevel the level
     * @param logToConsole true to log to the console
     * @param listener the caller's listener
     * @return true when it is set
     * @throws RemoteException when the engine is gone
     */
    boolean setLogLevel(int logLevel, boolean logToConsole, ITtsListener listener) throws RemoteException;

    /**
     * Changes the engine's settings
     *
     * @param params the settings
     * @param listener the caller's listener
     * @return true when they are set
     * @throws RemoteException when the engine is gone
     */
    boolean setParams(InitParams params, ITtsListener listener) throws RemoteException;

    /**
     * Sets the audio stream
     *
     * @param streamType the stream
     * @param listener the caller's listener
     * @return true when it is set
     * @throws RemoteException when the engine is gone
     */
    boolean setStreamType(int streamType, ITtsListener listener) throws RemoteException;

    /**
     * Stops speaking
     *
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doSpeakStop(ITtsListener listener) throws RemoteException;

    /**
     * Stops speaking for a caller
     *
     * @param intent the caller
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doSpeakStopV2(Intent intent, ITtsListener listener) throws RemoteException;

    /**
     * Whether the engine speaks
     *
     * @param listener the caller's listener
     * @return true while it speaks
     * @throws RemoteException when the engine is gone
     */
    boolean isSpeaking(ITtsListener listener) throws RemoteException;

    /**
     * Whether the engine speaks for a caller
     *
     * @param intent the caller
     * @param listener the caller's listener
     * @return true while it speaks
     * @throws RemoteException when the engine is gone
     */
    boolean isSpeakingV2(Intent intent, ITtsListener listener) throws RemoteException;

    /**
     * Releases the engine
     *
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doRelease(ITtsListener listener) throws RemoteException;

    /**
     * Releases the engine for a caller
     *
     * @param intent the caller
     * @param listener the caller's listener
     * @throws RemoteException when the engine is gone
     */
    void doReleaseV2(Intent intent, ITtsListener listener) throws RemoteException;

    /**
     * Speaks a text with the request's parameters
     *
     * @param text the text
     * @param intent the parameters, with the utteranceId
     * @param listener the caller's listener
     * @return a result code, 100 when it is taken
     * @throws RemoteException when the engine is gone
     */
    int doSpeakAS(String text, Intent intent, ITtsListener listener) throws RemoteException;

    /**
     * Initialises the engine with the caller's parameters
     *
     * @param intent the parameters
     * @param listener the caller's listener
     * @return a result code, 100 when it is ready
     * @throws RemoteException when the engine is gone
     */
    int doInitAS(Intent intent, ITtsListener listener) throws RemoteException;

    /**
     * Binder side of the engine
     */
    abstract class Stub extends Binder implements ITtsService {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.tts.ITtsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The engine behind a binder
         *
         * @param binder the binder that the engine host handed out
         * @return the engine, or null when the binder is none
         */
        public static ITtsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITtsService ? (ITtsService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
