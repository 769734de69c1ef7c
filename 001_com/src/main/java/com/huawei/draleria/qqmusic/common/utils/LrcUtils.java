/*
 * Parses LRC-style lyrics text into a LyricsEx that holds one timed line per time stamp, sorted by
 * start time in milliseconds. getLyricsData splits the text into lines and keeps those that match
 * PATTERN_LINE. For each stamp in a kept line it rebuilds a one-stamp line, which parseLine turns
 * into a LyricsLine. parseLine converts the stamp's minutes, seconds and fraction to milliseconds
 * through parseDataToLong. Lines that do not start with a stamp are dropped, as is a single stamp
 * with no text after it.
 */
package com.huawei.draleria.qqmusic.common.utils;

import android.text.TextUtils;

import com.huawei.draleria.qqmusic.common.bean.LyricsEx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词解析工具类
 *
 */
public class LrcUtils {
    public static final int VALUE_THREE = 3;

    public static final int VALUE_TEN = 10;

    public static final int VALUE_ONE = 1;

    public static final int VALUE_TWO = 2;

    /**
     * 歌词时间的匹配模板正则
     */
    public static final Pattern PATTERN_TIME = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d{2,3})\\]");

    /**
     * 每句歌词的匹配模板正则
     */
    public static final Pattern PATTERN_LINE = Pattern.compile("((\\[\\d\\d:\\d\\d\\.\\d{2,3}\\])+)(.+)");

    public static final String TAG = "LrcUtils ";

    /**
     * 解析歌词文件，组装
     *
     * @return 要显示的歌词对象
     */
    public static LyricsEx getLyricsData(String parseData) {
        LyricsEx lyricsData = new LyricsEx();
        // A null input returns a LyricsEx whose line list is still null.
        if (parseData == null) {
            LogUtils.warn(TAG, "getLyricsData, param is null");
            return lyricsData;
        }
        // Splits on the platform line separator. The trim in the loop removes surrounding
        // whitespace, such as a leftover carriage return.
        String[] lines = parseData.split(System.lineSeparator());
        if (lines == null) {
            LogUtils.warn(TAG, "getLyricsData, lines is null");
            return lyricsData;
        }
        lyricsData.setCurrentLine(0);
        // 进行解析
        List<LyricsEx.LyricsLine> lyricsLines = new ArrayList<>(lines.length);
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // Matching runs on the trimmed line, so spaces before the first stamp are allowed.
            Matcher lineMatcher = PATTERN_LINE.matcher(line.trim());
            if (!lineMatcher.matches()) {
                continue;
            }
            // A line with several stamps yields one entry per stamp.
            Matcher timeMatcher = PATTERN_TIME.matcher(lineMatcher.group(1));
            while (timeMatcher.find()) {
                // Each stamp is rejoined with the text. The example above yields "[00:12.34]Hi"
                // and "[01:02.500]Hi", so a repeated lyric gets one entry per time.
                parseLine(timeMatcher.group() + lineMatcher.group(VALUE_THREE)).ifPresent(lyricsLines::add);
            }
        }
        // Entries go in time order, which the search for the shown line needs.
        lyricsLines.sort(Comparator.comparingInt(LyricsEx.LyricsLine::getBeginTime));
        // The list may be empty when no line matched, but it is never null on this path.
        lyricsData.setLyricsLines(lyricsLines);
        return lyricsData;
    }

    /**
     * 解析每句歌词
     */
    public static Optional<LyricsEx.LyricsLine> parseLine(String parseData) {
        if (TextUtils.isEmpty(parseData)) {
            return Optional.empty();
        }
        // 匹配时间标签部分和歌词内容部分
        String line = parseData.trim();
        Matcher lineMatcher = PATTERN_LINE.matcher(line);
        if (!lineMatcher.matches()) {
            return Optional.empty();
        }
        String timeStr = lineMatcher.group(1);
        if (timeStr == null) {
            return Optional.empty();
        }
        String content = lineMatcher.group(3);
        LyricsEx.LyricsLine lyricLine = new LyricsEx.LyricsLine();
        Matcher timeMatcher = PATTERN_TIME.matcher(timeStr);
        // Given several stamps, the last one wins; getLyricsData passes one stamp at a time.
        while (timeMatcher.find()) {
            long min = parseDataToLong(timeMatcher.group(1));
            long sec = parseDataToLong(timeMatcher.group(VALUE_TWO));
            String milString = timeMatcher.group(VALUE_THREE);
            if (TextUtils.isEmpty(milString)) {
                continue;
            }
            long mil = parseDataToLong(milString);
            // A two-digit fraction is in hundredths. "[01:02.50]" gives 50 × 10 = 500, so 60000 +
            // 2000 + 500 = 62500 ms, the same as "[01:02.500]".
            if (milString.length() == VALUE_TWO) {
                mil = mil * VALUE_TEN;
            }
            // The largest stamp the pattern allows, [99:99.999], is 5,940,000 + 99,000 + 999 =
            // 6,039,999 ms, so the cast to int cannot overflow.
            lyricLine.setBeginTime((int) (min * 60 * 1000 + sec * 1000 + mil));
            lyricLine.setLyricsLine(content);
        }
        return Optional.of(lyricLine);
    }

    /**
     * Returns 0 for empty or unparsable text, and logs the unparsable case.
     */
    public static long parseDataToLong(String data) {
        if (TextUtils.isEmpty(data)) {
            return 0L;
        }
        long result = 0L;
        try {
            result = Long.parseLong(data);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, "parseDataToLong, NumberFormatException");
        }
        return result;
    }
}
