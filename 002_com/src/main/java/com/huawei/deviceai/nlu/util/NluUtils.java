/*
 * Normalizes recognized text and checks whether a string has the shape of a phone number. The text
 * methods return null and empty input unchanged.
 */
package com.huawei.deviceai.nlu.util;

import android.text.TextUtils;

import com.huawei.deviceai.util.LogUtils;

import java.util.Locale;

/**
 * 自然语言理解工具类，用于 SDK 内部使用
 *
 */
public class NluUtils {
    private static final String TAG = "NluUtils";

    /**
     * 清除符号和空格
     *
     * @param text 待清除
     * @return 清除符号和空格后的语句
     */
    public static String removeAllPunctAndSpace(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Drops whitespace first, then every Unicode punctuation character except the colon, which
        // the negative lookahead spares; for example, "a b, c:d!" becomes "abc:d".
        return text.replaceAll("\\s*", "")
                .replaceAll("(?!:)\\p{P}", "");
    }


    /**
     * Keeps only ASCII digits and letters, characters from U+4E00 to U+9FA5, and the symbols . + *
     * / ÷ × |, so "Call 3×4!" becomes "Call3×4".
     */
    private static String getChineseEnglishAndDigit(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String ht = "0-9a-zA-Z\\u4e00-\\u9fa5";
        String hw = "\\.\\+\\*\\/\\" + "÷" + "\\" + "×" + "\\|";
        String regEx = "[^" + ht + hw + "]";
        return text.replaceAll(regEx, "");

    }

    /**
     * Normalization of user dictation
     *
     * @param text need  Normalization statement
     * @return Normalized results
     */
    public static String regularText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Filters first, then lowercases with Locale.ROOT so the result does not depend on the
        // device locale.
        return ChineseNumberConverter.convertChineseNumber(getChineseEnglishAndDigit(text).toLowerCase(Locale.ROOT));
    }

    /**
     * Check regular cellphone
     *
     * @param phoneNumber phoneNumber
     * @return status
     */
    public static boolean isCellphone(String phoneNumber) {
        if (phoneNumber == null) {
            LogUtils.d(TAG, "phoneNumber is null");
            return false;
        }
        String regex = "1(3\\d|4[579]|5[0-35-9]|66|7[0135-8]|8[0-9]|9[89])\\d{8}";
        String landline = "(0\\d{2,3})?([2-8]\\d{6,7})(\\d{1,4})?";
        String hotLine = "(?:10)?800\\d{7}";
        String voice = "16[08]\\d{5}";
        String tel = "400\\d{7}";
        String emergency = "1(?:1[049]|2[02]|60)";
        String specialTel = "1(00\\d{2}|2[13]\\d{2}|95\\d{3,4})";
        // String.matches must match the whole string; any one of the seven patterns is enough, and
        // an empty string matches none.
        return phoneNumber.matches(regex)
                || phoneNumber.matches(landline)
                || phoneNumber.matches(hotLine)
                || phoneNumber.matches(voice)
                || phoneNumber.matches(tel)
                || phoneNumber.matches(emergency)
                || phoneNumber.matches(specialTel);
    }

}
