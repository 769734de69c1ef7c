package com.huawei.draleria.externalapps.media.client;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

/**
 * 音乐播放客户端接口
 */
public interface IMediaClient {

    /**
     * 重置
     */
    void reset();

    /**
     * 媒体播放状态变更
     *
     * @param metadata 媒体元数据
     * @param state 播放状态
     */
    void updateMedia(MediaMetadata metadata, PlaybackState state);

    /**
     * 客户端媒体元数据变更
     *
     * @param metadata 媒体元数据
     */
    void onClientMetadataChanged(MediaMetadata metadata);

    /**
     * 客户端播放状态变更
     *
     * @param state 播放状态
     */
    void onClientPlaybackStateChanged(PlaybackState state);

    /**
     * 获取MobileClient对象
     *
     * @return MobileClient对象
     */
    MobileClient getMobileClient();

    /**
     * 获取ActivityClient对象
     *
     * @return ActivityClient对象
     */
    ActivityClient getActivityClient();

    /**
     * 获取MediaPublicClient对象
     *
     * @return MediaPublicClient对象
     */
    MediaPublicClient getPublicClient();

    /**
     * 客户端播放队列变更
     *
     * @param queue 播放队列
     */
    void onClientQueueChanged(List<MediaSession.QueueItem> queue);

    /**
     * 客户额外参数改变
     *
     * @param extras 额外参数
     */
    void onClientExtraChange(Bundle extras);

    /**
     * 客户端session销毁
     */
    void onClientSessionDestroyed();

    /**
     * 客户端session事件
     *
     * @param event 事件
     * @param extras 额外参数
     */
    void onClientSessionEvent(String event, Bundle extras);

    /**
     * 客户端歌曲进度变更
     */
    void onClientSongProgressChange();
}
