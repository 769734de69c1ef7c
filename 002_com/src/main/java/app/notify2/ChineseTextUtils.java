/*
 * Static checks for CJK ideographs in the range U+4E00 to U+9FA5 and for ASCII letters.
 */
package app.notify2;

import java.util.regex.Pattern;

/**
 * 中文检测
 */
public class ChineseTextUtils {
    public static boolean isChineseChar(char character) {
        return character >= 0x4E00 && character <= 0x9FA5;
    }

    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        // (?s) lets the dots cross newlines, so multi-line text is matched too.
        return Pattern.matches("(?s).*[\u4e00-\u9fa5].*", text);
    }

    public static boolean isLetter(char character) {
        return (character >= 'A' && character <= 'Z') || (character >= 'a' && character <= 'z');
    }
}
