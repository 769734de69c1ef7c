/*
 * Forwards each text-to-speech engine event to the app's IDeviceAiTtsListener on the calling
 * thread, with every argument unchanged and nothing posted to another thread.
 */
package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiTtsListener;

public class TtsControlPolicy extends BaseTtsControlPolicy {
    /**
     * Set only by initPolicy and never checked for null, so every process method throws
     * NullPointerException if called before initPolicy or after initPolicy was given null.
     */
    private IDeviceAiTtsListener mTtsListener;

    @Override
    public void initPolicy(IDeviceAiTtsListener listener) {
        mTtsListener = listener;
    }

    @Override
    public void processOnDownloadTtsToneEngine(int percent, String language) {
        mTtsListener.onDownloadTtsToneEngine(percent, language);
    }

    @Override
    public void processOnInit() {
        mTtsListener.onInit();
    }

    @Override
    public void processOnPhonemeFinish(String utteranceId, String phonemes) {
        mTtsListener.onPhonemeFinish(utteranceId, phonemes);
    }

    @Override
    public void processOnPhonemeProgress(String text, String phoneme, int phIndex, String total) {
        // phIndex and total arrive as an int and a String and pass through with no check that the
        // index fits within the total.
        mTtsListener.onPhonemeProgress(text, phoneme, phIndex, total);
    }

    @Override
    public void processOnTtsComplete(String utteranceId) {
        mTtsListener.onTtsComplete(utteranceId);
    }

    @Override
    public void processOnTtsDataFinish(String utteranceId) {
        mTtsListener.onTtsDataFinish(utteranceId);
    }

    @Override
    public void processOnTtsDataProgress(String text, byte[] audio, int textLength) {
        // The audio array is handed on as is, so the listener receives the same array reference
        // the engine passed in.
        mTtsListener.onTtsDataProgress(text, audio, textLength);
    }

    @Override
    public void processOnTtsError(int errorCode, String errorMessage, String utteranceId) {
        mTtsListener.onTtsError(errorCode, errorMessage, utteranceId);
    }

    @Override
    public void processOnTtsProgressChanged(String text, int textLength) {
        mTtsListener.onTtsProgressChanged(text, textLength);
    }

    @Override
    public void processOnTtsStart(String utteranceId) {
        mTtsListener.onTtsStart(utteranceId);
    }
}
