package com.huawei.draleria.base.view;

import app.util3.DraleRiaLog;

/**
 * Tells which view features the phone's system offers. Blur needs the system's image kit
 * (com.huawei.iimagekit.blur.BlurAlgorithm); it is looked up by name, so a phone without it
 * simply reports blur as off.
 *
 */
public final class FeatureUtil {
    private static final String TAG = "FeatureUtil ";

    private static final String BLUR_ALGORITHM_CLASS = "com.huawei.iimagekit.blur.BlurAlgorithm";

    private FeatureUtil() {
    }

    /**
     * 是否支持模糊效果
     *
     * @return true if the blur algorithm is available
     */
    public static boolean isBlurFeatureEnabled() {
        return findBlurAlgorithm() != null;
    }

    /**
     * 模糊算法是否支持带算法类型的构造函数
     *
     * @return true if BlurAlgorithm(int) exists
     */
    public static boolean hasBlurConstructor() {
        Class<?> blurClass = findBlurAlgorithm();
        if (blurClass == null) {
            return false;
        }
        try {
            blurClass.getConstructor(int.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static Class<?> findBlurAlgorithm() {
        try {
            return Class.forName(BLUR_ALGORITHM_CLASS);
        } catch (ClassNotFoundException e) {
            DraleRiaLog.warn(TAG, "blur algorithm not found");
            return null;
        }
    }
}
