/*
 * Routes an intent type and its engine bean to music handling. A recognizer intent is serialized
 * to JSON and handed on as a search, and eleven fixed control words are handed on as playback
 * commands. Empty input or any other word returns 2. One lazily created instance is shared through
 * a synchronized getter.
 */
package com.huawei.hicar.deviceai.intent.music;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.pluginsdk.Bean;

import app.util3.DraleRiaLog;

public class MusicIntentProcessor {
    private static final String TAG = "OnDeviceAi_MusicIntentProcessor ";

    private static MusicIntentProcessor sInstance = null;

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized MusicIntentProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new MusicIntentProcessor();
        }
        return sInstance;
    }

    private int parseMusicSearchContent(String payloadStr) {
        if (TextUtils.isEmpty(payloadStr)) {
            DraleRiaLog.warn(TAG, " parseMusicUrl fail payloadStr null");
            return 2;
        }

        return MusicProcessHelper.handleSearchCommand(payloadStr);
    }

    /**
     * 设备级的ai引擎，判断是否是跟音乐相关的意图，并进行处理，此类为处理工具类
     * @param intentType 意图类型
     * @param bean ai引擎返回的数据
     * @return 返回错误类型
     */
    public int execute(String intentType, Bean bean) {
        if (TextUtils.isEmpty(intentType) || bean == null) {
            DraleRiaLog.info(TAG, "intentType or bean is null");
            return 2;
        }

        // The control cases here should match the helper's MUSIC_CONTROL_COMMANDS list, because
        // the helper returns 2 for any word that list lacks.
        switch (intentType) {
            case "NLPRecognizer":
                return parseMusicSearchContent(GsonUtils.toJson(bean));
            case "Pause":
            case "Resume":
            case "Next":
            case "Previous":
            case "SingleLoop":
            case "ListLoop":
            case "Normal":
            case "Shuffle":
            case "Collect":
            case "CancelCollect":
            case "Switch":
                return handleMusicControl(intentType);
            default:
                return 2;
        }
    }

    private int handleMusicControl(String command) {
        return MusicProcessHelper.handleControlCommand(command);
    }
}
