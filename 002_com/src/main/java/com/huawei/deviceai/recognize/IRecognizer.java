package com.huawei.deviceai.recognize;

import android.content.Intent;

/**
 * IRecognizer: provides start, stop, and update interface of a recognize engine.
 *
 */
public interface IRecognizer {
    /**
     * startRecognize: start recognize.
     *
     * @param intent intent
     * @param voiceContext voiceContext
     */
    void startRecognize(Intent intent, VoiceContext voiceContext);

    /**
     * endRecognize: end recognize.
     */
    void endRecognize();

    /**
     * cancelRecognize: cancelRecognize.
     */
    void cancelRecognize();

    /**
     * destroy: release engine.
     */
    void destroy();

    /**
     * writeAudio: writeAudio.
     *
     * @param data audio data
     */
    void writeAudio(byte[] data);

    /**
     * updateVoiceContext: updateVoiceContext.
     *
     * @param voiceContext voiceContext
     */
    void updateVoiceContext(VoiceContext voiceContext);

    /**
     * updateVoiceEvent: updateVoiceEvent.
     */
    void updateVoiceEvent();
}
