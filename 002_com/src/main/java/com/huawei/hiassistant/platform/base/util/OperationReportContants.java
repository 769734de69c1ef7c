/*
 * Defines the numeric event ids, object ids and string values used for statistics reports,
 * together with static nested record classes that gather the fields of one report before it is
 * sent. The records are plain mutable holders: callers fill them through setters, most of which
 * return the record so calls can be chained, read them back through getters, and many offer
 * reset() so one instance can be reused for the next report. DelayTimeRecord also keeps a second
 * set of recording timestamps that copyCacheValue() moves into its main fields. DelayRecord is the
 * only class that formats its own values into text. No method here is synchronized, and no static
 * field can change.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.RecordStartType;

import java.util.Locale;

/**
 * contants of statistic
 *
 */
public class OperationReportContants {
    /**
     * The private constructor stops the outer class from being created; the nested classes are
     * static, so they can be created without an instance of it.
     */
    private OperationReportContants() {
    }
    /**
     * This has the same value as SETTINGS_USED_STATISTIC, so code that switches on these ints
     * cannot use both as separate case labels.
     */
    public static final int OPERATION_INDICATORS_BEGIN = 1000;

    /**
     * Together the event ids declared in this class cover every value from 1000 through 1014, one
     * constant per value apart from the shared 1000.
     */
    public static final int CARD_OPERATION_STATISTIC = 1012;

    public static final int CARD_DISPLAY_LOAD_STATISTIC = 1013;

    public static final int DELAY_STATISTIC = 1014;

    /**
     * Many of the object-id constants below are 0, so a receiver that gets only the int cannot
     * tell which of them was meant; the event id sent with it is what separates them.
     */
    public static final int SETTINGS_USE_STATISTIC_OBJECT = 0;

    public static final int VASSISTANT_USE_STATISTIC_OBJECT = 0;

    public static final int HELPER_USE_STATISTIC_OBJECT = 0;

    /**
     * Call and SMS take 1 and 2, while the general intent-execution object id is 0, so these three
     * can be told apart by value.
     */
    public static final int CALL_INTENT_EXECUTION_STATISTIC_OBJECT = 1;

    public static final int SMS_INTENT_EXECUTION_STATISTIC_OBJECT = 2;
    public static final int CHIPS_CLICK_STATISTIC_OBJECT = 0;

    public static final int AUDIO_RECORDING_STATISTIC_OBJECT = 0;

    public static final int TTS_BROADCAST_STATISTIC_OBJECT = 0;

    public static final int DELAY_STATISTIC_OBJECT = 0;

    public static final int INTENT_EXECUTION_STATISTIC_OBJECT = 0;

    public static final int FIRST_EXPERIENCE_STATISTIC_OBJECT = 0;

    /**
     * The event id here (1008) is a separate constant from
     * BUSSINESS_FLOW_RECOGNIZE_STATISTIC_OBJECT (2029) further down; one fills the event slot and
     * the other the object slot.
     */
    public static final int BUSINESS_FLOW_RECOGNIZE_STATISTIC = 1008;

    public static final int CHIPS_RECOMMEND_STATISTIC = 1002;

    public static final int CHIPS_RECOMMEND_STATISTIC_OBJECT = 0;

    public static final int SETTINGS_USED_STATISTIC = 1000;

    public static final int WEAKUP_PHRASE_RECORDING_STATISTIC = 1001;

    public static final int AUDIO_RECORDING_INFO_STATISTIC = 1007;

    public static final int VOICE_ASSISTANT_USE_STATISTIC = 1006;

    public static final int HELPER_PAGE_STATISTIC = 1005;

    public static final int FIRST_EXPERIENCE_STATISTIC = 1004;

    public static final int CHIPS_CLICK_STATISTIC = 1003;

    public static final int TTS_BROADCAST_STATISTIC = 1009;

    public static final int COMMUNICATE_INTENT_EXECUTOR_STATISTIC = 1011;

    /**
     * Slot names such as this one, PHONE_CALL and NAME_CALL are compared as whole strings, so the
     * "sys." prefix has to be part of any value checked against them.
     */
    public static final String EMERGENCY_CALL = "sys.yellowPages";

    /**
     * "voice" is also the value of EXIT_TYPE_VOICE and VASSISTANT_START_TYPE_VOICE; comparing
     * strings cannot tell these apart, so the field the value is stored in gives its meaning.
     */
    public static final String AUDIO_VOICE_WAKEUP = "voice";

    /**
     * "power" is shared with EXIT_TYPE_SCREEN_OFF and VASSISTANT_START_TYPE_POWER, so an equality
     * check against any one of them matches all three.
     */
    public static final String AUDIO_POWERKEY = "power";

    public static final String AUDIO_AUTO = "auto";

    public static final String AUDIO_CLICK_FLOATBALL = "click";

    public static final String VASSISTANT_START_TYPE_BLUETOOTH = "bluetooth";

    public static final String VASSISTANT_START_TYPE_WIRED_HEAD_SET = "wiredheadset";

    public static final String KEY_SLOT_INFO_LACK = "lack";

    public static final String KEY_SLOT_INFO_FILL = "fill";

    public static final String KEY_SLOT_INFO_ABNORMAL = "abmnormal";

    /**
     * These keys name the dialog, turn and session fields of a report and are also used as keys,
     * so a change here changes the key names that are sent.
     */
    public static final String DIALOG_ID = "dialogID";

    public static final String TURN_ID = "turnID";

    public static final String SESSION_ID = "sessionID";

    public static final String STATISTICS_OBJECT_ID_KEY = "statisticObjectIdKey";

    /**
     * Each subdomain id here is an eight-character string, the same as SUBDOMAIN_ID_LENGTH, and is
     * compared as text rather than parsed as a number.
     */
    public static final String SUBDOMAINID_WEATHER = "10021001";

    public static final String SUBDOMAINID_REMINDER = "10021003";

    public static final String SUBDOMAINID_TRANSLATE = "10091001";

    public static final String COMMUNUICATION_SUBDOMAIN_ID = "10041007";

    public static final String COMMUNICATION_SLOT_TYPE_EMERGENCY = "emergency";

    public static final String COMMUNICATION_SLOT_TYPE_VOICEMAIL = "voicemail";

    public static final String COMMUNICATION_SLOT_TYPE_NUMBER = "number";

    public static final String COMMUNICATION_SLOT_TYPE_CONTACT = "contact";

    /**
     * Flags kept as strings: "1" and "0" mean different things in different fields, so
     * INTENTION_RESULT_ASR and INTENTION_RESULT_FINISHED hold the same value.
     */
    public static final String INTENTION_RESULT_ASR = "1";
    public static final String INTENTION_RESULT_NO_ASR = "0";
    public static final String INTENTION_RESULT_FINISHED = "1";
    public static final String INTENTION_RESULT_NOT_FINISHED = "0";
    /**
     * The end types of recording and of TTS both use "1" for interrupted and "2" for normal;
     * RecordTypeRecord starts with "2" as its end type.
     */
    public static final String RECORD_END_TYPE_INTERRUPT = "1";
    public static final String RECORD_END_TYPE_NORMAL = "2";

    public static final String TTS_END_INTERRUPT = "1";
    public static final String TTS_END_NORMAL = "2";

    /**
     * This is the four-letter text "null", not a null reference;
     * IntentionHandlerRecord.setSlotType stores it in place of an empty slot type.
     */
    public static final String COMMON_SLOT_TYPE_EMPTY = "null";

    public static final String COMMON_DEFAULT = "others";

    public static final String HIASSISTANT_PACKAGE_NAME = "com.huawei.vassistant";

    public static final String PHONE_CALL = "sys.phoneNum";

    public static final String NAME_CALL = "sys.name";

    public static final String QA_INTENTION_ID = "1002102400020000";

    /**
     * Execution results: "1" is also the starting value of IntentionExecuteRecord.accomplish, so a
     * record that is never set reports as COMMON.
     */
    public static final String INTENTION_EXECUTION_ACCOMPLISH_COMMON = "1";

    public static final String INTENTION_EXECUTION_ACCOMPLISH_SIMULATINGCLICK = "2";

    public static final String INTENTION_EXECUTION_END_WITH_NEW_DIALOG = "3";

    /**
     * Unlike the "1"/"0" flags above, finish status here is written as "yes"/"no", so a reader has
     * to know which pair the field uses.
     */
    public static final String NOT_FINISH = "no";

    public static final String IS_FINISH = "yes";

    public static final String PRIVACY_CANCEL = "cancel";

    public static final String PRIVACY_AGREE = "agree";

    public static final String ENTRANCE_HELPER_BUTTON = "button";

    public static final String ENTRANCE_HELPER_MORE = "more";

    public static final String VASSISTANT_STAT_TYPE_NORMAL = "normal";

    public static final String SETTINGS_SWITCH_OFF = "off";

    public static final String SETTINGS_SWITCH_ON = "on";

    public static final String HELP_SLOT_TYPE_TITLE = "title";

    public static final String HELP_SLOT_TYPE_TRY = "try";

    /**
     * NLP support uses the "1"/"0" pair as well, the same values as the ASR and finished flags.
     */
    public static final String NLP_RESULT_SUPPORT = "1";

    public static final String NLP_RESULT_NOT_SUPPORT = "0";

    /**
     * Match types are word strings and are stored in fields such as
     * IntentionHandlerRecord.matchType, which has no default and stays null until it is set.
     */
    public static final String MATCH_TYPE_FAIL = "fail";

    public static final String MATCH_TYPE_INCOMPLETE = "incomplete";

    public static final String MATCH_TYPE_ACCURATE = "accurate";

    public static final String ASR_RESULT_HAS_WORD = "word";

    public static final String ASR_RESULT_HAS_NO_WORD = "no_word";

    /**
     * The wake-up phrase object id is 0 like the ones above, while the ids that follow have
     * different non-zero values, so they can be told apart.
     */
    public static final int WAKEUP_PHRASE_STATISTIC_OBJECT = 0;

    /**
     * None of these nine object ids equals another, so any one of them identifies its report
     * object on its own.
     */
    public static final int DELAY_TIME_STATISTIC_OBJECT = 431;

    public static final int INTENTION_EXECUTION_STATISTIC_OBJECT = 182;

    public static final int RECORD_TYPE_STATISTIC_OBJECT = 2023;

    public static final int INTERRUPT_STATISTIC_OBJECT = 335;

    public static final int TIMEOUT_STATISTIC_OBJECT = 452;

    public static final int BUSSINESS_FLOW_RECOGNIZE_STATISTIC_OBJECT = 2029;

    public static final int TTS_STATISTIC_OBJECT = 2031;

    public static final int SKILL_DISTRIBUTION_STATISTIC_OBJECT = 387;

    public static final int SDK_LIFE_CYCLE_STATISTIC_OBJECT = 2020;

    /**
     * The card object ids run from 1 to 10 and then jump to 12, with -1 for the error case;
     * CardOperateRecord takes one of them through its constructor.
     */
    public static final int CARD_OPERATION_STATISTIC_ERROR_OBJECT = -1;

    public static final int CARD_OPERATION_STATISTIC_SETTING_OBJECT = 1;

    public static final int CARD_OPERATION_STATISTIC_ALARM_OBJECT = 2;

    public static final int CARD_OPERATION_STATISTIC_CONTACTS_OBJECT = 3;

    public static final int CARD_OPERATION_STATISTIC_SMS_OBJECT = 4;

    public static final int CARD_OPERATION_STATISTIC_SMS_EDIT_OBJECT = 5;

    public static final int CARD_OPERATION_STATISTIC_EMERGENCY_OBJECT = 6;

    public static final int CARD_OPERATION_STATISTIC_JS_WEATHER_OBJECT = 7;

    public static final int CARD_OPERATION_STATISTIC_SKILL_ITEM_OBJECT = 8;

    public static final int CARD_OPERATION_STATISTIC_JS_REMINDER_OBJECT = 9;

    public static final int CARD_OPERATION_STATISTIC_JS_TRANSLATE_OBJECT = 10;

    public static final int CARD_OPERATION_STATISTIC_CALL_BACK_OBJECT = 12;

    /**
     * Two category labels, written as lower-case words.
     */
    public static final String OPERATION = "operation";

    public static final String MAINTENANCE = "maintenance";

    /**
     * Intention-execution result for an interrupted run, given as a string digit like the other
     * result codes.
     */
    public static final String INTENTION_EXECUTION_RESULT_INTERRUPT = "6";

    /**
     * Exit types: the screen-off and voice values are the same "power" and "voice" strings used
     * for start types and audio sources.
     */
    public static final String EXIT_TYPE_UNLOCK_FAILED = "unlockFail";

    public static final String EXIT_TYPE_SCREEN_OFF = "power";

    public static final String EXIT_TYPE_VOICE = "voice";

    public static final String EXIT_TYPE_NORMAL = "normal";

    public static final String EXIT_TYPE_BACK_BUTTON = "back";

    public static final String EXIT_TYPE_HOME_BUTTON = "home";

    public static final String EXIT_TYPE_MULTITASK_BUTTON = "multitask";

    public static final String EXIT_TYPE_CLICK_BACKGROUND = "background";

    /**
     * A timeout flag written as the string "1", following the same pattern as the other flags.
     */
    public static final String WAIT_SPEECH_TIMEOUT = "1";

    /**
     * Break results go from "1" to "3" and are stored in InterruptRecord.breakResult, which starts
     * as "".
     */
    public static final String INTERRUPT_BREAK_RESULT_SUCCESS = "1";

    public static final String INTERRUPT_BREAK_RESULT_FAILED = "2";

    public static final String INTERRUPT_BREAK_RESULT_NO_SPEECH = "3";

    public static final String VASSISTANT_START_TYPE_POWER = "power";

    public static final String VASSISTANT_START_TYPE_VOICE = "voice";

    /**
     * Intent execution states: "1" success, "2" in progress, "3" fail.
     */
    public static final String MATCH_INTENT_EXECUTE_SUCCESS = "1";
    public static final String MATCH_INTENT_EXECUTEING = "2";
    public static final String MATCH_INTENT_EXECUTE_FAIL = "3";

    /**
     * Lengths in characters of domain and subdomain ids; the subdomain constants above have
     * SUBDOMAIN_ID_LENGTH characters.
     */
    public static final int DOMAIN_ID_LENGTH = 4;

    public static final int SUBDOMAIN_ID_LENGTH = 8;

    /**
     * Declared away from the other event ids, 1010 fills the only gap between 1000 and 1014.
     */
    public static final int INTENTION_EXECUTION_STATISTIC = 1010;

    /**
     * Holds one TTS report: a dialog id, an interaction, three timestamps where 0 means not set,
     * and status strings. reset() returns every field to its starting value, so one instance can
     * serve report after report.
     */
    public static class TtsRecord {
        private String dialogId = "";

        private String interaction = "";

        private long ttsCommandStartTime = 0;

        private long ttsBroadCastStartTime = 0;

        private long ttsBroadCastEndTime = 0;

        /**
         * The finished state is the string "true" and not a boolean, so callers pass text such as
         * "false" to setIsTtsFinished.
         */
        private String isTtsFinished = "true";

        /**
         * The length of the text is kept as a decimal string, "0" to start with, and not as an
         * int.
         */
        private String textLength = "0";

        private String errorCode = "";

        public TtsRecord() {
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getIsTtsFinished() {
            return isTtsFinished;
        }

        public String getTextLength() {
            return textLength;
        }

        public long getTtsBroadCastEndTime() {
            return ttsBroadCastEndTime;
        }

        public long getTtsBroadCastStartTime() {
            return ttsBroadCastStartTime;
        }

        public long getTtsCommandStartTime() {
            return ttsCommandStartTime;
        }

        /**
         * reset() must give each field the same value as its initializer; a new field needs a line
         * in both places, or a reused record will keep old data.
         */
        public void reset() {
            dialogId = "";
            interaction = "";
            ttsCommandStartTime = 0;
            ttsBroadCastStartTime = 0;
            ttsBroadCastEndTime = 0;
            isTtsFinished = "true";
            textLength = "0";
            errorCode = "";
        }

        /**
         * Each setter in this class returns this, so calls can be chained, for example
         * record.setDialogId(id).setTextLength("12").setIsTtsFinished("false").
         */
        public TtsRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public TtsRecord setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public TtsRecord setInteraction(String interaction) {
            this.interaction = interaction;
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

        public TtsRecord setTtsBroadCastEndTime(long ttsBroadCastEndTime) {
            this.ttsBroadCastEndTime = ttsBroadCastEndTime;
            return this;
        }

        public TtsRecord setTtsBroadCastStartTime(long ttsBroadCastStartTime) {
            this.ttsBroadCastStartTime = ttsBroadCastStartTime;
            return this;
        }

        public TtsRecord setTtsCommandStartTime(long ttsCommandStartTime) {
            this.ttsCommandStartTime = ttsCommandStartTime;
            return this;
        }
    }

    /**
     * Keeps the timestamps of one interaction, from the start of recording through TTS and the end
     * of execution, plus a second set of recording timestamps held apart while an interruption is
     * recorded. copyCacheValue() moves that second set into the main fields.
     */
    public static class DelayTimeRecord {
        /**
         * The starting interaction is "-1", not "" as in the other records, and reset() puts "-1"
         * back.
         */
        private String interaction = "-1";

        private long recordStartTime = 0;

        private long speechStartTime = 0;

        private long firstAsrTime = 0;

        private long speechEndTime = 0;

        private long lastAsrTime = 0;

        private long recordEndTime = 0;

        private long intentionExecuteStartTime = 0;

        private long ttsStartTime = 0;

        private long ttsEndTime = 0;

        private long intentionExecuteEndTime = 0;

        private long cancelRecognizeTime = 0;

        private long cancelTtsTime = 0;

        /**
         * These six cached fields mirror the six recording fields above; only resetCache() and
         * copyCacheValue() clear them, and their setters return void.
         */
        private long interruptRecordStartTime = 0;

        private long interruptRecordSpeechStartTime = 0;

        private long interruptRecordFirstAsrTime = 0;

        private long interruptRecordSpeechEndTime = 0;

        private long interruptRecordLastAsrTime = 0;

        private long interruptRecordEndTime = 0;

        public DelayTimeRecord() {
        }

        public long getCancelRecognizeTime() {
            return cancelRecognizeTime;
        }

        public long getCancelTtsTime() {
            return cancelTtsTime;
        }

        public long getFirstAsrTime() {
            return firstAsrTime;
        }

        public long getIntentionExecuteEndTime() {
            return intentionExecuteEndTime;
        }

        public long getIntentionExecuteStartTime() {
            return intentionExecuteStartTime;
        }

        public String getInteraction() {
            return interaction;
        }

        public long getInterruptRecordEndTime() {
            return interruptRecordEndTime;
        }

        public long getInterruptRecordFirstAsrTime() {
            return interruptRecordFirstAsrTime;
        }

        public long getInterruptRecordLastAsrTime() {
            return interruptRecordLastAsrTime;
        }

        public long getInterruptRecordSpeechEndTime() {
            return interruptRecordSpeechEndTime;
        }

        public long getInterruptRecordSpeechStartTime() {
            return interruptRecordSpeechStartTime;
        }

        public long getInterruptRecordStartTime() {
            return interruptRecordStartTime;
        }

        public long getLastAsrTime() {
            return lastAsrTime;
        }

        public long getRecordEndTime() {
            return recordEndTime;
        }

        public long getRecordStartTime() {
            return recordStartTime;
        }

        public long getSpeechEndTime() {
            return speechEndTime;
        }

        public long getSpeechStartTime() {
            return speechStartTime;
        }

        public long getTtsEndTime() {
            return ttsEndTime;
        }

        public long getTtsStartTime() {
            return ttsStartTime;
        }

        /**
         * reset() clears the main timestamps and the cancel times but leaves the six interrupt
         * fields alone, so a cache filled before reset() survives it and can still be copied
         * afterwards.
         */
        public void reset() {
            interaction = "-1";
            recordStartTime = 0;
            speechStartTime = 0;
            firstAsrTime = 0;
            speechEndTime = 0;
            lastAsrTime = 0;
            recordEndTime = 0;
            intentionExecuteStartTime = 0;
            ttsStartTime = 0;
            ttsEndTime = 0;
            intentionExecuteEndTime = 0;
            cancelRecognizeTime = 0;
            cancelTtsTime = 0;
        }

        /**
         * Clears only the cached interrupt timestamps; the main recording values are left as they
         * are.
         */
        public void resetCache() {
            interruptRecordStartTime = 0;
            interruptRecordSpeechStartTime = 0;
            interruptRecordFirstAsrTime = 0;
            interruptRecordSpeechEndTime = 0;
            interruptRecordLastAsrTime = 0;
            interruptRecordEndTime = 0;
        }

        /**
         * Overwrites the six recording timestamps with the cached values, for example
         * interruptRecordStartTime 5000 becomes recordStartTime 5000, and then empties the cache.
         * Cached fields that were never set copy over as 0 and erase any main value.
         */
        public void copyCacheValue() {
            recordStartTime  = interruptRecordStartTime;
            speechStartTime = interruptRecordSpeechStartTime;
            firstAsrTime = interruptRecordFirstAsrTime;
            speechEndTime = interruptRecordSpeechEndTime;
            lastAsrTime = interruptRecordLastAsrTime;
            recordEndTime = interruptRecordEndTime;
            // Because the cache is cleared last, a second call to copyCacheValue() without new
            // cached values sets all six recording fields to 0.
            resetCache();
        }

        public DelayTimeRecord setCancelRecognizeTime(long cancelRecognizeTime) {
            this.cancelRecognizeTime = cancelRecognizeTime;
            return this;
        }

        public DelayTimeRecord setCancelTtsTime(long cancelTtsTime) {
            this.cancelTtsTime = cancelTtsTime;
            return this;
        }

        public DelayTimeRecord setFirstAsrTime(long firstAsrTime) {
            this.firstAsrTime = firstAsrTime;
            return this;
        }

        public DelayTimeRecord setIntentionExecuteEndTime(long intentionExecuteEndTime) {
            this.intentionExecuteEndTime = intentionExecuteEndTime;
            return this;
        }

        public DelayTimeRecord setIntentionExecuteStartTime(long intentionExecuteStartTime) {
            this.intentionExecuteStartTime = intentionExecuteStartTime;
            return this;
        }

        public DelayTimeRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        /**
         * The interrupt setters return void rather than this, so they cannot be used inside a
         * chain of the other setters.
         */
        public void setInterruptRecordEndTime(long interruptRecordEndTime) {
            this.interruptRecordEndTime = interruptRecordEndTime;
        }

        public void setInterruptRecordFirstAsrTime(long interruptRecordFirstAsrTime) {
            this.interruptRecordFirstAsrTime = interruptRecordFirstAsrTime;
        }

        public void setInterruptRecordLastAsrTime(long interruptRecordLastAsrTime) {
            this.interruptRecordLastAsrTime = interruptRecordLastAsrTime;
        }

        public void setInterruptRecordSpeechEndTime(long interruptRecordSpeechEndTime) {
            this.interruptRecordSpeechEndTime = interruptRecordSpeechEndTime;
        }

        public void setInterruptRecordSpeechStartTime(long interruptRecordSpeechStartTime) {
            this.interruptRecordSpeechStartTime = interruptRecordSpeechStartTime;
        }

        public void setInterruptRecordStartTime(long interruptRecordStartTime) {
            this.interruptRecordStartTime = interruptRecordStartTime;
        }

        public DelayTimeRecord setLastAsrTime(long lastAsrTime) {
            this.lastAsrTime = lastAsrTime;
            return this;
        }

        public DelayTimeRecord setRecordEndTime(long recordEndTime) {
            this.recordEndTime = recordEndTime;
            return this;
        }

        public DelayTimeRecord setRecordStartTime(long recordStartTime) {
            this.recordStartTime = recordStartTime;
            return this;
        }

        public DelayTimeRecord setSpeechEndTime(long speechEndTime) {
            this.speechEndTime = speechEndTime;
            return this;
        }

        public DelayTimeRecord setSpeechStartTime(long speechStartTime) {
            this.speechStartTime = speechStartTime;
            return this;
        }

        public DelayTimeRecord setTtsEndTime(long ttsEndTime) {
            this.ttsEndTime = ttsEndTime;
            return this;
        }

        public DelayTimeRecord setTtsStartTime(long ttsStartTime) {
            this.ttsStartTime = ttsStartTime;
            return this;
        }
    }

    /**
     * Holds one intention-execution report with times, domain, subdomain, intent and result kept
     * as strings, plus a boolean for whether the dialog finished. accomplish, count and netType
     * start as "1", and reset() puts them back to "1".
     */
    public static class IntentionExecuteRecord {

        /**
         * With no initializer it starts false, the Java default, and reset() sets it to false
         * again.
         */
        private boolean dialogFinishedFlag;

        private String dialogId = "";

        /**
         * Start and end times here are strings, while TtsRecord and DelayTimeRecord keep times as
         * long values.
         */
        private String startTime = "";

        private String endTime = "";

        private String domain = "";

        private String subDomain = "";

        private String intent = "";

        private String result = "";

        /**
         * The starting value "1" equals INTENTION_EXECUTION_ACCOMPLISH_COMMON.
         */
        private String accomplish = "1";

        private String count = "1";

        private String netType = "1";

        public IntentionExecuteRecord() {
        }

        public String getAccomplish() {
            return accomplish;
        }

        public String getCount() {
            return count;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getDomain() {
            return domain;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getIntent() {
            return intent;
        }

        public String getNetType() {
            return netType;
        }

        public String getResult() {
            return result;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getSubDomain() {
            return subDomain;
        }

        public boolean isDialogFinishedFlag() {
            return dialogFinishedFlag;
        }

        /**
         * reset() gives the same values as the field initializers, including the three "1"
         * defaults; keep the two lists matched when fields change.
         */
        public void reset() {
            dialogFinishedFlag = false;
            dialogId = "";
            startTime = "";
            endTime = "";
            domain = "";
            subDomain = "";
            intent = "";
            result = "";
            accomplish = "1";
            count = "1";
            netType = "1";
        }

        public IntentionExecuteRecord setAccomplish(String accomplish) {
            this.accomplish = accomplish;
            return this;
        }

        public IntentionExecuteRecord setCount(String count) {
            this.count = count;
            return this;
        }

        public IntentionExecuteRecord setDialogFinishedFlag(boolean dialogFinishedFlag) {
            this.dialogFinishedFlag = dialogFinishedFlag;
            return this;
        }

        public IntentionExecuteRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public IntentionExecuteRecord setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public IntentionExecuteRecord setEndTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        public IntentionExecuteRecord setIntent(String intent) {
            this.intent = intent;
            return this;
        }

        public IntentionExecuteRecord setNetType(String netType) {
            this.netType = netType;
            return this;
        }

        public IntentionExecuteRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public IntentionExecuteRecord setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public IntentionExecuteRecord setSubDomain(String subDomain) {
            this.subDomain = subDomain;
            return this;
        }
    }

    /**
     * Holds one card operation report. objectId and displayType are set only by the constructors
     * and have no setter, while the other fields start as null and are filled by chained setters;
     * there is no reset(), so a new instance is made per card.
     */
    public static class CardOperateRecord {
        /**
         * The initializers 0 and "" are replaced at once by both constructors, so no created
         * instance keeps them.
         */
        private int objectId = 0;

        private String displayType = "";

        private String dialogId;

        private String turnId;

        private String sessionId;

        private String result;

        private String motion;

        private String button;

        private String records;

        private String recordsNumber;

        /**
         * This constructor leaves dialogId, turnId and sessionId null; they can be set afterwards
         * with the chained setters.
         */
        public CardOperateRecord(int statisticId, String outType) {
            this.objectId = statisticId;
            this.displayType = outType;
        }

        public CardOperateRecord(int statisticId, String outType, String dialogId, String turnId,
                                 String sessionId) {
            this.objectId = statisticId;
            this.displayType = outType;
            this.dialogId = dialogId;
            this.turnId = turnId;
            this.sessionId = sessionId;
        }

        public String getButton() {
            return button;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getDisplayType() {
            return displayType;
        }

        public String getMotion() {
            return motion;
        }

        public int getObjectId() {
            return objectId;
        }

        public String getRecords() {
            return records;
        }

        public String getRecordsNumber() {
            return recordsNumber;
        }

        public String getResult() {
            return result;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getTurnId() {
            return turnId;
        }

        public CardOperateRecord setButton(String button) {
            this.button = button;
            return this;
        }

        public CardOperateRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public CardOperateRecord setMotion(String motion) {
            this.motion = motion;
            return this;
        }

        public CardOperateRecord setRecords(String records) {
            this.records = records;
            return this;
        }

        public CardOperateRecord setRecordsNumber(String recordsNumber) {
            this.recordsNumber = recordsNumber;
            return this;
        }

        public CardOperateRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public CardOperateRecord setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public CardOperateRecord setTurnId(String turnId) {
            this.turnId = turnId;
            return this;
        }
    }

    /**
     * Holds the end-to-end delays of one turn in milliseconds, measured from speech start or
     * speech end. A delay of -1 means it was never set, and toFormattedString() prints the six
     * delays as one line of text.
     */
    public static class DelayRecord {
        /**
         * -1 marks a delay that was not measured, which a real duration of 0 or more cannot be
         * mistaken for.
         */
        private static final long INIT_TIME = -1L;

        /**
         * The six %d slots are filled in the order FirstAsr, LastAsr, CardEnd, AppStart, AppEnd,
         * TtsStart; the argument list in toFormattedString() has to follow the same order.
         */
        private static final String CONST_TIME_FORMAT =
                "E2E time delay:"
                        + "{T201(FirstAsr):%dms, T202(LastAsr):%dms, T203(CardEnd):%dms, "
                        + "T204(AppStart):%dms, T205(AppEnd):%dms, T206(TtsStart):%dms}";

        /**
         * The validity flag is given by the constructor and can be changed with setIsValid.
         */
        private boolean isValid = false;

        private String sessionId = "";

        /**
         * dialogId and turnId both start at 1; turnId is a short, so it can hold values up to
         * 32767.
         */
        private long dialogId = 1;

        private short turnId = 1;

        private long speechStartToFirstAsr = INIT_TIME;

        private long speechEndtoLastAsr = INIT_TIME;

        private long speechEndtoCardEnd = INIT_TIME;

        private long speechEndtoTtsStart = INIT_TIME;

        private long speechEndtoAppStart = INIT_TIME;

        private long speechEndtoAppEnd = INIT_TIME;

        private int objectId = 0;

        public DelayRecord(boolean isValid) {
            this.isValid = isValid;
        }

        public long getDialogId() {
            return dialogId;
        }

        public int getObjectId() {
            return objectId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public long getSpeechEndtoAppEnd() {
            return speechEndtoAppEnd;
        }

        public long getSpeechEndtoAppStart() {
            return speechEndtoAppStart;
        }

        public long getSpeechEndtoCardEnd() {
            return speechEndtoCardEnd;
        }

        public long getSpeechEndtoLastAsr() {
            return speechEndtoLastAsr;
        }

        public long getSpeechEndtoTtsStart() {
            return speechEndtoTtsStart;
        }

        public long getSpeechStartToFirstAsr() {
            return speechStartToFirstAsr;
        }

        public short getTurnId() {
            return turnId;
        }

        public boolean isValid() {
            return isValid;
        }

        public DelayRecord setDialogId(long dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public DelayRecord setIsValid(boolean isValid) {
            this.isValid = isValid;
            return this;
        }

        public DelayRecord setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * The delay setters return void, while the id setters in this class return this, so only
         * the id setters can be chained.
         */
        public void setSpeechEndtoAppEnd(long speechEndtoAppEnd) {
            this.speechEndtoAppEnd = speechEndtoAppEnd;
        }

        public void setSpeechEndtoAppStart(long speechEndtoAppStart) {
            this.speechEndtoAppStart = speechEndtoAppStart;
        }

        public void setSpeechEndtoCardEnd(long speechEndtoCardEnd) {
            this.speechEndtoCardEnd = speechEndtoCardEnd;
        }

        public void setSpeechEndtoLastAsr(long speechEndtoLastAsr) {
            this.speechEndtoLastAsr = speechEndtoLastAsr;
        }

        public void setSpeechEndtoTtsStart(long speechEndtoTtsStart) {
            this.speechEndtoTtsStart = speechEndtoTtsStart;
        }

        public void setSpeechStartToFirstAsr(long speechStartToFirstAsr) {
            this.speechStartToFirstAsr = speechStartToFirstAsr;
        }

        public DelayRecord setTurnId(short turnId) {
            this.turnId = turnId;
            return this;
        }

        /**
         * For a new DelayRecord whose first-ASR delay was set to 320, the result is "E2E time
         * delay:{T201(FirstAsr):320ms, T202(LastAsr):-1ms, T203(CardEnd):-1ms,
         * T204(AppStart):-1ms, T205(AppEnd):-1ms, T206(TtsStart):-1ms}".
         */
        public String toFormattedString() {
            // Locale.ENGLISH fixes how digits and minus signs are written, so the text is the same
            // whatever the device locale.
            return String.format(Locale.ENGLISH, CONST_TIME_FORMAT,
                    speechStartToFirstAsr,
                    speechEndtoLastAsr,
                    speechEndtoCardEnd,
                    speechEndtoAppStart,
                    speechEndtoAppEnd,
                    speechEndtoTtsStart);
        }
    }

    /**
     * Holds one wait-timeout report made of four strings that start as "" and return to "" on
     * reset().
     */
    public static class TimeOutRecord {

        private String dialogId = "";

        private String session = "";

        private String interaction = "";

        private String tips = "";

        public TimeOutRecord() {
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getSession() {
            return session;
        }

        public String getTips() {
            return tips;
        }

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

        public TimeOutRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public TimeOutRecord setSession(String session) {
            this.session = session;
            return this;
        }

        public TimeOutRecord setTips(String tips) {
            this.tips = tips;
            return this;
        }
    }

    /**
     * Holds the way one recording started and ended. recordType starts from
     * RecordStartType.OTHER.getType(), which is read again at each construction and each reset().
     */
    public static class RecordTypeRecord {

        private String interaction = "";

        private String recordType = RecordStartType.OTHER.getType();

        /**
         * "2" matches RECORD_END_TYPE_NORMAL, so a record that is never set reports a normal end.
         */
        private String endType = "2";

        public RecordTypeRecord() {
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

        /**
         * reset() sets the same three defaults as the initializers, including the
         * RecordStartType.OTHER type.
         */
        public void reset() {
            interaction = "";
            recordType = RecordStartType.OTHER.getType();
            endType = "2";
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
     * Holds one interruption report; start and result times are strings here, and every field
     * starts as "" and returns to "" on reset().
     */
    public static class InterruptRecord {

        private String dialogId = "";

        private String interaction = "";

        private String breakDiag = "";

        private String startTime = "";

        private String resultTime = "";

        private String breakResult = "";

        private String errorCode = "";

        public InterruptRecord() {
        }

        public String getBreakDiag() {
            return breakDiag;
        }

        public String getBreakResult() {
            return breakResult;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getResultTime() {
            return resultTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void reset() {
            dialogId = "";
            interaction = "";
            breakDiag = "";
            startTime = "";
            resultTime = "";
            breakResult = "";
            errorCode = "";
        }

        public InterruptRecord setBreakDiag(String breakDiag) {
            this.breakDiag = breakDiag;
            return this;
        }

        public InterruptRecord setBreakResult(String breakResult) {
            this.breakResult = breakResult;
            return this;
        }

        public InterruptRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public InterruptRecord setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public InterruptRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public InterruptRecord setResultTime(String resultTime) {
            this.resultTime = resultTime;
            return this;
        }

        public InterruptRecord setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }
    }

    /**
     * Holds one intention-handling report. Unlike most records here it has no initializers and no
     * reset(), so its strings start as null, objectId starts as 0, and a new instance is needed
     * per report.
     */
    public static class IntentionHandlerRecord {

        private int objectId;

        private String packageName;

        private String result;

        private String matchType;

        private String detailResult;

        private String domainId;

        private String subDomainId;

        private String intentId;

        private String sessionId;

        private String dialogId;

        private String slotType;

        public IntentionHandlerRecord() {
        }

        public String getDetailResult() {
            return detailResult;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getMatchType() {
            return matchType;
        }

        public int getObjectId() {
            return objectId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getResult() {
            return result;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getSlotType() {
            return slotType;
        }

        public String getSubDomainId() {
            return subDomainId;
        }

        public IntentionHandlerRecord setDetailResult(String detailResult) {
            this.detailResult = detailResult;
            return this;
        }

        public IntentionHandlerRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public IntentionHandlerRecord setDomainId(String domainId) {
            this.domainId = domainId;
            return this;
        }

        public IntentionHandlerRecord setIntentId(String intentId) {
            this.intentId = intentId;
            return this;
        }

        public IntentionHandlerRecord setMatchType(String matchType) {
            this.matchType = matchType;
            return this;
        }

        public IntentionHandlerRecord setObjectId(int objectId) {
            this.objectId = objectId;
            return this;
        }

        public IntentionHandlerRecord setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public IntentionHandlerRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public IntentionHandlerRecord setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public IntentionHandlerRecord setSlotType(String slotType) {
            // TextUtils.equals is true here only for an empty string: "" is stored as "null",
            // "contact" stays "contact", and a null argument is stored as null.
            this.slotType = TextUtils.equals(slotType, "") ? COMMON_SLOT_TYPE_EMPTY : slotType;
            return this;
        }

        public IntentionHandlerRecord setSubDomainId(String subDomainId) {
            this.subDomainId = subDomainId;
            return this;
        }
    }

    /**
     * Holds one business-flow recognition report with fourteen string fields, covering ids, ASR
     * and NLP results, slot details and directives; each starts as "" and reset() sets each back
     * to "".
     */
    public static class BusinessFlowRecognizeRecord {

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

        private String taskType = "";

        private String directives = "";

        private String totalSlot = "";

        public BusinessFlowRecognizeRecord() {

        }

        public String getAsrResult() {
            return asrResult;
        }

        public String getDetailResult() {
            return detailResult;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getDirectives() {
            return directives;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getFilledSlots() {
            return filledSlots;
        }

        public String getFinished() {
            return finished;
        }

        public String getIntentId() {
            return intentId;
        }

        public String getMissSlot() {
            return missSlot;
        }

        public String getNlpResult() {
            return nlpResult;
        }

        public String getSubDomainId() {
            return subDomainId;
        }

        public String getTaskType() {
            return taskType;
        }

        public String getTotalSlot() {
            return totalSlot;
        }

        public String getTurnId() {
            return turnId;
        }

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
            taskType = "";
            directives = "";
            totalSlot = "";
        }

        public BusinessFlowRecognizeRecord setAsrResult(String asrResult) {
            this.asrResult = asrResult;
            return this;
        }

        public BusinessFlowRecognizeRecord setDetailResult(String detailResult) {
            this.detailResult = detailResult;
            return this;
        }

        public BusinessFlowRecognizeRecord setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public BusinessFlowRecognizeRecord setDirectives(String directives) {
            this.directives = directives;
            return this;
        }

        public BusinessFlowRecognizeRecord setDomainId(String domainId) {
            this.domainId = domainId;
            return this;
        }

        public BusinessFlowRecognizeRecord setFilledSlots(String filledSlots) {
            this.filledSlots = filledSlots;
            return this;
        }

        public BusinessFlowRecognizeRecord setFinished(String finished) {
            this.finished = finished;
            return this;
        }

        public BusinessFlowRecognizeRecord setIntentId(String intentId) {
            this.intentId = intentId;
            return this;
        }

        public BusinessFlowRecognizeRecord setMissSlot(String missSlot) {
            this.missSlot = missSlot;
            return this;
        }

        public BusinessFlowRecognizeRecord setNlpResult(String nlpResult) {
            this.nlpResult = nlpResult;
            return this;
        }

        public BusinessFlowRecognizeRecord setSubDomainId(String subDomainId) {
            this.subDomainId = subDomainId;
            return this;
        }

        public BusinessFlowRecognizeRecord setTaskType(String taskType) {
            this.taskType = taskType;
            return this;
        }

        public BusinessFlowRecognizeRecord setTotalSlot(String totalSlot) {
            this.totalSlot = totalSlot;
            return this;
        }

        public BusinessFlowRecognizeRecord setTurnId(String turnId) {
            this.turnId = turnId;
            return this;
        }
    }


    /**
     * Holds one skill-distribution report: type, source and target device types, distance, result
     * and delay, all kept as strings that start as "" and return to "" on reset().
     */
    public static class SkillDistributionRecord {

        private String type = "";

        private String fromDevType = "";

        private String destDevType = "";

        private String distance = "";

        private String result = "";

        private String delay = "";

        public SkillDistributionRecord() {
        }

        public String getDelay() {
            return delay;
        }

        public String getDestDevType() {
            return destDevType;
        }

        public String getDistance() {
            return distance;
        }

        public String getFromDevType() {
            return fromDevType;
        }

        public String getResult() {
            return result;
        }

        public String getType() {
            return type;
        }

        public void reset() {
            type = "";
            fromDevType = "";
            destDevType = "";
            distance = "";
            result = "";
            delay = "";
        }

        public SkillDistributionRecord setDelay(String delay) {
            this.delay = delay;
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

        public SkillDistributionRecord setFromDevType(String fromDevType) {
            this.fromDevType = fromDevType;
            return this;
        }

        public SkillDistributionRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public SkillDistributionRecord setType(String type) {
            this.type = type;
            return this;
        }
    }


    /**
     * Holds one SDK life-cycle report with app and package details, start and end times as long
     * values where 0 means not set, and an error code that starts as "0".
     */
    public static class KitLifeCycleRecord {

        private String app = "";

        private String session = "";

        private long startTime = 0;

        private long endTime = 0;

        private String deviceType = "";

        private String appPkgName = "";

        private String appPkgVersion = "";

        private String voiceKitSdkVersion = "";

        /**
         * The error field starts as "0" rather than "", and reset() puts "0" back.
         */
        private String error = "0";

        public KitLifeCycleRecord() {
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

        public String getDeviceType() {
            return deviceType;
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

        /**
         * reset() restores the initializer values, with 0 for both times and "0" for error, so a
         * reused record starts like a new one.
         */
        public void reset() {
            app = "";
            session = "";
            startTime = 0;
            endTime = 0;
            deviceType = "";
            appPkgName = "";
            appPkgVersion = "";
            voiceKitSdkVersion = "";
            error = "0";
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

        public KitLifeCycleRecord setDeviceType(String deviceType) {
            this.deviceType = deviceType;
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
}
