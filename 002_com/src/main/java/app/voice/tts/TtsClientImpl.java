/*
 * Bridges one platform BaseTtsListener to any number of VoiceTtsListener instances. The platform
 * drives the listener returned by getBaseTtsListener, and each init, start, complete or error
 * callback is forwarded to every registered listener in registration order. Start and complete
 * drop the spoken text, and errors pass on only the code and text. createTtsIntent builds a new
 * request intent with fixed language and audio-focus extras on each call.
 */
package app.voice.tts;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.tts.BaseTtsListener;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;
import com.huawei.hicar.voicesdk.tts.ITtsClient;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common TTS服务接口实现类
 */
public class TtsClientImpl implements ITtsClient {
    /**
     * CopyOnWriteArrayList lets the callback loops run while listeners are added or removed, even
     * from inside a callback. Each loop iterates over the snapshot taken when it began.
     */
    private List<VoiceTtsListener> listeners = new CopyOnWriteArrayList<>();

    private BaseTtsListener baseTtsListener = new BaseTtsListener() {
        @Override
        public void onInit() {
            DraleRiaLog.info("BaseTtsImpl ", "onTtsInit:" + listeners.size());
            for (VoiceTtsListener listener : listeners) {
                listener.onTtsInit();
            }
        }

        @Override
        public void onTtsStart(String text) {
            DraleRiaLog.info("BaseTtsImpl ", "onTtsStart:" + listeners.size());
            for (VoiceTtsListener listener : listeners) {
                listener.onTtsStart();
            }
        }

        @Override
        public void onTtsComplete(String text) {
            DraleRiaLog.info("BaseTtsImpl ", " onTtsComplete:" + listeners.size());
            for (VoiceTtsListener listener : listeners) {
                listener.onTtsComplete();
            }
        }

        @Override
        public void onTtsError(int errorCode, String text, String errorMessage) {
            DraleRiaLog.info("BaseTtsImpl ", " onTtsError:" + errorCode);
            for (VoiceTtsListener listener : listeners) {
                // The errorMessage argument is logged nowhere and not forwarded; listeners receive
                // only the code and the text.
                listener.onTtsError(errorCode, text);
            }
        }
    };

    @Override
    public void addVoiceTtsListener(VoiceTtsListener listener) {
        // The contains check keeps duplicates out, so each listener is notified once per event. A
        // null listener is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public Intent createTtsIntent() {
        Intent intent = new Intent();
        // A new Intent is built on every call, so callers can add extras without affecting later
        // requests.
        intent.putExtra("language", "zh");
        intent.putExtra("isNeedAudioFocus", false);
        return intent;
    }

    @Override
    public BaseTtsListener getBaseTtsListener() {
        return baseTtsListener;
    }

    @Override
    public void removeVoiceTtsListener(VoiceTtsListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
