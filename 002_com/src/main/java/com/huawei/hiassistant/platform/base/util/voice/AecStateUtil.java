/*
 * Switches the audio system's ASR_AEC parameter on or off and skips the write when the wanted
 * state is already in place. The last requested state is cached in a static field under a lock.
 * Only the first call reads the current value from AudioManager; later calls compare against the
 * cache.
 */
package com.huawei.hiassistant.platform.base.util.voice;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;

/**
 * Aec State Util
 */
public class AecStateUtil {
    private static final String TAG = "AecStateUtil";
    private static final String ASR_AEC_KEY = "ASR_AEC";
    private static final String ASR_AEC_ON = "ON";
    private static final Object LOCK = new Object();
    /**
     * Null until a call gets past the null checks; afterwards it holds the last requested state,
     * even when no write was needed.
     */
    private static volatile Boolean isAppAecOn;

    /**
     * try update app aec state
     *
     * @param enable is on or off
     */
    public static void tryUpdateAecState(boolean enable) {
        // Uses the app context from IAssistantConfig; a null context makes the overload log and
        // return.
        tryUpdateAecState(IAssistantConfig.getInstance().getAppContext(), enable);
    }

    /**
     * try update aec state
     *
     * @param context App Context
     * @param enable  is on or off
     */
    public static void tryUpdateAecState(Context context, boolean enable) {
        if (context == null) {
            KitLog.error(TAG, "tryUpdateAecState context is null");
            return;
        }
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (audioManager == null) {
            KitLog.error(TAG, "tryUpdateAecState audioManager is null");
            return;
        }
        synchronized (LOCK) {
            boolean isAecOn;
            if (isAppAecOn != null) {
                isAecOn = isAppAecOn;
            } else {
                isAecOn = ASR_AEC_ON.equals(audioManager.getParameters(ASR_AEC_KEY));
            }
            // The cache is updated before the comparison. For example, on a first call with
            // enable=true while the system reports "OFF", isAecOn is false, the cache becomes true
            // and "ASR_AEC=ON" is written; a second true call then returns without touching
            // AudioManager.
            isAppAecOn = enable;
            if (isAecOn == enable) {
                KitLog.debug(TAG, "return, ASR_AEC is already : {}", enable);
                return;
            }
            String aecState = enable ? ASR_AEC_ON : "OFF";
            audioManager.setParameters(String.format(Locale.ROOT, "%s=%s", ASR_AEC_KEY, aecState));
            KitLog.info(TAG,
                "[aec feature]updateAecState, before: " + isAecOn + " ,after: "
                    + audioManager.getParameters(ASR_AEC_KEY));
        }
    }
}
