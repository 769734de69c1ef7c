/*
 * Shared constant table for the TTS module. It holds key strings, mostly prefixed INTENT_, for
 * request parameters, plus the numeric ranges and defaults for pitch, volume and speed. It also
 * defines codes for sample and compress rates, device categories, styles and speaker numbers. Two
 * groups are also exposed as read-only collections built once in static initialisers: the
 * device-category list and the VTID set.
 */
package com.huawei.hiai.tts.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 存储固定的常量数据
 *
 */

public class BaseConstants {

    /**
     * Sentinel ints 0 and -1; INVALID shares its value with other zero defaults below, such as
     * DEFAULT_SYNTHESIS_MODE and SPEAKER_DEFAULT, so a bare 0 cannot tell them apart.
     */
    public static final int INVALID = 0;
    public static final int UNKNOWN = -1;

    public static final String TTS_SPIT_NAME = "tts";

    /**
     * These constants hold only key strings; no credential values are stored in this class.
     */
    public static final String INTENT_SK = "sk";
    public static final String INTENT_AK = "ak";
    public static final String INTENT_DEVICE_ID = "deviceId";
    public static final String INTENT_TOKEN = "token";
    public static final String INTENT_COMPRESS_RATE = "compressRate";
    public static final String INTENT_REQUEST_TYPE = "requestType";
    public static final String INTENT_REQUEST_CONNECT_TIME = "requestConnectTime";
    public static final String INTENT_VOLUME = "volume";
    public static final String INTENT_PITCH = "pitch";
    public static final String INTENT_LANGUAGE = "language";
    public static final String INTENT_SPEAKER = "speaker";
    public static final String INTENT_SPEED = "speed";
    public static final String INTENT_OS_VERSION = "osVersion";
    public static final String INTENT_SPEAK_TEXT_CONTENT = "textContent";
    public static final String INTENT_UTTERANCEID = "utteranceId";
    public static final String INTENT_TEXTTYPE = "textType";
    public static final String INTENT_EXPIRE_TIME = "expireTime";
    public static final String INTENT_SAMPLE_RATE = "sampleRate";
    public static final String INTENT_STREAM_TYPE = "streamType";

    /**
     * 消息的名字
     */
    public static final String INTENT_MESSAGE_NAME = "messageName";

    public static final String INTENT_METHOD_NAME = "methodName";
    public static final String INTENT_RECEIVER = "receiver";
    public static final String INTENT_RESID = "resId";
    /**
     * 下发APP的名字
     */
    public static final String INTENT_APP_NAME = "appName";

    public static final String INTENT_DEVICE_MODEL = "deviceModel";

    public static final String INTENT_DEVICE_NAME = "deviceName";

    public static final String INTENT_ROM_VERSION = "romVersion";

    public static final String INTENT_AS_URL = "asUrl";

    public static final String INTENT_STYLE = "style";

    public static final String INTENT_CLOUD_V1 = "cloudV1";
    public static final String INTENT_SESSION = "session";
    public static final String INTENT_EXTENSION_REQUEST_HEADER = "extensionRequestHeader";
    public static final String INTENT_DEVICE_CATEGORY = "deviceCategory";
    /**
     * Marked deprecated, like the integer DEVICE_TYPE_* codes further down; the string
     * DEVICE_CATEGORY_* values are not deprecated.
     */
    @Deprecated
    public static final String INTENT_DEVICE_TYPE = "deviceType";

    public static final String INTENT_MODEL_RANDOMID = "randomId";
    public static final String INTENT_MODEL_UID = "uId";
    /**
     * Same string as INTENT_TOKEN, so both constants name one key.
     */
    public static final String INTENT_MODEL_TOKEN = "token";
    public static final String INTENT_MODEL_GENDER = "gender";
    public static final String INTENT_MODEL_NAME = "name";
    public static final String INTENT_MODEL_TASKID = "taskId";
    public static final String INTENT_MODEL_TEXTIDX = "textIdx";
    public static final String INTENT_MODEL_MODELID = "modelId";
    public static final String INTENT_MODEL_NEWMODELNAME = "newModelName";
    public static final String INTENT_MODEL_ICON = "icon";
    public static final String INTENT_MODEL_CORPUSGROUPNAME = "corpusGroupName";


    /**
     * Pitch uses the inclusive range 0..15 with 5 as default; a value such as 16 lies outside it.
     */
    public static final int PITCH_MIN_VALUE = 0;
    public static final int PITCH_MAX_VALUE = 15;
    public static final int PITCH_DEFAULT = 5;

    /**
     * Same string as INTENT_SAMPLE_RATE, so either constant names the same key.
     */
    public static final String SAMPLE_RATE = "sampleRate";
    public static final String CHINA_REGION = "CN";

    public static final int DEFAULT_STREAM_TYPE = 3;
    /**
     * The default batch id is the string "-1", not the int UNKNOWN, so it must be compared with
     * equals.
     */
    public static final String DEFAULT_BATCH_ID = "-1";
    public static final String DEFAULT_TEXT_TYPE = "text";
    public static final int DEFAULT_SYNTHESIS_MODE = 0;
    public static final int DEFAULT_CHANNEL_COUNT = 1;

    /**
     * Text-type values are "text" by default and "ssml" for markup input.
     */
    public static final String SSML_TEXT_TYPE = "ssml";

    public static final String APP_ID = "appId";
    public static final String APP_VERSION = "appVersion";
    public static final String AUDIO_FORMAT = "audioFormat";
    public static final String BIT_RATE = "bitRate";

    public static final String INTENT_SECOND_SPEAKER = "secondSpeaker";


    // 正常支持的language类型
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_EN = "en";

    public static final String UTF8_CHARSET = "UTF-8";

    public static final String PROP_EMUI_VERSION = "ro.build.version.emui";

    /**
     * Regex character class matching any single non-digit; replacing its matches with "" keeps
     * only digits, e.g. "10.1.0" becomes "1010".
     */
    public static final String NUMBER_MATCHER = "[^0-9]";
    public static final String INVALID_STRING = "";


    /**
     * Result flags are the strings "1" and "0", not booleans or ints.
     */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_FAIL = "0";


    public static final String INTENT_SUPPORT_PKI = "supportPki";
    public static final String INTENT_SUPPORT_NEW_SAMPLE_RATE = "supportNewSampleRate";

    // 16K采样率
    public static final int SAMPLE_RATE_DEFAULT_16K = 16000;

    // 24K采样率
    public static final int SAMPLE_RATE_24K = 24000;

    public static final String INTENT_AUDIO_DEVICE_TYPE = "audioDeviceType";

    //合成模式
    public static final int ONLY_SYNTHESIS_MODE = 1;
    /**
     * Synthesis modes run 0 for DEFAULT_SYNTHESIS_MODE, 1 for ONLY_SYNTHESIS_MODE and 2 here.
     */
    public static final int ONLY_AUDIO_PHONEME_SYNTHESIS_MODE = 2;

    // 音量的最大值
    public static final int VOLUME_MAX_VALUE = 15;
    // 音量的最小值
    public static final int VOLUME_MIN_VALUE = 0;
    // 音量的默认值
    public static final int VOLUME_DEFAULT = 11;

    // 语速的最大值
    public static final int SPEED_MAX_VALUE = 15;
    // 语速的最小值
    public static final int SPEED_MIN_VALUE = 0;
    // 语速的默认值
    public static final int SPEED_DEFAULT = 5;

    // 默认是16K
    public static final int COMPRESS_RATE_16K = 0;
    // 24K
    public static final int COMPRESS_RATE_24K = 24;
    /**
     * Compress-rate codes are 0, 24, 64 and 160; they are not the sample rates in Hz, which are
     * 16000 and 24000 above.
     */
    public static final int COMPRESS_RATE_64K = 64;
    public static final int COMPRESS_RATE_160K = 160;
    /**
     * MIME type codes: 0 for PCM, 1 for MP3.
     */
    public static final int MIME_TYPE_PCM = 0;
    public static final int MIME_TYPE_MP3 = 1;

    // 设备名称定义

    @Deprecated
    public static final int DEVICE_TYPE_PHONE = 0;
    @Deprecated
    public static final int DEVICE_TYPE_SPEAKER = 1;
    @Deprecated
    public static final int DEVICE_TYPE_WEB = 2;
    @Deprecated
    public static final int DEVICE_TYPE_PAD = 3;
    @Deprecated
    public static final int DEVICE_TYPE_BIG_SCREEN = 4;
    /**
     * 默认值0
     */
    @Deprecated
    public static final int DEVICE_TYPE_DEFAULT = 0;

    /**
     * Every DEVICE_CATEGORY_* string is added to DEVICE_CATEGORY_LIST in this order. The values
     * mix case, e.g. "HomePanel" and "builtinCar", and the list's contains uses equals, so lookups
     * are case-sensitive.
     */
    public static final String DEVICE_CATEGORY_PHONE = "phone";
    public static final String DEVICE_CATEGORY_PAD = "pad";
    public static final String DEVICE_CATEGORY_HD = "hd";
    public static final String DEVICE_CATEGORY_MHD = "mhd";
    public static final String DEVICE_CATEGORY_MOBILETV = "mobiletv";
    public static final String DEVICE_CATEGORY_SPEAKER = "speaker";
    public static final String DEVICE_CATEGORY_INTELLIGENTWATCH = "intelligentWatch";
    public static final String DEVICE_CATEGORY_SPORTWATCH = "sportWatch";
    public static final String DEVICE_CATEGORY_GLASSES = "glasses";
    public static final String DEVICE_CATEGORY_CAR = "builtinCar";
    public static final String DEVICE_CATEGORY_BAND = "smartBand";
    public static final String DEVICE_CATEGORY_KITS_WATCH = "kitsWatch";
    public static final String DEVICE_CATEGORY_PC = "pc";
    public static final String DEVICE_CATEGORY_ROBOT = "robot";
    public static final String DEVICE_CATEGORY_HEADSET = "headset";
    public static final String DEVICE_CATEGORY_HOME_PANEL = "HomePanel";
    public static final String DEVICE_CATEGORY_KIDS_WATCH = "kidsWatch";

    public static final String IS_EXPERIENCE_PLAN = "isExperiencePlan";


    public static final String STYLE_INTERACTION_ORAL = "interaction-oral";
    public static final String STYLE_INTERACTION_BROADCAST = "interaction-broadcast";
    public static final String STYLE_READING = "reading";
    /**
     * Opaque identifiers collected into VTID_LIST; nothing here reads their content.
     */
    public static final String VTID_MINGQIAN = "98345457574478823";
    public static final String VTID_TOYOTA_23MM_H1 = "BOT707ac0302a054699a7c876TOYOTAMMHI";
    public static final String INTENT_SYNTHESIS_MODE = "synthesisMode";

    /**
     * Anonymous ArrayList subclass filled by an instance initialiser at class load, holding 17
     * entries, one per DEVICE_CATEGORY_* constant.
     */
    private static final List<String> DEVICE_CATEGORY_LIST = new ArrayList<String>() {
        {
            add(DEVICE_CATEGORY_PHONE);
            add(DEVICE_CATEGORY_PAD);
            add(DEVICE_CATEGORY_HD);
            add(DEVICE_CATEGORY_MHD);
            add(DEVICE_CATEGORY_MOBILETV);
            add(DEVICE_CATEGORY_SPEAKER);
            add(DEVICE_CATEGORY_INTELLIGENTWATCH);
            add(DEVICE_CATEGORY_SPORTWATCH);
            add(DEVICE_CATEGORY_GLASSES);
            add(DEVICE_CATEGORY_CAR);
            add(DEVICE_CATEGORY_BAND);
            add(DEVICE_CATEGORY_KITS_WATCH);
            add(DEVICE_CATEGORY_PC);
            add(DEVICE_CATEGORY_ROBOT);
            add(DEVICE_CATEGORY_HEADSET);
            add(DEVICE_CATEGORY_HOME_PANEL);
            add(DEVICE_CATEGORY_KIDS_WATCH);
        }
    };
  
    /**
     * SPEAKER_DEFAULT and SPEAKER_XIAOYI are both 0. The numbers 101, 102, 202 and 402 lie outside
     * the 0..12 run, and LocalEngineConstants maps only 0, 1, 3, 4, 9 and 11.
     */
    public static final int SPEAKER_DEFAULT = 0;
    public static final int SPEAKER_XIAOYI = 0;
    public static final int SPEAKER_YOYO = 1;
    public static final int SPEAKER_CHILD = 2;
    public static final int SPEAKER_MAN = 3;
    public static final int SPEAKER_NEW_CHILD = 4;
    public static final int SPEAKER_BINGTANG = 5;
    public static final int SPEAKER_HMS_WOMAN = 6;
    public static final int SPEAKER_HMS_MAN = 7;
    public static final int SPEAKER_HUDUN = 8;
    public static final int SPEAKER_TOYOTA = 9;
    public static final int SPEAKER_BANBUMAO = 10;
    public static final int SPEAKER_YUEYU = 11;
    public static final int SPEAKER_JXY = 12;
    public static final int SPEAKER_XIAOYI_XIANLIAO = 102;
    public static final int SPEAKER_YOYO_XIANLIAO = 202;
    public static final int SPEAKER_MAN_XIANLIAO = 402;
    public static final int SPEAKER_XIAOYI_LANGDU = 101;

    /**
     * Protected, so the class can still be subclassed or instantiated from its own package.
     */
    protected BaseConstants() {
    }

    /**
     * Returns a read-only view over the shared list, not a copy; add or remove on it throws
     * UnsupportedOperationException.
     */
    public static List<String> getDeviceCategoryList() {
        return Collections.unmodifiableList(DEVICE_CATEGORY_LIST);
    }

    /**
     * HashSet of the two VTID_ strings; iteration order is unspecified, so only membership tests
     * are dependable.
     */
    private static final Set<String> VTID_LIST = new HashSet<String>() {
        {
            add(VTID_MINGQIAN);
            add(VTID_TOYOTA_23MM_H1);
        }
    };

    /**
     * Read-only view; any mutation throws UnsupportedOperationException.
     */
    public static Set<String> getVtIdList() {
        return Collections.unmodifiableSet(VTID_LIST);
    }

}
