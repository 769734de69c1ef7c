package com.huawei.deviceai.recognize.listener;

import com.huawei.deviceai.Session;

/**
 * Recognition interface.
 */
public interface IRecognizeListener {
    /**
     * Initialize.
     */
    void onInit();

    /**
     * Error callback.
     *
     * @param errorCode Enumeration of error status codes.
     * @param message     Error description information.
     */
    void onError(int errorCode, String message);

    /**
     * Identify start.
     */
    void onRecognizeStart();

    /**
     * Recording starts.
     */
    void onRecordStart();

    /**
     * Start recording.
     *
     * @param session current session
     */
    void startRecord(Session session);

    /**
     * Stop recording.
     *
     * @param session current session
     */
    void stopRecord(Session session);

    /**
     * Obtains the volume energy.
     *
     * @param ratio Volume percentage.
     */
    void onVolumeGet(int ratio);

    /**
     * Speak the beginning.
     *
     * @param isTail True: The voice start of B256.
     *               False: Non-B256 speech start.
     */
    void onSpeechStart(boolean isTail);

    /**
     * Speaks the end.
     */
    void onSpeechEnd();

    /**
     * Result of the intermediate recognition.
     *
     * @param session result
     */
    void onPartialResult(Session session);

    /**
     * Cloud recognition result.
     *
     * @param session result
     */
    void onResult(Session session);

    /**
     * Recording Ends.
     */
    void onRecordEnd();

    /**
     * Get VoiceUI context.
     *
     * @return VoiceUI context
     */
    String getRecognizeContext();
}
