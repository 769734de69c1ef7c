/*
 * Keeps a voice identifier in a process-wide singleton, cached in a field and backed by the
 * "voiceId_key" entry of the "DraleRia" shared preferences. getVoiceId returns the cached value,
 * else the stored one, and only when both are empty makes a random UUID and saves it; clearVoiceId
 * empties both, so the next getVoiceId with a context yields a new UUID.
 */
package app.voice.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util3.DraleRiaSettings;

import java.util.UUID;

/**
 * 用于保存语音平台voiceId
 *
 */
public class VoiceIdManager {
    private static VoiceIdManager sInstance;
    /**
     * An empty string marks the value as not yet loaded, since every check here uses
     * TextUtils.isEmpty.
     */
    private String voiceId = "";

    /**
     * 保存数据类需要一个单例类
     *
     */
    private VoiceIdManager() {

    }

    public static synchronized VoiceIdManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceIdManager();
        }
        return sInstance;
    }

    private void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = DraleRiaSettings.getSharedPreferences2(context, "DraleRia",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() queues the write without waiting for it, so the cached field is what this object
        // returns meanwhile.
        editor.apply();
    }

    /**
     * 获取VoiceId。
     *
     * @return String
     */
    public String getVoiceId(Context context) {
        // With a null context the cached value is returned as is, which stays empty if nothing was
        // loaded yet.
        if (context == null || !TextUtils.isEmpty(voiceId)) {
            return voiceId;
        }
        voiceId = getString3(context, "voiceId_key", "");
        if (TextUtils.isEmpty(voiceId)) {
            voiceId = UUID.randomUUID().toString();
            putString(context, "voiceId_key", voiceId);
        }
        return voiceId;
    }

    private String getString3(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = DraleRiaSettings.getSharedPreferences2(context, "DraleRia",
            Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * 清除VoiceId。
     */
    public void clearVoiceId(Context context) {
        if (context == null) {
            return;
        }
        // Both the stored value and the cached field are cleared.
        voiceId = "";
        // Storing an empty string, rather than removing the key, still reads back as empty and so
        // triggers a new UUID.
        putString(context, "voiceId_key", "");
    }
}
