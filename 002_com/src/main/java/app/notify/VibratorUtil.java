/*
 * Plays a named vibration effect through VibratorEx when the device reports support for it, and
 * otherwise falls back to a plain timed vibration on the platform Vibrator. Support answers are
 * asked once per effect name and kept as the strings "true" or "false" in VibratorSupportCache for
 * the life of the process. The VibratorEx instance is created lazily and shared by every call.
 */
package app.notify;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.VibratorEx;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 震动工具类
 *
 */
public final class VibratorUtil {
    /**
     * Volatile together with the synchronized getter ensures one instance is built and then seen
     * by all threads.
     */
    private static volatile VibratorEx vibratorEx;

    /**
     * 调用手机震动马达执行震动
     *
     * @param vibrationEffectScene 震动类型， 无需判断硬件是否支持该类型
     * @param vibrator 手机原生震动实例
     * @param fallbackType 华为震动接口不支持该震动类型时，使用手机原生震动的时长（毫秒）
     * @param context 上下文
     */
    public static void vibrate(
            String vibrationEffectScene, Vibrator vibrator, int fallbackType, Context context) {
        // Without a context or a scene name nothing vibrates, not even the fallback.
        if (context == null || TextUtils.isEmpty(vibrationEffectScene)) {
            return;
        }

        // False is passed, so the system haptic-feedback setting is not consulted on this path.
        if (vibrateHw(vibrationEffectScene, false, context)) {
            return;
        }

        if (vibrator == null) {
            return;
        }

        // fallbackType is widened to long and used as a duration in milliseconds.
        vibrator.vibrate(fallbackType);
    }

    private static synchronized VibratorEx getHwVibrator() {
        if (vibratorEx == null) {
            vibratorEx = new VibratorEx();
        }

        return vibratorEx;
    }

    private static boolean vibrateHw(String vibrationEffectScene, boolean checkSystemSetings, Context context) {
        boolean useHwVibrate = false;
        if (isHwVibratorSupported(vibrationEffectScene, checkSystemSetings, context)) {
            // 使用华为提供的震动接口实现震动
            getHwVibrator().setHwVibrator(vibrationEffectScene);
            DraleRiaLog.info("VibratorUtil ", " Invoke vibrate ex, type: " + vibrationEffectScene);
            useHwVibrate = true;
        }
        return useHwVibrate;
    }

    private static boolean isSystemVibrateEnabled(Context context) {
        if (context == null) {
            DraleRiaLog.warn("VibratorUtil ", " isSystemVibrateEnabled: context is null.");
            return false;
        }
        // A missing setting defaults to 1 and so counts as enabled; only an explicit 0 disables.
        int flag = Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        return flag != 0;
    }

    private static boolean isHwVibratorSupported(String vibrationEffectScene, boolean checkSystemSetings,
            Context context) {
        boolean supported;

        // When the setting check is requested and haptics are off, support is neither queried nor
        // cached.
        if (checkSystemSetings && !isSystemVibrateEnabled(context)) {
            supported = false;
        } else {
            // A cache hit skips the device query; both positive and negative answers are cached,
            // so a scene is queried at most once unless the map is cleared.
            String key = (String) VibratorSupportCache.getSupportCache().get(vibrationEffectScene);
            if (key != null) {
                supported = key.equals("true");
            } else {
                supported = getHwVibrator().isSupportHwVibrator(vibrationEffectScene);
                VibratorSupportCache.getSupportCache().put(vibrationEffectScene, supported ? "true" : "false");
            }
        }
        return supported;
    }

    /**
     * 手机支持的震动类型缓存
     *
     * @className:VibratorSupportCache
     */
    public static class VibratorSupportCache {
        /**
         * Maps scene name to "true" or "false"; 8 is only the initial capacity and entries are
         * never removed here.
         */
        private static final Map<String, String> supportCache = new HashMap<>(8);

        static Map getSupportCache() {
            return supportCache;
        }
    }
}
