package com.huawei.deviceai;

import com.huawei.deviceai.message.DeviceAiMessage;

/**
 * DeviceAi Recognize Listener
 *
 */
public interface IDeviceAiRecognizeListener {
    /**
     * Callback after the recognize engine is initialized.
     */
    void onInit();

    /**
     * Callback when recording ends.
     */
    void onRecordEnd();

    /**
     * Callback when recording starts.
     */
    void onRecordStart();

    /**
     * Callback when recognition starts.
     */
    void onRecognizeStart();

    /**
     * Callback when the dialog finishes.
     */
    void onDialogFinish();

    /**
     * Callback method, called back when recording starts.
     */
    void startRecord();

    /**
     * Callback method, callback this method when recording stops.
     */
    void stopRecord();

    /**
     * return the middle result {@link DeviceAiMessage}
     *   in the voice interaction process.
     *
     * @param deviceAiMessage DeviceAiMessage
     */
    void onPartialResult(DeviceAiMessage deviceAiMessage);

    /**
     * return the final {@link DeviceAiMessage}
     *   in the voice interaction process.
     *
     * @param deviceAiMessage DeviceAiMessage
     */
    void onResult(DeviceAiMessage deviceAiMessage);

    /**
     * Error callback.
     *
     * @param errorCode error code
     * @param message error message
     */
    void onError(int errorCode, String message);

    /**
     *  could not recognize the speech.
     *
     * @param text String
     */
    void onIgnore(String text);

    /**
     *  Cancel callback.
     */
    void onCancel();

    /**
     *  Volume callback.
     */
    void onVolumeGet(int vol);

    /**
     *  Speech start callback.
     */
    void onSpeechStart(boolean b);

    /**
     *  Speech end callback.
     */
    void onSpeechEnd();

    /**
     *  Timeout callback.
     */
    void onTimeOut();

    /**
     *  return the purpose judged by the caller.
     *
     * @return boolean
     */
    boolean isDealSeeAskTalk(DeviceAiMessage deviceAiMessage);

    /**
     *  Returns the recognize context supplied by the caller.
     *
     * @return context string
     */
    String getRecognizeContext();


}
