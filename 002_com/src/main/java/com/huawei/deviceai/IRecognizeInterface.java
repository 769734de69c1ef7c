package com.huawei.deviceai;

import android.content.Intent;
import android.os.Bundle;

/**
 * Recognize Interface
 *
 */
public interface IRecognizeInterface {

    /**
     * Checks whether cloud recognition is available.
     *
     * @return true if available
     */
    boolean isCloudRecognizeAvailable();

    /**
     * Obtain the identification engine Server address.
     *
     * @return the Server address
     */
    String getHiVoiceAddress();

    /**
     * Create a recognition engine.
     *
     * @param intent: intent to make the recognition engine
     * @param recogListener Voice recognition listener callback
     */
    void initRecognizeEngine(Intent intent, IDeviceAiRecognizeListener recogListener);

    /**
     *  Start the recognition function.
     *
     * @param intent need declare deviceType and businessInfo
     */
    void startRecognize(Intent intent);

    /**
     * Write audio data to the recognition engine.
     *
     * @param data audio data
     */
    void writeAudio(final byte[] data);

    /**
     * Stop the recognition engine.
     *
     * @param intent the intent for stopping recognition
     */
     void stopRecognize(Intent intent);

    /**
     * Cancel the recognition engine.
     */
    void cancelRecognize();

    /**
     * Set the environment required for identifying the scene.
     * @param intent text str
     */
    void updateVoiceContext(String intent);

    /**
     * set event data.
     *
     * @param intent text str
     */
    void updateVoiceEvent(String intent);

    /**
     * Update voice switch.
     *
     * @param intent switch settings
     */
    void updateSwitch(Intent intent);

    /**
     * update the data.
     *
     * @param eventData event data
     */
    void updateEvent(String eventData);

    /**
     * Start the full-duplex recognition engine.
     *
     * @param intent need declare deviceType and businessInfo
     */
    void startRecognizeForFullduplex(Intent intent);

    /**
     * Start the recognition engine in full-duplex mode.
     *
     * @param intent recognition parameters
     */
    void startRecognizeOnfullDuplexMod(Intent intent);

    /**
     * Checks whether it is recognizing.
     *
     * @return false: The recognition is in an idle state.
     */
    boolean isRecognizing();

    /**
     * cloud recognize asr prepare
     * @param bundle Bundle.
     */
    default void prepareHttpsConnect(Intent bundle){};

    /**
     * check cloud recognize feature
     * @param feature feature
     * @param bundle Bundle
     * @return Bundle
     */
     Bundle checkFeatures(String feature, Intent bundle);

}
