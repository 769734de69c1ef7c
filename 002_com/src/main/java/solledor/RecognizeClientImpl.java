/*
 * Forwards the voice platform's recognition and UI callbacks to a list of registered
 * VoiceRecognizeListener objects, and reports engine init outcomes to a single center callback.
 * The platform gets the two listeners through getBaseRecognizeListener and getBaseUiListener. Each
 * recognition event then goes to every registered listener, while onInit and onError also drive
 * the center callback's retry, clear-data or init-success state. createVoiceEngineIntent builds
 * the configuration Intent used to start the engine. The center callback has to be set through
 * addCenterCallback before init or error events arrive; otherwise those events only reach the
 * listeners.
 */
package solledor;

import android.content.Context;
import android.content.Intent;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.voice.id.VoiceAuthHelper;
import app.voice.id.VoiceIdManager;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.northinterface.recognize.BaseRecognizeListener;
import com.huawei.hiassistant.platform.base.northinterface.ui.BaseUiListener;
import com.huawei.hicar.voicesdk.R;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;
import com.huawei.hicar.voicesdk.recognize.IRecognizeClient;
import com.huawei.hicar.voicesdk.recognize.IVoiceClientRecognizeCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IRecognizeClient的容器类
 */
public class RecognizeClientImpl implements IRecognizeClient {

    private static final String TAG = "BaseRecognizeImpl ";

    /**
     * Set by addCenterCallback and may stay null, so every use is guarded and the init or error
     * state changes are skipped when it is absent.
     */
    private IVoiceClientRecognizeCallback centerCallback;

    //语音状态监听
    private BaseRecognizeListener baseRecognizeListener = new BaseRecognizeListener() {
        @Override
        public void onError(int errorCode, String errorMsg) {
            DraleRiaLog.info(TAG, "onError: " + errorCode + " ,to SILENCE");
            handleError(errorCode, errorMsg);
        }

        @Override
        public void onPartialResult(VoiceKitMessage result) {
            for(VoiceRecognizeListener listener : voiceListeners) {
                listener.onPartialResult(result);
            }
        }

        @Override
        public void onResult(VoiceKitMessage payload) {
            DraleRiaLog.info(TAG, "onResult ");
            for(VoiceRecognizeListener listener : voiceListeners) {
                listener.onResult(payload);
            }
        }

        @Override
        public void onSpeechStart() {
            for(VoiceRecognizeListener listener : voiceListeners) {
                listener.onSpeechStart();
            }
        }

        @Override
        public void onVolumeGet(int volume) {
            for(VoiceRecognizeListener listener : voiceListeners) {
                listener.onVolumeGet(volume);
            }
        }

        @Override
        public void startRecord() {
            for(VoiceRecognizeListener listener : voiceListeners) {
                listener.startRecord();
            }
        }

        @Override
        public void stopRecord() {
            for(VoiceRecognizeListener listener : voiceListeners) {
                listener.stopRecord();
            }
        }

        @Override
        public void onInit() {
            handleInit();
        }
    };

    // 语音状态监听的容器
    private List<VoiceRecognizeListener> voiceListeners = new CopyOnWriteArrayList<>();

    private void handleError(int errorCode, String errorMsg) {
        // Listeners hear the error before any re-init of the engine starts.
        for(VoiceRecognizeListener listener : voiceListeners) {
            listener.onError(errorCode,errorMsg);
        }

        // Error code 7 triggers one re-init, and isInitAgain guards it, so a second code 7 falls
        // through to the else branch. Any other code, or code 7 after the retry, sets voice init
        // success to true.
        if(centerCallback != null && !centerCallback.isInitAgain() && errorCode == 7) {
            centerCallback.setInitAgain(true);
            centerCallback.initRecognizeEngine();
        } else if (centerCallback != null) {
            centerCallback.setVoiceInitSuccess(true);
        }
    }

    private void handleInit() {
        DraleRiaLog.info(TAG, "onInit");
        // When the center callback asks for a data clear, clearData runs instead, and no success
        // flag is set in that branch.
        if (centerCallback != null && centerCallback.isClearData()) {
            centerCallback.clearData();
        } else if (centerCallback != null) {
            centerCallback.setVoiceInitSuccess(true);
        }
    }

    //ui状态的监听
    private final BaseUiListener baseUiListener = new BaseUiListener() {
        @Override
        public void onReceive(VoiceKitMessage baseReceiver) {
            // Only the first directive of a message is forwarded. A null message, a missing or
            // empty directive list, or a null first entry is dropped without notifying anyone.
            if (baseReceiver != null && baseReceiver.getDirectives() != null && !baseReceiver.getDirectives().isEmpty() && baseReceiver.getDirectives().get(0) != null) {
                for(VoiceRecognizeListener listener : voiceListeners) {
                    listener.onReceive(baseReceiver.getDirectives().get(0));
                }
            }
        }
    };

    @Override
    public BaseUiListener getBaseUiListener() {
        return this.baseUiListener;
    }

    @Override
    public void addSolleDorListener(VoiceRecognizeListener listener) {
        // Null and duplicates are ignored, so a listener added twice receives each event once. The
        // copy-on-write list lets a listener add or remove itself from inside a callback without
        // disturbing the loop that is delivering it.
        if(listener != null && !voiceListeners.contains(listener)) {
            voiceListeners.add(listener);
        }
    }

    @Override
    public void removeSolleDorListener(VoiceRecognizeListener listener) {
        if(listener != null) {
            voiceListeners.remove(listener);
        }
    }

    @Override
    public BaseRecognizeListener getBaseRecognizeListener() {
        return baseRecognizeListener;
    }

    @Override
    public Intent createVoiceEngineIntent(Context context) {
        Intent configIntent = new Intent();
        // Without a context, an Intent with no extras is returned rather than null.
        if (context == null) {
            return configIntent;
        }
        configIntent.putExtra("deviceId3rd", VoiceIdManager.getInstance().getVoiceId(context));
        // The experience-plan flag is read from settings under a key taken from string resources,
        // and is false when unset.
        configIntent.putExtra("isExperiencePlan",
            DraleRiaSettings.getInstance()
                .getBoolean(context.getString(R.string.voice_improve_plan_sp), false));
        configIntent.putExtra("isSupportFullScene", true);
        // Authentication extras are added last, and the caller gets the Intent the helper returns,
        // not configIntent.
        Intent resultIntent = VoiceAuthHelper.putAuthExtras(context, configIntent);
        DraleRiaLog.info(TAG, "createVoiceEngineIntent finished");
        return resultIntent;
    }

    /**
     * 设置中间层的回调
     * @param callback:中间层的处理事件
     */
    @Override
    public void addCenterCallback(IVoiceClientRecognizeCallback callback) {
        // Replaces any earlier callback. Passing null turns off the retry and init-success
        // handling in handleError and handleInit.
        this.centerCallback = callback;
    }
}
