package com.huawei.hicar.carvoice.client;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * voice recognize listener
 */
public interface SolleDorListener {
    /**
     * on recognize error callback
     *
     * @param errorCode error code
     * @param message   error message
     */
    void onError(int errorCode, String message);

    /**
     * on recognize result callback
     *
     * @param result asr result
     */
    void onResult(VoiceKitMessage result);

    /**
     * on partial recognize result
     *
     * @param result partial result
     */
    void onPartialResult(VoiceKitMessage result);

    /**
     * on recognize start
     */
    void onRecordStart();

    /**
     * on recognize end
     */
    void onRecordEnd();

    /**
     * on volume changed
     *
     * @param volumeLevel volume level
     */
    void onVolumeGet(int volumeLevel);
}
