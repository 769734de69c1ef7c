package com.huawei.voice.match.util;

/**
 * Reads a number the way it is spoken in Chinese, so digits in a text can be matched against
 * spoken words (123 gives "一百二十三", 10005 gives "一万零五").
 */
public class NumberUtil {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] SMALL_UNITS = {"", "十", "百", "千"};
    private static final String[] GROUP_UNITS = {"", "万", "亿", "万亿", "亿亿"};
    private static final int GROUP_SIZE = 10000;

    private NumberUtil() {
    }

    /**
     * Converts a number to its Chinese reading. A negative number is read with a leading "负".
     *
     * @param number the number
     * @return the Chinese reading
     */
    public static String cvt(long number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "负" + cvt(-number);
        }
        StringBuilder result = new StringBuilder();
        long rest = number;
        int group = 0;
        boolean needZero = false;
        while (rest > 0) {
            int part = (int) (rest % GROUP_SIZE);
            rest /= GROUP_SIZE;
            if (part != 0) {
                String text = readGroup(part) + GROUP_UNITS[group];
                if (needZero) {
                    text = text + DIGITS[0];
                }
                result.insert(0, text);
                needZero = part < GROUP_SIZE / 10 && rest > 0;
            } else {
                needZero = result.length() > 0;
            }
            group++;
        }
        String text = result.toString();
        // 10 to 19 are read "十", "十一" ... rather than "一十", "一十一".
        if (text.startsWith("一十")) {
            text = text.substring(1);
        }
        return text;
    }

    private static String readGroup(int part) {
        StringBuilder builder = new StringBuilder();
        boolean zero = false;
        for (int unit = SMALL_UNITS.length - 1; unit >= 0; unit--) {
            int digit = (part / (int) Math.pow(10, unit)) % 10;
            if (digit == 0) {
                zero = builder.length() > 0;
                continue;
            }
            if (zero) {
                builder.append(DIGITS[0]);
                zero = false;
            }
            builder.append(DIGITS[digit]).append(SMALL_UNITS[unit]);
        }
        return builder.toString();
    }
}
