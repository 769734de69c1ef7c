package com.huawei.deviceai.soundrecorder;

/**
 * Sound recorder interface.
 */

public interface ISoundRecorder {
    /**
     * Initialization.
     *
     * @param listener Recorder listeners.
     */
    void init(ISoundRecorderListener listener);

    /**
     * Recording controls. Outcomes come back through the listener passed to init.
     */
    void start();

    void stop();

    void pause();

    void resume();

    /**
     * Ends the recorder's lifetime.
     */
    void release();

    /**
     * Determine whether it is recording.
     * @return Recording: true, not recording: false.
     */
    boolean isRecording();

    /**
     * Process the audio data sent by the recording UI.
     *
     * @param needFoldPath Whether to process the folded recording.
     */
    void startReceiveAudioData(boolean needFoldPath);
}
