package com.huawei.hiassistant.platform.base.northinterface.recognize;

import android.content.Intent;
import android.os.Bundle;

/**
 * The recognize part of the voice kit SDK.
 */
public interface KitRecognizeInterface {
    /**
     * Starts the recognize engine.
     *
     * @param intent   the recognize parameters
     * @param listener gets the recognize events
     */
    void initRecognizeEngine(Intent intent, BaseRecognizeListener listener);

    /**
     * Starts a recognition.
     *
     * @param intent the recognize parameters
     */
    void startRecognize(Intent intent);

    /**
     * Starts a recognition in full duplex mode.
     *
     * @param intent the recognize parameters
     */
    void startRecognizeOnfullDuplexMod(Intent intent);

    /**
     * Stops the recognition, keeping what was heard.
     *
     * @param intent the stop parameters
     */
    void stopRecognize(Intent intent);

    /**
     * Cancels the recognition.
     */
    void cancelRecognize();

    /**
     * Writes recorded audio to the recognition.
     *
     * @param audio the audio data
     */
    void writeAudio(byte[] audio);

    /**
     * Updates the switches.
     *
     * @param intent the switches
     */
    void updateSwitch(Intent intent);

    /**
     * Updates the voice context.
     *
     * @param voiceContext the voice context
     */
    void updateVoiceContext(String voiceContext);

    /**
     * Updates an event.
     *
     * @param event the event
     */
    void updateEvent(String event);

    /**
     * Sends a voice event.
     *
     * @param event the event
     */
    void updateVoiceEvent(String event);

    /**
     * Connects to the cloud ahead of a recognition.
     *
     * @param intent the connect parameters
     */
    void prepareHttpsConnect(Intent intent);

    /**
     * Uploads the wakeup words of an account.
     *
     * @param wakeupWords the wakeup words
     * @param accountId   the account
     */
    void uploadWakeupWords(String wakeupWords, String accountId);

    /**
     * Whether a recognition is running.
     *
     * @return true while recognizing
     */
    boolean isRecognizing();

    /**
     * Whether the cloud recognition can be used.
     *
     * @return true if it can
     */
    boolean isCloudRecognizeAvailable();

    /**
     * Tells which features an engine has.
     *
     * @param engineType the engine
     * @param intent     the features asked for
     * @return the features
     */
    Bundle checkFeatures(String engineType, Intent intent);

    /**
     * The address of the voice cloud.
     *
     * @return the address
     */
    String getHiVoiceAddress();
}
