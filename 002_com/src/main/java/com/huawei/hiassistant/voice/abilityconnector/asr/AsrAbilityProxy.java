/*
 * Connects the assistant's ASR interface to an on-device recognizer. Engine init, start, stop,
 * cancel, release and audio writes are posted to the ASR connector thread. Recognizer events come
 * back through an inner listener, which reposts them on the ASR callback thread to the registered
 * Callback. initStatus gates startAsrListening: a start that arrives while init is running is
 * cached and replayed by onInit once init reports error code 0. isRecording records whether the
 * callback was told to start recording, and each stop path checks and clears it before calling
 * stopRecord. Events are dropped while no callback is registered, so registerCallback belongs
 * before initAsrEngine.
 */
package com.huawei.hiassistant.voice.abilityconnector.asr;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.hiaiplugin.asr.HiaiAsrAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.AsrAbilityInterface;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr.AsrResult;

import java.util.List;
import java.util.Optional;

/**
 * asr 代理类
 */
public class AsrAbilityProxy implements AsrAbilityInterface {
    private static final String TAG = "AsrAbilityProxy";
    /**
     * Engine states: UNKNOWN before init or after release/destroy, RUNNING from initAsrEngine
     * until onInit arrives, then SUCCESS or FAILED depending on the error code onInit reads.
     */
    private static final int INIT_STATUS_UNKNOWN = 0;
    private static final int INIT_STATUS_RUNNING = 1;
    private static final int INIT_STATUS_FAILED = 2;
    private static final int INIT_STATUS_SUCCESS = 3;

    /**
     * Asr 引擎状态记录
     */
    private int initStatus = INIT_STATUS_UNKNOWN;

    /**
     * asr 回调
     */
    private Callback asrCallback;

    /**
     * 录音状态记录
     */
    private volatile boolean isRecording;
    /**
     * Start request held while the engine is still initialising. onInit replays it after success,
     * and init, cancel, release, destroy and each new start clear it.
     */
    private volatile Intent cacheStartIntent;

    // 端侧 ASR 能力
    private HiaiAsrAbilityInterface localAsrAbility;

    /**
     * 清理功能
     */
    @Override
    public void destroy() {
        // Unlike releaseAsrEngine, this runs directly on the calling thread instead of being
        // posted, and it also drops the registered callback.
        Optional.ofNullable(localAsrAbility).ifPresent(HiaiAsrAbilityInterface::destroy);
        if (isRecording) {
            Optional.ofNullable(asrCallback).ifPresent(callback -> {
                callback.stopRecord();
                isRecording = false;
            });
        }
        // After this reset, startAsrListening only logs an error until initAsrEngine runs again.
        initStatus = INIT_STATUS_UNKNOWN;
        asrCallback = null;
        localAsrAbility = null;
        cacheStartIntent = null;
    }

    @Override
    public void initConnector() {
    }

    @Override
    public boolean isInitEngineFinished() {
        // Always reports false; init progress is tracked through initStatus and the onInit event
        // instead.
        return false;
    }

    @Override
    public void registerCallback(Callback callback) {
        this.asrCallback = callback;
    }

    @Override
    public void initAsrEngine(Intent intent) {
        KitLog.info(TAG, "initAsrEngine");
        // 获取 ASR 模式
        AbilityConnectorThread.Asr.THREAD.post(() -> {
            // Mode defaults to 1 when the extra is absent. Any other value leaves localAsrAbility
            // as it was, so an existing recognizer is still initialised below; with none, nothing
            // is initialised and initStatus does not change.
            int asrMode = SecureIntentUtil.getSecureIntentInt(intent, "asrMode", 1);
            KitLog.debug(TAG, "asrMode is {}", asrMode);
            if (asrMode == 1) {
                localAsrAbility = new LocalAsrRecognizer(new HiaiAsrListenerImpl());
            }

            // 初始化端侧引擎
            Optional.ofNullable(localAsrAbility).ifPresent(ability -> {
                // A stale cached start is cleared and RUNNING is set before init, so starts
                // arriving before onInit are cached instead of rejected.
                cacheStartIntent = null;
                initStatus = INIT_STATUS_RUNNING;
                ability.initAsrEngine();
            });
        });
    }

    @Override
    public synchronized void startAsrListening(Intent intent) {
        // Synchronized on the proxy, the lock onInit takes when it sets SUCCESS. Any earlier
        // cached start is dropped first, so only the latest request survives; two starts during
        // init leave only the second cached.
        cacheStartIntent = null;
        switch (initStatus) {
            case INIT_STATUS_RUNNING:
                // 引擎初始化中，缓存启动参数
                cacheStartIntent = intent;
                break;
            case INIT_STATUS_SUCCESS:
                // 开始录音
                doStartAsrListening(intent);
                break;
            case INIT_STATUS_UNKNOWN:
            case INIT_STATUS_FAILED:
            default:
                // Starts made before init or after a failed init are dropped with a log only; the
                // callback gets no error.
                KitLog.error(TAG, "startAsrListening error, initStatus = " + initStatus);
                break;
        }
    }

    /**
     * Unlike stop, cancel also discards a cached start, so a request made during init will not
     * fire after onInit.
     */
    @Override
    public void cancelAsrListening() {
        // 停止PCM 录音
        AbilityConnectorThread.Asr.THREAD.post(() -> {
            // 关闭PCM录音
            if (isRecording) {
                Optional.ofNullable(asrCallback).ifPresent(callback -> {
                    callback.stopRecord();
                    isRecording = false;
                });
            }

            // 清除缓存的启动参数
            cacheStartIntent = null;

            // 取消 asr 识别
            Optional.ofNullable(localAsrAbility).ifPresent(HiaiAsrAbilityInterface::cancelRecognize);
        });
    }

    @Override
    public void releaseAsrEngine() {
        // Returns the proxy to the uninitialised state on the ASR thread. The registered callback
        // is kept, unlike destroy, and initAsrEngine is needed before listening can start again.
        AbilityConnectorThread.Asr.THREAD.post(() -> {
            if (isRecording) {
                // 释放端侧录音
                Optional.ofNullable(asrCallback).ifPresent(callback -> {
                    callback.stopRecord();
                    isRecording = false;
                });
            }

            // 释放端侧 asr
            Optional.ofNullable(localAsrAbility).ifPresent(HiaiAsrAbilityInterface::destroy);
            initStatus = INIT_STATUS_UNKNOWN;
            cacheStartIntent = null;
            localAsrAbility = null;
        });
    }

    @Override
    public void stopAsrListening() {
        // Ends recording and calls stopRecognize rather than cancelRecognize; the cached start
        // intent is left untouched.
        AbilityConnectorThread.Asr.THREAD.post(() -> {
            // 结束PCM录音
            if (isRecording) {
                Optional.ofNullable(asrCallback).ifPresent(callback -> {
                    callback.stopRecord();
                    isRecording = false;
                });
            }
            // 停止识别
            Optional.ofNullable(localAsrAbility).ifPresent(HiaiAsrAbilityInterface::stopRecognize);
        });
    }

    @Override
    public void writeAsrAudio(byte[] bytes) {
        AbilityConnectorThread.Asr.THREAD.post(() -> {
            // Audio is forwarded only while recording, so chunks arriving after a stop, cancel or
            // end of speech are dropped.
            if (isRecording) {
                Optional.ofNullable(localAsrAbility).ifPresent(ability -> ability.writeAudio(bytes));
            }
        });
    }

    private void doStartAsrListening(Intent intent) {
        // Recording starts only with a registered callback that is not already recording, but
        // recognition is started either way. The session passed is null, which LocalAsrRecognizer
        // ignores and replaces with its own.
        AbilityConnectorThread.Asr.THREAD.post(() -> { // 开启PCM录音
            Optional.ofNullable(asrCallback).ifPresent(callback -> {
                if (!isRecording) {
                    callback.startRecord();
                    isRecording = true;
                }
            });

            // 发起asr识别
            Optional.ofNullable(localAsrAbility).ifPresent(ability -> ability.startRecognize(null, intent));
        });
    }

    /**
     * asr 回调
     */
    private class HiaiAsrListenerImpl implements AsrListener {
        @Override
        public void onEnd() {
            KitLog.info(TAG, "onEnd");
        }

        @Override
        public void onError(int error) {
            // Engine errors are reposted to the callback thread with a fixed message; the bundle
            // variant below is ignored.
            AbilityConnectorThread.AsrCallback.THREAD.post(() -> Optional.ofNullable(asrCallback).ifPresent(callback ->
                    callback.onError(error, "asr error")));
        }

        @Override
        public void onError(int sessionId, Bundle bundle) {
        }

        @Override
        public void onEvent(int eventType, Bundle bundle) {
        }

        @Override
        public void onInit(Bundle bundle) {
            AbilityConnectorThread.AsrCallback.THREAD.post(() -> {
                KitLog.info(TAG, "HiaiAsrListenerImpl [onInit]");
                // A missing error code defaults to 11 and counts as failure; only 0 is success.
                int errorCode = SecureIntentUtil.getSecureBundleInt(bundle, "error_code", 11);
                if (errorCode == 0) {
                    synchronized (AsrAbilityProxy.this) {
                        // Set under the proxy lock so it does not interleave with the status check
                        // in startAsrListening.
                        initStatus = INIT_STATUS_SUCCESS;
                    }
                    Optional.ofNullable(asrCallback).ifPresent(Callback::onInit);
                    // Replays a start cached during init. The cached intent is not cleared here;
                    // it stays until the next start, cancel, init, release or destroy.
                    Optional.ofNullable(cacheStartIntent).ifPresent(AsrAbilityProxy.this::doStartAsrListening);
                } else {
                    KitLog.warn(TAG, "[mAsrListener.onInit] init error, errorcode=" + errorCode);
                    // The failure goes to the callback as onError with the engine's code, and
                    // later starts are rejected until init runs again.
                    initStatus = INIT_STATUS_FAILED;
                    Optional.ofNullable(asrCallback).ifPresent(callback -> callback.onError(errorCode, "asr init error"));
                }
            });
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            KitLog.debug(TAG, "onRmsChanged :{}", rmsdB);
        }

        @Override
        public void onBeginningOfSpeech() {
            AbilityConnectorThread.AsrCallback.THREAD.post(() -> {
                KitLog.info(TAG, "HiaiAsrListenerImpl [onBeginningOfSpeech]");
                Optional.ofNullable(asrCallback).ifPresent(Callback::onSpeechStart);
            });
        }

        @Override
        public void onEndOfSpeech() {
            AbilityConnectorThread.AsrCallback.THREAD.post(() -> {
                KitLog.info(TAG, "HiaiAsrListenerImpl [onEndOfSpeech]");
                Optional.ofNullable(asrCallback).ifPresent(callback -> {
                    callback.onSpeechEnd();
                    // End of speech also stops recording, so a later stop or cancel finds
                    // isRecording false and skips stopRecord.
                    if (isRecording) {
                        // 通知关闭PCM录音
                        callback.stopRecord();
                        isRecording = false;
                    }
                });
            });
        }

        @Override
        public void onPartialResults(Bundle bundle) {
            AbilityConnectorThread.AsrCallback.THREAD.post(() -> {
                KitLog.debug(TAG, "HiaiAsrListenerImpl [onPartialResults]");
                // Partial results are sent only when a first result word can be extracted;
                // otherwise nothing reaches the callback.
                final Optional<String> text = transferBundleToText(bundle, "results_partial");
                if (text.isPresent()) {
                    VoiceKitMessage response = getAsrVoiceResponse(text.get(), false);
                    response.setSession(getHiAiSession(bundle));
                    Optional.ofNullable(asrCallback).ifPresent(callback -> callback.onPartialResult(response));
                }
            });
        }

        @Override
        public void onResults(Bundle bundle) {
            AbilityConnectorThread.AsrCallback.THREAD.post(() -> {
                KitLog.info(TAG, "HiaiAsrListenerImpl [onResults]");
                final Optional<String> text = transferBundleToText(bundle, "results_recognition");
                // The final result is always sent, falling back to empty text when no word can be
                // extracted.
                VoiceKitMessage response = getAsrVoiceResponse(text.orElse(""), true);
                response.setSession(getHiAiSession(bundle));
                // The final result also goes through onPartialResult; isFinish set to true is what
                // distinguishes it.
                Optional.ofNullable(asrCallback).ifPresent(callback -> callback.onPartialResult(response));
            });
        }

        @Override
        public void onLexiconUpdated(String lexiconName, int event) {
        }

        @Override
        public void onRecordEnd() {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onBufferReceived(byte[] bytes) {
        }

        @Override
        public void onSubText(Bundle bundle) {

        }

        /**
         * Builds a message with one DisplayASR directive. For example, text "hi" with isFinish
         * false gives the payload {"text":"hi","isFinish":false}.
         */
        protected VoiceKitMessage getAsrVoiceResponse(String text, boolean isFinish) {
            final JsonObject msg = new JsonObject();
            msg.addProperty("text", text);
            msg.addProperty("isFinish", isFinish);
            final Header header = new Header("DisplayASR", "UserInteraction");
            final Payload payload = new Payload();
            payload.setJsonObject(msg);
            final HeaderPayload headerPayload = new HeaderPayload();
            headerPayload.setHeader(header);
            headerPayload.setPayload(payload);
            final VoiceKitMessage asrVoiceResponse = new VoiceKitMessage();
            asrVoiceResponse.getDirectives().add(headerPayload);
            return asrVoiceResponse;
        }

        protected Session getHiAiSession(Bundle bundle) {
            String json = SecureIntentUtil.getSecureBundleString(bundle,
                    "asr_common_head", "");
            KitLog.debug(TAG, "getHiAiSession={}", json);
            // The session comes from the asr_common_head JSON; a missing or unparseable value
            // falls back to a new Session.
            Session session = GsonUtils.toBean(json, Session.class);
            if (session == null) {
                session = new Session();
            }
            // An interaction id of 0 is taken as not filled by the engine. The ids are then taken
            // from the current BusinessFlowId and full duplex state.
            if (session.getInteractionId() == 0) {
                KitLog.info(TAG, "build default hiai session");
                session.setDialogId(BusinessFlowId.getInstance().getDialogId())
                        .setSessionId(BusinessFlowId.getInstance().getSessionId())
                        .setMessageId(BusinessFlowId.getInstance().getMessageId())
                        .setInteractionId(BusinessFlowId.getInstance().getInteractionId())
                        .setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId())
                        .setFullDuplexMode(FullDuplex.stateManager().isFullDuplexMode());
            }
            return session;
        }

        protected Optional<String> transferBundleToText(Bundle bundle, String resultKey) {
            String text = null;
            // A null bundle or a missing key gives an empty result.
            if (bundle == null || !bundle.containsKey(resultKey)) {
                KitLog.warn(TAG, "data is null");
                return Optional.empty();
            }
            String result = SecureIntentUtil.getSecureBundleString(bundle, resultKey, "");
            KitLog.debug(TAG, "[transferBundleToText] result = [" + result + "]");
            final AsrResult asrResultBean = GsonUtils.toBean(result, AsrResult.class);
            if (asrResultBean != null) {
                final List<AsrResult.Result> resultLists = asrResultBean.getResults();
                // Only the first entry's word is used, so results [a, b] yield a's word. An empty
                // list, unparseable JSON or a null word all end as an empty Optional.
                if (resultLists != null && resultLists.size() > 0) {
                    text = resultLists.get(0).getWord();
                }
            }
            KitLog.debug(TAG, "[transferBundleToText] text = {}", text);
            return Optional.ofNullable(text);
        }
    }
}
