/*
 * String cleaning for matching: filters that keep only digits, Latin letters or CJK characters,
 * removal of command words and tone particles, and rewriting of digit runs inside text. Each
 * FILTER_*_LEFT pattern is a negated character class, so replacing its matches with "" keeps only
 * the listed characters. filterMatch first removes special characters, which also strips the
 * literal parentheses those classes would otherwise keep. Null or empty input to any filter
 * returns "".
 */
package com.huawei.voice.match.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String FILTER_ALPHABET_LEFT = "[^(A-Za-z)]";
    private static final String FILTER_CHINESE_LEFT = "[^(\\u4e00-\\u9fa5)]";
    private static final String FILTER_NUMBER_ALPHABET_CHINESE_LEFT = "[^(a-zA-Z0-9\\u4e00-\\u9fa5)]";
    private static final String FILTER_NUMBER_CHINESE_LEFT = "[^(0-9\\u4e00-\\u9fa5)]";
    private static final String FILTER_NUMBER_LEFT = "[^(0-9)]";
    private static final String FILTER_SPECIAL_CHARACTERS = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？《》·]";
    private static final String FILTER_TABLE_SPACE = "\\s*|\t|\r|\n";
    private static final String TAG = "StringUtil";
    private static final String[] TONE_WORD_STRINGS = {"的", "了", "么", "呢", "吧", "啊", "哇", "呵", "哦"};
    private static final String[] STATEMENT_STRINGS = {"打开", "点击", "播放", "看", "听", "切换到", "切换", "切到", "跳转到", "我要听", "返回", "想听"};

    private static String doFilterMatch(String text, String regex) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Pattern.compile(regex).matcher(text).replaceAll("").trim();
    }

    private static String filterMatch(String text, String regex) {
        return doFilterMatch(doFilterMatch(text, FILTER_SPECIAL_CHARACTERS), regex);
    }

    /**
     * If str has no digits, it is returned unchanged. Otherwise it is cut into runs of CJK
     * characters or of digits, and each digit run is parsed as a long and passed to
     * NumberUtil.cvt. The runs are joined back in order, and anything outside them, such as
     * letters or punctuation, is dropped. For example, "第3集" becomes "第" + cvt(3) + "集". At most
     * 20 runs fit in strArr, and each digit run must fit in a long.
     */
    public static String filterNumToChinese(String str) {
        int i = 0;
        if (TextUtils.isEmpty(filterNumber(str))) {
            return str;
        }
        String[] strArr = new String[20];
        // Split into runs of Chinese characters and runs of digits
        Matcher matcher = Pattern.compile("[\\u4e00-\\u9fa5]+|\\d+").matcher(str);
        int runCount = 0;
        while (matcher.find()) {
            strArr[runCount] = matcher.group();
            runCount++;
        }
        int runLimit = 20;
        for (int index = 0; index < runLimit; index++) {
            VoiceLogUtil.debug(TAG, "string = " + strArr[index]);
        }
        for (int index = 0; index < runLimit; index++) {
            // The isEmpty guard is needed because "[0-9]*" also matches the empty string.
            if (!TextUtils.isEmpty(strArr[index]) && isNumeric(strArr[index])) {
                strArr[index] = NumberUtil.cvt(Long.parseLong(strArr[index]));
            }
        }
        StringBuilder sb = new StringBuilder(32);
        while (i < 20) {
            String run = strArr[i];
            if (!TextUtils.isEmpty(run)) {
                sb.append(run);
            }
            i++;
        }
        VoiceLogUtil.debug(TAG, "filterNumToChinese: stringBuilder = " + sb.toString());
        return sb.toString();
    }

    public static String filterSpecialCharacters(String str) {
        return doFilterMatch(doFilterMatch(str, FILTER_TABLE_SPACE), FILTER_SPECIAL_CHARACTERS);
    }

    /**
     * Each command word is checked in array order against the current result, so "切换到" is tried
     * before "切换". On a prefix match, replace removes every occurrence, not just the leading one.
     * For example, "打开设置" becomes "设置". The 界面 and 页面 endings are removed the same way, and a null
     * str throws.
     */
    public static String filterStatement(String str) {
        String result = str;
        for (String word : STATEMENT_STRINGS) {
            if (result.startsWith(word)) {
                result = result.replace(word, "");
            }
        }
        if (result.endsWith("界面")) {
            result = result.replace("界面", "");
        }
        return result.endsWith("页面") ? result.replace("页面", "") : result;
    }

    /**
     * Removes every tone particle anywhere in str, not only at the end, so a particle that is part
     * of a name is removed as well.
     */
    public static String filterToneWord(String str) {
        String result = str;
        for (String word : TONE_WORD_STRINGS) {
            result = result.replace(word, "");
        }
        return result;
    }

    private static boolean isNumeric(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static boolean isStringContainNum(String str) {
        return !TextUtils.isEmpty(filterNumber(str));
    }

    /**
     * True when str has at least one CJK character and no digits or Latin letters. Other
     * characters, such as punctuation, do not affect the result.
     */
    public static boolean isStringOnlyChinese(String str) {
        return TextUtils.isEmpty(filterNumber(str)) && TextUtils.isEmpty(filterAlphabet(str)) && !TextUtils.isEmpty(filterChinese(str));
    }

    public static String filterAlphabet(String str) {
        return filterMatch(str, FILTER_ALPHABET_LEFT);
    }

    public static String filterChinese(String str) {
        return filterMatch(str, FILTER_CHINESE_LEFT);
    }

    public static String filterChineseAndNumber(String str) {
        return filterMatch(str, FILTER_NUMBER_CHINESE_LEFT);
    }

    public static String filterChineseNumberAlphabet(String str) {
        return filterMatch(str, FILTER_NUMBER_ALPHABET_CHINESE_LEFT);
    }

    public static String filterNumber(String str) {
        return filterMatch(str, FILTER_NUMBER_LEFT);
    }
}
