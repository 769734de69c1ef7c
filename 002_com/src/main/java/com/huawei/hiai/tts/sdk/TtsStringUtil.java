/*
 * Splits long text into speakable segments of under 512 characters at punctuation, and checks the
 * device manufacturer. splitText cuts at delimiters and puts each removed delimiter back by
 * reading it from the source string by index. It packs short pieces together, and splitTextByLen
 * and addElement cut oversized pieces into fixed-length chunks.
 */
package com.huawei.hiai.tts.sdk;

import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * TtsStringUtil
 *
 */

public final class TtsStringUtil {
    /**
     * default str max length.
     */
    private static final int DEFAULT_MAX_LENGTH = 512;
    /**
     * Matches one ASCII or full-width period, exclamation mark, question mark or comma. split
     * drops these characters, and the callers put them back.
     */
    private static final String SPLIT_PATTERN = "[\\.。!！？\\?,，]";
    private static final String STR_HONOR = "honor";

    /**
     * Adds each chunk in order. On the last chunk only, it appends the character of msg at offset,
     * which is the delimiter after the long piece, and then returns the advanced offset.
     */
    private static int addElement(int textLen, String[] splitText, String msg, Queue<String> result) {
        int offset = textLen;
        for (int i = 0; i < splitText.length; i++) {
            String appendText = splitText[i];
            if (i + 1 == splitText.length) {
                if (offset < msg.length()) {
                    appendText = appendText + msg.charAt(offset);
                    offset++;
                }
            }
            result.add(appendText);
        }
        return offset;
    }

    /**
     * splitText function.
     *
     * @param msg the string to be handled
     * @return segmentation is completed and placed in the queue
     */
    static Queue<String> splitText(String msg) {
        Queue<String> result = new LinkedList<>();
        if (TextUtils.isEmpty(msg)) {
            return result;
        }
        String[] splitText = msg.split(SPLIT_PATTERN);
        StringBuilder val = new StringBuilder(DEFAULT_MAX_LENGTH);
        // Count of msg characters already queued, so val.length() + textLen is the index in msg of
        // the delimiter that followed the piece just appended.
        int textLen = 0;
        for (int ii = 0; ii < splitText.length; ii++) {
            int curLen = splitText[ii].length();
            if (curLen >= DEFAULT_MAX_LENGTH) {
                if (val.length() > 0) {
                    result.add(val.toString());
                    textLen += val.length();
                    val = new StringBuilder(DEFAULT_MAX_LENGTH);
                }
                String[] split = splitTextByLen(splitText[ii], DEFAULT_MAX_LENGTH);
                textLen += curLen;
                textLen = addElement(textLen, split, msg, result);
            } else {
                if (val.length() + curLen >= DEFAULT_MAX_LENGTH) {
                    result.add(val.toString());
                    textLen += val.length();
                    val = new StringBuilder(DEFAULT_MAX_LENGTH);
                }
                val.append(splitText[ii]);
                // Example: "Hi.Yo" splits to [Hi, Yo]. After Hi, index 2+0 holds '.', giving
                // "Hi.". After Yo, index 5 is past the end, so the final segment is "Hi.Yo".
                if (val.length() + textLen < msg.length()) {
                    val.append(msg.charAt(val.length() + textLen));
                }
                if (ii + 1 == splitText.length) {
                    result.add(val.toString());
                }
            }
        }
        return result;
    }

    private static String[] splitTextByLen(String text, int len) {
        // Example: 1030 characters with len 512 give 2 full chunks plus 1 for the remainder,
        // covering 0-512, 512-1024 and 1024-1030.
        int extLen = (0 == text.length() % len) ? 0 : 1;
        String[] chunks = new String[text.length() / len + extLen];
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = substring(text, len * i, len * (i + 1));
        }
        return chunks;
    }

    private static String substring(String text, int start, int end) {
        // Clamps the end so the final chunk takes whatever remains.
        return end >= text.length() ? text.substring(start) : text.substring(start, end);
    }

    private TtsStringUtil() {
    }

    /**
     * check ISHonorChange
     *
     * @return true is honor change
     */
    public static boolean isHonorStr() {
        String curManufacturer = Build.MANUFACTURER;
        // The comparison ignores case, and a null manufacturer compares as false.
        return STR_HONOR.equalsIgnoreCase(curManufacturer);
    }
}
