/*
 * Holds process-wide TTS settings in static fields: fixed limits, preference keys and debug paths,
 * plus a stream type, a device type and category, and a save-data flag, each changed through
 * static setters. The stream type and save-flag getters ask TtsSharedProperty first, and use the
 * locally set values only when it gives no override.
 */
package com.huawei.hiai.tts.config;

import android.media.AudioManager;

import com.huawei.hiai.tts.utils.TtsSharedProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TTS 基础配置
 */
public class BaseConfig {
    /**
     * 角色学习 用户授权成功
     */
    public static final int AS_AUTH_SUCCSS = 0;

    /**
     * HiAI数据保存时间
     */
    public static final String PREFS_HW_SAVE_EXPIRE_TIME = "prefs_hw_save_expire_time";

    /**
     * HiAI数据
     */
    public static final String PREFS_HW_TOKEN = "prefs_hw_token_new";

    /**
     * 角色学习token本地保存时间
     */
    public static final String PREFS_AS_TOKEN_EXPIRE_TIME = "prefs_as_token_expire_time";

    /**
     * 角色学习登录凭证token
     */
    public static final String PREFS_AS_TOKEN = "prefs_as_token";

    /**
     * hw login normal url
     */
    public static final String PREFS_HW_LOGIN_NORMAL_URL = "prefs_hw_login_normal_url";

    /**
     * hw login big screen url
     */
    public static final String PREFS_HW_LOGIN_BIG_SCREEN_URL = "prefs_hw_login_big_screen_url";

    /**
     * url
     */
    public static final String PREFS_HW_URL = "prefs_hw_url";

    /**
     * 播报文本在线一次最大支持长度
     */
    public static final int SUPPORTED_MAX_LENGTH = 20000;

    /**
     * 文本最大长度
     */
    public static final int TEXT_MAX_LENGTH = 512;

    /**
     * 单次合成最大播报字数
     */
    public static final int TEXT_SPLIT_LENGTH = 512;

    /**
     * 数据保存路径
     */
    public static final String TTS_DEBUG_PATH_CLOUD = "ttsdebug/cloud";

    /**
     * 混合引擎数据保存路径
     */
    public static final String TTS_DEBUG_PATH_MIX = "ttsdebug/mix";

    /**
     * 本地引擎数据保存路径
     */
    public static final String TTS_DEBUG_PATH_LOCAL = "ttsdebug/local";

    /**
     * STREAM类型
     */
    public static final int STREAM_TYPE_TTS = 9;

    /**
     * STREAM类型 ,默认音乐类型
     */
    private static int sStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Zero until setDeviceType is called.
     */
    private static int sDeviceType;

    /**
     * Null until setDeviceCategory is called.
     */
    private static String sDeviceCategory;

    /**
     * False until set; getIsSaveTtsDataInner also returns true when TtsSharedProperty asks for
     * audio to be saved.
     */
    private static boolean isSaveTtsData;

    /**
     * A fixed set of stream types, the AudioManager constants plus STREAM_TYPE_TTS, filled by the
     * instance initializer of an anonymous ArrayList subclass; only a read-only view of it is
     * handed out.
     */
    private static final List<Integer> STREAM_TYPE_ARRAY = new ArrayList<Integer>() {
        {
            add(AudioManager.STREAM_VOICE_CALL);
            add(AudioManager.STREAM_SYSTEM);
            add(AudioManager.STREAM_RING);
            add(AudioManager.STREAM_MUSIC);
            add(AudioManager.STREAM_ALARM);
            add(AudioManager.STREAM_NOTIFICATION);
            add(AudioManager.STREAM_DTMF);
            add(BaseConfig.STREAM_TYPE_TTS);
        }
    };

    private BaseConfig() {
    }

    /**
     * 获取sdk缓存TTS数据的标记
     *
     * @return 是否保存TTS数据
     */
    public static boolean getIsSaveTtsDataInner() {
        // The shared property can only switch saving on: when it reports true the local flag is
        // ignored, and otherwise the local flag decides.
        if (TtsSharedProperty.getInstance().isSaveAudio()) {
            return true;
        }
        return isSaveTtsData;
    }

    /**
     * 获取stream type
     *
     * @return stream type
     */
    public static int getStreamTypeInner() {
        // A positive shared channel wins and zero or below falls back. For example, a channel of 4
        // returns 4 even after setStreamTypeInner(3), while a channel of 0 returns the set value,
        // or STREAM_MUSIC if none was set.
        if (TtsSharedProperty.getInstance().getStreamChannel() > 0) {
            return TtsSharedProperty.getInstance().getStreamChannel();
        }

        return sStreamType;
    }

    /**
     * 获取当前设备的名称
     *
     * @return String当前设备名称
     */
    public static String getDeviceCategory() {
        return sDeviceCategory;
    }

    /**
     * 获取当前设备的类型
     *
     * @return 当前设备类型
     */
    public static int getDeviceType() {
        return sDeviceType;
    }

    /**
     * 获取stream type的list
     *
     * @return stream type的list
     */
    public static List<Integer> getList() {
        // Callers get an unmodifiable wrapper, so calling add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(STREAM_TYPE_ARRAY);
    }

    /**
     * 设置当前设备的名称
     *
     * @param deviceCategory 设备名称
     */
    public static void setDeviceCategory(String deviceCategory) {
        BaseConfig.sDeviceCategory = deviceCategory;
    }

    /**
     * 设置当前设备的类型
     *
     * @param deviceType 设备类型
     */
    public static void setDeviceType(int deviceType) {
        BaseConfig.sDeviceType = deviceType;
    }

    /**
     * 设置sdk缓存TTS数据的标记
     *
     * @param saveTtsData TTS数据是否保存
     */
    public static void setIsSaveTtsDataInner(boolean saveTtsData) {
        BaseConfig.isSaveTtsData = saveTtsData;
    }

    /**
     * 设置stream type
     *
     * @param streamType stream type
     */
    public static void setStreamTypeInner(int streamType) {
        // Has no effect on getStreamTypeInner while TtsSharedProperty reports a positive channel.
        BaseConfig.sStreamType = streamType;
    }
}
