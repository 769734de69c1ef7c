package com.huawei.hianalytics;

import java.security.SecureRandom;

public class MathUtils2 {
    public static SecureRandom secureRandom = new SecureRandom();

    /**
     * Returns value limited to [min, max], e.g. clamp(5, 0, 3) = 3; if min > max, the result is always max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * 10^-6
     */
    private static final float EPSILON = 0.000001f;

    public static boolean isValidRatio(float f) {
        // Accepts the closed range [0, 1], plus values within 1e-6 of either end, such as
        // 1.0000005f.
        return isNearZero(f - 1) || isNearZero(f - 0) || (!(f < 0) && !(f > 1));
    }

    public static boolean isNearZero(float f) {
        return Math.abs(f) <= EPSILON;
    }
}
