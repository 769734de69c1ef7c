package app.util3;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 字符串工具.
 */
public class StringUtils2 {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        // Input over 512 bytes is rejected because the output would exceed 1024 chars. Null and
        // over-long input both give "".
        if (bytes == null || bytes.length * 2 > 1024) {
            DraleRiaLog.warn("StringUtils ", "bytes null or length over max");
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps a negative byte into 0..255, so -1 becomes 255 and prints "ff" instead
            // of indexing out of range. Example: {0x0F, (byte) 0xA0} gives "0fa0".
            int x = bytes[i] & 0xFF;
            // 无符号右移 4 位，相当于除 16，如果 x 为 1111 1111 (0xFF/255)，则本运算 x 为 1111;
            chars[i * 2] = HEX_DIGITS[x >>> 4];
            // 与运算获取低 4 位
            chars[i * 2 + 1] = HEX_DIGITS[x & 0xF];
        }
        return new String(chars);
    }

    /**
     * 字符串相似度算法（bigram）
     *
     * @param query 查询
     * @param target 目标
     * @return 相似度
     */
    public static double bigramSimilarity(String query, String target) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(target)) {
            return 0D;
        }

        // 用于存放处理后的数据
        Set<String> a = new HashSet<>(16);
        Set<String> b = new HashSet<>(16);
        // 2. 构建双字节数组 [带待优化]
        for (int i = 0; i < query.length() - 1; i++) {
            a.add(query.charAt(i) + "" + query.charAt(i + 1));
        }

        for (int i = 0; i < target.length() - 1; i++) {
            b.add(target.charAt(i) + "" + target.charAt(i + 1));
        }
        // 4. 取交集
        Set<String> intersect = new HashSet<>(a);
        intersect.retainAll(b);

        // Dice coefficient over distinct adjacent-character pairs. Example: "abc" vs "abd" gives
        // {ab, bc} and {ab, bd}; one pair is shared, so 2 * 1 / 4 = 0.5. If both strings are one
        // character long, both sets are empty and the result is 1 if they are equal, else 0.
        if (a.isEmpty() && b.isEmpty()) {
            return query.equals(target) ? 1D : 0D;
        }
        return 2 * (intersect.size()) / ((double) a.size() + b.size());
    }

    /**
     * 是否为空
     *
     * @param cs CharSequence
     * @return boolean
     */
    public static boolean isBlank(final CharSequence cs) {
        if (cs == null) {
            return true;
        }

        int stringLen = cs.length();

        if (stringLen == 0) {
            return true;
        }

        for (int i = 0; i < stringLen; i++) {
            // Uses Character.isWhitespace, so a no-break space counts as content.
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * parseFloatOrDefault
     *
     * @param value partial string to be parsed
     * @param def   default value
     * @return parsed value or default number if occurs error
     */
    public static float parseFloatOrDefault(String value, float def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }

        try {
            // Float.parseFloat also accepts forms such as "NaN", "1e3" and a trailing "f".
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * invoke Integer.parseInt and return default value if error occurs.
     *
     * @param value partial string to be parsed
     * @param def   default value
     * @return parsed value or default number if occurs error
     */
    public static int parseIntOrDefault(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * parseIntOrZero
     *
     * @param value partial string to be parsed
     * @return parsed value
     */
    public static int parseIntOrZero(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * 去除标点符号
     *
     * @param str 字符串
     * @return 结果
     */
    public static String removePunctuationAndSpaces(String str) {
        // 去除标点符号
        String resultStr = str.replaceAll("[\\p{P}]", "");
        // 去除空格
        return resultStr.replace(" ", "");
    }
}
