package com.huawei.draleria.qqmusic.bridge.player;

import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.core.IMusicConnector;

/**
 * IPlayCommandClient
 *
 */
public interface IPlayCommandClient {
    /**
     * 实例化
     *
     * @param connector IMusicConnector
     * @return IPlayCommandClient
     */
    static IPlayCommandClient create(IMusicConnector connector) {
        // Each call returns a new instance that reads the connector's music content once, at
        // construction. If none is returned, every command becomes a silent no-op. Every method
        // returns void, so no command reports a result or a failure to the caller.
        return new QPlayCommandClientImpl(connector);
    }

    /**
     * 音乐播放
     */
    void onPlay();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 停止播放
     */
    void onStop();

    /**
     * 恢复播放
     */
    void onResume();

    /**
     * 播放上一首
     */
    void onPlayPrevoius();

    /**
     * 播放下一首
     */
    void onPlayNext();

    /**
     * 播放
     *
     * @param bundle 播放的音乐
     */
    void onPlaySongId(Bundle bundle);

    /**
     * 播放当前列表中第N首
     *
     * @param bundle bundle
     */
    void onPlaySongIdAtIndex(Bundle bundle);

    /**
     * 查询播放列表
     *
     * @param bundle bundle
     */
    void queryPlayList(Bundle bundle);

    /**
     * 查询音乐状态
     */
    void queryMusicStatus();

    /**
     * 查询播放状态
     */
    void asyncQueryPlayState();

    /**
     * 查询登录状态
     */
    void queryLoginState();

    /**
     * 获取播放模式
     */
    void getPlayMode();

    /**
     * 切换播放模式
     *
     * @param id   id
     * @param name name
     */
    void switchPlayMode(String id, int name);

    /**
     * 改变收藏状态
     *
     * @param mId media id
     */
    void changeFavoriteState(String mId);

    /**
     * Seek to a certain point.
     *
     * @param msec millisecond
     */
    void seekTo(long msec);

    /**
     * 销毁
     */
    void destroy();
}
