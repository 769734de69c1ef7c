/*
 * Relays media updates to one registered Callback and always delivers them on the main thread.
 * Each hook calls the callback directly when already on the main Looper, and otherwise posts a
 * matching notify helper to the TaskExecutor main handler. Every hook except onSongProgressChange
 * returns at once when no callback is set. The posted helpers read the field again when they run,
 * so callback changes made by setCallback or clearCallback in between take effect.
 */
package com.huawei.draleria.externalapps.media.client;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import app.thread.TaskExecutor;

import java.util.List;

public class ActivityClient extends AbstractClient {
    /**
     * Single listener; null means updates are dropped. Replacing it also redirects updates that
     * were posted but have not yet run.
     */
    private Callback callback;

    public ActivityClient(String packageName) {
        init(packageName);
    }

    /**
     * This and the notify helpers below run from the main handler. They check callback again
     * because it may have been cleared after the post.
     */
    private void notifyExtrasChange(Bundle extras) {
        if (callback != null) {
            callback.onExtrasChange(extras);
        }
    }

    private void notifyPlayQueueChanged(List<MediaSession.QueueItem> queue) {
        if (callback != null) {
            callback.onPlayQueueChanged(queue);
        }
    }

    private void notifySessionDestroy() {
        if (callback != null) {
            callback.onSessionDestroy();
        }
    }

    private void notifySessionEvent(String event, Bundle extrasEvent) {
        if (callback != null) {
            callback.onSessionEvent(event, extrasEvent);
        }
    }

    private void notifyMetadataUpdate(MediaMetadata metadata) {
        if (callback != null) {
            callback.onUpdateMediaData(metadata);
        }
    }

    private void notifyPlaybackStateUpdate(PlaybackState state) {
        if (callback != null) {
            callback.onUpdatePlaybackState(state);
        }
    }

    private void notifySongProgress() {
        if (callback != null) {
            callback.onSongProgressChange();
        }
    }

    /**
     * 更新播放队列
     *
     * @param queue 播放队列
     */
    public void updatePlayQueue(List<MediaSession.QueueItem> queue) {
        // Checking first means nothing is posted to the main handler when no listener exists.
        if (callback == null) {
            return;
        }

        if (isMainLoop()) {
            callback.onPlayQueueChanged(queue);
        } else {
            // The queue list is captured as is. The callback receives the same object later, not a
            // copy.
            TaskExecutor.getInstance()
                    .getMainHandler()
                    .post(() -> notifyPlayQueueChanged(queue));
        }
    }

    @Override
    protected void onExtrasChange(Bundle extras) {
        if (callback == null) {
            return;
        }

        if (isMainLoop()) {
            callback.onExtrasChange(extras);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> notifyExtrasChange(extras));
        }
    }

    @Override
    protected void onSessionDestroy() {
        if (callback == null) {
            return;
        }

        if (isMainLoop()) {
            callback.onSessionDestroy();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(this::notifySessionDestroy);
        }
    }

    @Override
    protected void onSessionEvent(String event, Bundle extrasEvent) {
        if (callback == null) {
            return;
        }

        if (isMainLoop()) {
            callback.onSessionEvent(event, extrasEvent);
        } else {
            TaskExecutor.getInstance()
                    .getMainHandler()
                    .post(() -> notifySessionEvent(event, extrasEvent));
        }
    }

    @Override
    protected void onSongProgressChange() {
        // Unlike the other hooks, this one posts even when no callback is set; notifySongProgress
        // then finds null and does nothing.
        if (isMainLoop()) {
            notifySongProgress();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(this::notifySongProgress);
        }
    }

    @Override
    public void updateMediadata(MediaMetadata metadata) {
        if (callback == null) {
            return;
        }

        if (isMainLoop()) {
            callback.onUpdateMediaData(metadata);
        } else {
            TaskExecutor.getInstance()
                    .getMainHandler()
                    .post(() -> notifyMetadataUpdate(metadata));
        }
    }

    @Override
    public void updatePlaybackState(PlaybackState state) {
        if (callback == null) {
            return;
        }

        if (isMainLoop()) {
            callback.onUpdatePlaybackState(state);
        } else {
            TaskExecutor.getInstance()
                    .getMainHandler()
                    .post(() -> notifyPlaybackStateUpdate(state));
        }
    }

    @Override
    public void reset() {
        // Not require
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 清除回调
     */
    public void clearCallback() {
        // After this, hooks return without posting, and helpers already posted find null and skip
        // the call.
        this.callback = null;
    }

    /**
     * 回调
     */
    public interface Callback {
        /**
         * 额外参数改变
         *
         * @param extras 额外参数
         */
        void onExtrasChange(Bundle extras);

        /**
         * 播放队列改变
         *
         * @param queue 播放队列
         */
        void onPlayQueueChanged(List<MediaSession.QueueItem> queue);

        /**
         * session销毁
         */
        void onSessionDestroy();

        /**
         * 歌曲进度变更
         */
        void onSongProgressChange();

        /**
         * 会话事件
         *
         * @param event 事件
         * @param extrasEvent 额外参数
         */
        void onSessionEvent(String event, Bundle extrasEvent);

        /**
         * 更新播放状态
         *
         * @param state 播放信息
         */
        void onUpdatePlaybackState(PlaybackState state);

        /**
         * 更新媒体数据
         *
         * @param metadata 媒体数据
         */
        void onUpdateMediaData(MediaMetadata metadata);
    }
}
