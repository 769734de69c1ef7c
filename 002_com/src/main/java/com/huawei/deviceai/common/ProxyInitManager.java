package com.huawei.deviceai.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.deviceai.util.PreferenceUtil;

import java.util.UUID;

/**
 * 单例，给lib module使用的初始化数据.
 *
 */
public class ProxyInitManager {
    /**
     * 车机的文件名.
     */
    private static final String HI_CAR = "DraleRia";

    /**
     * 得到语音id sp的key.
     */
    private static final String VOICE_ID_KEY = "voiceId_key";
    private static ProxyInitManager sInstance;

    private String mVoiceIdKey = "";

    private ProxyInitManager() {
    }

    /**
     * get new instance.
     *
     * @return ProxyInitManager
     */
    public static synchronized ProxyInitManager getInstance() {
        // The method is synchronized, so concurrent first calls still create one instance.
        if (sInstance == null) {
            sInstance = new ProxyInitManager();
        }
        return sInstance;
    }

    private void putString(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceUtil.getSharedPreferences(context, HI_CAR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously; the value is visible in memory right away.
        editor.apply();
    }

    private String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = PreferenceUtil.getSharedPreferences(context, HI_CAR, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * 得到语音id.
     *
     * @param context the context
     * @return voice key
     */
    public String getVoiceIdKey(Context context) {
        // Once an id is cached, the context is not needed. With a null context and nothing cached,
        // this returns "" and stores nothing.
        if (context == null || !TextUtils.isEmpty(mVoiceIdKey)) {
            return mVoiceIdKey;
        }
        mVoiceIdKey = getString(context, VOICE_ID_KEY, "");
        if (TextUtils.isEmpty(mVoiceIdKey)) {
            // Created only when none is stored, then saved so later runs reuse the same id.
            mVoiceIdKey = UUID.randomUUID().toString();
            putString(context, VOICE_ID_KEY, mVoiceIdKey);
        }
        return mVoiceIdKey;
    }

    /**
     * 清除voiceId.
     *
     * @param context Context
     */
    public void clearVoiceIdKey(Context context) {
        if (context == null) {
            return;
        }
        // Both the stored copy and the cached mVoiceIdKey are cleared, so the next
        // getVoiceIdKey call reads the empty entry and generates a fresh one.
        putString(context, VOICE_ID_KEY, "");
        mVoiceIdKey = "";
    }
}
