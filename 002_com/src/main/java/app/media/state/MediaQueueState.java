/*
 * Holds the playing queue item and media ID with null-safe reads: a missing queue item gives an
 * empty Optional, and a null media ID reads as an empty string.
 */
package app.media.state;

import androidx.annotation.Nullable;

import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;

import java.util.Optional;

/**
 * 播放队列状态
 */
public class MediaQueueState {
    @Nullable
    private MediaQueueItem queueItem = null;
    @Nullable
    private String mediaId = "0";

    /**
     * 获取正在播放的队列
     *
     * @return 正在播放的队列
     */
    public Optional<MediaQueueItem> getQueueItem() {
        return (this.queueItem == null) ?
                Optional.empty() : Optional.of(this.queueItem);
    }

    /**
     * 获取正在播放的音乐ID
     *
     * @return 正在播放的音乐ID
     */
    public String getMediaId() {
        return (this.mediaId == null) ? "" : this.mediaId;
    }

    /**
     * 设置播放队列
     *
     * @param queueItem   播放队列
     */
    public void setQueueItem(@Nullable MediaQueueItem queueItem) {
        this.queueItem = queueItem;
    }

    /**
     * 设置音乐ID
     *
     * @param mediaId 音乐ID
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
