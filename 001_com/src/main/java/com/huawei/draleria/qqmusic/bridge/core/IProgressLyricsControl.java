package com.huawei.draleria.qqmusic.bridge.core;

import com.huawei.draleria.qqmusic.common.bean.LyricsEx;

/**
 * Lyric lookup plus a periodic tick. In the implementation, call init before
 * scheduleProgressUpdate, or the schedule request is ignored.
 */
public interface IProgressLyricsControl {
    /**
     * 初始化
     */
    void init();

    /**
     * 退出
     */
    void destroy();

    /**
     * 注册回调
     *
     * @param callback 歌词更新回调
     */
    void registerCallback(ICallback callback);

    /**
     * 更新歌词信息
     *
     * @param lyricsEx 歌词信息
     */
    void updateLyricsEx(LyricsEx lyricsEx);

    /**
     * 获取歌词信息
     *
     * @param curTime 当前歌曲播放进度
     * @return 显示在屏幕上的单行歌词
     */
    String getCurrentLineLyrics(long curTime);

    /**
     * 开始通知歌词数据更新
     */
    void scheduleProgressUpdate();

    /**
     * 停止通知歌词数据更新
     */
    void stopProgressUpdate();

    /**
     * 歌词更新回调
     */
    interface ICallback {
        /**
         * 定时更新回调
         */
        void onUpdateProgress();
    }
}
