/*
 * Tracks one text recognition at a time through a lazily built singleton. startRecognize stores
 * the callback, raises the recognizing flag and passes the text to the voice client. notifyResult
 * delivers one result, lowers the flag and drops the callback, so a later result is not delivered.
 * release clears this state and discards the instance.
 */
package app.voice;

import com.huawei.draleria.base.listener.voice.TextRecognizeCallBack;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import app.util3.DraleRiaLog;

public class TextRecognizeManager {
    private static TextRecognizeManager instance;
    private boolean recognizing;
    private TextRecognizeCallBack<String> callback;

    public static synchronized TextRecognizeManager getInstance() {
        if (instance == null) {
            instance = new TextRecognizeManager();
        }
        return instance;
    }

    public void startRecognize(String text, TextRecognizeCallBack<String> callback) {
        recognizing = true;
        // A second start replaces the earlier callback, which then receives nothing.
        this.callback = callback;
        VoiceClientProxy.getInstance().textRecognizeOnly(text,
                (status, utterance) -> onVoiceSessionEnd(status, utterance));
    }

    private void onVoiceSessionEnd(int errorCode, Boolean isEndOfSession) {
        // Only a false end-of-session flag delivers errorCode with a null utterance; true delivers
        // nothing here.
        if (!isEndOfSession) {
            notifyResult(errorCode, null);
        }
    }

    public void notifyResult(int errorCode, String utterance) {
        recognizing = false;
        if (callback != null) {
            callback.onCallBack(errorCode, utterance);
        }
        callback = null;
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    public void clear() {
        DraleRiaLog.info("TextRecognizeManager ", "release");
        recognizing = false;
        callback = null;
    }

    private TextRecognizeManager() {
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.clear();
        }
        // The next getInstance builds a fresh manager.
        TextRecognizeManager.instance = null;
    }
}
