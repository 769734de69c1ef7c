package com.huawei.deviceai.soundrecorder;

/**
 * Recorder callback interface.
 */

public interface ISoundRecorderListener {
    /**
     * The callback that the recording is successfully initialized.
     */
    void onRecordSuccess();

    /**
     * The recording has ended.
     */
    void onRecordEnd();

    /**
     * Callback for recording errors.
     *
     * @param code Error code
     */
    void onRecordError(int code);

    /**
     * The recorder returns the original audio data callback.
     *
     * @param buffer     Raw audio array.
     * @param sampleRate The sampling rate of the original audio.
     */
    void onBuffer(byte[] buffer, int sampleRate);

    /**
     * Codes passed to onRecordError. They start at 1, and the private constructor prevents
     * instances.
     */
    final class ErrorCode {
        /**
         * Each value is distinct, so a listener can tell a start failure from a read error or from
         * missing data.
         */
        public static final int START_RECORDING_FAILED = 1;
        public static final int READ_DATA_ERROR = 2;
        public static final int NO_VALID_DATA = 3;

        private ErrorCode() {
        }
    }
}
