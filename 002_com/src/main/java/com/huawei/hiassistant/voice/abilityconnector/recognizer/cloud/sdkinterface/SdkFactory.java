package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;

import java.util.Optional;

/**
 * Audio side of the cloud recognizer: it takes the recorded audio, encodes it (Opus) when asked,
 * and gives the bodies that carry it to the cloud.
 */
public interface SdkFactory {
    /**
     * Releases the audio input.
     */
    void clean();

    /**
     * Drops the audio kept for a resend.
     */
    void clearBackupAudioData();

    /**
     * A new body carrying the recorded audio.
     *
     * @return the body, empty when there is none
     */
    Optional<StreamRequestBody> encryptStreamRequestBody();

    /**
     * The audio input, made on first use.
     *
     * @return the audio input
     */
    AudioInput getAudioInput();

    /**
     * Sets whether the recording is a long one of the device maker.
     *
     * @param isOemLong whether it is
     */
    void setOemLong(boolean isOemLong);

    /**
     * Starts taking audio.
     */
    void startSolleDor();

    /**
     * Stops taking audio.
     */
    void stopAudioInput();

    /**
     * Adds recorded audio.
     *
     * @param buffer the audio
     */
    void writeAudio(byte[] buffer);

    /**
     * Releases the encoder.
     */
    void clearLibraryEngine();

    /**
     * Encodes audio with Opus.
     *
     * @param buffer the audio
     * @return the encoded audio
     */
    byte[] encodeOpus(byte[] buffer);

    /**
     * Sets whether audio is Opus-encoded before it is sent.
     *
     * @param needOpus whether it is
     */
    void setNeedOpus(boolean needOpus);
}
