/*
 * Drives a once-per-second tick on a single background thread and picks the lyric line for a
 * playback time. init creates the executor, registerCallback sets the listener each tick calls,
 * scheduleProgressUpdate starts ticks after 100 ms, and stopProgressUpdate cancels them. destroy
 * stops and shuts down, after which scheduling does nothing until init runs again. updateLyricsEx
 * stores the lyrics that getCurrentLineLyrics searches.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import com.huawei.draleria.qqmusic.common.NamedThreadFactory;
import com.huawei.draleria.qqmusic.common.bean.LyricsEx;
import com.huawei.draleria.qqmusic.common.bean.LyricsEx.LyricsLine;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ProgressLyricsControlImpl implements IProgressLyricsControl {
    public static final String TAG = "ProgressLyricsControlImpl ";

    public static final String EXECUTOR_NAME = "MediaProgressWorker";
    // 进度条更新时间,1秒更新一次
    public static final long PROGRESS_UPDATE_INTERNAL = 1000;
    // 进度条初始更新时间
    public static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    //获取歌词时用来平均计算用到的2
    public static final int NUMBER_TWO_CALCULATE_AVERAGE = 2;
    /**
     * 定时检测歌曲进度线程.
     */
    public ScheduledExecutorService mExecutorService = null;
    public ScheduledFuture<?> mScheduleFuture = null;
    public ICallback mCallback;
    public LyricsEx mLyricsEx;

    /**
     * Reads the callback on every run, so a callback registered after scheduling still takes
     * effect.
     */
    public final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setName(TAG);
            if (mCallback != null) {
                mCallback.onUpdateProgress();
            }
        }
    };

    @Override
    public void init() {
        if (mExecutorService == null) {
            mExecutorService = Executors
                .newSingleThreadScheduledExecutor(new NamedThreadFactory(EXECUTOR_NAME));
        }
    }

    @Override
    public void destroy() {
        stopProgressUpdate();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    @Override
    public void registerCallback(ICallback callback) {
        mCallback = callback;
    }

    @Override
    public void updateLyricsEx(LyricsEx lyricsEx) {
        mLyricsEx = lyricsEx;
    }

    /**
     * Returns an empty string when there are no lyrics, no lines or a null line at the found
     * index.
     */
    @Override
    public String getCurrentLineLyrics(long curTime) {
        if (mLyricsEx == null) {
            LogUtils.warn(TAG, "getCurrentLineLyrics, lyrics is null");
            return "";
        }
        List<LyricsLine> lines = mLyricsEx.getLyricsLines();
        if (lines == null || lines.size() == 0) {
            LogUtils.warn(TAG, "lines null");
            return "";
        }

        int showLine = findShowLine(curTime, lines);
        LyricsLine lyricsLine = lines.get(showLine);
        if (lyricsLine == null) {
            LogUtils.warn(TAG, "line is null");
            return "";
        }

        return lyricsLine.getLyricsLine();
    }

    /**
     * Binary search for the line whose begin time is at most time and whose next line starts
     * later; lines must be in ascending begin-time order. With begins 0, 5000, 9000 and time 6000:
     * left 0, right 3, middle 1; 6000 is not before 5000 and is before 9000, so 1 is returned. A
     * time before the first begin pushes right below left and falls back to 0, and a time after
     * the last begin returns the last index.
     */
    private int findShowLine(long time, List<LyricsLine> lines) {
        int left = 0;
        int right = lines.size();
        while (true) {
            if (left > right) {
                break;
            }
            int middle = (left + right) / NUMBER_TWO_CALCULATE_AVERAGE;
            if (time < lines.get(middle).getBeginTime()) {
                right = middle - 1;
            } else if (lines.size() > middle + 1 && time >= lines.get(middle + 1).getBeginTime()) {
                left = middle + 1;
            } else {
                return middle;
            }
        }

        return 0;
    }

    @Override
    public void scheduleProgressUpdate() {
        // A future that has not been cancelled means ticks are already running, so a repeat call
        // is ignored instead of stacking a second schedule.
        if (mScheduleFuture != null && !mScheduleFuture.isCancelled()) {
            LogUtils.warn(TAG, "scheduleProgressUpdate start, mScheduleFuture is running");
            return;
        }

        LogUtils.info(TAG, "scheduleProgressUpdate start");

        // 先取消之前的更新任务
        stopProgressUpdate();

        // Before init or after destroy there is no executor, so no ticks start.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            return;
        }
        // 开始定时更新歌曲进度条
        mScheduleFuture = mExecutorService.scheduleAtFixedRate(mUpdateProgressTask,
            PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stopProgressUpdate() {
        LogUtils.info(TAG, "stopProgressUpdate");
        // cancel(false) lets a tick that is already running finish. The future stays set, so
        // scheduleProgressUpdate sees it as cancelled and may start a new one.
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
    }
}
