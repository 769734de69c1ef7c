package com.huawei.draleria.qqmusic.bridge.core;

import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.bean.PageContent;

import java.util.List;

/**
 * Callbacks for playback changes pushed from the content layer to the UI side.
 */
public interface MusicDataChangeListener {
    /**
     * 播放状态变化的回调
     *
     * @param mediaStatus 播放状态
     */
    void onPlayStateChange(Bundle mediaStatus);

    /**
     * 播放队列变化的回调
     *
     * @param queue 播放队列
     */
    void updateQueue(List<PageContent> queue);

    /**
     * 媒体信息变化的回调
     *
     * @param mediaData 媒体信息
     */
    void onMediaDataChange(Bundle mediaData);

    /**
     * 播放模式变化的回调
     *
     * @param from 来源
     * @param playMode  播放模式
     */
    void onPlayModeChange(String from, int playMode);

    /**
     * 喜爱/收藏状态变化的回调
     *
     * @param source  歌曲所处的来源
     * @param id 歌曲id
     * @param isFavourite 喜爱/收藏状态
     */
    void onFavouriteChange(String source, String id, boolean isFavourite);

    /**
     * 歌词变化的回调
     *
     * @param content 歌词内容
     */
    void onLyricsChange(String content);
}
