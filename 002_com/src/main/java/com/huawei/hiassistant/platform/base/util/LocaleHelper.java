/*
 * Turns language tags written with hyphens or underscores into Locale objects. The result is
 * wrapped in Optional, so a null or empty tag, or a tag that splits into nothing, yields
 * Optional.empty().
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Optional;

/**
 * LocaleHelper
 */
public class LocaleHelper {
    private static final int ARRAY_INDEX_NUM = 2;

    private static final int ARRAY_LENGTH_NUM = 2;

    private static final String SPLIT_UNDERLINE = "_";

    private static final String SPLIT_MIDLINE = "-";

    private LocaleHelper() {
    }

    /**
     * convert language tag String to java.util.Locale
     *
     * @param languageTag String
     * @return Locale
     */
    public static Optional<Locale> convertLanguageTag(String languageTag) {
        Locale locale = null;
        if (!TextUtils.isEmpty(languageTag)) {
            // Hyphens take precedence: "zh-CN" splits into [zh, CN] and gives Locale("zh", "CN").
            // Only a tag with no hyphen is split on underscores, and a plain "en" becomes
            // Locale("en").
            if (languageTag.contains(SPLIT_MIDLINE)) {
                locale = getLocale(languageTag.split(SPLIT_MIDLINE));
            } else if (languageTag.contains(SPLIT_UNDERLINE)) {
                locale = getLocale(languageTag.split(SPLIT_UNDERLINE));
            } else {
                locale = new Locale(languageTag);
            }
        }
        return Optional.ofNullable(locale);
    }

    /**
     * Uses at most three parts, as language, country and variant; any parts after the third are
     * ignored. An empty array, as from "-".split("-"), gives null.
     */
    private static Locale getLocale(String[] args) {
        if (args.length > ARRAY_LENGTH_NUM) {
            return new Locale(args[0], args[1], args[ARRAY_INDEX_NUM]);
        } else if (args.length > 1) {
            return new Locale(args[0], args[1]);
        } else if (args.length == 1) {
            return new Locale(args[0]);
        } else {
            return null;
        }
    }
}
