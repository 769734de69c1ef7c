/*
 * Bridges the app's voice features to an IVoiceClient that arrives asynchronously, as a single
 * shared instance. initClient schedules client creation on a background executor. When the
 * creation callback delivers the client, it is stored and the recognize, TTS, wakeup and recorder
 * proxies defined here are attached to it; until then many calls do nothing because they check for
 * a null client. Recorded audio flows from AudioRecorderManager through the recorder listener into
 * the client. Recognition events come back through the recognize proxy, which fans them out to
 * registered listeners and routes UI directives. The mIsFinish and mIsOnDeviceSpeak flags decide,
 * when TTS completes, whether the assistant returns to state 0.
 */
package com.huawei.hicar.voicemodule.client;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.OperationCanceledException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.assistant.AssistantManager;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.deviceai.util.DeviceAiInternalContactUtil;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.util.ContactUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.voice.TextRecognizeCallBack;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.voicesdk.IVoiceClient;
import com.huawei.hicar.voicesdk.IVoiceEventCallback;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;
import com.huawei.hicar.voicesdk.client.VoiceWakeupListener;

import voice.tts.VoiceTtsManager;

import app.feature.FeatureManager;

import app.util3.CarDisplayWrapperUtils;
import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import app.faultreport.FaultReporter;
import app.thread.TaskExecutor;
import app.voice2.ProfileIdsUtil;
import app.voice2.VoiceCommonUtil;
import app.voice2.VoiceContextUtil;
import app.voicelist.FloatWindowManager;
import draleria.voice.bridge.VoiceReportHelper;
import voice.dealstatus.VoiceDealStatusManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 语音相关操作的桥接类
 * 该类是CarVoiceClient的代理
 */
public class VoiceClientProxy implements AlmeDexClient {
    private static final String TAG = "VoiceClientProxy ";

    /**
     * Lazily created by the synchronized getInstance, so every caller in the process shares one
     * proxy and its client, listeners and flags.
     */
    private static VoiceClientProxy mInstance;

    /**
     * Elapsed-realtime timestamp of the latest new recognition round, set only when the start
     * callback reports code 1 with the "isNew" extra true; it is passed to each
     * VoiceReportHelper.reportVoiceEvent call.
     */
    private long mStartTime;

    /**
     * Whether the current dialog is finished. handleResult copies it from SessionManager after
     * each result, and setFinished can overwrite it; onTtsComplete reads it from the TTS callback
     * thread, hence volatile.
     */
    private volatile boolean mIsFinish = false;

    /**
     * Single downstream TTS listener slot: registering replaces the previous listener, and
     * unregistering clears the slot whatever listener is passed.
     */
    private VoiceTtsListener mVoiceTtsListener;

    /**
     * Null until the creation callback in mClientCallback assigns it; methods that use it check
     * for null first, except handleResult, which runs only from the client's own result callback.
     */
    private IVoiceClient mVoiceClient;

    /**
     * Copy-on-write list so callbacks can iterate it while other threads register or unregister
     * listeners, without a ConcurrentModificationException; registerRecognizeListener keeps
     * entries unique.
     */
    private List<VoiceRecognizeListener> mVoiceListeners = new CopyOnWriteArrayList<>();

    private volatile boolean mIsRecognizing = false;

    /**
     * Set by speakOnDevice for a locally spoken prompt. While true, event reporting is skipped and
     * onTtsComplete does not move the assistant to idle; TTS completion or error clears it.
     */
    private volatile boolean mIsOnDeviceSpeak = false;

    /**
     * RecognizeListener
     *
     */
    private class RecognizeListenerProxy implements VoiceRecognizeListener {
        @Override
        public void onSpeechStart() {
            if (CommonWrapperUtil.isListEmpty(mVoiceListeners)) {
                return;
            }
            // Each listener gets the event in registration order; a listener added during this
            // loop is not seen until the next event, because of copy-on-write iteration.
            for (VoiceRecognizeListener mListener : mVoiceListeners) {
                mListener.onSpeechStart();
            }
        }

        @Override
        public void startRecord() {
            DraleRiaLog.info(TAG, "startRecord");
            // Recording only starts after the client exists, since captured buffers go to
            // mVoiceClient.writeAudio through mRecorderListener.
            if (mVoiceClient != null) {
                if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
                    AudioFocusManager.getInstance().muteIfNotMuted();
                }
                // 隐藏遮罩界面
                VoiceMaskManager.getInstance().hideMaskActivity();
                // On-device prompts are not reported, matching textToSpeak, so only client-driven
                // rounds produce a report here.
                if (!mIsOnDeviceSpeak) {
                    VoiceReportHelper.reportVoiceEvent(1, mStartTime);
                }
                // The recorder is initialised again on every startRecord before starting, so a
                // recorder released earlier by release can still be used.
                AudioRecorderManager.getInstance().initSoundRecorder(VoiceEngine.getInstance().getAppContext());
                AudioRecorderManager.getInstance().startSoundRecorder();
            }
        }

        @Override
        public void stopRecord() {
            DraleRiaLog.info(TAG, "stopRecord");
            // Unlike startRecord, the stop event is reported even during on-device speech.
            VoiceReportHelper.reportVoiceEvent(0, mStartTime);
            AudioRecorderManager.getInstance().stopSoundRecorder();
        }

        @Override
        public void onVolumeGet(int volume) {
            if (CommonWrapperUtil.isListEmpty(mVoiceListeners)) {
                return;
            }
            for (VoiceRecognizeListener mListener : mVoiceListeners) {
                mListener.onVolumeGet(volume);
            }
        }

        @Override
        public void onResult(VoiceKitMessage voiceResponse) {
            DraleRiaLog.info(TAG, "onResult");
            // 处理识别成功后结果
            handleResult(voiceResponse);
        }

        @Override
        public void onReceive(HeaderPayload payload) {
            if (payload == null || payload.getHeader() == null) {
                return;
            }
            String name = payload.getHeader().getName();
            String nameSpace = payload.getHeader().getNamespace();

            // Two routes exist. TTS callbacks from the SDK go to VoiceTtsManager by name.
            // "control" directives in the UiDisplay namespace that carry a UiPayload are switched
            // on their content string. Any other payload is ignored.
            if (TextUtils.equals(nameSpace, "SdkTtsCallback")) {
                VoiceTtsManager.getInstance().handleSdkCallback(name, payload);
            } else if (TextUtils.equals("control", name)
                    && TextUtils.equals("UiDisplay", nameSpace)
                    && payload.getPayload() instanceof UiPayload) {
                UiPayload uiPayload = (UiPayload) payload.getPayload();
                String content = uiPayload.getContent();
                Intent uiIntent = uiPayload.getIntent();
                DraleRiaLog.info(TAG, "content-intent: " + content + "-" + uiIntent);
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Copying the payload's intent keeps the extras added by startFullDuplexRecognize
                // off the intent held inside the payload; a missing intent becomes an empty one so
                // the switch cases can still read extras.
                Intent intent = uiIntent == null ? new Intent() : new Intent(uiIntent);
                switch (content) {
                    case "executeDirectiveFinished":
                        DraleRiaLog.info(TAG, "EXECUTE_DIRECTIVE_FINISHED");
                        endContinuousListening();
                        break;
                    case "fullDuplexTimeout":
                        VoiceClientProxy.this.onFullDuplexTimeout();
                        break;
                    case "ContinueDialog":
                        // isNew false continues the same round, so the success callback keeps the
                        // existing mStartTime instead of resetting it.
                        startFullDuplexRecognize(intent, false);
                        if (intent.getBooleanExtra("fullduplex_rejection", false)) {
                            DraleRiaLog.info(TAG, "REJECT");
                            FloatWindowManager.getInstance().clearChipsSafely();
                        }
                        break;
                    case "stopFullDuplex":
                        // Speech still playing is stopped before the continuous conversation is
                        // interrupted, so the assistant is not left talking after full duplex
                        // ends.
                        if (VoiceClientProxy.getInstance().isSpeaking()) {
                            VoiceClientProxy.getInstance().stopSpeak();
                        }
                        AssistantManager.getInstance().interruptContinueSpeech();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            DraleRiaLog.info(TAG, "onError: " + errorCode + " ,to SILENCE");
            if (!CommonWrapperUtil.isListEmpty(mVoiceListeners)) {
                // Errors are delivered to listeners through the same loop as results; if no
                // listener is registered the error is only logged.
                mIsRecognizing = true;
                for (VoiceRecognizeListener mListener : mVoiceListeners) {
                    mListener.onError(errorCode, message);
                }
            }
        }

        @Override
        public void onPartialResult(VoiceKitMessage asr) {
            // A null partial result is dropped before the loop, so listeners never receive null
            // here.
            if (asr == null || CommonWrapperUtil.isListEmpty(mVoiceListeners)) {
                return;
            }
            for (VoiceRecognizeListener listener : mVoiceListeners) {
                listener.onPartialResult(asr);
            }
        }
    }

    /**
     * Single instance attached to and detached from the client, so the same reference must reach
     * both addRecognizeListener and removeRecognizeListener.
     */
    private VoiceRecognizeListener mRecognizeListener = new RecognizeListenerProxy();

    /**
     * TtsProxyListener
     *
     */
    private VoiceTtsListener mTtsProxyListener = new VoiceTtsListener() {
        @Override
        public void onTtsInit() {
            DraleRiaLog.info(TAG, " onTtsInit:" + mVoiceTtsListener);
            if (mVoiceTtsListener != null) {
                mVoiceTtsListener.onTtsInit();
            }
        }

        @Override
        public void onTtsComplete() {
            DraleRiaLog.info(TAG, " onTtsComplete:" + mVoiceTtsListener + "; mIsFinish=" + mIsFinish + ", resendNlu: "
                    + SessionManager.getInstance().isResendNlu());
            if (mVoiceTtsListener != null) {
                mVoiceTtsListener.onTtsComplete();
            }
            // 离线不需要话题续接, 重发NLU不需要回Idle
            if (mIsFinish && !mIsOnDeviceSpeak && !SessionManager.getInstance().isResendNlu()) {
                DraleRiaLog.info(TAG, "is Finish go to idle");
                AssistantManager.getInstance().setStateWithoutIntent(0);
                VoiceReportHelper.reportAlmeDexActive(BdVoiceConstant$VoiceState.SIGN_OUT,
                        BdVoiceConstant$VoiceWakeUpMode.QUIT_VOICE_WAKE_UP);
            }
            // Cleared after every completion, so the on-device flag covers exactly one utterance
            // started by speakOnDevice.
            mIsOnDeviceSpeak = false;
        }

        @Override
        public void onTtsError(int errorCode, String errorMessage) {
            DraleRiaLog.info(TAG, " onTtsError: " + errorCode);
            if (mVoiceTtsListener != null) {
                mVoiceTtsListener.onTtsError(errorCode, errorMessage);
            }
            mIsOnDeviceSpeak = false;
        }

        @Override
        public void onTtsStart() {
            DraleRiaLog.info(TAG, " onTtsStart:" + mVoiceTtsListener);
            if (mVoiceTtsListener != null) {
                mVoiceTtsListener.onTtsStart();
            }
        }
    };

    private VoiceWakeupListener mWakeupListener = new VoiceWakeupListener() {
        @Override
        public void onWakeup(String wakeupWords) {
            // Without RECORD_AUDIO permission a wakeup is ignored entirely, since recording could
            // not start anyway.
            if (!CommonWrapperUtil.hasRecordAudioPermission()) {
                DraleRiaLog.warn(TAG, "not granted RECORD_AUDIO permission ");
                return;
            }
            DraleRiaLog.info(TAG, "onWakeup ");
            // On a locked screen in PHONE_ALONE mode, the wakeup opens the external assistant
            // activity instead of this app's float window and returns.
            if (CommonWrapperUtil.isScreenLocked() && ExternalFeatureProxy2.getInstance().getCurrentModeName()
                    == ModeName.PHONE_ALONE) {
                // 手机解锁唤醒
                startHiVoice();
                return;
            }
            // 其它场景唤醒
            int currentState = AssistantManager.getInstance().getAssistantState();
            // In other cases a wakeup starts the float window only when the assistant state is 0
            // or 3; any other state ignores the wakeup.
            if (currentState == 0 || currentState == 3) {
                FloatWindowManager.getInstance().startSolleDor("voice",
                        BdVoiceConstant$VoiceWakeUpMode.VOICE_PHONE_WAKE_UP);
            }
        }
    };

    /**
     * Receives the result of IVoiceClient.create. Only after onResult delivers a non-null client
     * are the three proxies and the recorder listener attached, so events start flowing only from
     * that point.
     */
    private IVoiceEventCallback mClientCallback = new IVoiceEventCallback() {
        @Override
        public void onResult(IVoiceClient voiceEventClient) {
            mVoiceClient = voiceEventClient;
            DraleRiaLog.info(TAG, "initClient result");
            if (mVoiceClient != null) {
                mVoiceClient.addRecognizeListener(mRecognizeListener);
                mVoiceClient.addTtsListener(mTtsProxyListener);
                mVoiceClient.addWakeupListener(mWakeupListener);
                // Attaching the recorder listener here, together with the client, means captured
                // buffers always have a client to be written to.
                AudioRecorderManager.getInstance().addListener(mRecorderListener);
            }
        }

        @Override
        public void onError(int errorCode) {
            DraleRiaLog.warn(TAG, "onClientError " + errorCode);
            // A creation failure leaves mVoiceClient null, so later recognition and speech calls
            // are skipped apart from their log lines.
            FaultReporter.reportThirdEventType1();
        }
    };

    private AudioRecorderManager.VoiceRecorderListener mRecorderListener = new AudioRecorderManager.VoiceRecorderListener() {
        @Override
        public void onBuffer(byte[] buffer) {
            if (mVoiceClient != null) {
                // Each captured buffer is forwarded as it arrives; buffers that come while no
                // client exists are dropped.
                mVoiceClient.writeAudio(buffer);
            }
        }

        @Override
        public void onRecordError(int errorType) {
            DraleRiaLog.error(TAG, "errorType: " + errorType);
            // A recording error speaks the no-speech prompt and ends the continuous conversation
            // from the completion callback, so the interruption follows the prompt instead of
            // cutting it off.
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString2(R.string.voice_no_speech_tip),
                    () -> interruptSpeech());
        }

        private static void interruptSpeech() {
            AssistantManager.getInstance().interruptContinueSpeech();
        }

        @Override
        public void onRecordEnd() {
            DraleRiaLog.info(TAG, "onRecordEnd");
        }

        @Override
        public void onRecordSuccess() {
            DraleRiaLog.info(TAG, "onRecordSuccess。");
        }
    };

    private VoiceClientProxy() {
    }

    private void onFullDuplexTimeout() {
        DraleRiaLog.info(TAG, "fullduplexTimeout isSessionFinished? "
                + SessionManager.getInstance().isDialogFinished());
        // While speech is playing, a null text goes to speakWithCallback with stopCurrentSpeak as
        // the callback, so the interruption runs from that callback; when nothing is speaking, the
        // conversation is interrupted at once.
        if (getInstance().isSpeaking()) {
            VoiceTtsManager.getInstance().speakWithCallback(null, () -> stopCurrentSpeak());
        } else {
            AssistantManager.getInstance().interruptContinueSpeech();
        }
    }

    /**
     * get instance
     *
     * @return VoiceClientProxy
     */
    public synchronized static VoiceClientProxy getInstance() {
        // The class-level lock makes the null check and the construction atomic, so two threads
        // cannot create two instances.
        if (mInstance == null) {
            mInstance = new VoiceClientProxy();
        }

        return mInstance;
    }

    private void handleResult(VoiceKitMessage voiceResponse) {
        DraleRiaLog.info(TAG, "onResult");
        if (voiceResponse == null) {
            DraleRiaLog.warn(TAG, "voiceResponse is null.");
            return;
        }
        // A new result supersedes any reply still playing: the reply is cancelled and the listener
        // is told it completed, because cancellation is not shown to raise onTtsComplete on its
        // own.
        if (mVoiceClient.isSpeaking()) {
            DraleRiaLog.info(TAG, "isSpeaking cancel speak and call tts complete");
            mVoiceClient.cancelSpeak();
            if (mVoiceTtsListener != null) {
                mVoiceTtsListener.onTtsComplete();
            }
        }
        // SessionManager must absorb the result before isDialogFinished is read, otherwise
        // mIsFinish would reflect the previous round.
        SessionManager.getInstance().initAllStatus(voiceResponse);
        mIsFinish = SessionManager.getInstance().isDialogFinished();
        DraleRiaLog.info(TAG, "mIsFinished:" + mIsFinish);
        if (!CommonWrapperUtil.isListEmpty(mVoiceListeners)) {
            mIsRecognizing = true;
            for (VoiceRecognizeListener mListener : mVoiceListeners) {
                mListener.onResult(voiceResponse);
            }
        }
    }

    /**
     * initClient
     */
    private void initVoiceClient() {
        // 完成Tts回调消息的注册
        VoiceTtsManager.getInstance().registerPackageReceiver();
        VoiceTtsManager.getInstance().updateToneColor();
        // Asynchronous: the client arrives later through mClientCallback.onResult or a failure
        // through onError, and nothing here waits for it.
        IVoiceClient.create(VoiceEngine.getInstance().getAppContext(), mClientCallback);
    }

    private void onStartRecognizeResult(Intent intent, int errorCode) {
        DraleRiaLog.info(TAG, "startRecognize errorCode:" + errorCode);
        // Only code 1 counts as a successful start here. It restarts the idle timeout that
        // startRecognize cancelled and, for a new round, stamps mStartTime; any other code leaves
        // both untouched.
        if (errorCode == 1) {
            if (IntentWrapperUtils.getBooleanExtra(intent, "isNew", false)) {
                mStartTime = SystemClock.elapsedRealtime();
            }
            FloatWindowManager.getInstance().scheduleIdleTimeout();
        }
    }

    private void onFullDuplexRecognizeResult(Intent intent, int errorCode) {
        DraleRiaLog.info(TAG, "startRecognizeForFullDuplex " + errorCode);
        // Same handling as a plain start: code 1 reschedules the idle timeout, and mStartTime
        // changes only when "isNew" is true.
        if (errorCode == 1) {
            if (IntentWrapperUtils.getBooleanExtra(intent, "isNew", false)) {
                mStartTime = SystemClock.elapsedRealtime();
            }
            FloatWindowManager.getInstance().scheduleIdleTimeout();
        }
    }

    private static void onTextRecognizeResult(TextRecognizeCallBack callback, int errorCode) {
        DraleRiaLog.info(TAG, "recognizeTextOnly errorCode:" + errorCode);
        if (callback != null) {
            // The callback receives -1 and true only for code 1, so any other code reports false;
            // a null callback is skipped.
            callback.onCallBack(-1, errorCode == 1);
        }
    }

    private void startHiVoice() {
        DraleRiaLog.info(TAG, "startHiVoice");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.vassistant",
                "com.huawei.vassistant.ui.main.VAssistantActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivitySafely returning -1 is treated as a failed launch and answered with the
        // unlock prompt; any other value plays the start sound for the current mode.
        if (ComponentUtils2.startActivitySafely(VoiceEngine.getInstance().getAppContext(), intent) == -1) {
            // 启动失败，播报提示
            VoiceTtsManager.getInstance().speakWithToneFlag(VoiceStringUtil.getString2(R.string.voice_unlock_screen),
                    false);
        } else {
            // 启动成功，播放启动音
            VoiceEngine.getInstance().playStartSoundForMode();
        }
    }

    /**
     * A chain of early returns, one for each reason to keep listening. Only when voice cannot
     * start, locating is set, the dialog is finished and the intent is not a pause-media intent
     * does the continuous conversation get interrupted.
     */
    private void endContinuousListening() {
        if (VoiceCommonUtil.canStartVoice()) {
            return;
        }
        if (!VoiceCommonUtil.isLocating()) {
            DraleRiaLog.info(TAG, "music is not active before wake up, Doesn't need to end");
            return;
        }
        if (!SessionManager.getInstance().isDialogFinished()) {
            DraleRiaLog.info(TAG, "dialog not finish, Doesn't need to end");
            return;
        }
        if (VoiceIntentManager.getInstance().isPauseMediaIntent()) {
            DraleRiaLog.info(TAG, "is pause intent, Doesn't need to end");
            // A pause-media intent also clears the locating flag, so the next finished directive
            // returns at the isLocating check instead of coming back here.
            VoiceCommonUtil.setLocating(false);
            return;
        }
        DraleRiaLog.warn(TAG, "end continuous listening, because it's single channel full duplex mode");
        AssistantManager.getInstance().interruptContinueSpeech();
    }

    private void clearVoiceData() {
        // The selected address is cleared even when no client exists; only the client-side data
        // needs mVoiceClient.
        ProfileIdsUtil.clearSelectedAddress();
        if (mVoiceClient != null) {
            mVoiceClient.clearData();
        }
    }

    private void clearVoiceDataOnMainThread() {
        // 当前运行在主线程，需要切换子线程执行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // On the main thread the clearing is handed to TaskExecutor and this method returns
            // before it has run.
            TaskExecutor.getInstance().submit(() -> clearVoiceData());
        } else {
            // 当前运行在子线程，可以直接执行
            clearVoiceData();
        }
    }

    /**
     * Requires a non-null intent, because extras are added before startRecognizeForFullDuplex
     * performs its own null check. The current client context is serialized to JSON and "isNew" is
     * stored so the start callback knows whether to reset mStartTime.
     */
    public void startFullDuplexRecognize(Intent intent, boolean isNew) {
        intent.putExtra("client_context", GsonUtils.toJson(VoiceContextUtil.buildClientContext()));
        intent.putExtra("isNew", isNew);
        getInstance().startRecognizeForFullDuplex(intent);
    }

    @Override
    public void cancelRecognize() {
        if (mVoiceClient != null) {
            mVoiceClient.cancelRecognize();
        }
    }

    @Override
    public void clearUserData() {
        // The general agreement flag is the default for both the car and the phone flags. Example:
        // with nothing stored, all three read false and clearing is skipped; if only the phone
        // flag was saved as true, clearing runs.
        boolean isAgree = DraleRiaSettings.getInstance().getBoolean(
                AppContext.getAppContext().getString(R.string.statement_argree_by_user), false);
        boolean isCarUserAgree = DraleRiaSettings.getInstance().getBoolean(
                AppContext.getAppContext().getString(R.string.car_statement_contract_sign_by_user), isAgree);
        boolean isPhoneUserAgree = DraleRiaSettings.getInstance().getBoolean(
                AppContext.getAppContext().getString(R.string.phone_statement_contract_sign_by_user), isAgree);
        if (!isCarUserAgree && !isPhoneUserAgree) {
            DraleRiaLog.info(TAG, "no need clearUserData");
        } else {
            clearVoiceDataOnMainThread();
        }
    }

    @Override
    public void registerRecognizeListener(VoiceRecognizeListener listener) {
        // Null and duplicate registrations are ignored, so a listener never receives the same
        // event twice.
        if (listener != null && !mVoiceListeners.contains(listener)) {
            mVoiceListeners.add(listener);
            DraleRiaLog.info(TAG, "registerRecognizeListener: " + listener);
        }
    }

    @Override
    public void registerTtsListener(VoiceTtsListener ttsListener) {
        DraleRiaLog.info(TAG, " registerTtsListener voiceTtsListeners");
        this.mVoiceTtsListener = ttsListener;
    }

    @Override
    public void renewSession() {
        if (mVoiceClient == null) {
            DraleRiaLog.warn(TAG, "renewSession voice client is null");
            return;
        }
        mVoiceClient.renewSession();
    }

    @Override
    public void startRecognize(Intent intent) {
        if (mVoiceClient == null) {
            DraleRiaLog.warn(TAG, "startRecognize fail voiceClient invalid");
            return;
        }
        DraleRiaLog.info(TAG, "startSimpleRecognize");
        // Voice status is reset and the idle timeout cancelled before the request; the result
        // callback schedules the timeout again only on code 1.
        VoiceDealStatusManager.getInstance().resetVoiceStatus();
        FloatWindowManager.getInstance().cancelIdleTimeout();
        mVoiceClient.startRecognize(intent, errorCode -> onStartRecognizeResult(intent, errorCode));
    }

    @Override
    public void startRecognizeForFullDuplex(Intent intent) {
        if (mVoiceClient == null) {
            DraleRiaLog.warn(TAG, "startRecognizeForFullDuplex fail voiceClient invalid");
            return;
        }
        if (intent == null) {
            DraleRiaLog.warn(TAG, "startRecognizeForFullDuplex intent is null");
            return;
        }
        DraleRiaLog.info(TAG, "continueTime: " + FeatureManager.getInstance().getContinueTime());
        // Both full-duplex timeouts come from the configured continue time scaled by 1000 and sent
        // as strings. Example: a continue time of 8 gives "8000" for both extras.
        intent.putExtra("fullDuplexInvalidIntentionsTimeOut",
                String.valueOf(FeatureManager.getInstance().getContinueTime() * 1000L));
        intent.putExtra("fullDuplexDirectivesFinishedTimeOut",
                String.valueOf(FeatureManager.getInstance().getContinueTime() * 1000L));
        VoiceDealStatusManager.getInstance().resetVoiceStatus();
        FloatWindowManager.getInstance().cancelIdleTimeout();
        // The intent is captured by the callback, so the "isNew" extra set by
        // startFullDuplexRecognize decides whether mStartTime is reset.
        mVoiceClient.startRecognizeForFullDuplexMode(intent,
                errorCode -> onFullDuplexRecognizeResult(intent, errorCode));
    }

    @Override
    public void stopBusiness() {
        if (mVoiceClient != null) {
            mVoiceClient.stopBusiness();
        }
    }

    @Override
    public void stopSpeak() {
        if (mVoiceClient != null) {
            mVoiceClient.stopSpeak();
        }
    }

    @Override
    public void textToSpeak(String text) {
        DraleRiaLog.info(TAG, " Text to speak, ondevice speak:" + mIsOnDeviceSpeak);
        // Empty text returns before any reporting, audio focus request or cancellation, so a
        // speech already playing continues.
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "speak text is empty");
            return;
        }
        // 离线不需要记录埋点
        if (!mIsOnDeviceSpeak) {
            VoiceReportHelper.reportVoiceEvent(1, mStartTime);
        }
        AsrTtsDetectManager.getInstance().setLastTtsText(text);
        // Transient focus is requested even when no client exists; in that case the method
        // requests focus but speaks nothing.
        AudioFocusManager.getInstance().requestAudioFocusForTts(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // UtteranceId设置为0
        VoiceTtsManager.getInstance().setUtteranceId("0");
        if (mVoiceClient != null) {
            // A new utterance replaces the current one. The listener is told the old one
            // completed, so the completion bookkeeping in mTtsProxyListener is not run for the
            // cancelled speech.
            if (mVoiceClient.isSpeaking()) {
                DraleRiaLog.info(TAG, " is already speaking, cancel speak and call tts complete.");
                mVoiceClient.cancelSpeak();
                if (mVoiceTtsListener != null) {
                    mVoiceTtsListener.onTtsComplete();
                }
            }
            // App names are replaced in the text before it reaches the client, and the result
            // intent from VoiceTtsManager goes along with it.
            mVoiceClient.textToSpeak(VoiceConstant.replaceAppNames(text),
                    VoiceTtsManager.getInstance().buildResultIntent());
        }
    }

    @Override
    public void unregisterRecognizeListener(VoiceRecognizeListener listener) {
        // Unknown or null listeners are ignored; removal from the copy-on-write list does not
        // disturb a dispatch loop already running.
        if (listener != null && mVoiceListeners.contains(listener)) {
            mVoiceListeners.remove(listener);
        }
    }

    @Override
    public void unregisterTtsListener(VoiceTtsListener ttsListener) {
        DraleRiaLog.info(TAG, " unregisterTtsListener voiceTtsListeners");
        // The slot is cleared whatever listener is passed, so unregistering any listener also
        // removes the currently registered one.
        this.mVoiceTtsListener = null;
    }

    @Override
    public void updateVoiceContext(String content) {
        if (mVoiceClient != null) {
            mVoiceClient.updateVoiceContext(content);
        }
    }

    private static void stopCurrentSpeak() {
        AssistantManager.getInstance().interruptContinueSpeech();
    }

    public long getRecognizeStartTime() {
        return mStartTime;
    }

    public boolean isVoiceClientReady() {
        if (mVoiceClient == null) {
            return false;
        } else {
            // Ready means both that creation delivered a client and that the client reports its
            // own initialisation succeeded.
            return mVoiceClient.isVoiceInitSuccess();
        }
    }

    public void updateVoiceData(Bundle bundle, BaseDataServiceListener listener) {
        if (mVoiceClient != null) {
            mVoiceClient.updateData(bundle, listener);
        }
    }

    public void reportInfo(String deviceId, String deviceName, String type) {
        ProfileIdsUtil.updateIdsData(deviceId, deviceName, type);
    }

    public void recognizeText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent();
        // The assistant state is set to 3 before startRecognize checks for a client, so the state
        // changes even when the request is not sent.
        AssistantManager.getInstance().setStateWithoutIntent(3);
        intent.putExtra("client_context", GsonUtils.toJson(VoiceContextUtil.buildClientContext()));
        intent.putExtra("text", text);
        intent.putExtra("isNew", true);
        // The text travels in the "text" extra and "isNew" is true, so a code 1 result stamps a
        // new start time; simple duplex is enabled in SessionManager before the request.
        SessionManager.getInstance().enableSimpleDuplex();
        startRecognize(intent);
    }

    /**
     * query voice server data
     *
     * @param data data param
     * @return Bundle
     */
    public Optional<Bundle> queryVoiceData(Bundle data) {
        if (mVoiceClient != null) {
            // The client's Optional is returned as is; with no client the caller gets an empty
            // Optional rather than null.
            return mVoiceClient.queryData(data);
        } else {
            return Optional.empty();
        }
    }

    public void release() {
        if (mVoiceClient != null) {
            // The same proxy instances that were attached in mClientCallback are removed before
            // destroy, then the tone observer and package receiver registered during
            // initialisation are unregistered.
            mVoiceClient.removeRecognizeListener(mRecognizeListener);
            mVoiceClient.removeTtsListener(mTtsProxyListener);
            mVoiceClient.removeWakeupListener(mWakeupListener);
            VoiceTtsManager.getInstance().unregisterToneObserver();
            VoiceTtsManager.getInstance().unregisterPackageReceiver();
            mVoiceClient.destroy();
        }
        // Flags and the recorder are reset even when no client was ever created, so release can be
        // called without a prior successful init.
        mIsRecognizing = false;
        mIsOnDeviceSpeak = false;
        AudioRecorderManager.getInstance().release();
        AudioRecorderManager.getInstance().removeListener(mRecorderListener);
    }

    public void resetRecognizeSession() {
        // The steps run in order: renew the session, mark it finished, clear chips, cancel
        // recognition, stop business, then open a fresh full-duplex round. isNew false keeps the
        // previous mStartTime.
        getInstance().renewSession();
        SessionManager.getInstance().setSessionFinished();
        FloatWindowManager.getInstance().clearChipsSafely();
        getInstance().cancelRecognize();
        getInstance().stopBusiness();
        Intent intent = new Intent();
        getInstance().startFullDuplexRecognize(intent,false);
    }

    public void setFinished(boolean isFinished) {
        DraleRiaLog.info(TAG, "setIsFinish: " + isFinished);
        mIsFinish = isFinished;
    }

    public void speakOnDevice(String text, boolean enable) {
        // The flag is set before speaking so that textToSpeak and the later TTS callbacks see it
        // for this utterance.
        mIsOnDeviceSpeak = enable;
        textToSpeak(text);
    }

    public boolean hasFinishFlag(List<HeaderPayload> asrList) {
        // 判断是否为最后一轮ASR
        if (CommonWrapperUtil.isListEmpty(asrList)) {
            return false;
        }
        // Null entries and entries missing a header or payload are skipped. Only the first
        // "DisplayASR" entry decides, so later ones are never read; a list without one yields
        // false.
        for (HeaderPayload headerPayload : asrList) {
            if (headerPayload == null || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }
            // 获取到asr结果
            if ("DisplayASR".equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getJsonBoolean("isFinish",
                        headerPayload.getPayload().getJsonObject());
            }
        }
        return false;
    }


    /**
     * 只取 "DisplayASR" 中返回的 text
     */
    public String getDisplayAsrText(List<HeaderPayload> asrList) {
        if (CommonWrapperUtil.isListEmpty(asrList)) {
            return "";
        }
        // Same scan as hasFinishFlag: the first well-formed "DisplayASR" entry supplies the "text"
        // value, and an empty or null list, or one without such an entry, returns an empty string.
        for (HeaderPayload headerPayload : asrList) {
            if (headerPayload == null || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }
            // 获取到asr结果
            if ("DisplayASR".equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getJsonString("text", headerPayload.getPayload().getJsonObject());
            }
        }
        return "";
    }

    /**
     * 识别文字内容，并回调识别结果
     *
     * @param text 文字内容
     * @param callback TextRecognizeCallBack
     */
    public void textRecognizeOnly(String text, TextRecognizeCallBack<Boolean> callback) {
        // When the text is empty or no client exists, the method returns without invoking the
        // callback, so callers must not wait for an answer in those cases.
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "textRecognizeOnly: text is null");
            return;
        }
        if (mVoiceClient == null) {
            DraleRiaLog.warn(TAG, "textRecognizeOnly fail: voiceClient invalid");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", text);
        intent.putExtra("isNew", true);
        // Unlike startRecognize, this path neither resets voice status nor touches the idle
        // timeout; the result goes only to the callback.
        mVoiceClient.startRecognize(intent, errorCode -> onTextRecognizeResult(callback, errorCode));
    }

    public void updateVoicePlan(Boolean isVoicePlanEnable) {
        // The switch update is sent only while a car display is present and a client exists;
        // otherwise the request is dropped.
        if (!CarDisplayWrapperUtils.getDisplay().isPresent()) {
            DraleRiaLog.info(TAG, "not in draleria showing status");
            return;
        }

        if (mVoiceClient != null) {
            DraleRiaLog.info(TAG, "updateVoiceImprovePlan: " + isVoicePlanEnable);
            Intent intent = new Intent();
            intent.putExtra("Constants.UserData.ExperiencePlan", isVoicePlanEnable);
            mVoiceClient.updateSwitch(intent);
        }
    }

    public void uploadContacts() {
        // Without contacts permission, nothing is queried or uploaded.
        if (ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            DraleRiaLog.warn(TAG, "uploadContacts has no permission");
            return;
        }
        Bundle params = new Bundle();
        params.putString("dataType", "entities_contacts");
        params.putInt("toIdsType", 1001);
        params.putString("ownerId", "PHONE");

        // Each caught exception leaves contactsInfo null, so the empty check below ends the upload
        // instead of sending a partial payload.
        String contactsInfo = null;
        try {
            contactsInfo = DeviceAiInternalContactUtil.getContactsInfoWithLimit(AppContext.getAppContext());
        } catch (OperationCanceledException e) {
            DraleRiaLog.error(TAG, "OperationCanceledException error");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "IllegalArgumentException error");
        } catch (SQLiteException e) {
            DraleRiaLog.error(TAG, "SQLiteException error");
        }
        if (TextUtils.isEmpty(contactsInfo)) {
            DraleRiaLog.warn(TAG, "contact info is empty");
            return;
        }

        String extensionInfo = ContactUtils.getUploadExtensionInfo();

        // The contacts and extension strings are nested into one JSON object and stored as the
        // "values" string.
        JsonObject valueJob = new JsonObject();
        valueJob.addProperty("contacts", contactsInfo);
        valueJob.addProperty("extension", extensionInfo);
        params.putString("values", valueJob.toString());

        Map<String, String> mapValue = new HashMap<>(10);
        mapValue.put("ownerid", "PHONE");
        // The cast gives putSerializable a concrete HashMap, since the Map interface itself is not
        // Serializable.
        params.putSerializable("dataMap", (HashMap<String, String>) mapValue);

        params.putString("uploadMethod", "entities");
        if (mVoiceClient != null) {
            // The upload passes a null result listener, so its outcome is not reported back to
            // this class.
            mVoiceClient.updateData(params, null);
        }
    }

    public void deleteVoiceData(Bundle data, BaseDataServiceListener listener) {
        if (mVoiceClient != null) {
            mVoiceClient.deleteData(data, listener);
        }
    }

    @Override
    public void initClient() {
        // Only schedules creation; the client is usable after mClientCallback.onResult runs, so
        // isVoiceClientReady stays false until then.
        TaskExecutor.getInstance().execute(() -> initVoiceClient());
    }

    @Override
    public boolean isSpeaking() {
        // A missing client counts as not speaking.
        return mVoiceClient != null && mVoiceClient.isSpeaking();
    }

    @Override
    public boolean requestAudioFocus() {
        return AudioFocusManager.getInstance().requestAudioFocus();
    }
}
