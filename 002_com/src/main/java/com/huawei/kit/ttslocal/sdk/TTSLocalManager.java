/*
 * Drives an on-device Chinese speech synthesizer. The constructor creates HwAsLocalTtsImpl. doInit
 * fills the caller's Intent with language, speaker and asset paths derived from its "speaker"
 * extra, then hands that Intent and the callback to the engine; the other methods forward to the
 * engine. When the constructor gets a null context no engine is built, so doInit and doSpeak
 * return -107 and the rest do nothing or report false. A null callback is only logged, so errors
 * raised through handleVerifyError are then dropped.
 */
package com.huawei.kit.ttslocal.sdk;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiai.tts.constants.LocalEngineConstants;
import com.huawei.hiai.tts.impl.HwAsLocalTtsImpl;
import com.huawei.hiai.tts.interfaces.ITtsCallback;
import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.hiai.tts.utils.TtsSharedProperty;
import com.huawei.kit.ttslocal.interfaces.IHwLocalCallback;
import com.huawei.tts.voicesynthesizer.hy.HyLanguageType;

/**
 * 离线TTS 的sdk的主类，用于构建入参，调用本地语音合成引擎
 */
public class TTSLocalManager {
    private static final String TAG = "TTSLocalManager";
    private final IHwLocalCallback mIHwLocalCallback;
    private HwAsLocalTtsImpl mHwAsLocalTtsImpl;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public TTSLocalManager(Context context, IHwLocalCallback callback) {
        TtsSharedProperty.getInstance().doInit(context);
        TLog.i(TAG, "TTSLocalManager create tts sdk version: " + "14.0.6.210");
        mIHwLocalCallback = callback;
        if (context == null) {
            TLog.w(TAG, "constructor context is null");
            return;
        }

        if (callback == null) {
            TLog.e(TAG, "outer pass callback null");
        }
        mHwAsLocalTtsImpl = new HwAsLocalTtsImpl(context);
    }

    /**
     * Rewrites the init Intent in place for the engine, and a null intent is left alone. Every key
     * set here overwrites what the caller passed, so of these keys only "speaker" is read from the
     * caller.
     */
    private void buildInitParams(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.putExtra("language", "zh");
        // An absent speaker counts as 9. Speaker 11 selects the CT_CN language type and any other
        // value, such as 9 or 12, selects ZH_CN, while "language" stays "zh" in both cases.
        int speaker = intent.getIntExtra("speaker", 9);
        if (speaker == 11) {
            intent.putExtra("langType", HyLanguageType.CT_CN.name());
        } else {
            intent.putExtra("langType", HyLanguageType.ZH_CN.name());
        }
        // The speaker name, model path and front-end path all come from LocalEngineConstants keyed
        // by the same speaker number, and both resources are read through the asset file manager.
        intent.putExtra("speakerName", LocalEngineConstants.getSpeakerName(speaker));
        intent.putExtra("fileMgr", "assetFileManager");
        intent.putExtra("resPath", LocalEngineConstants.getBuiltModelToyotaResPath(speaker));
        intent.putExtra("frontFileMgr", "assetFileManager");
        intent.putExtra("frontResPath", LocalEngineConstants.getBuiltFrontResPath(speaker));
        intent.putExtra("appName", AppUtil.getAppPackageName());
        intent.putExtra("appVersion", AppUtil.getAppVersionName());
    }

    /**
     * Reports an error through the callback with an empty first argument. IHwLocalCallback is
     * assigned to an ITtsCallback here, so it must be a subtype of that interface.
     */
    private void handleVerifyError(String errorMsg) {
        TLog.d(TAG, "handleVerifyError");
        ITtsCallback callback = mIHwLocalCallback;
        if (callback != null) {
            // 通知业务方错误信息
            callback.onError("", errorMsg);
        }
    }

    /**
     * 引擎初始化。根据intent中的“speaker”补全语言、发音人和资源路径等参数。
     *
     * @param intent 输入参数
     * @return 初始化结果，引擎未创建时返回-107
     */
    public int doInit(Intent intent) {
        TLog.i(TAG, "doInit tts sdk version: " + "14.0.6.210");
        if (mHwAsLocalTtsImpl == null) {
            return -107;
        }
        // The extras must be filled before doInitAS, because it receives this same Intent object.
        buildInitParams(intent);
        return mHwAsLocalTtsImpl.doInitAS(intent, mIHwLocalCallback);
    }

    /**
     * 释放合成资源
     */
    public void doRelease() {
        TLog.i(TAG, "doRelease");
        if (mHwAsLocalTtsImpl != null) {
            mHwAsLocalTtsImpl.doRelease();
            TLog.i(TAG, "mHwAsLocalTtsImpl doRelease");
        }
    }

    /**
     * 合成接口。合成的音频和合成状态通过callback通知业务方。
     *
     * @param text   待合成的文本
     * @param intent 语音参数
     * @return 合成调用结果，引擎未创建时通过回调通知错误并返回-107
     */
    public int doSpeak(String text, Intent intent) {
        TLog.i(TAG, "doSpeak tts sdk version: " + "14.0.6.210");
        if (mHwAsLocalTtsImpl == null) {
            // Only doSpeak reports a missing engine through the callback as well as through its
            // return value; doInit returns -107 without any callback.
            handleVerifyError("not init, doSpeak failed");
            return -107;
        }
        return mHwAsLocalTtsImpl.doSpeakAS(text, intent);
    }

    /**
     * 合成过程中，调用会停止合成。
     */
    public void doSpeakStop() {
        TLog.i(TAG, "doSpeakStop");
        if (mHwAsLocalTtsImpl != null) {
            mHwAsLocalTtsImpl.doSpeakStop();
            TLog.i(TAG, "mHwAsLocalTtsImpl doSpeakStop");
        }
    }

    /**
     * 判断合成是否正在进行。
     *
     * @return ‘true’ 正在合成，‘false’ 不在合成。
     */
    public boolean isSpeaking() {
        if (mHwAsLocalTtsImpl != null) {
            return mHwAsLocalTtsImpl.isSpeaking();
        }
        return false;
    }

    /**
     * 获取支持可以合成的最大字符数量
     *
     * @return 当前合成字符数量的最大值，本地合成暂时默认最大值。
     */
    public long getSupportMaxLength() {
        TLog.i(TAG, "getSupportMaxLength");
        // This is a fixed limit, not asked of the engine, and it equals the cloud manager's 20000.
        return 20000;
    }

    /**
     * 获取TTS SDK版本
     *
     * @return SDK的版本信息
     */
    public String getVersion() {
        String version = "14.0.6.210";
        TLog.i(TAG, "getVersion = " + version);
        return version;
    }
}
