/*
 * Static string checks: phone and date patterns keyed by type number, digit and letter tests,
 * list-based prefix, suffix, equality and substring tests, and two trimmers that cut a value at
 * delimiters. Both trimmers return their input untouched unless every condition holds. Both also
 * require the cut region to pass isBalanced, which pairs ASCII and full-width round brackets. The
 * static block fills the bracket tables and patternByType once when the class loads.
 */
package com.huawei.perception.reasoning;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * 字符串匹配类
 *
 */
public class StringChecks {
    public final static int MOBILE_TYPE = 2;
    public final static int LANDLINE_TYPE = 1;
    /**
     * DEFAULT_TYPE has the same value as MOBILE_TYPE, so it also selects the mobile pattern in
     * patternByType.
     */
    public final static int DEFAULT_TYPE = 2;
    public final static Map<Integer, Pattern> patternByType = new HashMap<>(3);
    private final static Pattern digitPattern = Pattern.compile(".*\\d+.*");
    private final static Pattern letterPattern = Pattern.compile(".*[a-zA-Z].*");
    private final static Pattern newlinePattern = Pattern.compile("\\n");
    /**
     * Area code of 0 plus two or three digits, or 00 plus three, then a hyphen and seven or eight
     * digits.
     */
    private final static Pattern landlinePattern = Pattern.compile("(0\\d{2,3}|00\\d{3})-\\d{7,8}");
    private final static Pattern mobilePattern = Pattern.compile("1[0-9]{10}");
    /**
     * Year 1000 to 2999, month 01 to 12 and day 01 to 31, joined by dots or hyphens, with any text
     * after; the day range does not depend on the month.
     */
    private final static Pattern datePattern =
            Pattern.compile("[1-2]\\d{3}(\\.|-)(0[1-9]|1[0-2])(\\.|-)(0[1-9]|[1-2][0-9]|3[0-1]).*");
    private final static Map<Character, Character> bracketPairs = new HashMap<>(2);
    private final static Set<Character> openBrackets;

    static {
        // Keys are closing brackets mapped to their openers, so openBrackets is built from the
        // values after both puts.
        bracketPairs.put(')', '(');
        bracketPairs.put('）', '（');
        openBrackets = new HashSet<>(bracketPairs.values());
        patternByType.put(LANDLINE_TYPE, landlinePattern);
        patternByType.put(MOBILE_TYPE, mobilePattern);
        patternByType.put(4, datePattern);
    }

    private StringChecks() {
    }

    /**
     * Returns the text after the last delimiter only if every condition holds. The delimiter must
     * occur exactly length times and be neither first nor last, the part between its last two
     * occurrences must balance, and the tail must have at least three characters. E.g.
     * 'a-b(c)-xyz' with '-' and length 2 gives 'xyz'; lengths below 2 return the input.
     */
    public static String trimToLastOccurrence(String value, String delimiter, int length) {
        if (value == null || delimiter == null) {
            return value;
        }

        if (!value.contains(delimiter)) {
            return value;
        }

        if (length < 2) {
            return value;
        }

        List<Integer> indexes = new ArrayList<>();
        int index = 0;
        while (index >= 0) {
            index = value.indexOf(delimiter, index);
            if (index >= 0) {
                indexes.add(index);
                // Restarting one past each hit also counts overlapping occurrences of a
                // multi-character delimiter.
                index++;
            }
        }

        if (indexes.size() != length) {
            return value;
        }

        if (indexes.get(0) == 0 || indexes.get(indexes.size() - 1) == value.length() - 1) {
            return value;
        }

        String pendingTrimArea = value.substring(indexes.get(indexes.size() - 2) + 1
            , indexes.get(indexes.size() - 1));

        if (!isBalanced(pendingTrimArea)) {
            return value;
        }

        String trimmed = value.substring(indexes.get(indexes.size() - 1) + 1);

        if (trimmed.length() < 3) {
            return value;
        }

        return trimmed;
    }


    public static String removeNewlines(String value) {

        if (value != null) {
            return newlinePattern.matcher(value).replaceAll("");
        }

        return "";
    }

    public static boolean hasDigit(String value) {
        // matches() uses a . that does not cross line breaks, so any value containing a newline
        // gives false; the same holds for hasLetter.
        if (digitPattern.matcher(value).matches()) {
            return true;
        }

        return false;
    }

    public static boolean hasLetter(String value) {
        if (letterPattern.matcher(value).matches()) {
            return true;
        }
        return false;
    }

    private static boolean isBalanced(String value) {
        Stack<Character> stack = new Stack<>();

        // Characters other than the four brackets are ignored. A closer without its own opener on
        // top, or leftover openers, gives false; e.g. '(a）' is false.
        for (char c : value.toCharArray()) {
            if (openBrackets.contains(c)) {
                stack.push(c);
            } else if (bracketPairs.containsKey(c)) {
                if (stack.isEmpty() || !stack.pop().equals(bracketPairs.get(c))) {
                    return false;
                }
            }

        }
        return stack.isEmpty();
    }

    /**
     * Returns the text after end only if begin and end each occur once, begin is not first and
     * precedes end, end is not the last character, and the tail balances. E.g. 'x[a]yz' with '['
     * and ']' gives 'yz'.
     */
    public static String extractAfterMarker(String value, String begin, String end) {
        if (value == null || begin == null || end == null) {
            return value;
        }
        if (!value.contains(begin) || !value.contains(end)) {
            return value;
        }
        List<Integer> beginIndexes = new ArrayList<>();
        int beginIndex = 0;
        while (beginIndex >= 0) {
            beginIndex = value.indexOf(begin, beginIndex);
            if (beginIndex >= 0) {
                beginIndexes.add(beginIndex);
                beginIndex++;
            }
        }
        if (beginIndexes.size() != 1) {
            return value;
        }
        List<Integer> endIndexes = new ArrayList<>();
        int endIndex = 0;
        while (endIndex >= 0) {
            endIndex = value.indexOf(end, endIndex);
            if (endIndex >= 0) {
                endIndexes.add(endIndex);
                endIndex++;
            }
        }
        if (endIndexes.size() != 1) {
            return value;
        }
        int startPos = beginIndexes.get(0);
        int endPos = endIndexes.get(0);
        if (startPos == 0 || startPos >= endPos || endPos == value.length() - 1) {
            return value;
        }
        String pendingExtractArea = value.substring(endPos + 1);
        if (!isBalanced(pendingExtractArea)) {
            return value;
        }
        return pendingExtractArea;
    }

    /**
     * Each list helper returns false for a null list or an empty string, containsNone included.
     */
    public static boolean startsWithAny(List<String> matchings, String string) {
        if (matchings == null || TextUtils.isEmpty(string)) {
            return false;
        }

        for (String pre : matchings) {
            if (string.startsWith(pre)) {
                return true;
            }
        }
        return false;
    }

    public static boolean endsWithAny(List<String> matchings, String string) {
        if (matchings == null || TextUtils.isEmpty(string)) {
            return false;
        }
        for (String suffix : matchings) {
            if (string.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean equalsAny(List<String> matchings, String string) {
        if (matchings == null || TextUtils.isEmpty(string)) {
            return false;
        }
        for (String ele : matchings) {
            if (string.equals(ele)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAny(List<String> matchings, String string) {
        if (matchings == null || TextUtils.isEmpty(string)) {
            return false;
        }
        for (String ele : matchings) {
            if (string.contains(ele)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsNone(List<String> matchings, String string) {
        if (matchings == null || TextUtils.isEmpty(string)) {
            return false;
        }
        for (String ele : matchings) {
            if (string.contains(ele)) {
                return false;
            }
        }
        return true;
    }


    public static boolean matchesPrefixAndInfix(List<String> prefix, List<String> infix, String string) {
        if (prefix == null || infix == null || TextUtils.isEmpty(string)) {
            return false;
        }
        for (String pre : prefix) {
            for (String in : infix) {
                // The infix's first occurrence must come after index 0; e.g. prefix 'ab', infix
                // 'a' and string 'aba' give false.
                if (string.startsWith(pre) && string.indexOf(in) > 0) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Unlike find(), this requires the whole string to fit the pattern.
     */
    public static boolean matches(Pattern pattern, String string) {
        return pattern.matcher(string).matches();
    }
}
