package com.huawei.hicar.voicesdk.client;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * 语音识别监听: what the recognize client passes on to each registered listener.
 */
public interface VoiceRecognizeListener {
    /**
     * The user started speaking; listeners that don't need it ignore it.
     */
    default void onSpeechStart() {
    }

    void startRecord();

    void stopRecord();

    void onVolumeGet(int volume);

    void onPartialResult(VoiceKitMessage result);

    void onResult(VoiceKitMessage result);

    /**
     * A directive that comes outside a recognize result; listeners that don't need it ignore it.
     *
     * @param payload the directive
     */
    default void onReceive(HeaderPayload payload) {
    }

    void onError(int errorCode, String message);
}
