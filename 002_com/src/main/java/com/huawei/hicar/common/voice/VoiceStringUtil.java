package com.huawei.hicar.common.voice;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Process-wide holder of a context whose resources resolve in the zh/cn locale, whatever the
 * device locale.
 */
public class VoiceStringUtil {
    private static VoiceStringUtil instance;
    private static final SecureRandom RANDOM = new SecureRandom();
    private Context context;
    private Set<OnLocaleChangeListener> localeChangeListeners = new HashSet<>(1);

    private VoiceStringUtil() {}

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized VoiceStringUtil getInstance() {
        if (instance == null) {
            instance = new VoiceStringUtil();
        }
        return instance;
    }

    /**
     * Built lazily and cached; if the locale context cannot be created, the plain application
     * context is used instead.
     */
    private Context getContext() {
        if (context == null) {
            Optional<Context> optionalContext = CommonUtil.createLocaleContext(
                    CarApplication.getAppContext(), "zh", "cn");
            if (optionalContext.isPresent()) {
                context = optionalContext.get();
            } else {
                context = CarApplication.getAppContext();
            }
        }
        return context;
    }

    public static Resources getResources2() {
        return getInstance().getContext().getResources();
    }

    /**
     * 获取语音语言下的字符串
     *
     * @param resId 字符串资源id
     * @return 字符串
     */
    public static String getString(int resId) {
        return getResources2().getString(resId);
    }

    /**
     * 获取语音语言下的字符串，同 {@link #getString(int)}
     *
     * @param resId 字符串资源id
     * @return 字符串
     */
    public static String getString2(int resId) {
        return getString(resId);
    }

    /**
     * 获取语音语言下的字符串，同 {@link #getString(int)}
     *
     * @param resId 字符串资源id
     * @return 字符串
     */
    public static String getVoiceString(int resId) {
        return getString(resId);
    }

    /**
     * 获取语音语言下的格式化字符串
     *
     * @param resId 字符串资源id
     * @param args 格式化参数
     * @return 字符串
     */
    public static String getFormattedString(int resId, Object... args) {
        return getResources2().getString(resId, args);
    }

    /**
     * 获取语音语言下的格式化字符串，同 {@link #getFormattedString(int, Object...)}
     *
     * @param resId 字符串资源id
     * @param args 格式化参数
     * @return 字符串
     */
    public static String formatString(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    /**
     * 获取语音语言下的字符串数组
     *
     * @param resId 数组资源id
     * @return 字符串数组
     */
    public static String[] getStringArray(int resId) {
        return getResources2().getStringArray(resId);
    }

    /**
     * 获取语音语言下的字符串数组，同 {@link #getStringArray(int)}
     *
     * @param resId 数组资源id
     * @return 字符串数组
     */
    public static String[] getStringArray2(int resId) {
        return getStringArray(resId);
    }

    /**
     * 随机取字符串数组中的一项，数组为空时返回空串
     *
     * @param resId 数组资源id
     * @return 字符串
     */
    public static String getRandomString(int resId) {
        String[] values = getStringArray(resId);
        if (values.length == 0) {
            return "";
        }
        return values[RANDOM.nextInt(values.length)];
    }

    /**
     * 取字符串数组中的一项，同 {@link #getRandomString(int)}
     *
     * @param resId 数组资源id
     * @return 字符串
     */
    public static String getStringFromArray(int resId) {
        return getRandomString(resId);
    }

    /**
     * 注册语音语言变化监听
     *
     * @param listener 监听
     */
    public void registerLocaleChangeListener(OnLocaleChangeListener listener) {
        if (listener != null) {
            localeChangeListeners.add(listener);
        }
    }

    /**
     * 去注册语音语言变化监听
     *
     * @param listener 监听
     */
    public void unRegisterLocaleChangeListener(OnLocaleChangeListener listener) {
        localeChangeListeners.remove(listener);
    }

    public interface OnLocaleChangeListener {
        void onVoiceLocaleChanged();
    }
}
