package com.huawei.draleria.qqmusic.common.bean;

import java.util.List;

/**
 * Lyrics data
 *
 */
public class LyricsEx {
    /**
     * Holds the parsed lines in time order; stays null until setLyricsLines is called.
     * LrcUtils.getLyricsData always sets a list, possibly empty, except when its input is null.
     */
    public List<LyricsLine> mLyricsLines;
    /**
     * Index into mLyricsLines for the line being shown; starts at 0 and is not checked against the
     * list size.
     */
    public int mCurrentLine = 0;

    /**
     * Lyrics Line
     *
     */
    public static class LyricsLine {
        /**
         * Start time in milliseconds, as produced by LrcUtils.parseLine, e.g. [01:02.50] gives
         * 62500.
         */
        public int mBeginTime;
        public String mLyricsLine;

        public int getBeginTime() {
            return mBeginTime;
        }

        public String getLyricsLine() {
            return mLyricsLine;
        }

        public void setBeginTime(int beginTime) {
            this.mBeginTime = beginTime;
        }

        public void setLyricsLine(String lyricsLine) {
            this.mLyricsLine = lyricsLine;
        }

        @Override
        public String toString() {
            return "{" + "beginTime=" + mBeginTime + ", lyricsLine='" + mLyricsLine + "}";
        }
    }

    public int getCurrentLine() {
        return mCurrentLine;
    }

    public List<LyricsLine> getLyricsLines() {
        return mLyricsLines;
    }

    public void setCurrentLine(int currentLine) {
        this.mCurrentLine = currentLine;
    }

    public void setLyricsLines(List<LyricsLine> lyricsLines) {
        this.mLyricsLines = lyricsLines;
    }

    @Override
    public String toString() {
        return "LyricsEx{" + "currentLine=" + mCurrentLine + ", lyricsLines=" + mLyricsLines + '}';
    }
}
