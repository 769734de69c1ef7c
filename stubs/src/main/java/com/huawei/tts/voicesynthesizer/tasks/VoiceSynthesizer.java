/*
 * Stand-in for the maker's local speech-synthesis engine: where synthesized audio goes.
 */
package com.huawei.tts.voicesynthesizer.tasks;

/**
 * Synthesis types.
 */
public interface VoiceSynthesizer {
    /**
     * How a text ended.
     */
    enum SynthesizerStat {
        FINISHED,
        STOPPED
    }

    /**
     * Receives the audio of a text.
     */
    interface OutputAudioStream {
        void onData(byte[] data, int size, int progress);

        void onTextEnd(SynthesizerStat state);

        void onError(TtsException exception);
    }
}
