package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.os.Bundle;

/**
 * Hears a speech engine (on the device or in the cloud): its start, the progress of each
 * utterance, and errors.
 */
public interface TtsListenerInterface {
    /**
     * The engine has started.
     *
     * @param code 0 when it started, else the error
     */
    void onInit(int code);

    /**
     * A voice (tone) was downloaded.
     *
     * @param code the result
     * @param language the voice
     */
    void onDownloadTtsToneEngine(int code, String language);

    /**
     * The audio format of the utterance changed.
     *
     * @param requestId the utterance
     * @param bundle the new format
     */
    void onFormatChange(String requestId, Bundle bundle);

    /**
     * The phonemes of the utterance are all given.
     *
     * @param requestId the utterance
     * @param phoneme the phonemes
     */
    void onPhonemeFinish(String requestId, String phoneme);

    /**
     * A phoneme of the utterance is given.
     *
     * @param requestId the utterance
     * @param phoneme the phoneme
     * @param index where it is
     * @param originText the text it belongs to
     */
    void onPhonemeProgress(String requestId, String phoneme, int index, String originText);

    /**
     * The utterance was spoken to its end.
     *
     * @param requestId the utterance
     */
    void onTtsComplete(String requestId);

    /**
     * All audio of the utterance is made.
     *
     * @param requestId the utterance
     */
    void onTtsDataFinish(String requestId);

    /**
     * Audio of the utterance is made.
     *
     * @param requestId the utterance
     * @param audio the audio
     * @param type the audio kind
     */
    void onTtsDataProgress(String requestId, byte[] audio, int type);

    /**
     * Speaking failed.
     *
     * @param type the error
     * @param msg what failed
     * @param requestId the utterance
     */
    void onTtsError(int type, String msg, String requestId);

    /**
     * How far the utterance has been spoken.
     *
     * @param requestId the utterance
     * @param progress the progress
     */
    void onTtsProgressChanged(String requestId, int progress);

    /**
     * Speaking of the utterance began.
     *
     * @param requestId the utterance
     * @param code the result
     */
    void onTtsStart(String requestId, int code);
}
