/*
 * Null-tolerant string helpers: substring search, length-capped truncation, lowercase hex SHA-256
 * of a UTF-8 string, counting of CJK and ASCII alphanumeric characters, and whitespace-only
 * checks.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 *
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    private StringUtils() {
    }

    /**
     * 在文本fragment中找到patternToFind
     *
     * @param fragment 输入数据
     * @param patternToFind 要查找的目标
     * @param tStartSearch 查询起始
     * @return 查询到的位置
     */
    private static int indexOf(final CharSequence fragment, final CharSequence patternToFind, final int tStartSearch) {
        // Null text or a null pattern is reported as not found (-1) instead of throwing.
        if (fragment == null || patternToFind == null) {
            return -1;
        }
        return fragment.toString().indexOf(patternToFind.toString(), tStartSearch);
    }

    /**
     * 在文本fragment中找到patternToFind
     *
     * @param fragment 输入数据
     * @param patternToFind 要查找的目标
     * @return true 存在 false不存在
     */
    public static boolean contains(final CharSequence fragment, final CharSequence patternToFind) {
        if (fragment == null || patternToFind == null) {
            return false;
        }
        // An empty pattern is found at index 0, so contains(x, "") is true for any non-null x.
        return indexOf(fragment, patternToFind, 0) >= 0;
    }

    /**
     * 截取字符串的前maxLength
     *
     * @param compStrings 输入字符
     * @param maxLength 最大长度
     * @return 截取后的字符串
     */
    public static String getMaxSub(String compStrings, int maxLength) {
        if ((compStrings == null) || (maxLength <= 0)) {
            return "";
        }
        // e.g. ("abcdef", 3) gives "abc", while ("ab", 3) returns the input unchanged.
        if (compStrings.length() > maxLength) {
            return compStrings.substring(0, maxLength);
        } else {
            return compStrings;
        }
    }

    /**
     * 获取sha256字符串值
     *
     * @param pkgName 要获取哈希值的字符串
     * @return hash值
     */
    public static String getStringSha256(String pkgName) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pkgName.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF maps a negative byte to 0..255, and single-digit results get a
                // leading zero (byte 0x0A becomes "0a"), so a successful hash is 64 lowercase hex
                // characters.
                String tmp = Integer.toHexString(b & 0xFF);
                if (tmp.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(tmp);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // On failure the empty initial result is returned.
            KitLog.error(TAG, "getStringSha256 wrong");
        }
        return result;
    }

    /**
     * 获取字符串的有效长度
     *
     * @param filterStr 输入字符串
     * @return 有效的长度
     */
    public static int getValidLength(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < filterStr.length(); i++) {
            // Walks UTF-16 units one at a time, so a character outside the BMP counts as two
            // non-matching units.
            String oneChar = filterStr.substring(i, i + 1);
            // 记录汉字、字母和数字个数
            if (oneChar.matches("[\u4e00-\u9fa5]") || oneChar.matches("[a-zA-Z0-9]")) {
                length++;
            } else {
                KitLog.info(TAG, "invalid char");
            }
        }
        return length;
    }

    /**
     * 字符串是否为空
     *
     * @param cs 待探测字符串
     * @return 是否全为空格
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        int len = cs.length();
        if (cs.length() == 0) {
            return true;
        }
        for (int i = 0; i < len; i++) {
            // The first non-whitespace character ends the scan; e.g. " \t\n" is blank but " a" is
            // not.
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
