/*
 * Stand-in for the maker's performance-monitoring SDK: text helpers.
 */
package com.huawei.agconnect.apms.network;

/**
 * Text helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A builder that starts with a text.
     *
     * @param start the text
     * @return the builder
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start == null ? "" : start);
    }
}
