package com.huawei.hicar.voicesdk.client;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * 语音识别监听: what the recognize client passes on to each registered listener.
 */
public interface VoiceRecognizeListener {
    void onSpeechStart();

    void startRecord();

    void stopRecord();

    void onVolumeGet(int volume);

    void onPartialResult(VoiceKitMessage result);

    void onResult(VoiceKitMessage result);

    void onReceive(HeaderPayload payload);

    void onError(int errorCode, String message);
}
