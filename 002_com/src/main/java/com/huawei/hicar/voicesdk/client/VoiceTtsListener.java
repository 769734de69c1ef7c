package com.huawei.hicar.voicesdk.client;

/**
 * 语音播报监听: what the TTS client passes on to each registered listener.
 */
public interface VoiceTtsListener {
    void onTtsInit();

    void onTtsStart();

    void onTtsComplete();

    void onTtsError(int errorCode, String error);
}
