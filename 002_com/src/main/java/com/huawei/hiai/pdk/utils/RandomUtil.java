/*
 * Builds random alphanumeric strings, drawing each character independently from a fixed
 * 62-character set, using a new SecureRandom for each call.
 */
package com.huawei.hiai.pdk.utils;

import java.security.SecureRandom;

/**
 * 随机数操作工具类
 *
 */
public class RandomUtil {
    private static final String CANDIDATE_CHARACTER = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Equals the length of CANDIDATE_CHARACTER (26 + 26 + 10), so nextInt yields an index from 0
     * to 61. A zero or negative length gives an empty string.
     */
    private static final int CHARACTER_SIZE = 62;

    private RandomUtil() {
    }

    /**
     * 生成安全的随机串
     *
     * @param length 串长度
     * @return 随机串
     */
    public static String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuffer result = new StringBuffer();
        for (int ii = 0; ii < length; ++ii) {
            result.append(CANDIDATE_CHARACTER.charAt(random.nextInt(CHARACTER_SIZE)));
        }
        return result.toString();
    }
}
