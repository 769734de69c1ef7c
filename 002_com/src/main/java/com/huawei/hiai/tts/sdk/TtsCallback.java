package com.huawei.hiai.tts.sdk;

import android.os.Bundle;

/**
 * The invoker's callback of TTSAPIMulService: the engine's reports on each utterance, and the
 * events of the calls, whose "method_id" names the call. The reports of synthesis start and of
 * result codes are optional; the others are the invoker's to handle.
 */
public abstract class TtsCallback {
    /**
     * Synthesis of the utterance started
     *
     * @param utteranceId utteranceId
     */
    public void onStart(String utteranceId) {
    }

    /**
     * Playback of the utterance started
     *
     * @param utteranceId utteranceId
     */
    public abstract void onSpeechStart(String utteranceId);

    /**
     * Playback progress
     *
     * @param utteranceId utteranceId
     * @param progress progress
     */
    public abstract void onSpeechProgressChanged(String utteranceId, int progress);

    /**
     * Playback of the utterance finished
     *
     * @param utteranceId utteranceId
     */
    public abstract void onSpeechFinish(String utteranceId);

    /**
     * The utterance failed
     *
     * @param utteranceId utteranceId
     * @param errorMessage errorMessage
     */
    public abstract void onError(String utteranceId, String errorMessage);

    /**
     * Synthesis of the utterance finished
     *
     * @param utteranceId utteranceId
     */
    public abstract void onFinish(String utteranceId);

    /**
     * Synthesised audio
     *
     * @param utteranceId utteranceId
     * @param ttsData audio
     * @param progress progress
     */
    public abstract void onProgress(String utteranceId, byte[] ttsData, int progress);

    /**
     * The audio format changed
     *
     * @param utteranceId utteranceId
     * @param audioFormat audioFormat
     */
    public abstract void onFormatChange(String utteranceId, Bundle audioFormat);

    /**
     * An event of a call
     *
     * @param eventId eventId
     * @param eventParams eventParams, with the "method_id" of the call
     */
    public abstract void onEvent(int eventId, Bundle eventParams);

    /**
     * The result code of a call
     *
     * @param resCode resCode
     */
    public void onResultCode(int resCode) {
    }
}
