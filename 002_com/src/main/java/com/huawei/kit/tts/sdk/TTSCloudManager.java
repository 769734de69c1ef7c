/*
 * Wraps a cloud text-to-speech engine behind a small facade. The constructor sets up shared
 * properties and preset audio, then creates the HwAsCloudTtsImpl that every other method forwards
 * to. The callback given to the constructor is handed to the engine only in doInit. doInit also
 * records the app version in a static field that all instances share, so the last non-null init
 * wins.
 */
package com.huawei.kit.tts.sdk;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiai.tts.audio.PresetAudio;
import com.huawei.hiai.tts.impl.HwAsCloudTtsImpl;
import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.hiai.tts.utils.TtsSharedProperty;
import com.huawei.kit.tts.interfaces.IHwTTsCallback;

/**
 * Cloud TTS entry point; the specific implementation is handed over to HwAsCloudTtsImpl
 */
public class TTSCloudManager {
    private static final String TAG = "TTSCloudManager";

    /**
     * The caller's app version, sent in the headers of the cloud requests; set by doInit.
     */
    public static String mAppVersion = "";
    private final HwAsCloudTtsImpl mHwAsCloudTtsImpl;
    private final IHwTTsCallback mIHwTTsCallback;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param callback 用于业务回调
     */
    public TTSCloudManager(Context context, IHwTTsCallback callback) {
        TtsSharedProperty.getInstance().doInit(context);
        TLog.i(TAG, "TTSCloudManager create tts sdk version: " + "14.0.6.210");
        mIHwTTsCallback = callback;
        // The resource name is fixed, so each instance loads preset audio from the same
        // "audios.json" before the engine exists.
        PresetAudio.initPresetAudio(context, "audios.json");
        mHwAsCloudTtsImpl = new HwAsCloudTtsImpl(context);
    }

    /**
     * 引擎初始化。会在intent中补充应用包名和版本名。
     *
     * @param intent 初始化参数
     * @return 初始化结果，引擎未创建时返回-1
     */
    public int doInit(Intent intent) {
        TLog.i(TAG, "doInit tts sdk version: " + "14.0.6.210");
        if (mHwAsCloudTtsImpl == null) {
            return -1;
        }
        if (intent != null) {
            // These extras overwrite any caller values under "appName" or "appVersion". With a
            // null intent nothing is added and mAppVersion keeps its old value, for example ""
            // before the first non-null init.
            intent.putExtra("appName", AppUtil.getAppPackageName());
            intent.putExtra("appVersion", AppUtil.getAppVersionName());
            mAppVersion = AppUtil.getAppVersionName();
        }
        // The stored callback reaches the engine here, not in the constructor.
        return mHwAsCloudTtsImpl.doInit(intent, mIHwTTsCallback);
    }

    /**
     * 释放资源
     */
    public void doRelease() {
        TLog.i(TAG, "doRelease");
        if (mHwAsCloudTtsImpl != null) {
            mHwAsCloudTtsImpl.doRelease();
        }
    }

    /**
     * 合成。合成的音频和合成状态通过callback通知业务方。
     *
     * @param text   待合成的文本
     * @param intent 语音参数
     * @return 合成调用结果，引擎未创建时返回-1
     */
    public int doSpeak(String text, Intent intent) {
        TLog.i(TAG, "doSpeak tts sdk version: " + "14.0.6.210");
        if (mHwAsCloudTtsImpl == null) {
            return -1;
        }
        return mHwAsCloudTtsImpl.doSpeak(text, intent);
    }

    /**
     * 合成过程中，调用会停止合成。
     */
    public void doSpeakStop() {
        TLog.i(TAG, "doSpeakStop");
        if (mHwAsCloudTtsImpl != null) {
            mHwAsCloudTtsImpl.doSpeakStop();
        }
    }

    /**
     * 判断合成是否正在进行。
     *
     * @return ‘true’ 正在合成，‘false’ 不在合成。
     */
    public boolean isSpeaking() {
        boolean isSpeaking = false;
        if (mHwAsCloudTtsImpl != null) {
            isSpeaking = mHwAsCloudTtsImpl.isSpeaking();
        }
        TLog.i(TAG, "isSpeaking = " + isSpeaking);
        return isSpeaking;
    }

    /**
     * 准备合成
     * @return  准备结果，引擎未创建时返回100
     */
    public int prepare(Intent intent) {
        TLog.i(TAG, "prepare");
        // A missing engine gives 100 here, unlike the -1 from doInit and doSpeak, so each method's
        // own failure code must be checked.
        return mHwAsCloudTtsImpl != null ? mHwAsCloudTtsImpl.prepare(intent) : 100;
    }

    /**
     * 获取支持可以合成的最大字符数量
     * @return 当前合成字符数量的最大值20000。
     */
    public long getSupportMaxLength() {
        TLog.i(TAG, "getSupportMaxLength = " + 20000L);
        // The limit is a constant rather than a value asked of the engine, and it matches the
        // 20000 that TTSLocalManager returns.
        return 20000L;
    }

    /**
     * 获取TTS SDK版本
     * @return SDK的版本信息
     */
    public String getVersion() {
        String version = "14.0.6.210";
        TLog.i(TAG, "getVersion = " + version);
        return version;
    }
}
