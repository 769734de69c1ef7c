/*
 * Stand-in for the maker's network framework: text helpers.
 */
package com.huawei.hms.framework.common;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * UTF-8 bytes of a text.
     *
     * @param text the text
     * @return its bytes, empty for null
     */
    public static byte[] getBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * UTF-8 bytes of a number's decimal text.
     *
     * @param number the number
     * @return its bytes
     */
    public static byte[] getBytes(long number) {
        return getBytes(String.valueOf(number));
    }
}
