/*
 * Gathers the string keys and integer codes shared across the SDK: top-level keys for Intent
 * extras and reporting, plus nested holders for user-data keys, ASR timing, TTS keys and modes,
 * and the visible-mode switch. Most members are compile-time constants. The exception is
 * Tts.DEFAULT_TONE_COLOR, which the private getToneColor fills when Tts is first initialized; it
 * then stays fixed for the process. Some keys share the same text, such as REQUEST_TYPE and
 * Tts.EXT_REQUEST_TYPE, so both read the same entry from any one bundle.
 */
package com.huawei.hiassistant.platform.base.northinterface;

import com.huawei.hiassistant.platform.base.util.DeviceUtil;

/**
 * Constants
 *
 */
public class Constants {
    /**
     * iAssistant sdk 版本
     */
    public static final String VERSION = "11.2.5.309";

    /**
     * iAssistant sdk 版本
     */
    public static final String DISPLAY_VERSION = "11.2.5.309";

    /**
     * 初始化错误码，收音初始化失败
     */
    public static final int INIT_RECOGNIZE_FAIL = 7;

    /**
     * 初始化错误码，TTS失败
     */
    public static final int INIT_TTS_FAIL = 1;

    /**
     * 打点“是否离线上报”
     */
    public static final String OFFLINE_REPORT = "isOfflineReport";

    /**
     * 是否开启asr级回声消除
     */
    public static final String IS_NEED_OPEN_ASR_AEC = "isOpenAsrAec";

    /**
     * 请求的业务类型标识
     */
    public static final String REQUEST_TYPE = "requestType";

    /**
     * 业务背景下的kids模式
     */
    public static final String KIDS_MODE = "kidsMode";

    /**
     * 请求的业务 - 语音助手
     */
    public static final String BUSINESS_TYPE_AI_ASSISTANT = "AiAssistant";

    /**
     * Function: 清理语音万象历史记录
     */
    public static final String DELETE_EXPERIENCE_VOICE = "DeleteUserExperienceVoice";

    /**
     * Private and empty so the class can't be instantiated; it only groups static members.
     */
    private Constants() {
    }

    /**
     * Picks the default tone once: TONE_COLOR_YOYO (1) when DeviceUtil.isHonorTheme() returns
     * true, otherwise TONE_COLOR_XIAOYI (0). Being private, its only use here is the
     * DEFAULT_TONE_COLOR initializer, so a theme change after Tts is initialized is not seen.
     */
    private static int getToneColor() {
        if (DeviceUtil.isHonorTheme()) {
            return Constants.Tts.TONE_COLOR_YOYO;
        }
        return Constants.Tts.TONE_COLOR_XIAOYI;
    }

    /**
     * 用户相关数据
     *
     */
    public static final class UserData {
        /**
         * 关联所有的mkey，通过key和mkey关联获取版本
         */
        public static final String CONTENT_VALUE = "content_value";

        /**
         * 设备的ids sync表里面对应的列名
         */
        public static final String IDS_SYNC_PROPERTIES = "ids_sync_properties";

        /**
         * update_personal_datamanager
         */
        public static final String UPDATE_PERSONAL_DATAMANAGER = "update_personal_datamanager";

        /**
         * 隐私协议
         */
        public static final String PRIVACY_AGREEMENT = "Constants.UserData.PrivacyAgreement";

        /**
         * 操作类型
         */
        public static final String OPERATION = "Constants.UserData.Operation";

        /**
         * 用户特征推荐开关
         */
        public static final String USER_CHARACTERISTICS_RECOMMEND = "userCharacteristicsRecommend";

        /**
         * 华为智能运营开关
         */
        public static final String HUAWEI_AT = "huaweiAT";

        /**
         * 广告开关
         */
        public static final String ADVERTISEMENT_SWITCH = "advertisementSwitch";

        /**
         * 是否上传联系人
         */
        public static final String UPLOAD_CONTACT = "Constants.UserData.UploadContact";

        /**
         * 自由唤醒开关
         */
        public static final String FREE_WAKEUP_SWITCH = "Constants.UserData.LorveDorSwitch";

        /**
         * 主动建议
         */
        public static final String ACTIVE_SUGGEST = "Constants.UserData.ActiveSuggest";

        /**
         * 体验计划
         */
        public static final String EXPERIENCE_PLAN = "Constants.UserData.ExperiencePlan";

        /**
         * 子主动建议
         */
        public static final String SUB_ACTIVE_SUGGEST = "Constants.UserData.SubActiveSuggest";

        /**
         * 主动建议规则ID
         */
        public static final String ACTIVE_SUGGEST_RULE_ID = "Constants.UserData.ActiveSuggestRuleId";

        /**
         * 主动建议规则组ID
         */
        public static final String ACTIVE_SUGGEST_RULE_GROUP = "Constants.UserData.ActiveSuggestRuleGroup";

        /**
         * 华山声纹储存的UUID
         */
        public static final String HUASHAN_VOICE_STORE_UUID = "Constants.UserData.HuaShanVoiceStoreUuid";

        /**
         * 上传应用信息开关
         */
        public static final String KIT_UPLOAD_APP_INFO = "Constants.UserData.UploadAppInfo";

        /**
         * uid字段
         */
        public static final String UID = "uid";
    }

    /**
     * 录音
     */
    public static final class Asr {
        /**
         * 结束VAD等待。该时间段之内没有识别结果，则识别结束
         */
        public static final int ASR_VAD_DEFAULT_END_WAIT_MS = 800;

        /**
         * 等待说话VAD。该时间段之内没有VAD，收音结束
         */
        public static final int ASR_VAD_DEFAULT_FRONT_WAIT_MS = 10000;

        /**
         * 扩展参数，ASR收音模块的类型
         */
        public static final String EXT_ASR_MODE = "asrMode";

        /**
         * 收音类型
         */
        public static final int ASR_MODE_HIAI = 1;
    }

    /**
     * 语音合成
     */
    public static final class Tts {
        public static final String IS_TTS = "isTts";

        /**
         * Sentinel for no usable tone; -1 is below every tone code declared here, the lowest of
         * which is TONE_COLOR_XIAOYI at 0, so it can't be mistaken for a real or custom tone.
         */
        public static final int INVALID_TONE_COLOR = -1;

        /**
         * 第二发言人音色， 用于同时发两个不同音色的tts
         */
        public static final String SECOND_SPEAKER = "secondSpeaker";

        /**
         * Keys for the synthesis settings; this class fixes only the key text, not the type or
         * range of the values stored under them.
         */
        public static final String TTS_SPEED = "speed";

        public static final String TTS_VOLUME = "volume";

        public static final String TTS_PITCH = "pitch";

        public static final String TONE_COLOR = "toneColor";

        /**
         * The tone codes are distinct but not contiguous (0, 1, 2, 3, 4, 6, 9, 10, 11 and 101 are
         * used), so checks on them must match exact values; only MIN_CUSTOM_TONE_COLOR_RANGE
         * defines a range.
         */
        public static final int TONE_COLOR_MAN = 3;

        public static final int TONE_COLOR_CHILD = 2;

        /**
         * TONE_COLOR_YOYO and TONE_COLOR_XIAOYI are the only two values getToneColor can yield for
         * DEFAULT_TONE_COLOR.
         */
        public static final int TONE_COLOR_YOYO = 1;

        /**
         * 小艺播报员
         */
        public static final int TONE_COLOR_READER = 101;

        /**
         * 云端有声阅读tts
         */
        public static final int TONE_COLOR_NEW_CHILD = 4;

        /**
         * 华为大女声
         */
        public static final int TONE_COLOR_HMS_WOMAN = 6;

        /**
         * 名嘴
         */
        public static final int TONE_COLOR_MINGQIAN = 9;

        /**
         * 小艺
         */
        public static final int TONE_COLOR_XIAOYI = 0;

        /**
         * 小美
         */
        public static final int TONE_COLOR_XIAOMEI = 11;

        /**
         * 自定义音色（IDS拿到）
         */
        public static final int TONE_COLOR_CUSTOM = 10;

        /**
         * Key text for the device category; unlike the tone codes it has no matching value
         * constants in this class.
         */
        public static final String DEVICE_CATEGORY_KEY = "deviceCategory";

        /**
         * 默认音色，荣耀主题下为YOYO，否则为小艺
         */
        public static final int DEFAULT_TONE_COLOR = getToneColor();

        /**
         * 设备音频输出类型
         */
        public static final String AUDIO_DEVICE_TYPE = "audioDeviceType";

        /**
         * 大于该值，则为出厂自定义音色
         */
        public static final long MIN_CUSTOM_TONE_COLOR_RANGE = 1000000L;

        /**
         * Intent extra keys for TTS options; this class holds only the key text, with no defaults
         * declared for any of them.
         */
        public static final String INTENT_AS_URL = "asUrl";

        public static final String INTENT_COMPRESS_RATE = "compressRate";

        public static final String INTENT_SUPPORT_PKI = "supportPki";

        public static final String INTENT_SUPPORT_NEW_SAMPLE_RATE = "supportNewSampleRate";

        public static final String IS_NEED_TTS_MIX_PLAY = "isNeedTtsMixPlay";

        public static final String IS_SUPPORT_MULTI_INSTANCE = "isSupportMultiInstance";

        /**
         * Intent扩展参数key，调试用，决定是否保存TTS数据
         */
        public static final String IS_SAVE_TTS_DATA = "isSaveTtsData";

        /**
         * TTS模式key
         */
        public static final String EXT_TTS_MODE = "ttsMode";

        /**
         * TTS风格key
         */
        public static final String EXT_STYLE = "style";

        /**
         * 默认TTS模式
         */
        public static final int DEFAULT_TTS_MODE = -1;

        /**
         * 语音合成和播放模式
         */
        public static final String SYNTHESIS_MODE = "synthesisMode";

        /**
         * tts 混合方案和离线方案
         */
        public static final int TTS_MODE_HIAI_MIX = 1;

        /**
         * With TTS_MODE_HIAI_MIX (1) and TTS_MODE_SDK_CLOUD (3) these form the TTS_MODE_* codes 0
         * to 3, and DEFAULT_TTS_MODE (-1) matches none of them; the SYNTHESIS_* codes reuse 0 to
         * 2, so a number means something only together with the key it was read from, EXT_TTS_MODE
         * or SYNTHESIS_MODE.
         */
        public static final int TTS_MODE_HIAI_CLOUD_ONLY = 0;

        public static final int TTS_MODE_HIAI_OFFLINE_ONLY = 2;

        /**
         * tts外部传过来的联网方案
         */
        public static final int TTS_MODE_SDK_CLOUD = 3;

        /**
         * 在线HOTTTS的EXT参数“RequestHeader”的key值
         */
        public static final String EXT_EXTENSION_REQUEST_HEADER = "extensionRequestHeader";

        /**
         * 在线HOTTTS的EXT参数“requestType”的key值
         */
        public static final String EXT_REQUEST_TYPE = "requestType";

        /**
         * 在线HOTTTS的EXT参数“requestConnectTime”的key值
         */
        public static final String EXT_REQUEST_CONNECT_TIME = "requestConnectTime";

        /**
         * 在线HOTTTS的EXT参数“packageName”的key值
         */
        public static final String EXT_PACKAGE_NAME = "packageName";

        /**
         * 在线HOTTTS的EXT参数“InstanceId”的key值
         */
        public static final String EXT_INSTANCE_ID = "instanceId";

        /**
         * 合成并播放
         */
        public static final int SYNTHESIS_AND_PLAY = 0;

        /**
         * 仅合成
         */
        public static final int SYNTHESIS_ONLY = 1;

        /**
         * 音素
         */
        public static final int SYNTHESIS_PHONEME = 2;
    }

    /**
     * 语音万象界面弹出模式
     *
     */
    public static final class Visible {
        /**
         * 扩展参数，语音万象进入模式，0为自动激活，1为主动激活
         */
        public static final String VISIBLE_MODE_KEY = "mode";

        /**
         * 语音万象进入模式，0为自动激活
         */
        public static final int AUTO_VISIBLE_MODE = 0;

        /**
         * 语音万象进入模式，1为主动激活
         */
        public static final int ACTIVE_VISIBLE_MODE = 1;
    }
}
