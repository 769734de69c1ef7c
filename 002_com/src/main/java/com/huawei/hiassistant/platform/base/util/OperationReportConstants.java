/*
 * Holds the reporting vocabulary for voice-interaction statistics: int event and statistic-object
 * ids, and short text codes for results, types and sources, grouped by pipeline stage under the
 * section comments. The nested static record classes are mutable holders. Callers fill them
 * through setters, most of which return this so calls chain, read them back through getters, and
 * clear them with reset between rounds. The outer class keeps no state and is not instantiated.
 * The records with real logic are few: start-time caching tied to full-duplex mode, text fields
 * that append instead of replace, a bounded newest-first list of network check results, a cache of
 * timestamps that can be promoted, and a formatted latency dump.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.module.RecordStartType;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckInterface;
import com.huawei.hiassistant.platform.base.northinterface.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * 运营链打点上报公共字段
 */
public class OperationReportConstants {

    /**
     * Event ids are ints while most result codes below are strings, so passing a code where an id
     * is expected fails to compile instead of silently sending the wrong value.
     */
    public static final int OPERATION_REPORT_EVENTID_CONTACT = 517;

    public static final int OPERATION_ADDITIONAL_VALUE = 991670000;

    public static final int OPERATION_REPORT_EVENTID_CHATMODE = 522;

    /**
     * The three int report types run 0, 1, 2 in the same order as the three string labels below.
     * No code here maps one to the other, so a caller converting between them must keep that order
     * itself.
     */
    public static final int TYPE_OPERATION = 0;

    public static final int TYPE_MAINTENANCE = 1;

    public static final int TYPE_FAULT = 2;

    public static final String OPERATION = "operation";

    public static final String MAINTENANCE = "maintenance";

    public static final String FAULT = "fault";

    // ##################################################################################
    // 一、启动链道
    // ##################################################################################

    // sdk创建接口
    public static final int SDK_CREATE_STATISTIC_OBJECT = 3001;

    // sdk释放接口
    public static final int SDK_RELEASE_STATISTIC_OBJECT = 3002;

    /**
     * Create and release success share the text "0", and create failure is "-1". These are
     * strings, so compare them with equals or TextUtils.equals rather than ==, which only matches
     * the same instance.
     */
    public static final String CREATE_SDK_SUCCESS = "0";
    public static final String CREATE_SDK_FAILED = "-1";
    public static final String RELEASE_SDK_SUCCESS = "0";

    // sdk生命周期统计对象
    public static final int SDK_LIFE_CYCLE_STATISTIC_OBJECT = 2020;

    // 激活语音交互事件操作点
    public static final int ACTIVE_VOICE_INTERACTION_EVENT_OPERATION_POINT = 3081;

    public static final int UPLOAD_HOTWORDS_OPERATION_POINT = 561;

    // 意图识别统计对象
    public static final int BUSSINESS_FLOW_RECOGNIZE_STATISTIC_OBJECT = 2029;
    /**
     * The same text "2" is also CLOUD_REJECT, NO_NETWORK_AND_DM_PLUGIN and RECORD_END_TYPE_NORMAL.
     * A stored value alone does not say which constant produced it, so it must be read together
     * with the field it was written to.
     */
    public static final String SOURCE_TYPE_CONTINUOUS = "2";

    /**
     * Rejection codes are the four distinct texts "0" to "3". NOT_REJECT is "0", so the empty
     * string left by a reset is not the same as a recorded non-rejection.
     */
    public static final String CLOUD_REJECT = "2";
    public static final String HIAI_REJECT = "1";
    public static final String ALL_REJECT = "3";
    public static final String NOT_REJECT = "0";

    public static final int DEEPLINK_JUMP_OPERATION_POINT = 688;

    public static final int CONTACT_NOT_FOUND_ERROR = 24001;

    // 本地支持的且与端云均无法交互的统计对象
    public static final int HIAI_NET_UNAVAILABLE_STATISTIC_OBJECT = 2033;

    // 本地支持的且端上可独立完成交互的统计对象
    public static final int HIAI_NET_AVAILABLE_STATISTIC_OBJECT = 2032;

    public static final String NO_NETWORK_AND_DM_PLUGIN = "2";

    // 二、录音链道
    // 开始录音
    public static final int START_RECORD_STATISTIC_OBJECT = 3004;

    /**
     * Request types are the same texts as DATA_UPSTREAM_TYPE_VOICE and DATA_UPSTREAM_TYPE_TEXT
     * further down, so a value from either pair compares equal to its twin in the other.
     */
    public static final String REQUEST_TYPE_VOICE = "voice";
    public static final String REQUEST_TYPE_TEXT = "text";

    // 录音结束
    public static final int END_RECORD_STATISTIC_OBJECT = 3005;

    /**
     * RecordTypeRecord starts and resets its endType to RECORD_END_TYPE_NORMAL. A record never
     * given an end type therefore reports "2" rather than an empty value.
     */
    public static final String RECORD_END_TYPE_INTERRUPT = "1";
    public static final String RECORD_END_TYPE_NORMAL = "2";
    public static final String RECORD_END_TYPE_VAD = "3";

    // 录音类型统计对象
    public static final int RECORD_TYPE_STATISTIC_OBJECT = 2023;

    // 三、识别链道
    // TTS时间统计对象
    public static final int TTS_STATISTIC_OBJECT = 2031;

    /**
     * A text marker, not a numeric code, so it sits apart from the int ASR error codes below and
     * cannot be compared with them.
     */
    public static final String ASR_RESULT_HAS_NO_WORD = "no_word";

    /**
     * Eight-digit ASR error codes stored as int. Both are well below the int maximum of
     * 2147483647, so no long is needed.
     */
    public static final int ASR_ERROR_CODE_TIMEOUT = 17002016;
    public static final int ASR_ERROR_CODE_UNKNOW = 17002006;

    /**
     * The TTS, data-upstream and NLU oda pairs all use "0" for the constant named cloud and "1"
     * for the other. The TTS end codes reuse "1" and "2", so read a value only alongside the field
     * it came from.
     */
    public static final String TTS_ODA_TYPE_CLOUD = "0";
    public static final String TTS_ODA_TYPE_LOCAL = "1";
    public static final String TTS_END_INTERRUPT = "1";
    public static final String TTS_END_NORMAL = "2";

    // 数据上行统计对象
    public static final int DATA_UPSTREAM_STATISTIC_OBJECT = 3006;
    /**
     * DATA_UPSTREAM_TYPE_INTENTION is the only upstream type with no request-type twin above; the
     * voice and text entries match REQUEST_TYPE_VOICE and REQUEST_TYPE_TEXT.
     */
    public static final String DATA_UPSTREAM_TYPE_VOICE = "voice";
    public static final String DATA_UPSTREAM_TYPE_TEXT = "text";
    public static final String DATA_UPSTREAM_ODA_TYPE_CLOUD = "0";
    public static final String DATA_UPSTREAM_ODA_TYPE_HIAI = "1";
    public static final String DATA_UPSTREAM_TYPE_INTENTION = "intention";

    // 指令下发统计对象
    public static final int DIRECTIVES_DELIVERY_STATISTIC_OBJECT = 3007;

    // 指令执行统计对象
    public static final int DIRECTIVE_EXECUTE_STATISTIC_OBJECT = 3009;

    // 技能分发统计对象
    public static final int SKILL_DISTRIBUTION_STATISTIC_OBJECT = 387;

    // 时间延迟上报对象
    public static final int DELAY_TIME_STATISTIC_OBJECT = 431;

    // 时间延迟上报对象
    public static final int DELAY_STATISTIC_OBJECT = 0;

    // 超时打点
    public static final int TIMEOUT_STATISTIC_OBJECT = 452;

    public static final String WAIT_SPEECH_TIMEOUT = "1";

    // 中断打点
    public static final int INTERRUPT_STATISTIC_OBJECT = 335;

    /**
     * Break results run "1" to "3". InterruptRecord starts and resets breakResult to "", which
     * matches none of them, so an unset result can be told apart from a reported one.
     */
    public static final String INTERRUPT_BREAK_RESULT_SUCCESS = "1";
    public static final String INTERRUPT_BREAK_RESULT_FAILED = "2";
    public static final String INTERRUPT_BREAK_RESULT_NO_SPEECH = "3";

    // 意图执行结果打点
    public static final int INTENTION_EXECUTION_STATISTIC_OBJECT = 182;

    /**
     * Accomplish codes are not in numeric order: the interrupt code is "6" and the new-dialog code
     * is "3". IntentionExecuteRecord defaults accomplish to the common code "1", and its reset
     * restores that value.
     */
    public static final String INTENTION_EXECUTION_ACCOMPLISH_COMMON = "1";
    public static final String INTENTION_EXECUTION_ACCOMPLISH_SIMULATINGCLICK = "2";
    public static final String INTENTION_EXECUTION_RESULT_INTERRUPT = "6";
    public static final String INTENTION_EXECUTION_END_WITH_NEW_DIALOG = "3";

    /**
     * The finished and ASR flags share the texts "1" and "0". Swapping the two constants compiles
     * and yields the same text, so choose by the field being filled.
     */
    public static final String INTENTION_RESULT_FINISHED = "1";
    public static final String INTENTION_RESULT_NOT_FINISHED = "0";
    public static final String INTENTION_RESULT_ASR = "1";
    public static final String INTENTION_RESULT_NO_ASR = "0";

    // 四、交互链道

    // 展示次数统计对象
    public static final int VISIBLE_TIPS_SHOW_TIMES_OPERATION_POINT = 3091;
    // 命中次数统计对象
    public static final int VISIBLE_TIPS_HIT_TIMES_OPERATION_POINT = 3092;

    public static final int MULTI_INTENT_OPERATION_POINT = 3085;

    // 协同决策信息上报
    public static final int COORDINATION_DECISION_RESULT_STATISTIC_OBJECT = 3010;

    // 决策结果：0-云端决策，1-端侧决策
    public static final String COORDINATION_DECISION_RESULT_CLOUD = "0";
    public static final String COORDINATION_DECISION_RESULT_HIAI = "1";

    /**
     * Full-duplex ON is "0" and OFF is "1", the reverse of the usual one-for-true pattern, and
     * "-1" marks an unknown state. Test against these constants rather than assuming the digit's
     * meaning.
     */
    public static final String FULL_DUPLEX_UNKNOWN = "-1";
    public static final String FULL_DUPLEX_ON = "0";
    public static final String FULL_DUPLEX_OFF = "1";

    public static final int VISIBLE_OPERATION_POINT = 3040;

    // CP执行统计对象
    public static final int PROVIDER_EXECUTE_OPERATION_POINT = 3052;

    /**
     * A sixteen-digit id held as text. It is too large for an int, and as a String it must be
     * compared with equals, not ==.
     */
    public static final String QA_INTENTION_ID = "1002102400020000";

    // 五、可观可测

    // GRS拉取
    public static final int GET_GRS_INFO = 60001;

    public static final int DS_REGISTER_OPERATION_POINT = 3100;

    /**
     * Private, so only the nested DsRegisterRecord can use it, in reset. It puts -1000 into
     * retErrCode, which differs from the 0 that field holds before any reset.
     */
    private static final int DS_ERROR_DEFAULT = -1000;

    // 业务链道运维数据上报
    public static final int EVENT_MAINTENANCE_VOICEKIT_NLU = 90002;

    /**
     * NLP_RESULT_SUPPORT shares "1" with NLU_ODA_TYPE_HIAI, and NLP_RESULT_NOT_SUPPORT shares "0"
     * with NLU_ODA_TYPE_CLOUD. The two pairs are told apart only by the field they are written
     * into.
     */
    public static final String NLU_ODA_TYPE_CLOUD = "0";
    public static final String NLU_ODA_TYPE_HIAI = "1";
    public static final String NLP_RESULT_SUPPORT = "1";
    public static final String NLP_RESULT_NOT_SUPPORT = "0";

    /**
     * The maintenance ids 90005, 90006 and 90007 share their numbers with the nested class names
     * RecognizerSwitchCollection90005, NetworkChecker90006 and SwitchToHiaiCollection90007.
     */
    public static final int EVENT_MAINTENANCE_SWITCH_RECOGNIZER = 90005;

    public static final int EVENT_MAINTENANCE_NET_CHECKER_RESULT = 90006;

    /**
     * A default of -2 differs from the -1 INVALID_VALUE inside NetworkStatusCollection, so the two
     * defaults stay distinguishable when read side by side.
     */
    public static final int NETWORK_CHECK_COST_DEFAULT_VALUE = -2;

    /**
     * NetworkChecker90006 stores whatever list it is handed and applies no size limit itself. Any
     * cap of 20 entries has to be enforced by whoever builds that list.
     */
    public static final int MAX_NETWORK_CHECK_COST_COUNT = 20;

    public static final int THRESHOLD_TIMEOUT = 60000;

    public static final int EVENT_MAINTENANCE_NETWORK_ERROR = 90008;

    public static final int EVENT_MAINTENANCE_SWITCH_TO_HIAI = 90007;

    /**
     * Private and empty, so the class cannot be instantiated from outside and serves only as a
     * holder of constants and nested types.
     */
    private OperationReportConstants() {
    }


    /**
     * TTS 附加信息
     */
    public static class TtsRecord {
        /**
         * Every field starts at the value reset restores, so a new record and a reset one are
         * identical. Any field added later needs a matching line in reset, or it will carry over
         * between rounds.
         */
        private String dialogId = "";

        private String interaction = "";

        /**
         * All three timestamps here are longs starting at 0L. A 0 read back means the point was
         * not set since the record was made or last reset, unless a caller wrote 0 on purpose.
         */
        private long ttsCommandStartTime = 0L;

        /**
         * The finished flag is the text "true" rather than a boolean, and textLength is the text
         * "0". Callers pass and read strings for both and must parse them if they need numbers.
         */
        private String isTtsFinished = "true";

        private String textLength = "0";

        private String errorCode = "";

        /**
         * Tone color starts at the shared Constants.Tts.DEFAULT_TONE_COLOR, and reset returns it
         * there rather than to 0.
         */
        private int toneColor = Constants.Tts.DEFAULT_TONE_COLOR;

        private String speakTextHash = "";

        private String displayTextHash = "";

        private String oda = "";

        private String tts = "";

        private long ttsBroadCastStartTime = 0L;

        private long ttsBroadCastEndTime = 0L;

        /**
         * reset
         */
        public void reset() {
            // Restores exactly the field initializer values, in a different order. The order does
            // not matter, because no field is computed from another.
            dialogId = "";
            interaction = "";
            ttsCommandStartTime = 0L;
            ttsBroadCastStartTime = 0L;
            ttsBroadCastEndTime = 0L;
            isTtsFinished = "true";
            textLength = "0";
            errorCode = "";
            toneColor = Constants.Tts.DEFAULT_TONE_COLOR;
            speakTextHash = "";
            displayTextHash = "";
            oda = "";
            tts = "";
        }

        /**
         * Setters return this so a report can be built in one chain, for example
         * record.setDialogId(id).setOda(TTS_ODA_TYPE_CLOUD). Each stores its argument unchanged,
         * null included, and the getters return it as stored.
         */
        public TtsRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public TtsRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public TtsRecord setTtsCommandStartTime(long ttsCommandStartTime) {
            this.ttsCommandStartTime = ttsCommandStartTime;
            return this;
        }

        public TtsRecord setTtsBroadCastStartTime(long ttsBroadCastStartTime) {
            this.ttsBroadCastStartTime = ttsBroadCastStartTime;
            return this;
        }

        public TtsRecord setTtsBroadCastEndTime(long ttsBroadCastEndTime) {
            this.ttsBroadCastEndTime = ttsBroadCastEndTime;
            return this;
        }

        public TtsRecord setIsTtsFinished(String isTtsFinished) {
            this.isTtsFinished = isTtsFinished;
            return this;
        }

        public TtsRecord setTextLength(String textLength) {
            this.textLength = textLength;
            return this;
        }

        public TtsRecord setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public TtsRecord setToneColor(int toneColor) {
            this.toneColor = toneColor;
            return this;
        }

        public TtsRecord setSpeakTextHash(String speakTextHash) {
            this.speakTextHash = speakTextHash;
            return this;
        }

        public TtsRecord setDisplayTextHash(String displayTextHash) {
            this.displayTextHash = displayTextHash;
            return this;
        }

        public TtsRecord setOda(String oda) {
            this.oda = oda;
            return this;
        }

        public TtsRecord setTts(String tts) {
            this.tts = tts;
            return this;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getInteraction() {
            return interaction;
        }

        public long getTtsCommandStartTime() {
            return ttsCommandStartTime;
        }

        public long getTtsBroadCastStartTime() {
            return ttsBroadCastStartTime;
        }

        public long getTtsBroadCastEndTime() {
            return ttsBroadCastEndTime;
        }

        public String getIsTtsFinished() {
            return isTtsFinished;
        }

        public String getTextLength() {
            return textLength;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public int getToneColor() {
            return toneColor;
        }

        public String getSpeakTextHash() {
            return speakTextHash;
        }

        public String getDisplayTextHash() {
            return displayTextHash;
        }

        public String getOda() {
            return oda;
        }

        public String getTts() {
            return tts;
        }
    }

    /**
     * 语音交互结果 附加信息
     */
    public static class IntentionExecuteRecord {
        /**
         * Fields start at the same values reset(boolean) assigns, except cacheTime. Reset never
         * clears cacheTime, and it carries a start time across rounds.
         */
        private String dialogId = "";

        private String interactionId = "";

        /**
         * Start and end times are strings, not longs. setStartTime writes startTime only while it
         * is still exactly the empty string.
         */
        private String startTime = "";

        private String endTime = "";

        private String domain = "";

        private String subDomain = "";

        private String intentName = "";

        private String intent = "";

        private String result = "";

        /**
         * Defaults are: accomplish is the common code "1"; count, netType and recognizer are "1";
         * speechAccent is "mandarin". Reset restores each of these rather than blanking it.
         */
        private String accomplish = INTENTION_EXECUTION_ACCOMPLISH_COMMON;

        private String count = "1";

        private String netType = "1";

        private String recognizer = "1";

        private String sourceType = "";

        private String speechAccent = "mandarin";

        private String modeStates = "";

        /**
         * Has no initializer, so it starts false, the same value reset assigns.
         */
        private boolean isDialogFinishedFlag;

        /**
         * Holds a start time that arrived while startTime was already set. reset copies it into
         * startTime in full-duplex mode when the round is not new, and reset never clears it; only
         * a later setStartTime overwrites it.
         */
        private String cacheTime = "";

        private String nluIntentId = "";

        private String nluIntentName = "";

        private String finalNluIntentId = "";

        private String finalNluIntentName = "";

        private String subError = "";

        private String skillTriggerWord = "";

        private String skillId = "";

        private String firstRoundIntentId = "";

        /**
         * Starts and resets to true, unlike isDialogFinishedFlag and isChangeDomain, which start
         * and reset to false.
         */
        private boolean isNewReportTurn = true;

        private String skillState = "";

        /**
         * isSkillScene compares this against two fixed names. Reset sets it to "", which matches
         * neither.
         */
        private String scene = "";

        private boolean isChangeDomain = false;


        /**
         * reset
         *
         * @param isNewRound 是否是新会话
         */
        public void reset(boolean isNewRound) {
            // The full-duplex check reads global state at the moment reset runs. The same call can
            // keep or drop the cached start time depending on the mode at that instant.
            isDialogFinishedFlag = false;
            dialogId = "";
            interactionId = "";
            // Example, in full-duplex mode: setStartTime("100") on an empty record stores "100",
            // and setStartTime("200") then goes to cacheTime. reset(false) makes startTime "200".
            // With reset(true), or outside full-duplex mode, startTime becomes "" and the next
            // setStartTime fills it directly.
            if (FullDuplex.stateManager().isFullDuplexMode() && !isNewRound) {
                // 全双工模式下，将缓存起来的开始时间作为新会话的开始时间。
                startTime = cacheTime;
            } else {
                startTime = "";
            }
            endTime = "";
            domain = "";
            subDomain = "";
            intent = "";
            result = "";
            accomplish = INTENTION_EXECUTION_ACCOMPLISH_COMMON;
            count = "1";
            netType = "1";
            recognizer = "1";
            sourceType = "";
            speechAccent = "mandarin";
            modeStates = "";
            intentName = "";
            nluIntentId = "";
            nluIntentName = "";
            finalNluIntentId = "";
            finalNluIntentName = "";
            subError = "";
            skillTriggerWord = "";
            skillId = "";
            firstRoundIntentId = "";
            isNewReportTurn = true;
            skillState = "";
            scene = "";
            isChangeDomain = false;
        }

        /**
         * The other setters return this for chaining and store their argument unchanged; only
         * setStartTime has a condition.
         */
        public IntentionExecuteRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public IntentionExecuteRecord setInteractionId(String interactionId) {
            this.interactionId = interactionId;
            return this;
        }

        /**
         * Keeps the first start time of a round. If startTime is exactly "", the argument is
         * stored; otherwise it is parked in cacheTime, replacing any earlier cached value. If null
         * is stored first, every later call goes to cacheTime, because null is not equal to "".
         */
        public IntentionExecuteRecord setStartTime(String startTime) {
            if ("".equals(this.startTime)) {
                this.startTime = startTime;
            } else {
                this.cacheTime = startTime;
            }
            return this;
        }

        public IntentionExecuteRecord setEndTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        public IntentionExecuteRecord setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public IntentionExecuteRecord setSubDomain(String subDomain) {
            this.subDomain = subDomain;
            return this;
        }

        public IntentionExecuteRecord setIntent(String intent) {
            this.intent = intent;
            return this;
        }

        public IntentionExecuteRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public IntentionExecuteRecord setAccomplish(String accomplish) {
            this.accomplish = accomplish;
            return this;
        }

        public IntentionExecuteRecord setCount(String count) {
            this.count = count;
            return this;
        }

        public IntentionExecuteRecord setNetType(String netType) {
            this.netType = netType;
            return this;
        }

        public IntentionExecuteRecord setRecognizer(String recognizer) {
            this.recognizer = recognizer;
            return this;
        }

        public IntentionExecuteRecord setSourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public IntentionExecuteRecord setSpeechAccent(String speechAccent) {
            this.speechAccent = speechAccent;
            return this;
        }

        public IntentionExecuteRecord setModeStates(String modeStates) {
            this.modeStates = modeStates;
            return this;
        }

        public IntentionExecuteRecord setIntentName(String intentName) {
            this.intentName = intentName;
            return this;
        }

        public IntentionExecuteRecord setNluIntentId(String nluIntentId) {
            this.nluIntentId = nluIntentId;
            return this;
        }

        public IntentionExecuteRecord setNluIntentName(String nluIntentName) {
            this.nluIntentName = nluIntentName;
            return this;
        }

        public IntentionExecuteRecord setFinalNluIntentId(String finalNluIntentId) {
            this.finalNluIntentId = finalNluIntentId;
            return this;
        }

        public IntentionExecuteRecord setFinalNluIntentName(String finalNluIntentName) {
            this.finalNluIntentName = finalNluIntentName;
            return this;
        }

        public IntentionExecuteRecord setSubError(String subError) {
            this.subError = subError;
            return this;
        }

        public IntentionExecuteRecord setSkillTriggerWord(String skillTriggerWord) {
            this.skillTriggerWord = skillTriggerWord;
            return this;
        }

        public IntentionExecuteRecord setSkillId(String skillId) {
            this.skillId = skillId;
            return this;
        }

        public IntentionExecuteRecord setFirstRoundIntentId(String firstRoundIntentId) {
            this.firstRoundIntentId = firstRoundIntentId;
            return this;
        }

        public IntentionExecuteRecord setDialogFinishedFlag(boolean isDialogFinishedFlag) {
            this.isDialogFinishedFlag = isDialogFinishedFlag;
            return this;
        }

        public IntentionExecuteRecord setNewReportTurn(boolean newReportTurn) {
            isNewReportTurn = newReportTurn;
            return this;
        }

        public IntentionExecuteRecord setSkillState(String skillState) {
            this.skillState = skillState;
            return this;
        }

        public IntentionExecuteRecord setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public IntentionExecuteRecord setChangeDomain(boolean changeDomain) {
            isChangeDomain = changeDomain;
            return this;
        }

        public boolean isDialogFinishedFlag() {
            return isDialogFinishedFlag;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getInteractionId() {
            return interactionId;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDomain() {
            return domain;
        }

        public String getSubDomain() {
            return subDomain;
        }

        public String getIntent() {
            return intent;
        }

        public String getResult() {
            return result;
        }

        public String getAccomplish() {
            return accomplish;
        }

        public String getCount() {
            return count;
        }

        public String getNetType() {
            return netType;
        }

        public String getRecognizer() {
            return recognizer;
        }

        public String getSourceType() {
            return sourceType;
        }

        public String getSpeechAccent() {
            return speechAccent;
        }

        public String getModeStates() {
            return modeStates;
        }

        /**
         * The only getter in this class that maps null to "". Callers get a non-null intent name
         * even after setIntentName(null); the other getters return null if null was set.
         */
        public String getIntentName() {
            return intentName == null ? "" : intentName;
        }

        public String getNluIntentId() {
            return nluIntentId;
        }

        public String getNluIntentName() {
            return nluIntentName;
        }

        public String getFinalNluIntentId() {
            return finalNluIntentId;
        }

        public String getFinalNluIntentName() {
            return finalNluIntentName;
        }

        public String getSubError() {
            return subError;
        }

        public String getSkillTriggerWord() {
            return skillTriggerWord;
        }

        public String getSkillId() {
            return skillId;
        }

        public String getFirstRoundIntentId() {
            return firstRoundIntentId;
        }

        public boolean isNewReportTurn() {
            return isNewReportTurn;
        }

        public String getSkillState() {
            return skillState;
        }

        public String getScene() {
            return scene;
        }

        public boolean isChangeDomain() {
            return isChangeDomain;
        }

        /**
         * isSkillScene
         *
         * @return boolean
         */
        public boolean isSkillScene() {
            // TextUtils.equals accepts null, so a null scene yields false instead of throwing.
            // Matching is exact and case-sensitive, so any other spelling is not treated as a
            // skill scene.
            return TextUtils.equals(scene, "compositeSkill")
                    || TextUtils.equals(scene, "orchestratedSkill");
        }
    }

    /**
     * 多意图信息
     */
    public static class MultiIntentRecord {
        /**
         * Package-private fields with no initializers, so every getter returns null until reset or
         * a setter runs. Reset sets all five to "".
         */
        String session;

        String dialog;

        String interaction;

        String totalIndex;

        String multiIntentInfo;

        /**
         * Reset
         */
        public void reset() {
            session = "";
            dialog = "";
            interaction = "";
            totalIndex = "";
            multiIntentInfo = "";
        }

        public String getSession() {
            return session;
        }

        public String getDialog() {
            return dialog;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getTotalIndex() {
            return totalIndex;
        }

        public String getMultiIntentInfo() {
            return multiIntentInfo;
        }

        /**
         * Setters return this so the five fields can be filled in one chain. Each stores its
         * argument unchanged.
         */
        public MultiIntentRecord setSession(String session) {
            this.session = session;
            return this;
        }

        public MultiIntentRecord setMultiIntentInfo(String multiIntentInfo) {
            this.multiIntentInfo = multiIntentInfo;
            return this;
        }

        public MultiIntentRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public MultiIntentRecord setTotalIndex(String totalIndex) {
            this.totalIndex = totalIndex;
            return this;
        }

        public MultiIntentRecord setDialog(String dialog) {
            this.dialog = dialog;
            return this;
        }
    }

    /**
     * 运维NluIntetion信息
     */
    public static class OperationNluIntentionCollect {
        /**
         * Fields have no initializers: numbers start at 0 and strings at null until reset or a
         * setter assigns them.
         */
        private long uploadVoiceSize;

        private long runTime;

        private String nluIntent;

        private String nluDomainId;

        private int nluErrorCode;

        private int appErrorCode;

        private int asrErrorCode;

        private String netProtocol;

        /**
         * sessionId, netProtocol, interactionId and asServerUrl are not touched by reset. They
         * keep their values across resets and must be overwritten explicitly when they change.
         */
        private String sessionId;

        private String translocationId;

        /**
         * The interaction id is a short, so values are limited to -32768..32767. An int narrowed
         * to fit it wraps; for example, 40000 becomes -25536.
         */
        private short interactionId;

        private String asServerUrl;

        private long speechStartTime;

        private long speechEndTime;

        private long firstAsrRepliedTime;

        private long lastAsrRepliedTime;

        /**
         * First and last word costs are stored as given. Nothing here derives them from the ASR
         * reply times or speech times held alongside.
         */
        private long firstWordCost;

        private long lastWordCost;

        private String reqType;

        private String systemLanguage;

        private String appLanguage;

        private String detailResults;

        private long voiceStreamTime;

        /**
         * Clears the language, timing, error, size and result fields to "" or 0, and also
         * translocationId. The four identity fields noted above are left alone.
         */
        public void reset() {
            appLanguage = "";
            systemLanguage = "";
            speechStartTime = 0L;
            speechEndTime = 0L;
            asrErrorCode = 0;
            uploadVoiceSize = 0L;
            nluDomainId = "";
            nluIntent = "";
            firstAsrRepliedTime = 0L;
            lastAsrRepliedTime = 0L;
            nluErrorCode = 0;
            runTime = 0L;
            reqType = "";
            detailResults = "";
            voiceStreamTime = 0L;
            firstWordCost = 0L;
            lastWordCost = 0L;
            appErrorCode = 0;
            translocationId = "";
        }

        /**
         * One of four setters here that return this; the rest return void. Only setAppErrorCode,
         * setDetailResults, setReqType and setTranslocationId can appear in a chain.
         */
        public OperationNluIntentionCollect setAppErrorCode(int errorCode) {
            appErrorCode = errorCode;
            return this;
        }

        public String getNluIntent() {
            return nluIntent;
        }

        public long getFirstAsrRepliedTime() {
            return firstAsrRepliedTime;
        }

        public long getSpeechEndTime() {
            return speechEndTime;
        }

        public long getUploadVoiceSize() {
            return uploadVoiceSize;
        }

        public long getRunTime() {
            return runTime;
        }

        public int getNluErrorCode() {
            return nluErrorCode;
        }

        public int getAsrErrorCode() {
            return asrErrorCode;
        }

        public String getSessionId() {
            return sessionId;
        }

        public long getSpeechStartTime() {
            return speechStartTime;
        }

        public long getLastAsrRepliedTime() {
            return lastAsrRepliedTime;
        }

        public void setAppLanguage(String appLanguage) {
            this.appLanguage = appLanguage;
        }

        public void setSystemLanguage(String systemLanguage) {
            this.systemLanguage = systemLanguage;
        }

        public void setAsrErrorCode(int asrErrorCode) {
            this.asrErrorCode = asrErrorCode;
        }

        public void setUploadVoiceSize(long uploadVoiceSize) {
            this.uploadVoiceSize = uploadVoiceSize;
        }

        public void setNluDomainId(String nluDomainId) {
            this.nluDomainId = nluDomainId;
        }

        public void setRunTime(long runTime) {
            this.runTime = runTime;
        }

        public void setNluErrorCode(int nluErrorCode) {
            this.nluErrorCode = nluErrorCode;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setSpeechStartTime(long speechStartTime) {
            this.speechStartTime = speechStartTime;
        }

        public void setNluIntent(String nluIntent) {
            this.nluIntent = nluIntent;
        }

        public void setLastAsrRepliedTime(long lastAsrRepliedTime) {
            this.lastAsrRepliedTime = lastAsrRepliedTime;
        }

        public void setSpeechEndTime(long speechEndTime) {
            this.speechEndTime = speechEndTime;
        }

        public void setFirstAsrRepliedTime(long firstAsrRepliedTime) {
            this.firstAsrRepliedTime = firstAsrRepliedTime;
        }

        public String getAppLanguage() {
            return appLanguage;
        }

        public String getSystemLanguage() {
            return systemLanguage;
        }

        public void setNetProtocol(String netProtocol) {
            this.netProtocol = netProtocol;
        }

        public String getNluDomainId() {
            return nluDomainId;
        }

        public String getNetProtocol() {
            return netProtocol;
        }

        public short getInteractionId() {
            return interactionId;
        }

        public void setInteractionId(short interactionId) {
            this.interactionId = interactionId;
        }

        public long getVoiceStreamTime() {
            return voiceStreamTime;
        }

        public void setVoiceStreamTime(long voiceStreamTime) {
            this.voiceStreamTime = voiceStreamTime;
        }

        public int getAppErrorCode() {
            return appErrorCode;
        }

        public OperationNluIntentionCollect setDetailResults(String detailResults) {
            this.detailResults = detailResults;
            return this;
        }

        public String getDetailResults() {
            return detailResults;
        }

        public void setFirstWordCost(long firstWordCost) {
            this.firstWordCost = firstWordCost;
        }

        public long getFirstWordCost() {
            return firstWordCost;
        }

        public OperationNluIntentionCollect setReqType(String reqType) {
            this.reqType = reqType;
            return this;
        }

        public String getReqType() {
            return reqType;
        }

        public void setLastWordCost(long lastWordCost) {
            this.lastWordCost = lastWordCost;
        }

        public long getLastWordCost() {
            return lastWordCost;
        }

        public OperationNluIntentionCollect setTranslocationId(String translocationId) {
            this.translocationId = translocationId;
            return this;
        }

        public String getTranslocationId() {
            return translocationId;
        }

        public String getAsServerUrl() {
            return asServerUrl;
        }

        public void setAsServerUrl(String asServerUrl) {
            this.asServerUrl = asServerUrl;
        }
    }


    /**
     * 网络QOE返回的网络指标及管控数据
     */
    public static class NetworkStatusCollection {

        /**
         * Marks netType and netCheckResult as unset. rsrp resets to 0, not to this value, so -1
         * only ever flags those two fields.
         */
        private static final int INVALID_VALUE = -1;

        /**
         * netType is an int here but a String in SwitchToHiaiCollection90007 and
         * IntentionExecuteRecord, so values cannot be copied between them without conversion.
         */
        private int netType;

        private String httpMeterData;

        private int rsrp;

        private String netQoeData;

        private String exception;

        private String ipAddr;

        private int netCheckResult;

        /**
         * Reset does not clear this field, so it keeps its value across resets. The constructor
         * leaves it null because it only calls reset.
         */
        private String translocationId;

        /**
         * Delegates to reset so the constructor and reset share one set of defaults. reset is
         * final, so no subclass override can run on a half-built object.
         */
        public NetworkStatusCollection() {
            reset();
        }

        public final void reset() {
            netType = INVALID_VALUE;
            httpMeterData = "";
            rsrp = 0;
            netQoeData = "";
            exception = "";
            ipAddr = "";
            netCheckResult = INVALID_VALUE;
        }

        public void setNetType(int netType) {
            this.netType = netType;
        }

        public void setHttpMeterData(String httpMeterData) {
            // Appends rather than replaces: the new text is joined with a space and the result is
            // trimmed. Example: from "", setting "a" gives "a", then setting "b" gives "a b". Only
            // reset empties it again.
            String tempStr = this.httpMeterData + " " + httpMeterData;
            this.httpMeterData = tempStr.trim();
        }

        public void setRsrp(int rsrp) {
            this.rsrp = rsrp;
        }

        public void setNetQoeData(String netQoeData) {
            this.netQoeData = netQoeData;
        }

        /**
         * Follows the same append-and-trim rule as setHttpMeterData, so several exceptions in one
         * round end up in one space-separated string.
         */
        public void setException(String exception) {
            String tempStr = this.exception + " " + exception;
            this.exception = tempStr.trim();
        }

        public void setIpAddr(String ipAddr) {
            // Empty or null addresses are ignored and the previous address is kept. The last
            // non-empty address set since reset wins.
            if (!TextUtils.isEmpty(ipAddr)) {
                this.ipAddr = ipAddr;
            }
        }

        public void setTranslocationId(String translocationId) {
            this.translocationId = translocationId;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public int getNetType() {
            return netType;
        }

        public String getHttpMeterData() {
            return httpMeterData;
        }

        public int getRsrp() {
            return rsrp;
        }

        public String getNetQoeData() {
            return netQoeData;
        }

        public String getException() {
            return exception;
        }

        public int getNetCheckResult() {
            return netCheckResult;
        }

        public void setNetCheckResult(int netCheckResult) {
            this.netCheckResult = netCheckResult;
        }

        public String getTranslocationId() {
            return translocationId;
        }
    }

    /**
     * 切换到端侧识别时的运维信息
     */
    public static class SwitchToHiaiCollection90007 {
        /**
         * Fields have no initializers, but the constructor calls reset. A new object therefore
         * starts with empty strings, zero numbers and false flags rather than nulls.
         */
        private String deviceType;

        private String translocationId;

        private String app;

        private String session;

        /**
         * A short interaction id, limited to -32768..32767 like the other short interaction ids in
         * this file.
         */
        private short interaction;

        private long lastNetCheckTime;

        private String lastNetCheckRes;

        private long curTimestamp;

        private String recognizeType;

        private String netType;

        private int errorCode;

        private boolean initalNetworkState;

        private boolean retry;

        /**
         * reset is final, so calling it from the constructor runs only this class's code.
         */
        public SwitchToHiaiCollection90007() {
            reset();
        }

        public final void reset() {
            deviceType = "";
            translocationId = "";
            app = "";
            session = "";
            interaction = 0;
            lastNetCheckTime = 0L;
            lastNetCheckRes = "";
            curTimestamp = 0L;
            recognizeType = "";
            netType = "";
            errorCode = 0;
            initalNetworkState = false;
            retry = false;
        }

        public String getApp() {
            return app;
        }

        public long getCurTimestamp() {
            return curTimestamp;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public short getInteraction() {
            return interaction;
        }

        public String getLastNetCheckRes() {
            return lastNetCheckRes;
        }

        public long getLastNetCheckTime() {
            return lastNetCheckTime;
        }

        public String getNetType() {
            return netType;
        }

        public String getRecognizeType() {
            return recognizeType;
        }

        public String getSession() {
            return session;
        }

        public String getTranslocationId() {
            return translocationId;
        }

        public boolean isInitalNetworkState() {
            return initalNetworkState;
        }

        public boolean isRetry() {
            return retry;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setCurTimestamp(long curTimestamp) {
            this.curTimestamp = curTimestamp;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setInitalNetworkState(boolean initalNetworkState) {
            this.initalNetworkState = initalNetworkState;
        }

        public void setInteraction(short interaction) {
            this.interaction = interaction;
        }

        public void setLastNetCheckRes(String lastNetCheckRes) {
            this.lastNetCheckRes = lastNetCheckRes;
        }

        public void setLastNetCheckTime(long lastNetCheckTime) {
            this.lastNetCheckTime = lastNetCheckTime;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public void setRecognizeType(String recognizeType) {
            this.recognizeType = recognizeType;
        }

        public void setRetry(boolean retry) {
            this.retry = retry;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public void setTranslocationId(String translocationId) {
            this.translocationId = translocationId;
        }
    }

    /**
     * 网络检查器结果运维信息
     */
    public static class NetworkChecker90006 {
        /**
         * translocationId and sessionId start null until reset, while app, deviceType,
         * startCondition and allResult start as "". Reset sets all of them to "".
         */
        private String translocationId;

        private String sessionId;

        private short interactionId;

        private String app = "";

        private String deviceType = "";

        private String startCondition = "";

        private String allResult = "";

        /**
         * Both counts are stored as given. Nothing here derives them from allResult or from the
         * cost list.
         */
        private int failedCount;

        private int maxContinuousFailedCount;

        /**
         * Starts null, and reset sets it back to null. getNetworkCheckCostList can return null, so
         * callers must check before iterating.
         */
        private List<Integer> networkCheckCostList;

        public void reset() {
            translocationId = "";
            sessionId = "";
            interactionId = 0;
            app = "";
            deviceType = "";
            startCondition = "";
            allResult = "";
            failedCount = 0;
            maxContinuousFailedCount = 0;
            networkCheckCostList = null;
        }

        public String getAllResult() {
            return allResult;
        }

        public String getApp() {
            return app;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public int getFailedCount() {
            return failedCount;
        }

        public short getInteractionId() {
            return interactionId;
        }

        public int getMaxContinuousFailedCount() {
            return maxContinuousFailedCount;
        }

        public List<Integer> getNetworkCheckCostList() {
            return networkCheckCostList;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getStartCondition() {
            return startCondition;
        }

        public String getTranslocationId() {
            return translocationId;
        }

        public void setAllResult(String allResult) {
            this.allResult = allResult;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setFailedCount(int failedCount) {
            this.failedCount = failedCount;
        }

        public void setInteractionId(short interactionId) {
            this.interactionId = interactionId;
        }

        public void setMaxContinuousFailedCount(int maxContinuousFailedCount) {
            this.maxContinuousFailedCount = maxContinuousFailedCount;
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show through the
         * getter. There is no size check here.
         */
        public void setNetworkCheckCostList(List<Integer> networkCheckCostList) {
            this.networkCheckCostList = networkCheckCostList;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setStartCondition(String startCondition) {
            this.startCondition = startCondition;
        }

        public void setTranslocationId(String translocationId) {
            this.translocationId = translocationId;
        }
    }

    /**
     * 识别器切换运维信息
     */
    public static class RecognizerSwitchCollection90005 {
        /**
         * Cap used by addNetCheckResult; adding through that method never takes the list past five
         * entries.
         */
        private static final int MAX_LIST_SIZE = 5;

        private String deviceType;

        private String translocationId;

        private String app;

        private String session;

        private short interaction;

        /**
         * The time is a long and the result is text; neither is taken from the result list below.
         */
        private long lastNetCheckTime;

        private String lastNetCheckRes;

        private long curTimestamp;

        /**
         * Derived text, rebuilt only by updateLast5NetCheckDetail. Adding results does not refresh
         * it, so call the update after adding and before reading.
         */
        private String last5NetCheckDetail;

        /**
         * Initialized at declaration, which runs before the constructor body, so the list already
         * exists when the constructor's reset clears it. The synchronized wrapper guards single
         * calls; compound steps lock on the list itself.
         */
        private List<NetworkCheckInterface.HiVoiceHeartbeatResult> networkCheckerList =
            Collections.synchronizedList(new ArrayList<>());

        public RecognizerSwitchCollection90005() {
            reset();
        }

        /**
         * 记录最近的网络检查结果，最新的在最前，最多保留MAX_LIST_SIZE条
         *
         * @param result 网络检查结果
         */
        public void addNetCheckResult(NetworkCheckInterface.HiVoiceHeartbeatResult result) {
            // The size check, removal and insert must happen under one lock. Without it, two
            // threads could both see four entries and grow the list to six.
            synchronized (networkCheckerList) {
                // Example: with five results stored, the oldest one, at the end, is removed, then
                // the new one is put at index 0. That leaves five entries with the newest first.
                if (networkCheckerList.size() >= MAX_LIST_SIZE) {
                    networkCheckerList.remove(networkCheckerList.size() - 1);
                }
                networkCheckerList.add(0, result);
            }
        }

        public final void reset() {
            deviceType = "";
            translocationId = "";
            app = "";
            session = "";
            interaction = 0;
            lastNetCheckTime = 0L;
            lastNetCheckRes = "";
            curTimestamp = 0L;
            last5NetCheckDetail = "";
            // clear is a single call on the synchronized wrapper, so it needs no explicit lock. It
            // does not reset last5NetCheckDetail beyond the "" set just above.
            networkCheckerList.clear();
        }

        public void updateLast5NetCheckDetail() {
            // Streaming over a synchronized list is not atomic, so the block holds the list lock
            // for the whole iteration.
            synchronized (networkCheckerList) {
                // Joins each result's getValue text with no separator, newest first. Example: if
                // the three stored results give 1, 0 and 1, the text is "101". An empty list gives
                // "".
                last5NetCheckDetail = String.join("", networkCheckerList.stream()
                    .map(result -> String.valueOf(result.getValue()))
                    .collect(Collectors.toList()));
            }
        }

        public String getApp() {
            return app;
        }

        public long getCurTimestamp() {
            return curTimestamp;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public short getInteraction() {
            return interaction;
        }

        public String getLast5NetCheckDetail() {
            return last5NetCheckDetail;
        }

        public String getLastNetCheckRes() {
            return lastNetCheckRes;
        }

        public long getLastNetCheckTime() {
            return lastNetCheckTime;
        }

        public String getSession() {
            return session;
        }

        public String getTranslocationId() {
            return translocationId;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public void setCurTimestamp(long curTimestamp) {
            this.curTimestamp = curTimestamp;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setInteraction(short interaction) {
            this.interaction = interaction;
        }

        public void setLastNetCheckRes(String lastNetCheckRes) {
            this.lastNetCheckRes = lastNetCheckRes;
        }

        public void setLastNetCheckTime(long lastNetCheckTime) {
            this.lastNetCheckTime = lastNetCheckTime;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public void setTranslocationId(String translocationId) {
            this.translocationId = translocationId;
        }
    }

    /**
     * GRS信息
     */
    public static class GrsInfoRecord {

        /**
         * startTime, endTime and runTime are independent: runTime is set by callers, not computed
         * from the other two.
         */
        private long startTime;

        private long endTime;

        private long runTime;

        private int result;

        private int detailResult;

        /**
         * Sets result and detailResult to 0, which are already the int defaults, so a new record
         * equals a reset one.
         */
        public GrsInfoRecord() {
            result = 0;
            detailResult = 0;
        }

        public void reset() {
            startTime = 0L;
            endTime = 0L;
            runTime = 0L;
            result = 0;
            detailResult = 0;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getRunTime() {
            return runTime;
        }

        public int getResult() {
            return result;
        }

        public int getDetailResult() {
            return detailResult;
        }

        public void setRunTime(long runTime) {
            this.runTime = runTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setDetailResult(int detailResult) {
            this.detailResult = detailResult;
        }
    }

    /**
     * Holds one provider execution report. errorCode and errorSource start and reset to "-1", the
     * times to 0L and the other strings to "". Every setter returns this for chaining.
     */
    public static class ProviderExecuteRecord {

        private String intentName = "";

        private long startTime = 0L;

        private long endTime = 0L;

        private String errorCode = "-1";

        private String errorSource = "-1";

        private String targetDevice = "";

        private String targetScreenLocation = "";

        public void reset() {
            intentName = "";
            startTime = 0L;
            endTime = 0L;
            errorCode = "-1";
            errorSource = "-1";
            targetDevice = "";
            targetScreenLocation = "";
        }

        public ProviderExecuteRecord setIntentName(String intentName) {
            this.intentName = intentName;
            return this;
        }

        public ProviderExecuteRecord setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public ProviderExecuteRecord setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public ProviderExecuteRecord setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public ProviderExecuteRecord setErrorSource(String errorSource) {
            this.errorSource = errorSource;
            return this;
        }

        public ProviderExecuteRecord setTargetDevice(String targetDevice) {
            this.targetDevice = targetDevice;
            return this;
        }

        public ProviderExecuteRecord setTargetScreenLocation(String targetScreenLocation) {
            this.targetScreenLocation = targetScreenLocation;
            return this;
        }

        public String getIntentName() {
            return intentName;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorSource() {
            return errorSource;
        }

        public String getTargetDevice() {
            return targetDevice;
        }

        public String getTargetScreenLocation() {
            return targetScreenLocation;
        }
    }

    /**
     * DS注册信息
     */
    public static class DsRegisterRecord {
        /**
         * Package-private fields with no initializers: the strings start null and retErrCode
         * starts at 0 until reset runs, after which it is DS_ERROR_DEFAULT, -1000. Call reset
         * before filling a new record so an unset code reads -1000, not 0.
         */
        String session;

        String dialog;

        String interaction;

        String receiver;

        String interfaceName;

        int retErrCode;

        long timestamp;

        public String getSession() {
            return session;
        }

        public String getDialog() {
            return dialog;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getReceiver() {
            return receiver;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public int getRetErrCode() {
            return retErrCode;
        }


        public long getTimestamp() {
            return timestamp;
        }

        public void reset() {
            session = "";
            dialog = "";
            interaction = "";
            receiver = "";
            interfaceName = "";
            retErrCode = DS_ERROR_DEFAULT;
            timestamp = 0L;
        }

        public DsRegisterRecord setSession(String session) {
            this.session = session;
            return this;
        }

        public DsRegisterRecord setDialog(String dialog) {
            this.dialog = dialog;
            return this;
        }

        public DsRegisterRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public DsRegisterRecord setReceiver(String receiver) {
            this.receiver = receiver;
            return this;
        }

        public DsRegisterRecord setInterfaceName(String interfaceName) {
            this.interfaceName = interfaceName;
            return this;
        }

        public DsRegisterRecord setRetErrCode(int retErrCode) {
            this.retErrCode = retErrCode;
            return this;
        }

        public DsRegisterRecord setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

    /**
     * Recognize信息
     */
    public static class BusinessFlowRecognizeRecord {
        /**
         * Every field starts at the value reset restores, so a fresh record matches a reset one.
         * Ids, results and slots are all kept as text.
         */
        private String dialogId = "";

        private String turnId = "";

        private String asrResult = "";

        private String nlpResult = "";

        private String domainId = "";

        private String subDomainId = "";

        private String intentId = "";

        private String finished = "";

        private String missSlot = "";

        private String detailResult = "";

        private String filledSlots = "";

        private String slotLowLevel = "";

        private String taskType = "";

        private String directives = "";

        private String totalSlot = "";

        /**
         * The only boolean here. Its setter is named setIsChangeDomain, while the getter is
         * isChangeDomain.
         */
        private boolean isChangeDomain = false;

        private String oda = "";

        private String modeStates = "";

        private String nluProvider = "";

        // intent中的name字段
        private String intentName = "";

        // intent第一级
        private String intentLevel = "";

        private String nluIntentId = "";

        private String nluIntentName = "";

        private String finalNluIntentId = "";

        private String finalNluIntentName = "";

        private String subError = "";

        private String skillTriggerWord = "";

        private String skillId = "";

        /**
         * Assigns each of the 28 fields, so no value from one round leaks into the next.
         */
        public void reset() {
            dialogId = "";
            turnId = "";
            asrResult = "";
            nlpResult = "";
            domainId = "";
            subDomainId = "";
            intentId = "";
            finished = "";
            missSlot = "";
            detailResult = "";
            filledSlots = "";
            slotLowLevel = "";
            taskType = "";
            directives = "";
            totalSlot = "";
            isChangeDomain = false;
            oda = "";
            modeStates = "";
            nluProvider = "";
            intentName = "";
            intentLevel = "";
            nluIntentId = "";
            nluIntentName = "";
            finalNluIntentId = "";
            finalNluIntentName = "";
            subError = "";
            skillTriggerWord = "";
            skillId = "";
        }

        /**
         * Setters store their argument unchanged, null included, and return this for chaining.
         */
        public BusinessFlowRecognizeRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public BusinessFlowRecognizeRecord setTurnId(String turnId) {
            this.turnId = turnId;
            return this;
        }

        public BusinessFlowRecognizeRecord setAsrResult(String asrResult) {
            this.asrResult = asrResult;
            return this;
        }

        public BusinessFlowRecognizeRecord setNlpResult(String nlpResult) {
            this.nlpResult = nlpResult;
            return this;
        }

        public BusinessFlowRecognizeRecord setDomainId(String domainId) {
            this.domainId = domainId;
            return this;
        }

        public BusinessFlowRecognizeRecord setSubDomainId(String subDomainId) {
            this.subDomainId = subDomainId;
            return this;
        }

        public BusinessFlowRecognizeRecord setIntentId(String intentId) {
            this.intentId = intentId;
            return this;
        }

        public BusinessFlowRecognizeRecord setFinished(String finished) {
            this.finished = finished;
            return this;
        }

        public BusinessFlowRecognizeRecord setMissSlot(String missSlot) {
            this.missSlot = missSlot;
            return this;
        }

        public BusinessFlowRecognizeRecord setDetailResult(String detailResult) {
            this.detailResult = detailResult;
            return this;
        }

        public BusinessFlowRecognizeRecord setFilledSlots(String filledSlots) {
            this.filledSlots = filledSlots;
            return this;
        }

        public BusinessFlowRecognizeRecord setSlotLowLevel(String slotLowLevel) {
            this.slotLowLevel = slotLowLevel;
            return this;
        }

        public BusinessFlowRecognizeRecord setTaskType(String taskType) {
            this.taskType = taskType;
            return this;
        }

        public BusinessFlowRecognizeRecord setDirectives(String directives) {
            this.directives = directives;
            return this;
        }

        public BusinessFlowRecognizeRecord setTotalSlot(String totalSlot) {
            this.totalSlot = totalSlot;
            return this;
        }

        public BusinessFlowRecognizeRecord setIsChangeDomain(boolean isChangeDomain) {
            this.isChangeDomain = isChangeDomain;
            return this;
        }

        public BusinessFlowRecognizeRecord setOda(String oda) {
            this.oda = oda;
            return this;
        }

        public BusinessFlowRecognizeRecord setModeStates(String modeStates) {
            this.modeStates = modeStates;
            return this;
        }

        public BusinessFlowRecognizeRecord setNluProvider(String nluProvider) {
            this.nluProvider = nluProvider;
            return this;
        }

        public BusinessFlowRecognizeRecord setIntentName(String intentName) {
            this.intentName = intentName;
            return this;
        }

        public BusinessFlowRecognizeRecord setIntentLevel(String intentLevel) {
            this.intentLevel = intentLevel;
            return this;
        }

        public BusinessFlowRecognizeRecord setNluIntentId(String nluIntentId) {
            this.nluIntentId = nluIntentId;
            return this;
        }

        public BusinessFlowRecognizeRecord setNluIntentName(String nluIntentName) {
            this.nluIntentName = nluIntentName;
            return this;
        }

        public BusinessFlowRecognizeRecord setFinalNluIntentId(String finalNluIntentId) {
            this.finalNluIntentId = finalNluIntentId;
            return this;
        }

        public BusinessFlowRecognizeRecord setFinalNluIntentName(String finalNluIntentName) {
            this.finalNluIntentName = finalNluIntentName;
            return this;
        }

        public BusinessFlowRecognizeRecord setSubError(String subError) {
            this.subError = subError;
            return this;
        }

        public BusinessFlowRecognizeRecord setSkillTriggerWord(String skillTriggerWord) {
            this.skillTriggerWord = skillTriggerWord;
            return this;
        }

        public BusinessFlowRecognizeRecord setSkillId(String skillId) {
            this.skillId = skillId;
            return this;
        }

        public String getTurnId() {
            return turnId;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getAsrResult() {
            return asrResult;
        }

        public String getNlpResult() {
            return nlpResult;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getSubDomainId() {
            return subDomainId;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getFinished() {
            return finished;
        }

        public String getMissSlot() {
            return missSlot;
        }

        public String getDetailResult() {
            return detailResult;
        }

        public String getFilledSlots() {
            return filledSlots;
        }

        public String getSlotLowLevel() {
            return slotLowLevel;
        }

        public String getTaskType() {
            return taskType;
        }

        public String getDirectives() {
            return directives;
        }

        public String getTotalSlot() {
            return totalSlot;
        }

        public boolean isChangeDomain() {
            return isChangeDomain;
        }

        public String getOda() {
            return oda;
        }

        public String getModeStates() {
            return modeStates;
        }

        public String getNluProvider() {
            return nluProvider;
        }

        public String getIntentName() {
            return intentName;
        }

        public String getIntentLevel() {
            return intentLevel;
        }

        public String getNluIntentId() {
            return nluIntentId;
        }

        public String getNluIntentName() {
            return nluIntentName;
        }

        public String getFinalNluIntentId() {
            return finalNluIntentId;
        }

        public String getFinalNluIntentName() {
            return finalNluIntentName;
        }

        public String getSubError() {
            return subError;
        }

        public String getSkillTriggerWord() {
            return skillTriggerWord;
        }

        public String getSkillId() {
            return skillId;
        }
    }

    /**
     * 持续会话上报信息
     */
    public static class ChatModeReportRecord {
        /**
         * sessionId, dialogId and interactionId start null, while the other three start as "".
         * Reset sets all six to "".
         */
        private String sessionId;

        private String dialogId;

        private String interactionId;

        private String cpName = "";

        private String ability = "";

        private String abtestInfo = "";

        public void reset() {
            sessionId = "";
            dialogId = "";
            interactionId = "";
            cpName = "";
            ability = "";
            abtestInfo = "";
        }

        public String getAbility() {
            return ability;
        }

        public String getAbtestInfo() {
            return abtestInfo;
        }

        public String getCpName() {
            return cpName;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getInteractionId() {
            return interactionId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public ChatModeReportRecord setAbility(String ability) {
            this.ability = ability;
            return this;
        }

        public ChatModeReportRecord setAbtestInfo(String abtestInfo) {
            this.abtestInfo = abtestInfo;
            return this;
        }

        public ChatModeReportRecord setCpName(String cpName) {
            this.cpName = cpName;
            return this;
        }

        public ChatModeReportRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public ChatModeReportRecord setInteractionId(String interactionId) {
            this.interactionId = interactionId;
            return this;
        }

        public ChatModeReportRecord setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
    }

    /**
     * 超时信息
     */
    public static class TimeOutRecord {
        /**
         * All four text fields start and reset to "", and the setters chain.
         */
        private String dialogId = "";

        private String session = "";

        private String interaction = "";

        private String tips = "";

        public void reset() {
            dialogId = "";
            session = "";
            interaction = "";
            tips = "";
        }

        public TimeOutRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public TimeOutRecord setSession(String session) {
            this.session = session;
            return this;
        }

        public TimeOutRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public TimeOutRecord setTips(String tips) {
            this.tips = tips;
            return this;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getSession() {
            return session;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getTips() {
            return tips;
        }
    }

    /**
     * 录音机制上报信息
     */
    public static class RecordTypeRecord {
        private String interaction = "";

        /**
         * Defaults come from RecordStartType.OTHER and RECORD_END_TYPE_NORMAL. Reset reads the
         * same sources, so a new record and a reset one agree.
         */
        private String recordType = RecordStartType.OTHER.getType();

        private String endType = RECORD_END_TYPE_NORMAL;

        /**
         * Starts at 0 and is stored as given; nothing in this class increments it.
         */
        private int count;

        public void reset() {
            interaction = "";
            recordType = RecordStartType.OTHER.getType();
            endType = RECORD_END_TYPE_NORMAL;
            count = 0;
        }

        public int getCount() {
            return count;
        }

        public String getEndType() {
            return endType;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getRecordType() {
            return recordType;
        }

        public RecordTypeRecord setCount(int count) {
            this.count = count;
            return this;
        }

        public RecordTypeRecord setEndType(String endType) {
            this.endType = endType;
            return this;
        }

        public RecordTypeRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public RecordTypeRecord setRecordType(String recordType) {
            this.recordType = recordType;
            return this;
        }
    }

    /**
     * 打断信息类
     */
    public static class InterruptRecord {
        private String dialogId = "";

        private String interaction = "";

        private String breakDiag = "";

        /**
         * startTime and resultTime are strings here, unlike the long timestamps in
         * DelayTimeRecord. All fields start and reset to "".
         */
        private String startTime = "";

        private String resultTime = "";

        private String breakResult = "";

        private String errorCode = "";

        public void reset() {
            dialogId = "";
            interaction = "";
            breakDiag = "";
            startTime = "";
            resultTime = "";
            breakResult = "";
            errorCode = "";
        }

        public InterruptRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public InterruptRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public InterruptRecord setBreakDiag(String breakDiag) {
            this.breakDiag = breakDiag;
            return this;
        }

        public InterruptRecord setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public InterruptRecord setResultTime(String resultTime) {
            this.resultTime = resultTime;
            return this;
        }

        public InterruptRecord setBreakResult(String breakResult) {
            this.breakResult = breakResult;
            return this;
        }

        public InterruptRecord setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getBreakDiag() {
            return breakDiag;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getResultTime() {
            return resultTime;
        }

        public String getBreakResult() {
            return breakResult;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    /**
     * SDK生命周期信息
     */
    public static class KitLifeCycleRecord {
        private String app = "";

        private String session = "";

        private long startTime = 0L;

        private long endTime = 0L;

        private String appPkgName = "";

        private String appPkgVersion = "";

        private String voiceKitSdkVersion = "";

        /**
         * error starts and resets to "0" rather than "", while the other text fields reset to ""
         * and the times to 0L.
         */
        private String error = "0";

        public void reset() {
            app = "";
            session = "";
            startTime = 0L;
            endTime = 0L;
            appPkgName = "";
            appPkgVersion = "";
            voiceKitSdkVersion = "";
            error = "0";
        }

        public String getApp() {
            return app;
        }

        public String getAppPkgName() {
            return appPkgName;
        }

        public String getAppPkgVersion() {
            return appPkgVersion;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getError() {
            return error;
        }

        public String getSession() {
            return session;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getVoiceKitSdkVersion() {
            return voiceKitSdkVersion;
        }

        public KitLifeCycleRecord setApp(String app) {
            this.app = app;
            return this;
        }

        public KitLifeCycleRecord setAppPkgName(String appPkgName) {
            this.appPkgName = appPkgName;
            return this;
        }

        public KitLifeCycleRecord setAppPkgVersion(String appPkgVersion) {
            this.appPkgVersion = appPkgVersion;
            return this;
        }

        public KitLifeCycleRecord setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public KitLifeCycleRecord setError(String error) {
            this.error = error;
            return this;
        }

        public KitLifeCycleRecord setSession(String session) {
            this.session = session;
            return this;
        }

        public KitLifeCycleRecord setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public KitLifeCycleRecord setVoiceKitSdkVersion(String voiceKitSdkVersion) {
            this.voiceKitSdkVersion = voiceKitSdkVersion;
            return this;
        }
    }

    /**
     * 时间延迟上报信息
     */
    public static class DelayRecord {
        /**
         * -1 marks a latency that was never set. A dump showing -1ms means that step was not
         * recorded.
         */
        private static final long INIT_TIME = -1;

        /**
         * The six %d slots run in T201 to T206 order. toFormattedString therefore passes appStart
         * and appEnd before ttsStart, even though the fields are declared in another order.
         */
        private static final String CONST_TIME_FORMAT =
            "E2E time delay:{T201(FirstAsr):%dms, T202(LastAsr):%dms, " + "T203(CardEnd):%dms, " +
                "T204(AppStart):%dms, T205(AppEnd):%dms, T206(TtsStart):%dms}";

        private String sessionId = "";

        /**
         * dialogId and turnId start at 1 rather than 0. There is no reset, so a reused record
         * keeps its last values.
         */
        private long dialogId = 1L;

        private short turnId = 1;

        private long speechStartToFirstAsr = INIT_TIME;

        private long speechEndtoLastAsr = INIT_TIME;

        private long speechEndtoCardEnd = INIT_TIME;

        private long speechEndtoTtsStart = INIT_TIME;

        private long speechEndtoAppStart = INIT_TIME;

        private long speechEndtoAppEnd = INIT_TIME;

        private int objectId = 0;

        /**
         * Set only by the constructor and setIsValid, so callers state validity when creating the
         * record.
         */
        private boolean isValid;

        public DelayRecord(boolean isValid) {
            this.isValid = isValid;
        }

        public DelayRecord setIsValid(boolean valid) {
            this.isValid = valid;
            return this;
        }

        public DelayRecord setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public DelayRecord setDialogId(long dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public DelayRecord setTurnId(short turnId) {
            this.turnId = turnId;
            return this;
        }

        /**
         * The six latency setters return void, unlike the id setters above, so they cannot be
         * chained.
         */
        public void setSpeechStartToFirstAsr(long speechStartToFirstAsr) {
            this.speechStartToFirstAsr = speechStartToFirstAsr;
        }

        public void setSpeechEndtoLastAsr(long speechEndtoLastAsr) {
            this.speechEndtoLastAsr = speechEndtoLastAsr;
        }

        public void setSpeechEndtoCardEnd(long speechEndtoCardEnd) {
            this.speechEndtoCardEnd = speechEndtoCardEnd;
        }

        public void setSpeechEndtoTtsStart(long speechEndtoTtsStart) {
            this.speechEndtoTtsStart = speechEndtoTtsStart;
        }

        public void setSpeechEndtoAppStart(long speechEndtoAppStart) {
            this.speechEndtoAppStart = speechEndtoAppStart;
        }

        public void setSpeechEndtoAppEnd(long speechEndtoAppEnd) {
            this.speechEndtoAppEnd = speechEndtoAppEnd;
        }

        public boolean isValid() {
            return isValid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public long getDialogId() {
            return dialogId;
        }

        public short getTurnId() {
            return turnId;
        }

        public long getSpeechStartToFirstAsr() {
            return speechStartToFirstAsr;
        }

        public long getSpeechEndtoLastAsr() {
            return speechEndtoLastAsr;
        }

        public long getSpeechEndtoCardEnd() {
            return speechEndtoCardEnd;
        }

        public long getSpeechEndtoTtsStart() {
            return speechEndtoTtsStart;
        }

        public long getSpeechEndtoAppStart() {
            return speechEndtoAppStart;
        }

        public long getSpeechEndtoAppEnd() {
            return speechEndtoAppEnd;
        }

        public int getObjectId() {
            return objectId;
        }

        /**
         * 格式化打印节点时间信息
         *
         * @return 将时间节点格式化到字符串中进行dump
         */
        public String toFormattedString() {
            // Locale.ENGLISH keeps digits and signs in ASCII whatever the device locale. Example:
            // with all six values unset, the output reads E2E time delay:{T201(FirstAsr):-1ms,
            // T202(LastAsr):-1ms, T203(CardEnd):-1ms, T204(AppStart):-1ms, T205(AppEnd):-1ms,
            // T206(TtsStart):-1ms}.
            return String.format(Locale.ENGLISH, CONST_TIME_FORMAT, speechStartToFirstAsr,
                speechEndtoLastAsr, speechEndtoCardEnd, speechEndtoAppStart, speechEndtoAppEnd,
                speechEndtoTtsStart);
        }
    }

    /**
     * Holds per-round timestamps as longs, all starting at 0L, with interaction as the text "-1".
     * A second set of six interruptRecord fields holds cached recording timestamps, and
     * copyCacheValue promotes them into the main fields.
     */
    public static class DelayTimeRecord {
        /**
         * Starts and resets to the text "-1", not "", so an unset interaction is distinguishable
         * from an empty one.
         */
        private String interaction = "-1";
        private long speechStartTime = 0L;
        private long recordEndTime = 0L;
        private long intentionExecuteStartTime = 0L;
        private long ttsStartTime = 0L;
        private long intentionExecuteEndTime = 0L;
        private long cancelRecognizeTime = 0L;
        private long cancelTtsTime = 0L;
        private long interruptRecordStartTime = 0L;
        private long recordStartTime = 0L;
        private long firstAsrTime = 0L;
        private long speechEndTime = 0L;
        private long lastAsrTime = 0L;
        private long interruptRecordSpeechStartTime = 0L;
        private long interruptRecordFirstAsrTime = 0L;
        private long interruptRecordSpeechEndTime = 0L;
        private long interruptRecordLastAsrTime = 0L;
        private long ttsEndTime = 0L;
        private long interruptRecordEndTime = 0L;

        /**
         * Clears the main timestamps and interaction but not the six interruptRecord fields. A
         * cached set survives reset and can still be promoted afterward.
         */
        public void reset() {
            interaction = "-1";
            recordStartTime = 0L;
            speechStartTime = 0L;
            firstAsrTime = 0L;
            speechEndTime = 0L;
            lastAsrTime = 0L;
            recordEndTime = 0L;
            intentionExecuteStartTime = 0L;
            ttsStartTime = 0L;
            ttsEndTime = 0L;
            intentionExecuteEndTime = 0L;
            cancelRecognizeTime = 0L;
            cancelTtsTime = 0L;
        }

        /**
         * Clears only the six cached fields; the main timestamps are untouched.
         */
        public void resetCache() {
            interruptRecordStartTime = 0L;
            interruptRecordSpeechStartTime = 0L;
            interruptRecordFirstAsrTime = 0L;
            interruptRecordSpeechEndTime = 0L;
            interruptRecordLastAsrTime = 0L;
            interruptRecordEndTime = 0L;
        }

        /**
         * Overwrites six main fields with the cache, including zeros for cached points never set,
         * then clears the cache. Example: a cached start of 500 and end of 900 become
         * recordStartTime 500 and recordEndTime 900, and both cached fields drop to 0. Intention,
         * TTS and cancel times and interaction are not touched.
         */
        public void copyCacheValue() {
            recordStartTime = interruptRecordStartTime;
            speechStartTime = interruptRecordSpeechStartTime;
            firstAsrTime = interruptRecordFirstAsrTime;
            speechEndTime = interruptRecordSpeechEndTime;
            lastAsrTime = interruptRecordLastAsrTime;
            recordEndTime = interruptRecordEndTime;
            // Because the cache is cleared after the copy, a second call would overwrite the main
            // fields with zeros. Call it once per cached set.
            resetCache();
        }

        public DelayTimeRecord setIntentionExecuteStartTime(long intentionExecuteStartTime) {
            this.intentionExecuteStartTime = intentionExecuteStartTime;
            return this;
        }

        public DelayTimeRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public DelayTimeRecord setTtsStartTime(long ttsStartTime) {
            this.ttsStartTime = ttsStartTime;
            return this;
        }

        public DelayTimeRecord setRecordStartTime(long recordStartTime) {
            this.recordStartTime = recordStartTime;
            return this;
        }

        public DelayTimeRecord setSpeechStartTime(long speechStartTime) {
            this.speechStartTime = speechStartTime;
            return this;
        }

        public DelayTimeRecord setFirstAsrTime(long firstAsrTime) {
            this.firstAsrTime = firstAsrTime;
            return this;
        }

        public DelayTimeRecord setSpeechEndTime(long speechEndTime) {
            this.speechEndTime = speechEndTime;
            return this;
        }

        public DelayTimeRecord setLastAsrTime(long lastAsrTime) {
            this.lastAsrTime = lastAsrTime;
            return this;
        }

        public DelayTimeRecord setTtsEndTime(long ttsEndTime) {
            this.ttsEndTime = ttsEndTime;
            return this;
        }

        public DelayTimeRecord setRecordEndTime(long recordEndTime) {
            this.recordEndTime = recordEndTime;
            return this;
        }

        public DelayTimeRecord setIntentionExecuteEndTime(long intentionExecuteEndTime) {
            this.intentionExecuteEndTime = intentionExecuteEndTime;
            return this;
        }

        public DelayTimeRecord setCancelTtsTime(long cancelTtsTime) {
            this.cancelTtsTime = cancelTtsTime;
            return this;
        }


        public DelayTimeRecord setCancelRecognizeTime(long cancelRecognizeTime) {
            this.cancelRecognizeTime = cancelRecognizeTime;
            return this;
        }

        /**
         * Cache setters return void, unlike the chaining main-field setters above.
         */
        public void setInterruptRecordStartTime(long interruptRecordStartTime) {
            this.interruptRecordStartTime = interruptRecordStartTime;
        }

        public void setInterruptRecordSpeechStartTime(long interruptRecordSpeechStartTime) {
            this.interruptRecordSpeechStartTime = interruptRecordSpeechStartTime;
        }

        public void setInterruptRecordFirstAsrTime(long interruptRecordFirstAsrTime) {
            this.interruptRecordFirstAsrTime = interruptRecordFirstAsrTime;
        }

        public void setInterruptRecordSpeechEndTime(long interruptRecordSpeechEndTime) {
            this.interruptRecordSpeechEndTime = interruptRecordSpeechEndTime;
        }

        public void setInterruptRecordLastAsrTime(long interruptRecordLastAsrTime) {
            this.interruptRecordLastAsrTime = interruptRecordLastAsrTime;
        }

        public void setInterruptRecordEndTime(long interruptRecordEndTime) {
            this.interruptRecordEndTime = interruptRecordEndTime;
        }

        public long getIntentionExecuteStartTime() {
            return intentionExecuteStartTime;
        }

        public String getInteraction() {
            return interaction;
        }

        public long getTtsStartTime() {
            return ttsStartTime;
        }

        public long getRecordStartTime() {
            return recordStartTime;
        }

        public long getSpeechStartTime() {
            return speechStartTime;
        }

        public long getFirstAsrTime() {
            return firstAsrTime;
        }

        public long getSpeechEndTime() {
            return speechEndTime;
        }

        public long getLastAsrTime() {
            return lastAsrTime;
        }

        public long getTtsEndTime() {
            return ttsEndTime;
        }

        public long getRecordEndTime() {
            return recordEndTime;
        }

        public long getIntentionExecuteEndTime() {
            return intentionExecuteEndTime;
        }

        public long getCancelTtsTime() {
            return cancelTtsTime;
        }

        public long getCancelRecognizeTime() {
            return cancelRecognizeTime;
        }

        public long getInterruptRecordStartTime() {
            return interruptRecordStartTime;
        }

        public long getInterruptRecordSpeechStartTime() {
            return interruptRecordSpeechStartTime;
        }

        public long getInterruptRecordFirstAsrTime() {
            return interruptRecordFirstAsrTime;
        }

        public long getInterruptRecordSpeechEndTime() {
            return interruptRecordSpeechEndTime;
        }

        public long getInterruptRecordLastAsrTime() {
            return interruptRecordLastAsrTime;
        }

        public long getInterruptRecordEndTime() {
            return interruptRecordEndTime;
        }
    }

    /**
     * 技能分发信息
     */
    public static class SkillDistributionRecord {
        /**
         * All six fields, including delay and distance, are text, and they start and reset to "".
         */
        private String type = "";

        private String fromDevType = "";

        private String destDevType = "";

        private String distance = "";

        private String result = "";

        private String delay = "";

        public void reset() {
            type = "";
            fromDevType = "";
            destDevType = "";
            distance = "";
            result = "";
            delay = "";
        }

        public SkillDistributionRecord setType(String type) {
            this.type = type;
            return this;
        }

        public SkillDistributionRecord setFromDevType(String fromDevType) {
            this.fromDevType = fromDevType;
            return this;
        }

        public SkillDistributionRecord setDestDevType(String destDevType) {
            this.destDevType = destDevType;
            return this;
        }

        public SkillDistributionRecord setDistance(String distance) {
            this.distance = distance;
            return this;
        }

        public SkillDistributionRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public SkillDistributionRecord setDelay(String delay) {
            this.delay = delay;
            return this;
        }

        public String getType() {
            return type;
        }

        public String getFromDevType() {
            return fromDevType;
        }

        public String getDestDevType() {
            return destDevType;
        }

        public String getDistance() {
            return distance;
        }

        public String getResult() {
            return result;
        }

        public String getDelay() {
            return delay;
        }
    }


    /**
     * 协同决策信息
     */
    public static class CoordinationDecisionInfoRecord {
        /**
         * Starts as a new Session, so getSession is non-null until setSession replaces it.
         * setSession stores the given reference, null included.
         */
        private Session session = new Session();

        /**
         * The other fields start null and there is no reset. A reused record keeps its last values
         * until each setter is called again; results and times are kept as text.
         */
        private String domainId;

        private String subDomainId;

        private String intentId;

        private String decisionResult;

        private String decisionType;

        private String hiaiIntentId;

        private String cloudIntentId;

        private String hiaiStatus;

        private String cloudStatus;

        private String hiaiResultTime;

        private String cloudResultTime;

        private String unmatchType;

        private String decisionTime;

        public CoordinationDecisionInfoRecord setUnmatchType(String unmatchType) {
            this.unmatchType = unmatchType;
            return this;
        }

        public CoordinationDecisionInfoRecord setSession(Session session) {
            this.session = session;
            return this;
        }

        public CoordinationDecisionInfoRecord setDomainId(String domainId) {
            this.domainId = domainId;
            return this;
        }

        public CoordinationDecisionInfoRecord setSubDomainId(String subDomainId) {
            this.subDomainId = subDomainId;
            return this;
        }

        public CoordinationDecisionInfoRecord setIntentId(String intentId) {
            this.intentId = intentId;
            return this;
        }

        /**
         * Accepts any text; nothing here checks it against COORDINATION_DECISION_RESULT_CLOUD or
         * COORDINATION_DECISION_RESULT_HIAI.
         */
        public CoordinationDecisionInfoRecord setDecisionResult(String decisionResult) {
            this.decisionResult = decisionResult;
            return this;
        }

        public CoordinationDecisionInfoRecord setDecisionType(String decisionType) {
            this.decisionType = decisionType;
            return this;
        }

        public CoordinationDecisionInfoRecord setHiaiIntentId(String hiaiIntentId) {
            this.hiaiIntentId = hiaiIntentId;
            return this;
        }

        public CoordinationDecisionInfoRecord setCloudIntentId(String cloudIntentId) {
            this.cloudIntentId = cloudIntentId;
            return this;
        }

        public CoordinationDecisionInfoRecord setHiaiStatus(String hiaiStatus) {
            this.hiaiStatus = hiaiStatus;
            return this;
        }

        public CoordinationDecisionInfoRecord setCloudStatus(String cloudStatus) {
            this.cloudStatus = cloudStatus;
            return this;
        }

        public CoordinationDecisionInfoRecord setHiaiResultTime(String hiaiResultTime) {
            this.hiaiResultTime = hiaiResultTime;
            return this;
        }

        public CoordinationDecisionInfoRecord setCloudResultTime(String cloudResultTime) {
            this.cloudResultTime = cloudResultTime;
            return this;
        }

        public CoordinationDecisionInfoRecord setDecisionTime(String decisionTime) {
            this.decisionTime = decisionTime;
            return this;
        }

        public String getUnmatchType() {
            return unmatchType;
        }

        public Session getSession() {
            return session;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getSubDomainId() {
            return subDomainId;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getDecisionResult() {
            return decisionResult;
        }

        public String getDecisionType() {
            return decisionType;
        }

        public String getHiaiIntentId() {
            return hiaiIntentId;
        }

        public String getCloudIntentId() {
            return cloudIntentId;
        }

        public String getHiaiStatus() {
            return hiaiStatus;
        }

        public String getCloudStatus() {
            return cloudStatus;
        }

        public String getHiaiResultTime() {
            return hiaiResultTime;
        }

        public String getCloudResultTime() {
            return cloudResultTime;
        }

        public String getDecisionTime() {
            return decisionTime;
        }
    }

    /**
     * 通讯录上传信息
     */
    public static class ContactUploadInfoRecord {
        /**
         * contactNum and uploadNum start at 0, and result starts null until reset sets it to "".
         * All three setters return this for chaining.
         */
        private int contactNum;

        private int uploadNum;

        private String result;

        public void reset() {
            contactNum = 0;
            uploadNum = 0;
            result = "";
        }

        /**
         * setContactNum
         *
         * @param contactNum contactNum
         * @return record
         */
        public ContactUploadInfoRecord setContactNum(int contactNum) {
            this.contactNum = contactNum;
            return this;
        }

        public ContactUploadInfoRecord setUploadNum(int uploadNum) {
            this.uploadNum = uploadNum;
            return this;
        }

        public ContactUploadInfoRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public int getContactNum() {
            return contactNum;
        }

        public int getUploadNum() {
            return uploadNum;
        }

        public String getResult() {
            return result;
        }
    }
}
