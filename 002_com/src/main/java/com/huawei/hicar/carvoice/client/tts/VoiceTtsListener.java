package com.huawei.hicar.carvoice.client.tts;

/**
 * tts listener
 */
public interface VoiceTtsListener {
    /**
     * on tts play start
     */
    void onTtsStart();

    /**
     * on tts play end
     */
    void onTtsComplete();

    /**
     * on tts error
     *
     * @param errorCode error code
     * @param error     error message
     */
    void onTtsError(int errorCode, String error);
}
