/*
 * Groups the string keys and integer codes used to pass TTS options and user-data flags, and picks
 * the default TTS voice for the device when Tts is first initialised. Tts holds parameter key
 * names, synthesis and TTS mode codes and voice numbers. UserData holds keys for consent and user
 * status records. No instance can be made, since the only constructor is private.
 */
package com.huawei.deviceai.bean;

import com.huawei.hiassistant.platform.base.util.DeviceUtil;

/**
 * 常量类.
 *
 */
public class Constants {
    /**
     * Only static members are used, so creating an instance is blocked.
     */
    private Constants() {
        // 工具类
    }

    /**
     * Returns TONE_COLOR_YOYO (1) when DeviceUtil reports the Honor theme and TONE_COLOR_XIAOYI
     * (0) otherwise. It is called while Tts initialises, to fill DEFAULT_TONE_COLOR, so that value
     * is fixed from then on and a later theme change does not alter it.
     */
    private static int getToneColor() {
        if (DeviceUtil.isHonorTheme()) {
            // TONE_COLOR_YOYO and TONE_COLOR_XIAOYI are compile-time constants, so reading them
            // here while Tts is still initialising already yields 1 and 0 rather than default
            // zeros.
            return Tts.TONE_COLOR_YOYO;
        }
        return Tts.TONE_COLOR_XIAOYI;
    }

    /**
     * Tts.
     */
    public static final class Tts {
        /**
         * 是否播放.
         */
        public static final String IS_TTS = "isTts";

        /**
         * 是否保存tts数据.
         */
        public static final String IS_SAVE_TTS_DATA = "isSaveTtsData";

        /**
         * tts 音色.
         */
        public static final String TONE_COLOR = "toneColor";

        /**
         * 音频设备类型.
         */
        public static final String AUDIO_DEVICE_TYPE = "audioDeviceType";

        /**
         * intent 是否直接传递url.
         */
        public static final String INTENT_AS_URL = "asUrl";

        /**
         * TTS合成模式字段.
         */
        public static final String SYNTHESIS_MODE = "synthesisMode";

        /**
         * 设备类型字段.
         */
        public static final String DEVICE_CATEGORY_KEY = "deviceCategory";

        /**
         * 封装api层的字段，把合成模式传递给底层.
         */
        public static final String EXT_TTS_MODE = "ttsMode";

        /**
         * 合成模式,合成播放.
         */
        public static final int SYNTHESIS_AND_PLAY = 0;

        /**
         * 合成模式,只合成.
         */
        public static final int SYNTHESIS_ONLY = 1;

        /**
         * 音色  0:小艺温婉女声  1:优优活泼女声  2:小艺童声  3:小艺霸总男声.
         */
        public static final int TONE_COLOR_XIAOYI = 0;

        /**
         * 音色 优优活泼女声.
         */
        public static final int TONE_COLOR_YOYO = 1;

        /**
         * 音色  2:小艺童声.
         */
        public static final int TONE_COLOR_CHILD = 2;

        /**
         * 音色  3:小艺霸总男声.
         */
        public static final int TONE_COLOR_MAN = 3;

        /**
         * 音色  4:新童声.
         */
        public static final int TONE_COLOR_NEW_CHILD = 4;

        /**
         * 音色 HMS女声.
         */
        public static final int TONE_COLOR_HMS_WOMAN = 6;

        /**
         * 念读默认音色.
         */
        public static final int TONE_COLOR_READER = 101;

        /**
         * 默认tts合成模式.
         */
        public static final int DEFAULT_TTS_MODE = -1;

        /**
         * TTS合成模式, HiAI全云
         */
        public static final int TTS_MODE_HIAI_CLOUD_ONLY = 0;

        /**
         * TTS合成模式,HiAI混合
         */
        public static final int TTS_MODE_HIAI_MIX = 1;

        /**
         * TTS合成模式,HiAI离线
         */
        public static final int TTS_MODE_HIAI_OFFLINE_ONLY = 2;

        /**
         * TTS合成模式,SDK全云
         */
        public static final int TTS_MODE_SDK_CLOUD = 3;

        /**
         * 荣耀和普通系统区分默认值.
         */
        public static final int DEFAULT_TONE_COLOR = getToneColor();
    }

    /**
     * 记录用户相关的数据.
     *
     */
    public static final class UserData {
        /**
         * 用户是否打开体验计划总开关.
         */
        public static final String EXPERIENCE_PLAN = "Constants.UserData.ExperiencePlan";

        /**
         * 用户是否打开隐私协议.
         */
        public static final String PRIVACY_AGREEMENT = "Constants.UserData.PrivacyAgreement";

        /**
         * 记录华山语音商店上那个用户声纹的uuid.
         */
        public static final String HUASHAN_VOICE_STORE_UUID = "Constants.UserData.HuaShanVoiceStoreUuid";

        /**
         * 用户状态变更.
         */
        public static final String OPERATION = "Constants.UserData.Operation";

    }
}
