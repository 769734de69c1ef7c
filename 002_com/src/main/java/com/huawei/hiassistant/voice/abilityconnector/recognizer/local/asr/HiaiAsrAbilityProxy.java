/*
 * Connects the assistant's recognition calls to a local AsrRecognizer obtained from
 * HiaiAsrAbilityManager. startRecognize waits briefly for any pending final result and cancels the
 * previous recognition. It then builds a start Intent from the session header and the client
 * context (VAD timings, scene hot words), and afterwards pushes screen-visible hot words as a
 * separate parameter update. writeAudio pairs up audio packets under a lock and writes them two at
 * a time. Engine callbacks pass through a forwarding listener that releases the pending-result
 * latch armed by stopRecognize or a STOP vadAdapt, so the next start does not keep waiting for a
 * result that has already arrived.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.AsrCommonHeader;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.KvData;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.hiaiplugin.asr.HiaiAsrAbilityInterface;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.VisibleInfoCacheManager;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.SemanticalVadHelper;
import com.huawei.hiassistant.voice.abilityconnector.visible.VisibleHotWordProcessor;
import com.huawei.hiassistant.voice.common.hotword.VisibleHotWord;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hiai Asr manager to handle speech recognition
 */
public class HiaiAsrAbilityProxy implements HiaiAsrAbilityInterface {
    private static final String TAG = "HiaiAsrAbilityProxy";
    /**
     * Feature name queried through isFeatureSupport on each hot-word build; when the engine
     * reports it, hot words are sent in the versioned list format instead of the scene map.
     */
    private static final String BUNDLE_ADCONTROL_SESSION_HOT_WORDS_V3 = "feature_session_hot_words_v3";
    /**
     * Boolean extra put on the stop Intent when vadAdapt is asked to stop.
     */
    private static final String BUNDLE_ADCONTROL_STOP_BY_SUBTEXT = "stop_by_sub_text";

    /** ASR公共头 */
    private static final String ASR_COMMON_HEAD = "asr_common_head";

    /** 前置vad的等待时间 */
    private static final String BUNDLE_ADCONTROL_VAD_FRONT_WAIT_MS = "vad_front_wait_ms";

    /** svad开关 */
    private static final String BUNDLE_ADCONTROL_SVAD_ENABLE = "asr_svad_enabled";

    /** 后置vad的等待时间 */
    private static final String BUNDLE_ADCONTROL_VAD_END_WAIT_MS = "vad_end_wait_ms";

    /** 扩展格式的会话级热词，如{"scene":"video","name":"电视剧","isFullMatch":true} */
    private static final String BUNDLE_ADCONTROL_SESSION_HOT_WORDS_EXT = "sessionHotWordsExt";

    /** 会话级热词 */
    private static final String BUNDLE_ADCONTROL_SESSION_HOT_WORDS = "asr_hot_words_session";

    /** 后置分段VAD等待时间 */
    private static final String BUNDLE_ADCONTROL_SUB_SEGMENT_VAD_END_WAIT_MS =
            "asr_segment_vad_end_wait_ms";

    /** 分段VAD动态尾点截止时间 */
    private static final String BUNDLE_ADCONTROL_SEGMENT_VAD_DYNAMIC_END_WAIT_MS = "dynamicEos";

    /**
     * Top-level key that wraps the session hot-word array in the JSON sent under
     * asr_hot_words_session.
     */
    private static final String LIST = "<Session>";

    /**
     * May be null if the manager has no recognizer; public paths check it before use.
     */
    private AsrRecognizer recognizer;

    /** 语音识别的回调监听 */
    private AsrListener listener;

    /** 保存上次传递的热词键值对，如果和当前一致，不重复传递 */
    private Pair<String, String> lastHotWordsPair;
    /**
     * Guards audioBuffer, so pairing of packets stays consistent when writeAudio is called from
     * more than one thread.
     */
    private final Object lock = new Object();
    /**
     * Holds at most one unsent packet between writeAudio calls, because it is cleared as soon as a
     * second packet arrives.
     */
    private List<byte[]> audioBuffer = new ArrayList<>(1);
    /**
     * Set by cancelRecognize and cleared at each startRecognize, so repeated cancels reach the
     * manager once per recognition.
     */
    private volatile boolean cancelled;
    /**
     * Present between a stop request and the next result, cancel or reset; startRecognize waits on
     * it for up to 100 ms before cancelling the old recognition.
     */
    private Optional<CountDownLatch> lastResultLatch = Optional.empty();

    /**
     * Delegates every callback to the caller's listener when one was given, so a null listener
     * silently drops events; results and error codes 6 or 7 also release the pending latch first.
     */
    private class ForwardingAsrListener implements AsrListener {
        private Optional<AsrListener> listener;

        private ForwardingAsrListener(AsrListener listener) {
            this.listener = Optional.ofNullable(listener);
        }

        @Override
        public void onServiceConnected() {
            listener.ifPresent(AsrListener::onServiceConnected);
        }

        @Override
        public void onResults(Bundle bundle) {
            // Releases the latch and semantic VAD state before delivery, so a startRecognize
            // blocked in waitForLastResult can go on at once.
            resetPendingResult();
            listener.ifPresent(l -> l.onResults(bundle));
        }

        @Override
        public void onError(int errorCode) {
            // Only these two codes end the pending wait; any other error leaves the latch for the
            // 100 ms timeout in the next start.
            if (errorCode == 6 || errorCode == 7) {
                resetPendingResult();
            }
            listener.ifPresent(l -> l.onError(errorCode));
        }

        @Override
        public void onRmsChanged(float rms) {
            listener.ifPresent(l -> l.onRmsChanged(rms));
        }

        @Override
        public void onInit(Bundle bundle) {
            listener.ifPresent(l -> l.onInit(bundle));
        }

        @Override
        public void onUpdateParams(Bundle bundle) {
            listener.ifPresent(l -> l.onUpdateParams(bundle));
        }

        @Override
        public void onServiceDisconnected() {
            listener.ifPresent(AsrListener::onServiceDisconnected);
        }

        @Override
        public void onRecordStart() {
            listener.ifPresent(AsrListener::onRecordStart);
        }

        @Override
        public void onRecordEnd() {
            listener.ifPresent(AsrListener::onRecordEnd);
        }

        @Override
        public void onEvent(int eventType, Bundle bundle) {
            listener.ifPresent(l -> l.onEvent(eventType, bundle));
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            listener.ifPresent(l -> l.onBufferReceived(buffer));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            listener.ifPresent(l -> l.onPartialResults(partialResults));
        }

        @Override
        public void onEnd() {
            listener.ifPresent(AsrListener::onEnd);
        }

        @Override
        public void onError(int errorCode, Bundle bundle) {}

        @Override
        public void onLexiconUpdated(String errorCode, int msg) {
            listener.ifPresent(l -> l.onLexiconUpdated(errorCode, msg));
        }

        @Override
        public void onEndOfSpeech() {
            listener.ifPresent(AsrListener::onEndOfSpeech);
        }

        @Override
        public void onSubText(Bundle bundle) {
            listener.ifPresent(l -> l.onSubText(bundle));
        }

        @Override
        public void onBeginningOfSpeech() {
            listener.ifPresent(AsrListener::onBeginningOfSpeech);
        }
    }

    /**
     * Wraps the listener once; the recognizer is fetched here only and is never refreshed, so a
     * null here disables most later calls.
     */
    public HiaiAsrAbilityProxy(AsrListener listener) {
        this.listener = new ForwardingAsrListener(listener);
        recognizer = HiaiAsrAbilityManager.getInstance().getRecognizer(2);
    }

    @Override
    public Optional<Bundle> checkFeatures(Bundle params) {
        KitLog.info(TAG, "checkFeatures");
        if (recognizer == null) {
            KitLog.error(TAG, "checkFeatures asrRecognizer is null");
            return Optional.empty();
        }
        return Optional.ofNullable(recognizer.isFeatureSupport(params));
    }

    @Override
    public void initAsrEngine() {
        KitLog.info(TAG, "initEngine");
        Intent extraIntent = new Intent();
        extraIntent.putExtra("engine_mode", 0);
        extraIntent.putExtra("audio_src_type", 0);
        boolean isNeedVad = VoiceKitSdkContext.getInstance()
                .get("Constants.UserData.LorveDorSwitch", Boolean.class)
                .orElse(false);
        if (isNeedVad) {
            extraIntent.putExtra("sub_scenario", "");
        }
        HiaiAsrAbilityManager.getInstance()
                .initAsr(2, extraIntent, listener);
    }

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
        // Passes the inverse of the same switch that initAsrEngine reads.
        boolean isNeedVad = VoiceKitSdkContext.getInstance()
                .get("Constants.UserData.LorveDorSwitch", Boolean.class)
                .orElse(false);
        HiaiAsrAbilityManager.getInstance()
                .destroy(2, !isNeedVad);
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    /**
     * cancelled is reset before any check, so even a start that returns early re-enables the next
     * cancel.
     */
    @Override
    public void startRecognize(Session session, Intent dataIntent) {
        cancelled = false;
        if (dataIntent == null) {
            KitLog.error(TAG, "start Recognize error!!! intent is null");
            return;
        }
        String text = SecureIntentUtil.getSecureIntentString(dataIntent, "text");
        // A non-empty "text" extra means no audio recognition is started here.
        if (!TextUtils.isEmpty(text)) {
            KitLog.error(TAG, "text recognize not start");
            return;
        }
        // The wait comes before the reset because resetAsrEngine releases the latch and cancels;
        // that gives a final result still in flight up to 100 ms to arrive.
        waitForLastResult();
        resetAsrEngine();
        if (recognizer != null) {
            Intent intent = buildRecognizeIntent(session, dataIntent);
            HiaiAsrAbilityManager.getInstance()
                    .startListening(2, intent);

            // 启动识别时获取并解析可见性数据
            String key = session.getSessionId() + (int) session.getInteractionId();
            String visibles = VisibleInfoCacheManager.getInstance().getAppVisibles(key);
            // Hot words are sent after startListening as a separate setParameter call rather than
            // inside the start Intent.
            updateHotWords(session, visibles);

            OperationReportUtils.getInstance().reportDataUpstream("1", "voice");
        }
    }

    @Override
    public void writeAudio(byte[] buffer) {
        // Packets are merged in pairs, e.g. two 640-byte packets become one 1280-byte write; an
        // odd packet waits until the next call.
        KitLog.debug(TAG, "writeAudio");

        synchronized (lock) {
            // Semantic VAD gets a copy of every single packet before pairing.
            if (SemanticalVadHelper.isMultiAdaptiveVad()) {
                SemanticalVadHelper.addAudioData(buffer);
            }
            // 缓存两包数据，合并后再送到引擎
            audioBuffer.add(buffer);
            if (audioBuffer.size() < 2) {
                return;
            }
            byte[] dataToEngine = concatBytes(audioBuffer.get(0), audioBuffer.get(1));
            if (recognizer != null) {
                recognizer.writePcm(dataToEngine, dataToEngine.length);
            }
            // Cleared even when there is no recognizer, so the pair is then dropped.
            audioBuffer.clear();
        }
    }

    /**
     * Cancels recognition; repeated calls take effect only once until the next start.
     */
    @Override
    public void cancelRecognize() {
        KitLog.info(TAG, "cancelRecognize");
        // The latch is released on every call, even a repeated one that returns before reaching
        // the manager.
        resetPendingResult();
        if (!cancelled) {
            cancelled = true;
        } else {
            return;
        }
        HiaiAsrAbilityManager.getInstance()
                .cancelRecognition(2);
    }

    @Override
    public void stopRecognize() {
        KitLog.info(TAG, "endRecognize");
        if (recognizer != null) {
            recognizer.stopListening();
            // The latch is armed after stopListening; onResults, codes 6 or 7, cancel or reset
            // count it down.
            lastResultLatch = Optional.of(new CountDownLatch(1));
        }
    }

    @Override
    public void updateHotWords(Session session, String visibles) {
        KitLog.debug(TAG, "updateHotWords");
        if (recognizer == null) {
            KitLog.error(TAG, "updateHotWords asrRecognizer is null");
            return;
        }
        // Empty means the payload and context are unchanged for this interaction.
        Optional<Intent> hotWordsIntent = buildHotWordsIntent(visibles, session);
        if (!hotWordsIntent.isPresent()) {
            KitLog.warn(TAG, "no need to updateHotWords");
            return;
        }
        // Repeats the null check above; the Intent goes to the engine as a parameter update.
        if (recognizer != null) {
            recognizer.setParameter(hotWordsIntent.get());
        }
    }

    private Optional<Intent> buildHotWordsIntent(String visibles, Session session) {
        // Dedupe compares the interaction key and the payload text plus context text with the last
        // pair sent; a null context counts as "[]". For example, the same visibles for the same
        // interaction twice send nothing the second time. lastHotWordsPair changes only when an
        // Intent is actually returned.
        AsrCommonHeader asrCommonHead = buildCommonHeader(session);
        List<String> contextList = asrCommonHead.getContext();
        String contextString = contextList == null ? "[]" : contextList.toString();
        String hotWordsKvData = buildHotWordsPayload(visibles);
        Pair<String, String> pair = new Pair<>(asrCommonHead.getSessionId()
                + (int) asrCommonHead.getInteractionId(),
                hotWordsKvData + contextString);
        if (pair.equals(lastHotWordsPair)) {
            return Optional.empty();
        }
        Intent hotWordsIntent = new Intent();
        hotWordsIntent.putExtra(BUNDLE_ADCONTROL_SESSION_HOT_WORDS_EXT, hotWordsKvData);
        String namePairString = GsonUtils.toJson(asrCommonHead);
        KitLog.debug(TAG, "asrCommonHead:{}", namePairString);
        hotWordsIntent.putExtra(ASR_COMMON_HEAD, namePairString);
        lastHotWordsPair = pair;
        return Optional.of(hotWordsIntent);
    }

    private String buildHotWordsPayload(String visibles) {
        String hotWordsKvData;
        // 使用引擎判断是否支持新格式
        Intent intent = new Intent();
        intent.putExtra("featureNames",
                new String[]{BUNDLE_ADCONTROL_SESSION_HOT_WORDS_V3});
        // Support is asked from the engine on every call, so the format follows whatever the
        // engine reports now.
        Bundle bundle = recognizer.isFeatureSupport(intent.getExtras());
        boolean isSupportHotWordsV3 = SecureIntentUtil.getSecureBundleBoolean(bundle, BUNDLE_ADCONTROL_SESSION_HOT_WORDS_V3, false);
        if (isSupportHotWordsV3) {
            // The versioned path lets VisibleHotWordProcessor extract hot words from the visibles
            // with language "zh", then serializes them through hotWordsToJson.
            LinkedList<VisibleHotWord> appVisibles = new LinkedList<>();
            new VisibleHotWordProcessor().handleVisibleHotWord("zh", visibles, appVisibles);
            hotWordsKvData = hotWordsToJson(appVisibles);
        } else {
            // The legacy path builds a map from scene name to a flat array of names and synonyms,
            // e.g.
            // {"appVisibles":[{"hotwords":[{"scenes":"video","names":[{"name":"A","synonyms":["B"]}]}]}]}
            // gives {"video":["A","B"]}.
            try {
                JSONObject hotWords = new JSONObject();
                JSONObject visiblesObject = new JSONObject(visibles);
                if (visiblesObject.has("appVisibles")) {
                    JSONArray appVisibles = visiblesObject.getJSONArray("appVisibles");
                    for (int i = 0, len = appVisibles.length(); i < len; i++) {
                        JSONObject appVisible = appVisibles.getJSONObject(i);
                        appendHotWordsFromItem(appVisible, hotWords);
                    }
                }
                KitLog.debug(TAG, "asrHotWords is {}", hotWords.toString());
                hotWordsKvData = hotWords.toString();
            } catch (JSONException e) {
                KitLog.error(TAG, "JSONException");
                // Invalid visibles JSON yields an empty payload, which is still compared and sent
                // like any other.
                hotWordsKvData = "";
            }
        }
        return hotWordsKvData;
    }

    /**
     * Produces {"version":"3","data":[{"scene","name","isFullMatch"}...]} and skips null entries;
     * an empty or null list gives "".
     */
    private String hotWordsToJson(List<VisibleHotWord> appVisibles) {
        JSONObject visiblesObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (appVisibles == null || appVisibles.isEmpty()) {
                return "";
            }
            visiblesObject.put("version", "3");
            for (VisibleHotWord visibleHotWord : appVisibles) {
                if (visibleHotWord != null) {
                    JSONObject hotWordObject = buildHotWordJson(
                            visibleHotWord.getScene(),
                            visibleHotWord.getName(),
                            visibleHotWord.isPartMatch());
                    array.put(hotWordObject);
                }
            }
            visiblesObject.put("data", array);
            KitLog.debug("HiaiAsrAbilityProxy","asrHotWords is {}", visiblesObject.toString());
        } catch (JSONException e) {
            KitLog.error(TAG, "JSONException");
            return "";
        }
        return visiblesObject.toString();
    }

    /**
     * Items without a "hotwords" array are skipped; a JSON error stops only the current item, so
     * later items are still merged.
     */
    private void appendHotWordsFromItem(JSONObject appVisible, JSONObject hotWords) {
        try {
            if (appVisible == null || !appVisible.has("hotwords")) {
                return;
            }
            JSONArray hotWordsArray = appVisible.getJSONArray("hotwords");
            if (hotWordsArray == null) {
                return;
            }
            int hotwordsLength = hotWordsArray.length();
            KitLog.info(TAG, "hotWords length is " + hotwordsLength);
            for (int j = 0; j < hotwordsLength; j++) {
                JSONObject pair = hotWordsArray.getJSONObject(j);
                mergeScenes(hotWords, pair);
            }
        } catch (JSONException e) {
            KitLog.error(TAG, "JSONException");
        }
    }

    private static String getClientContext(Intent intent) {
        return SecureIntentUtil.getSecureIntentString(intent, "client_context");
    }

    @Override
    public void updateLexicon(List<String> contactList) {
        KitLog.info(TAG, "updateLexicon");
        if (contactList == null || contactList.size() == 0) {
            KitLog.error(TAG, "updateLexicon error contactList is null");
            return;
        }
        JSONArray arraySession = new JSONArray();
        for (String contact : contactList) {
            arraySession.put(contact);
        }
        ArrayList<String> lexiconsList = new ArrayList<>(1);
        JSONObject lexiconsObject = new JSONObject();
        try {
            lexiconsObject.put("<Contact>", arraySession);
        } catch (JSONException e) {
            KitLog.warn(TAG, "JSONException");
            return;
        }
        lexiconsList.add("<Contact>");
        Intent intent = new Intent();
        intent.putExtra("lexicon_name", lexiconsList);
        intent.putExtra("lexicon_items", lexiconsObject.toString());
        if (recognizer != null) {
            recognizer.updateLexicon(intent);
        }
    }

    @Override
    public void vadAdapt(VadAdapt type, int value) {
        KitLog.debug(TAG, "vadAdapt type: " + type + " ,time:" + value);
        if (recognizer != null) {
            Intent intent = new Intent();
            if (VadAdapt.STOP.equals(type)) {
                intent.putExtra(BUNDLE_ADCONTROL_STOP_BY_SUBTEXT, true);
                recognizer.stopListening(intent);
                lastResultLatch = Optional.of(new CountDownLatch(1));
            } else {
                intent.putExtra(BUNDLE_ADCONTROL_SEGMENT_VAD_DYNAMIC_END_WAIT_MS, value);
                recognizer.setParameter(intent);
            }
        }
    }

    /**
     * 使用Asr时，构造Intent。
     *
     * @param session session
     * @param dataIntent recognize intent
     * @return 引擎输入的意图
     */
    private Intent buildRecognizeIntent(Session session, Intent dataIntent) {
        KitLog.debug(TAG, "buildNewIntent");
        Intent intent = new Intent();

        // If reading or parsing the client context yields null, context is empty and only the
        // common header goes into the Intent.
        Optional<RecognizeContext> context = Optional.ofNullable(dataIntent)
                .map(HiaiAsrAbilityProxy::getClientContext)
                .map(HiaiAsrAbilityProxy::parseRecognizeContext);

        AsrCommonHeader asrCommonHead = buildCommonHeader(session);
        String namePairString = GsonUtils.toJson(asrCommonHead);
        KitLog.debug(TAG, "asrCommonHead:{}", namePairString);
        intent.putExtra(ASR_COMMON_HEAD, namePairString);

        // Settings are applied before hot words, and both read the same parsed context.
        applyAsrSettings(context, intent);
        applySceneHotWords(context, intent);
        return intent;
    }

    private static RecognizeContext parseRecognizeContext(String content) {
        return GsonUtils.toBean(content, RecognizeContext.class);
    }

    private void applyAsrSettings(Optional<RecognizeContext> context, Intent intent) {
        // Uses the ASRSettingsParameter payload of the System namespace; any missing step leaves
        // the Intent untouched.
        context.map(HiaiAsrAbilityProxy::getAsrSettingsPayload)
                .map(HiaiAsrAbilityProxy::getPayloadJson)
                .ifPresent(jsonObject -> applyVadParams(intent, jsonObject));
    }

    private static HeaderPayload getAsrSettingsPayload(RecognizeContext recognizeContext) {
        return recognizeContext.getContextsPayload("ASRSettingsParameter", "System");
    }

    private static JsonObject getPayloadJson(HeaderPayload asrSettingsPayload) {
        return asrSettingsPayload.getPayload().getJsonObject();
    }

    /**
     * Each key is optional; the three times arrive as strings and are parsed to Integer, e.g.
     * "vadendtimems":"800" gives vad_end_wait_ms = 800, while "svad" is read as a boolean.
     */
    private static void applyVadParams(Intent intent, JsonObject jsonObject) {
        Optional.ofNullable(jsonObject.get("vadfonttimems"))
                .map(JsonElement::getAsString)
                .ifPresent(value -> setFrontVadWaitMs(intent, value));
        Optional.ofNullable(jsonObject.get("vadendtimems"))
                .map(JsonElement::getAsString)
                .ifPresent(value -> setEndVadWaitMs(intent, value));
        Optional.ofNullable(jsonObject.get("subVadEndTimems"))
                .map(JsonElement::getAsString)
                .ifPresent(value -> setSubSegmentVadEndWaitMs(intent, value));
        Optional.ofNullable(jsonObject.get("svad")).map(JsonElement::getAsBoolean)
                .ifPresent(value -> setSvadEnabled(intent, value));
    }

    /**
     * Besides the Intent extra, this turns on multi-adaptive VAD when the SDK context flags
     * support for it, and that makes writeAudio copy audio to SemanticalVadHelper; this code only
     * switches it on.
     */
    private static void setSvadEnabled(Intent intent, Boolean value) {
        KitLog.info(TAG, "set svad:" + value);
        intent.putExtra(BUNDLE_ADCONTROL_SVAD_ENABLE, value);
        boolean isHiaiSupportMultiAdaptiveVad = VoiceKitSdkContext.getInstance()
                .get("IS_HIAI_SUPPORT_MULTI_ADAPTIVE_VAD", Boolean.class)
                .orElse(false);
        if (isHiaiSupportMultiAdaptiveVad) {
            SemanticalVadHelper.setMultiAdaptiveVad(true);
        }
    }

    /**
     * The value must be JSON array text; ["a","b"] becomes {"<Session>":["a","b"]}. Anything else
     * is logged and no extra is set.
     */
    private static void setSessionHotWords(Intent intent, String value) {
        try {
            KitLog.debug(TAG, "set hotWords:{}", value);
            JSONObject object = new JSONObject().put(LIST, new JSONArray(value));
            intent.putExtra(BUNDLE_ADCONTROL_SESSION_HOT_WORDS, object.toString());
        } catch (NumberFormatException | JSONException e) {
            KitLog.warn(TAG, "NumberFormatException occurred");
        }
    }

    /**
     * 前置VAD设置。
     *
     * @param intent 引擎输入的Intent
     * @param value 引擎输入的vad前置时长设置
     */
    private static void setFrontVadWaitMs(Intent intent, String value) {
        try {
            KitLog.info(TAG, "set front vad:" + value);
            intent.putExtra(BUNDLE_ADCONTROL_VAD_FRONT_WAIT_MS, Integer.valueOf(value));
        } catch (NumberFormatException e) {
            KitLog.warn(TAG, "NumberFormatException occurred");
        }
    }

    /**
     * 后置VAD设置。
     *
     * @param intent 引擎输入的Intent
     * @param value 引擎输入的vad尾点设置
     */
    private static void setEndVadWaitMs(Intent intent, String value) {
        try {
            KitLog.info(TAG, "set end vad:" + value);
            intent.putExtra(BUNDLE_ADCONTROL_VAD_END_WAIT_MS, Integer.valueOf(value));
        } catch (NumberFormatException e) {
            KitLog.warn(TAG, "NumberFormatException occurred");
        }
    }

    /**
     * Same parse-and-skip rule as the front and end waits, stored under the segment VAD key.
     */
    private static void setSubSegmentVadEndWaitMs(Intent intent, String value) {
        try {
            KitLog.info(TAG, "set sub end vad:" + value);
            intent.putExtra(BUNDLE_ADCONTROL_SUB_SEGMENT_VAD_END_WAIT_MS, Integer.valueOf(value));
        } catch (NumberFormatException e) {
            KitLog.warn(TAG, "NumberFormatException occurred");
        }
    }

    /**
     * Takes the "hotwords" element of the SceneInfo/System payload and sends it back as JSON text;
     * a missing key maps to empty and sets nothing.
     */
    private void applySceneHotWords(Optional<RecognizeContext> context, Intent intent) {
        context.map(HiaiAsrAbilityProxy::getSceneInfoPayload)
                .map(HiaiAsrAbilityProxy::getHotWords)
                .map(HiaiAsrAbilityProxy::toJsonString)
                .ifPresent(value -> setSessionHotWords(intent, value));
    }

    private static HeaderPayload getSceneInfoPayload(RecognizeContext recognizeContext) {
        return recognizeContext.getContextsPayload("SceneInfo", "System");
    }

    private static JsonElement getHotWords(HeaderPayload payload) {
        return payload.getPayload().getJsonObject().get("hotwords");
    }

    private static String toJsonString(JsonElement element) {
        return element.toString();
    }

    /**
     * Works on a session built by CommonDataUtil, labels it as a startRecognize message to ASR,
     * and fills the context from the latest cached ids data only when every link in the chain is
     * non-null.
     */
    private AsrCommonHeader buildCommonHeader(Session session) {
        Session asrSession = CommonDataUtil.buildSession(session);
        asrSession.setMessageName("startRecognize")
                .setReceiver("ASR");
        AsrCommonHeader header = new AsrCommonHeader(asrSession);
        Optional.ofNullable(VoiceBusinessFlowCache.getInstance().getLatestIdsData())
                .map(IdsContext::getKvData)
                .map(KvData::getAsrContext)
                .map(KvData.KvDataBean::getValues)
                .ifPresent(header::setContext);
        return header;
    }

    /**
     * from is the accumulating map and to is one hot-word entry; names and synonyms are appended
     * to any array already stored under the scene name, so repeated scenes accumulate and
     * duplicates are kept.
     */
    private void mergeScenes(JSONObject from, JSONObject to) {
        if (to == null) {
            return;
        }
        try {
            if (!to.has("scenes")) {
                return;
            }
            String scenesName = to.getString("scenes");
            JSONArray toArray;
            if (from.has(scenesName)) {
                toArray = from.getJSONArray(scenesName);
            } else {
                toArray = new JSONArray();
            }
            if (to.has("names")) {
                JSONArray arrays = to.getJSONArray("names");
                if (arrays == null) {
                    return;
                }
                for (int k = 0, len = arrays.length(); k < len; k++) {
                    JSONObject itemObj = arrays.getJSONObject(k);
                    if (itemObj != null && itemObj.has("name")) {
                        toArray.put(itemObj.get("name"));
                    }
                    // Synonyms are appended even when the item has no "name".
                    appendSynonyms(toArray, itemObj);
                }
            }
            from.put(scenesName, toArray);
        } catch (JSONException e) {
            KitLog.error(TAG, "JSONException");
        }
    }

    private void appendSynonyms(JSONArray toArray, JSONObject itemObj) throws JSONException {
        if (itemObj == null || !itemObj.has("synonyms")) {
            return;
        }
        JSONArray synonyms = itemObj.getJSONArray("synonyms");
        if (synonyms == null) {
            return;
        }
        for (int index = 0, arrSize = synonyms.length(); index < arrSize; index++) {
            toArray.put(synonyms.getString(index));
        }
    }

    /**
     * Copies the arrays end to end in argument order into one new array sized to their total
     * length.
     */
    private byte[] concatBytes(byte[]... bytes) {
        int totalLength = 0;
        for (byte[] data : bytes) {
            totalLength += data.length;
        }
        byte[] mergedData = new byte[totalLength];
        int currentIndex = 0;
        for (byte[] data : bytes) {
            System.arraycopy(data, 0, mergedData, currentIndex, data.length);
            currentIndex += data.length;
        }
        return mergedData;
    }

    private JSONObject buildHotWordJson(String scene, String name, boolean isPartMatch) {
        JSONObject hotWordJson = new JSONObject();
        try {
            hotWordJson.put("scene", scene);
            hotWordJson.put("name", name);
            hotWordJson.put("isFullMatch", isPartMatch);
        } catch (JSONException e) {
            KitLog.error(TAG, "JSONException");
        }
        return hotWordJson;
    }

    public AsrRecognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Releases the pending latch first, then cancels any previous recognition through the manager
     * when a recognizer exists.
     */
    private void resetAsrEngine() {
        KitLog.debug(TAG, "resetAsrEngine");
        resetPendingResult();
        if (recognizer != null) {
            HiaiAsrAbilityManager.getInstance()
                    .cancelRecognition(2);
        }
    }

    /**
     * Counts the latch down at most once, drops it so later waits return at once, and resets
     * semantic VAD state.
     */
    private void resetPendingResult() {
        lastResultLatch.ifPresent(HiaiAsrAbilityProxy::countDownLatch);
        lastResultLatch = Optional.empty();
        SemanticalVadHelper.resetState();
    }

    private static void countDownLatch(CountDownLatch latch) {
        latch.countDown();
    }

    private void waitForLastResult() {
        lastResultLatch.ifPresent(HiaiAsrAbilityProxy::awaitLastResult);
    }

    /**
     * Waits at most 100 ms; a timeout returns silently and an interrupt ends the wait early, with
     * the latch left for resetAsrEngine to clear.
     */
    private static void awaitLastResult(CountDownLatch latch) {
        KitLog.error(TAG, "wait for lastResult start");
        try {
            latch.await(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            KitLog.error(TAG, "error interrupted");
        }
        KitLog.error(TAG, "wait for lastResult end");
    }
}
