package com.huawei.hicar.carvoice.client.tts;

import android.text.TextUtils;

import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.constant.VoiceConstant;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.helper.VoiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * voice tts manager
 */
public class VoiceTtsManager implements VoiceTtsListener {
    /**
     * Created lazily on first getInstance call; the class lock keeps two threads from creating
     * separate instances.
     */
    private static VoiceTtsManager instance;
    private final Object callbackLock = new Object();
    /**
     * Callbacks waiting for the next tts complete or error event. Read and changed only while
     * holding callbackLock.
     */
    private List<TtsCompleteCallBack> callbacks = new ArrayList<>(1);

    private VoiceTtsManager() {}

    /**
     * get singleton instance
     *
     * @return voice tts manager instance
     */
    public static synchronized VoiceTtsManager getInstance() {
        if (instance == null) {
            instance = new VoiceTtsManager();
        }
        return instance;
    }

    /**
     * Each queued callback fires exactly once; the list is emptied before they fire. Callbacks run while
     * callbackLock is held.
     */
    private void dispatchComplete() {
        synchronized (callbackLock) {
            List<TtsCompleteCallBack> pending = new ArrayList<>(callbacks);
            callbacks.clear();
            for (TtsCompleteCallBack callBack : pending) {
                callBack.ttsComplete();
            }
        }
    }

    /**
     * speak specified text and dispatch tts complete event
     *
     * @param text     specified text
     * @param callBack tts complete callback
     */
    public void speakWithCallback(String text, TtsCompleteCallBack callBack) {
        // Null or empty text is not spoken, but the callback is still queued. It fires on the next
        // complete or error event from any speech.
        if (!TextUtils.isEmpty(text)) {
            VoiceClient.getInstance().textToSpeak(text);
        }
        synchronized (callbackLock) {
            if (callBack != null) {
                DraleRiaLog.debug(() -> "VoiceTtsManager  Register tts listener. " + callBack);
                callbacks.add(callBack);
            }
        }
    }

    /**
     * register tts listener
     */
    public void registerListener() {
        VoiceClient.getInstance().registerTtsListener(this);
    }

    /**
     * clear all callbacks
     */
    public void clearCallbacks() {
        synchronized (callbackLock) {
            callbacks.clear();
        }
    }

    @Override
    public void onTtsStart() {}

    @Override
    public void onTtsComplete() {
        DraleRiaLog.debug(() -> "VoiceTtsManager  onTtsComplete");
        dispatchComplete();
    }

    @Override
    public void onTtsError(int errorCode, String error) {
        DraleRiaLog.debug(() -> "VoiceTtsManager  onTtsError");
        // For error code 2 while nothing is speaking, the no-handle prompt is spoken instead.
        // Queued callbacks are dispatched in every case.
        if (errorCode == 2 && !VoiceClient.getInstance().isSpeaking()) {
            DraleRiaLog.error("VoiceTtsManager ", "the text is empty or too long");
            VoiceClient.getInstance().textToSpeak(VoiceConstant.getDataTypeText(VoiceConstant.DataType.NO_HANDLE));
        }
        dispatchComplete();
        VoiceUtils.onTtsFailed();
    }

    /**
     * unregister tts listener
     */
    public void unregisterListener() {
        VoiceClient.getInstance().unregisterTtsListener(this);
    }

    /**
     * tts complete callback
     */
    public interface TtsCompleteCallBack {
        /**
         * tts complete callback
         */
        void ttsComplete();
    }
}
