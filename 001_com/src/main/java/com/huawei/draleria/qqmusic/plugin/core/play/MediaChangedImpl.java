/*
 * Mirrors playback changes into a MediaSession: favourite state, play mode, lyrics, metadata,
 * playback state and queue updates. It keeps the last metadata bundle in mCurrentDataBundle;
 * favourite, lyric and play-mode changes patch that bundle and publish it again through
 * onMediaDataChange, so each new metadata set includes the earlier patches. Before the first
 * onMediaDataChange, lyrics are dropped and favourite or play-mode changes only send their events.
 * The four metadata-related methods are synchronized on the instance; onPlayStateChange and
 * updateQueue are not.
 */
package com.huawei.draleria.qqmusic.plugin.core.play;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.core.MusicDataChangeListener;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.huawei.draleria.qqmusic.plugin.common.BundleConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据变化监听
 *
 */
public class MediaChangedImpl implements MusicDataChangeListener {
    /**
     * May be null; each method returns early without touching any state when it is.
     */
    public MediaSession mMediaSession;

    /**
     * Null until onMediaDataChange runs with a session present.
     */
    public Bundle mCurrentDataBundle;

    public static final String TAG = "MediaChangedImpl: ";

    public MediaChangedImpl(MediaSession mediaSession) {
        mMediaSession = mediaSession;
    }

    /**
     * 收藏的状态发生变化
     *
     * @param requestId 请求的id
     * @param mediaId 歌曲id
     * @param favor 是否收藏
     */
    @Override
    public synchronized void onFavouriteChange(String requestId, String mediaId, boolean favor) {
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onFavouriteChange mMediaSession is null");
            return;
        }
        Bundle extra = new Bundle();
        extra.putInt("draleria.media.bundle.RESULT", 0);
        // 1表示为收藏状态
        String favoriteStatus = String.valueOf(favor ? 1 : 0);
        extra.putString("draleria.media.bundle.FAVORITE_STATE", favoriteStatus);
        extra.putString("draleria.media.bundle.REQUEST_ID", requestId);
        extra.putString("draleria.media.bundle.MEDIA_ID", mediaId);
        // The event is sent whether or not mediaId is the media currently playing.
        mMediaSession.sendSessionEvent("draleria.media.action.FAVORITE_STATE_CHANGE", extra);
        // 同步收藏状态到当前播放的媒体数据
        if (mCurrentDataBundle == null) {
            return;
        }
        String currentMediaId = BundleUtils.getString(mCurrentDataBundle,
                MediaMetadata.METADATA_KEY_MEDIA_ID);
        // TextUtils.equals treats two nulls as equal, so a null mediaId matches a bundle that has
        // no media ID.
        if (TextUtils.equals(currentMediaId, mediaId)) {
            mCurrentDataBundle.putString("draleria.media.metadata.FAVORITE_STATE", favoriteStatus);
            // This nested call works because Java monitors are re-entrant, and the same thread
            // already holds the lock.
            onMediaDataChange(mCurrentDataBundle);
        }
    }

    /**
     * 当前播放歌词变化
     *
     * @param lyricStr 当前歌词
     */
    @Override
    public synchronized void onLyricsChange(String lyricStr) {
        // Lyrics that arrive before any metadata are dropped, not kept for later.
        if (mCurrentDataBundle == null) {
            return;
        }
        mCurrentDataBundle.putString("draleria.media.metadata.LYRICS", lyricStr);
        onMediaDataChange(mCurrentDataBundle);
    }

    /**
     * 当前播放媒体数据变化
     *
     * @param extra 需要同步的媒体数据
     */
    @Override
    public synchronized void onMediaDataChange(Bundle extra) {
        if (extra == null) {
            LogUtils.warn(TAG, "onMediaDataChange extra is null");
            return;
        }
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "onMediaDataChange mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "onMediaDataChange");
        // The caller's bundle is kept by reference, so later favourite, lyric and play mode
        // updates change that same object. It is stored only when a session exists. These updates
        // come from several threads and are synchronized, so the metadata set last holds them all.
        mCurrentDataBundle = extra;
        mMediaSession.setMetadata(BundleConvertUtil.syncChangeMediaData(extra));
    }

    /**
     * 播放模式变化
     *
     * @param requestId 请求的id
     * @param playMode 播放模式
     */
    @Override
    public synchronized void onPlayModeChange(String requestId, int playMode) {
        // Without a session, neither the event is sent nor the stored bundle patched.
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onPlayModeChange mMediaSession is null");
            return;
        }
        Bundle extra = new Bundle();
        extra.putInt("draleria.media.bundle.RESULT", 0);
        extra.putInt("draleria.media.bundle.PLAY_MODE", playMode);
        extra.putString("draleria.media.bundle.REQUEST_ID", requestId);
        mMediaSession.sendSessionEvent("draleria.media.action.PLAY_MODE_CHANGE", extra);
        if (mCurrentDataBundle == null) {
            return;
        }
        // The metadata bundle gets the same PLAY_MODE key that the event uses.
        mCurrentDataBundle.putInt("draleria.media.bundle.PLAY_MODE", playMode);
        onMediaDataChange(mCurrentDataBundle);
    }

    @Override
    public void onPlayStateChange(Bundle extra) {
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "onPlayStateChange mMediaSession is null");
            return;
        }
        // Playback speed is fixed at 1, and the position falls back to 0 when cur_play_time is
        // absent; the same five actions are always advertised.
        PlaybackState state = new PlaybackState.Builder()
                .setState(BundleUtils.getInt(extra, "play_state"),
                        BundleUtils.getLong(extra, "cur_play_time", 0L), 1f)
                .setActions(PlaybackState.ACTION_STOP
                        | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SKIP_TO_NEXT)
                .build();
        LogUtils.info(TAG, "onPlayStateChange, state" + state.getState());
        mMediaSession.setPlaybackState(state);
    }

    @Override
    public void updateQueue(List<PageContent> queueList) {
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "updateQueue mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "update queue");
        ArrayList<MediaSession.QueueItem> songList = BundleConvertUtil.getPageQueueItem(queueList);
        // The queue is always sent as page 1 of a fresh request, with a total count of 0 and
        // parent ID "1".
        ArrayList<MediaSession.QueueItem> dataList = BundleConvertUtil.getPageQueue(songList, 1);
        Bundle extra = BundleConvertUtil.getQueryPageTabBundle(
                new Bundle(), songList, dataList, 1, 0);
        extra.putInt("draleria.media.bundle.RESULT", 0);
        extra.putString("draleria.media.bundle.PARENT_ID", "1");
        mMediaSession.sendSessionEvent("draleria.media.action.UPDATE_QUEUE", extra);
    }
}
