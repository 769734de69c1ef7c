/*
 * Wraps one VoiceKitSdk instance and exposes recognition, text-to-speech, wake-up and data calls
 * through IVoiceClient. The constructor starts asynchronous SDK creation; only when onInit arrives
 * is the sdk field set, the recognize and TTS engines built, the wake-up engine started and the
 * caller's callback given this client, so listener and engine calls made earlier are dropped or
 * return defaults. Every public call copies sdk into a local before its null check, so a
 * concurrent destroy cannot null it between check and use. The private RecognizeCallback and
 * WakeupCallback classes let the engine clients read and set this object's flags and re-run engine
 * setup.
 */
package com.huawei.hicar.voicesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdk;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdkListener;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.DataServiceInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.BaseRecognizeListener;
import com.huawei.hiassistant.platform.base.northinterface.recognize.KitRecognizeInterface;
import com.huawei.hiassistant.platform.base.northinterface.tts.KitTtsInterface;
import com.huawei.hiassistant.platform.base.northinterface.wakeup.KitWakeupInterface;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;
import com.huawei.hicar.voicesdk.client.VoiceWakeupListener;
import com.huawei.hicar.voicesdk.recognize.IRecognizeClient;
import com.huawei.hicar.voicesdk.recognize.IVoiceClientRecognizeCallback;
import com.huawei.hicar.voicesdk.tts.ITtsClient;
import com.huawei.hicar.voicesdk.wakeup.IVoiceClientWakeupCallback;
import com.huawei.hicar.voicesdk.wakeup.IWakeupClient;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import app.voice.id.VoiceAuthHelper;
import app.voice.id.VoiceIdManager;
import solledor.RecognizeClientImpl;
import app.voice.tts.TtsClientImpl;
import app.wakeup.WakeupClientImpl;

import java.util.Optional;
import java.util.UUID;

class VoiceClientImpl implements IVoiceClient {
    private static final String TAG = "VoiceProxyCenter ";

    private IRecognizeClient recognizeClient;

    private ITtsClient ttsClient;

    private IWakeupClient wakeupClient;

    private Context context;

    private VoiceKitSdk sdk;

    /**
     * Set only through RecognizeCallback.setVoiceInitSuccess and reset by destroy; volatile
     * because the engine client may report it from another thread.
     */
    private volatile boolean voiceInitSuccess = false;

    /**
     * Guards initWakeupEngine against running twice; becomes true only when WakeupCallback reports
     * success and false again when the engine is recycled.
     */
    private volatile boolean wakeupEngineReady = false;

    /**
     * Held here but only read and written by the recognize client through RecognizeCallback;
     * destroy resets it to false.
     */
    private boolean initAgain = false;

    /**
     * Set when clearData is called before the SDK exists, so the request can be carried out once a
     * fresh SDK is up; read through RecognizeCallback.isClearData.
     */
    private boolean clearDataPending;

    private IVoiceEventCallback callback;

    /**
     * With a null context, the field stays null and that null is what gets passed to the SDK;
     * otherwise the application context is kept so an Activity is not held.
     */
    VoiceClientImpl(Context context, IVoiceEventCallback callback) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.callback = callback;
        initClient();
    }

    /**
     * Each call builds a new session id and asks the SDK for a new instance; the result arrives
     * later through the listener, and on success the callback's onResult fires once for every
     * call, including calls from clearData.
     */
    private void initClient() {
        Intent intent = new Intent();
        intent.putExtra("sessionId", UUID.randomUUID().toString());
        VoiceKitSdk.create(context, VoiceAuthHelper.putAuthExtras(context, intent), new VoiceKitSdkListener() {
            @Override
            public void onInit(VoiceKitSdk client) {
                DraleRiaLog.info(TAG, "onInit");
                // sdk must be assigned before createEngine and initWakeupEngine, because both read
                // the field and return early when it is null.
                sdk = client;
                createEngine();
                initWakeupEngine();
                if (callback != null) {
                    callback.onResult(VoiceClientImpl.this);
                }
            }

            @Override
            public void onError(int code, String message) {
                DraleRiaLog.warn(TAG, "onError: " + code + ", " + message);
                if (callback != null) {
                    // 0 is IVoiceEventCallback.FAILED; the SDK's own code and message are only
                    // logged.
                    callback.onError(0);
                }
            }
        }, new SdkConfig() {
            @Override
            public boolean isFilterZeroData() {
                return false;
            }

            @Override
            public boolean isSupportHeadsetTtsStream() {
                return true;
            }
        });
    }

    /**
     * Also reached through RecognizeCallback.initRecognizeEngine, so it can run again on an
     * existing SDK. The recognize and TTS clients are created only on the first run and reused
     * later, so the center callback is attached once per client while the engines themselves are
     * re-initialised on every run.
     */
    private void createEngine() {
        DraleRiaLog.info(TAG, "createEngine");
        VoiceKitSdk util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "createEngine error ");
            return;
        }

        if (recognizeClient == null) {
            recognizeClient = new RecognizeClientImpl();
            recognizeClient.addCenterCallback(new RecognizeCallback());
        }
        BaseRecognizeListener listener = recognizeClient.getBaseRecognizeListener();
        Intent recognizeParams = recognizeClient.createVoiceEngineIntent(context);
        // Marks the recognize engine to take every intent type, expressed as the one-element array
        // {"ALL"}.
        recognizeParams.putExtra("intentForSdk", new String[] {"ALL"});
        util.initRecognizeEngine(recognizeParams, listener);

        if (ttsClient == null) {
            ttsClient = new TtsClientImpl();
        }
        util.initTtsEngine(ttsClient.createTtsIntent(), ttsClient.getBaseTtsListener());
        // Registered after both engines are initialised, using the UI listener that belongs to the
        // recognize client.
        util.registerUiListener(recognizeClient.getBaseUiListener());
    }

    /**
     * Unlike createEngine, this builds a new WakeupClientImpl each time it gets past the readiness
     * guard, replacing any earlier wakeupClient reference.
     */
    private void initWakeupEngine() {
        DraleRiaLog.info(TAG, "initWakeupEngine:" + wakeupEngineReady);
        if (wakeupEngineReady) {
            return;
        }

        KitWakeupInterface util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "initWakeupEngine error ");
            return;
        }

        try {
            wakeupClient = new WakeupClientImpl();
            wakeupClient.addCenterCallback(new WakeupCallback());
            util.initWakeupEngine(wakeupClient.createWakeupIntent(), wakeupClient.getBaseWakeupListener());
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "SecurityException: require wake_up permission");
        }
    }

    /**
     * The ready flag is cleared only when an SDK exists, which lets a later initWakeupEngine call
     * build the engine again.
     */
    private void recycleSdkWakeupEngine() {
        KitWakeupInterface util = sdk;
        if (util != null) {
            util.recycleWakeupEngine();
            wakeupEngineReady = false;
        }
    }

    @Override
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        VoiceKitSdk util = sdk;
        if (util != null) {
            // Wake-up and TTS are released before the SDK itself. This has to happen while sdk is
            // still set, because recycleSdkWakeupEngine reads it.
            recycleSdkWakeupEngine();
            util.releaseTtsEngine(null);
            util.release();
        }
        if (recognizeClient != null) {
            // The center callback is set to null before the reference is dropped, so the recognize
            // client is no longer linked to this instance's flags.
            recognizeClient.addCenterCallback(null);
            recognizeClient = null;
            DraleRiaLog.info(TAG, "mRecognizeClient to null");
        }

        if (wakeupClient != null) {
            wakeupClient.addCenterCallback(null);
            wakeupClient = null;
        }

        // After this, every SDK-backed method takes its not-initialised branch until initClient
        // runs again; clearDataPending is left unchanged.
        ttsClient = null;
        sdk = null;
        voiceInitSuccess = false;

        initAgain = false;
    }


    @Override
    public boolean isSpeaking() {
        KitTtsInterface util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "isSpeaking KitClient has not init");
            return false;
        }

        return util.isSpeaking();
    }

    /**
     * Listener registration only reaches an engine client that already exists; called before
     * onResult, the listener is silently discarded, and the same holds for the other add and
     * remove methods.
     */
    @Override
    public void addRecognizeListener(VoiceRecognizeListener listener) {
        DraleRiaLog.info(TAG, "addRecognizeListener  " + recognizeClient);
        if (recognizeClient != null) {
            recognizeClient.addSolleDorListener(listener);
        }
    }

    @Override
    public void addWakeupListener(VoiceWakeupListener listener) {
        if (wakeupClient != null) {
            wakeupClient.addVoiceWakeupListener(listener);
        }
    }

    @Override
    public void addTtsListener(VoiceTtsListener listener) {
        if (ttsClient != null) {
            ttsClient.addVoiceTtsListener(listener);
        }
    }

    /**
     * Starts a fresh dialogue session by handing the SDK a new random session id, the same way
     * initClient does.
     */
    @Override
    public void renewSession() {
        VoiceKitSdk util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "renew session KitClient not init");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("sessionId", UUID.randomUUID().toString());
        util.renewSession(intent);
    }

    @Override
    public void updateVoiceContext(String voiceContext) {
        KitRecognizeInterface util = sdk;
        if (util != null) {
            util.updateVoiceContext(voiceContext);
        } else {
            DraleRiaLog.warn(TAG, "Voice client is null, ignore the updateVoiceContext operation.");
        }
    }

    @Override
    public void textToSpeak(String text, Intent intent) {
        KitTtsInterface util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "textToSpeak KitClient has not init");
            return;
        }

        DraleRiaLog.info(TAG, "text to speak");
        util.textToSpeak(text, intent);
    }

    @Override
    public void stopSpeak() {
        KitTtsInterface util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "stopSpeak KitClient has not init");
            return;
        }

        DraleRiaLog.info(TAG, " Stop speak.");
        util.stopSpeak();
    }

    @Override
    public void cancelSpeak() {
        KitTtsInterface util = sdk;
        if (util == null) {
            DraleRiaLog.warn(TAG, "stopSpeak KitClient has not init");
            return;
        }

        DraleRiaLog.info(TAG, " cancel speak.");
        util.cancelSpeak();
    }

    /**
     * A null buffer is ignored in the same way as a missing SDK, with no log line.
     */
    @Override
    public void writeAudio(byte[] buffer) {
        KitRecognizeInterface util = sdk;
        if (util == null || buffer == null) {
            return;
        }

        util.writeAudio(buffer);
    }

    @Override
    public void cancelRecognize() {
        KitRecognizeInterface util = sdk;
        if (util != null) {
            DraleRiaLog.info(TAG, "cancelRecognize");
            util.cancelRecognize();
        } else {
            DraleRiaLog.warn(TAG, " VoiceKit client is null, cancel recognize failed.");
        }
    }

    /**
     * Same flow as startRecognize, except that it ends in the SDK's full-duplex start call.
     */
    @Override
    public void startRecognizeForFullDuplexMode(Intent intent, IVoiceEventCallback callback) {
        KitRecognizeInterface util = sdk;
        // A missing SDK and a null intent both report FAILED (0) through onError, even though the
        // log text mentions only the SDK.
        if (util == null || intent == null) {
            DraleRiaLog.warn(TAG, "startRecognize KitClient not init");
            if (callback != null) {
                callback.onError(0);
            }
            return;
        }
        // The caller requests a new session by setting the boolean extra "isNew"; the session is
        // renewed before recognition starts so the request runs under the new id.
        boolean isNewSession = IntentWrapperUtils.getBooleanExtra(intent, "isNew", false);
        DraleRiaLog.info(TAG, "startRecognizeForFullduplex isNewSession:" + isNewSession);
        if (isNewSession) {
            renewSession();
        }
        // The caller's intent is modified in place; this extra is always set before it reaches the
        // SDK.
        intent.putExtra("self_record", true);
        util.startRecognizeOnfullDuplexMod(intent);
        if (callback != null) {
            // onError also carries success: 1 is IVoiceEventCallback.SUCCESS and means the start
            // request was handed to the SDK, not that recognition has produced a result.
            callback.onError(1);
        }
    }

    @Override
    public void startRecognize(Intent intent, IVoiceEventCallback callback) {
        KitRecognizeInterface util = sdk;
        if (util == null || intent == null) {
            DraleRiaLog.warn(TAG, "startRecognize KitClient not init");
            if (callback != null) {
                callback.onError(0);
            }
            return;
        }
        // With "isNew" true, renewSession runs first, then "self_record" is added and the SDK
        // starts; with the extra absent or false, the current session is reused.
        boolean isNewSession = IntentWrapperUtils.getBooleanExtra(intent, "isNew", false);
        DraleRiaLog.info(TAG, "startRecognize isNewSession:" + isNewSession);
        if (isNewSession) {
            renewSession();
        }
        intent.putExtra("self_record", true);
        util.startRecognize(intent);
        if (callback != null) {
            callback.onError(1);
        }
    }

    @Override
    public void updateSwitch(Intent intent) {
        KitRecognizeInterface util = sdk;

        if (util == null || intent == null) {
            DraleRiaLog.warn(TAG, "Voice client is null, ignore the updateSwitch operation.");
            return;
        }

        util.updateSwitch(intent);
    }

    /**
     * With no SDK, the call does nothing and writes no log.
     */
    @Override
    public void stopBusiness() {
        VoiceKitSdk util = sdk;

        if (util != null) {
            DraleRiaLog.info(TAG, "stopBusiness");
            Intent intent = new Intent();
            // Requests that all running business is stopped, using the fixed value
            // "stopAllBusiness".
            intent.putExtra("ext_stop_type", "stopAllBusiness");
            util.stopBusiness(intent);
        }
    }

    @Override
    public Optional<Bundle> queryData(Bundle dataBean) {
        DataServiceInterface util = sdk;
        if (util == null || dataBean == null) {
            DraleRiaLog.warn(TAG, "Voice client is null, ignore the queryData operation.");
            // Callers get an empty Optional both before initialisation and for a null dataBean, so
            // the two cases cannot be told apart.
            return Optional.empty();
        }

        return util.queryData(dataBean);
    }

    @Override
    public void updateData(Bundle dataBean, BaseDataServiceListener listener) {
        DataServiceInterface util = sdk;
        if (util == null || dataBean == null) {
            DraleRiaLog.warn(TAG, "Voice client is null, ignore the updateData operation.");
            return;
        }

        util.updateData(dataBean, listener);
    }

    @Override
    public void deleteData(Bundle dataBean, BaseDataServiceListener listener) {
        DataServiceInterface util = sdk;
        // When sdk or dataBean is null, a separate SDK instance is created only for this delete.
        // It is built without SdkConfig, is never stored in sdk, and is released once the delete
        // request has been sent. Errors from its creation are
        // passed to listener.onResult with the SDK's code and reason.
        if (util == null || dataBean == null) {
            DraleRiaLog.warn(TAG, "Voice client is null, create voice kit sdk for deleteData operation.");
            Intent intent = new Intent();
            intent.putExtra("sessionId", UUID.randomUUID().toString());
            VoiceKitSdk.create(context, VoiceAuthHelper.putAuthExtras(context, intent), new VoiceKitSdkListener() {
                @Override
                public void onInit(VoiceKitSdk utilTemp) {
                    DraleRiaLog.info(TAG, "onInit, just for delete data");
                    utilTemp.deleteData(dataBean, listener);
                    utilTemp.release();
                }

                @Override
                public void onError(int onErrorStatus, String reason) {
                    DraleRiaLog.warn(TAG, "ignore error, just for delete data, onError: " + onErrorStatus + ", " + reason);
                    if (listener != null) {
                        listener.onResult(onErrorStatus, reason);
                    }
                }
            });
        } else {
            // Normal path: the delete runs on the shared SDK and the result goes to the caller's
            // listener.
            util.deleteData(dataBean, listener);
        }
    }

    /**
     * Two paths: with an SDK, it turns off the privacy-agreement switch, clears the stored voice
     * id and then tears everything down; without one, it marks the request as pending and starts a
     * new SDK so that it can be completed later.
     */
    @Override
    public void clearData() {
        KitRecognizeInterface util = sdk;

        if (util != null) {
            clearDataPending = false;
            Intent intent = new Intent();
            // The extra key is the literal text "Constants.UserData.PrivacyAgreement", not the
            // value of a constant.
            intent.putExtra("Constants.UserData.PrivacyAgreement", false);
            DraleRiaLog.info(TAG, "clearData updateSwitch success");
            VoiceIdManager.getInstance().clearVoiceId(context);
            // The switch update must go out before destroy, since destroy calls release on this
            // same SDK object.
            util.updateSwitch(intent);
            destroy();
        } else {
            // The flag is cleared again only when the SDK-backed branch runs, so one pending
            // request survives repeated calls made without an SDK.
            clearDataPending = true;
            DraleRiaLog.info(TAG, "clearData initClient again");
            initClient();
        }
    }

    @Override
    public void removeRecognizeListener(VoiceRecognizeListener listener) {
        if (recognizeClient != null) {
            recognizeClient.removeSolleDorListener(listener);
        }
    }

    @Override
    public void removeWakeupListener(VoiceWakeupListener listener) {
        if (wakeupClient != null) {
            wakeupClient.removeVoiceWakeupListener(listener);
        }
    }

    @Override
    public void removeTtsListener(VoiceTtsListener listener) {
        if (ttsClient != null) {
            ttsClient.removeVoiceTtsListener(listener);
        }
    }

    @Override
    public boolean isVoiceInitSuccess() {
        return voiceInitSuccess;
    }

    /**
     * Lets the recognize client read and change this instance's init and clear-data state, and
     * lets it re-run createEngine or clearData on the outer object.
     */
    private class RecognizeCallback implements IVoiceClientRecognizeCallback {
        @Override
        public void setVoiceInitSuccess(boolean success) {
            voiceInitSuccess = success;
        }

        @Override
        public boolean isInitAgain() {
            return initAgain;
        }

        @Override
        public void setInitAgain(boolean isInitAgain) {
            initAgain = isInitAgain;
        }

        @Override
        public void initRecognizeEngine() {
            createEngine();
        }

        @Override
        public boolean isClearData() {
            return clearDataPending;
        }

        @Override
        public void clearData() {
            // Calls the outer clearData; if sdk is set by then, the pending flag is cleared and
            // the client is destroyed.
            VoiceClientImpl.this.clearData();
        }
    }

    /**
     * Lets the wake-up client report whether its engine is ready and ask for it to be recycled
     * through the outer SDK.
     */
    private class WakeupCallback implements IVoiceClientWakeupCallback {
        @Override
        public void setWakeupEngineSuccess(boolean success) {
            wakeupEngineReady = success;
        }

        @Override
        public void recycleWakeupEngine() {
            // Shares recycleSdkWakeupEngine with destroy, so the ready flag is cleared on either
            // path and initWakeupEngine can build the engine again.
            recycleSdkWakeupEngine();
        }
    }
}
