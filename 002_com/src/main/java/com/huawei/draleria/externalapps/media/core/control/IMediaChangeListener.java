package com.huawei.draleria.externalapps.media.core.control;

import android.os.Bundle;

import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;

import java.util.List;

import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;

/**
 * 多媒体变更接口类
 */
public interface IMediaChangeListener {
    /**
     * 媒体行为数据刷新
     *
     * @param mediaItemData mediaItemData
     */
    void onMediaDataChange(MediaItemData mediaItemData);

    /**
     * 媒体UI数据刷新
     *
     * @param newMediaUiData newMediaUiData
     */
    void onMediaUiChange(MediaUiData newMediaUiData);

    /**
     * 播放队列刷新
     *
     * @param queueList queueList
     */
    void onPlayQueueChange(List<MediaQueueItem> queueList);

    /**
     * 媒体会话歌曲变更
     *
     * @param mediaItemData mediaItemData
     */
    void onMediaSongChange(MediaItemData mediaItemData);

    /**
     * 播放状态改变
     *
     * @param mediaPlayState 播放状态
     * @param changeType 改变类型
     */
    void onPlayStateChange(PlayStateData mediaPlayState, ExternalMediaConstant.MediaPlayStateChangeType changeType);

    /**
     * 歌曲进度数据变更
     *
     * @param addInterval 新变化的数据
     */
    void onSongProgressChange(int addInterval);

    /**
     * 媒体会话mediaId变更
     *
     * @param parentId parentId
     * @param mediaId mediaId
     * @param queueItem mediaQueueItem
     */
    default void onUpdateItem(String parentId, String mediaId, MediaQueueItem queueItem) {
    }

    /**
     * 播放队列刷新
     *
     * @param parentId parentId
     * @param queueItems queueItems
     * @param page page
     * @param bundle extras
     */
    void onLoadQueue(String parentId, List<MediaQueueItem> queueItems, int page, Bundle bundle);

    /**
     * 更新播放队列
     *
     * @param parentId parentId
     */
    void onUpdateQueue(String parentId);

    /**
     * 媒体播放session销毁
     */
    void onMediaDestroy();

    /**
     * 价格信息变化
     *
     * @param needCheckPayment needCheckPayment
     * @param message message
     */
    void onCheckPayment(boolean needCheckPayment, String message);

    /**
     * 收藏状态变化
     *
     * @param deviceId deviceId
     * @param isLike isLike
     */
    void onFavoriteChange(String deviceId, boolean isLike);
}
