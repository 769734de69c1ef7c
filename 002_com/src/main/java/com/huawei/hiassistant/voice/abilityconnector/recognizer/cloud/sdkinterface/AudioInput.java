package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;

import java.util.Optional;

/**
 * The recorded audio of a cloud recognition, streamed into a request body as it is written.
 */
public interface AudioInput {
    /**
     * Starts a recording.
     */
    void startRecord();

    /**
     * Ends the recording.
     */
    void stopRecord();

    /**
     * Adds recorded audio.
     *
     * @param data the audio
     */
    void writeAudioBuffer(byte[] data);

    /**
     * Drops the audio kept for a resend.
     */
    void clearBackupAudioData();

    /**
     * Whether a recording is going on.
     *
     * @return true between start and stop
     */
    boolean isInputWorking();

    /**
     * A new body carrying the audio recorded so far and what follows.
     *
     * @return the body, empty when there is none
     */
    Optional<StreamRequestBody> encryptStreamRequestBody();

    /**
     * Sets who hears the recording start and stop.
     *
     * @param listener the listener
     */
    void registerAudioInputListener(AudioInputListener listener);

    /**
     * Hears the recording start and stop.
     */
    interface AudioInputListener {
        /**
         * The recording started.
         *
         * @param cache the body the audio streams into
         */
        void onStartRecord(StreamRequestBody cache);

        /**
         * The recording stopped.
         */
        void onStopRecord();
    }
}
