package com.huawei.draleria.base.voice;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.util.Map;

/**
 * 全双工状态: how long the voice assistant keeps listening for a follow-up ("continue speech")
 * after it answered. Each car scene sets its default in init and loads its value in build.
 *
 */
public abstract class FullduplexState {
    private static final String TAG = "FullduplexState ";

    private static final String KEY_CONTINUE_SPEECH_TIME = "continue_speech_time";

    /**
     * 续说时间，单位秒
     */
    protected long mContinueSpeechTime;

    /**
     * 设置默认值
     */
    public abstract void init();

    /**
     * 根据车型和设备配置加载续说时间
     *
     * @param currentProfile 当前车型
     * @param hiSpeechFullDuplexMap 设备配置
     */
    public abstract void build(String currentProfile, Map<String, String> hiSpeechFullDuplexMap);

    public long getContinueSpeechTime() {
        return mContinueSpeechTime;
    }

    public void setContinueSpeechTime(long continueSpeechTime) {
        mContinueSpeechTime = continueSpeechTime;
    }

    /**
     * Takes the continue-speech time stored in the device configuration. A missing or non-numeric
     * value keeps the default set by init.
     *
     * @param hiSpeechFullDuplexMap 设备配置
     */
    protected void loadDbConfig(Map<String, String> hiSpeechFullDuplexMap) {
        if (hiSpeechFullDuplexMap == null) {
            DraleRiaLog.warn(TAG, "no device config");
            return;
        }
        String time = hiSpeechFullDuplexMap.get(KEY_CONTINUE_SPEECH_TIME);
        if (TextUtils.isEmpty(time)) {
            return;
        }
        try {
            mContinueSpeechTime = Long.parseLong(time);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "continue speech time is not a number");
        }
    }
}
