/*
 * Passes metadata, playback state, song progress and session destruction to one optional Callback,
 * always on the main thread. Each entry calls the callback directly when already on the main loop,
 * and otherwise posts the call to the main handler. Extras, session events and reset are ignored.
 * setCallback replaces the single stored callback, and clearCallback drops it.
 */
package com.huawei.draleria.externalapps.media.client;

import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;

import app.thread.TaskExecutor;

/**
 * 手机端显示
 */
public class MobileClient extends AbstractClient {
    /**
     * Read when a notification is delivered, not when it is posted. A posted call that runs after
     * clearCallback therefore finds null and does nothing.
     */
    private Callback callback;

    public MobileClient(String packageName) {
        init(packageName);
    }

    /**
     * Each notify method checks for null so that a missing callback is not an error.
     */
    private void notifySessionDestroy() {
        if (callback != null) {
            callback.onSessionDestroy();
        }
    }

    private void notifyMetadata(MediaMetadata mediaMetadata) {
        if (callback != null) {
            callback.onUpdateMediaData(mediaMetadata);
        }
    }

    private void notifyPlaybackState(PlaybackState playbackState) {
        if (callback != null) {
            callback.onUpdatePlaybackState(playbackState);
        }
    }

    private void notifySongProgress() {
        if (callback != null) {
            callback.onSongProgressChange();
        }
    }

    @Override
    protected void onSessionDestroy() {
        // Posting keeps callback calls on the main thread; posted calls run in the order they were
        // posted.
        if (isMainLoop()) {
            notifySessionDestroy();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                notifySessionDestroy();
            });
        }
    }

    @Override
    protected void onSongProgressChange() {
        if (isMainLoop()) {
            notifySongProgress();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                notifySongProgress();
            });
        }
    }

    @Override
    protected void onSessionEvent(String event, Bundle extras) {
    }

    @Override
    protected void onExtrasChange(Bundle extras) {

    }

    @Override
    public void updateMediadata(MediaMetadata mediaMetadata) {
        // The posted lambda holds the metadata reference and delivers it later, once the main
        // handler runs it.
        if (isMainLoop()) {
            notifyMetadata(mediaMetadata);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                notifyMetadata(mediaMetadata);
            });
        }
    }

    @Override
    public void updatePlaybackState(PlaybackState state) {
        if (isMainLoop()) {
            notifyPlaybackState(state);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                notifyPlaybackState(state);
            });
        }
    }

    @Override
    protected void reset() {
    }

    /**
     * 设置回掉
     *
     * @param callback 回调
     */
    public void setCallback(Callback callback) {
        // Replaces any earlier callback; only one receiver is supported.
        this.callback = callback;
    }

    /**
     * clearCallback
     */
    public void clearCallback() {
        callback = null;
    }

    public interface Callback {
        /**
         * callback on 会话销毁
         */
        void onSessionDestroy();

        /**
         * on media data update callback
         *
         * @param mediaMetadata the metadata
         */
        void onUpdateMediaData(MediaMetadata mediaMetadata);

        /**
         * 播放状态更新回调
         *
         * @param playbackState playbackState
         */
        void onUpdatePlaybackState(PlaybackState playbackState);

        /**
         * 歌曲进度
         */
        void onSongProgressChange();
    }
}
