/*
 * Forwards music commands and queries to two helper clients that are built around one shared
 * connector: play-control calls go to the play client, and browsing, search, init and listener
 * registration go to the query client. Every public method first checks its target client and
 * returns quietly when it is null, so calls made after destroy() do nothing instead of failing.
 * None of the methods return data, so results can only come back through the callbacks and
 * listeners passed into the query client. The intended order is to construct, call init() with a
 * context, register callbacks, issue commands, and finally call destroy().
 */
package com.huawei.draleria.qqmusic.bridge;

import android.content.Context;
import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.core.ConnectorResult;
import com.huawei.draleria.qqmusic.bridge.core.IMusicConnector;
import com.huawei.draleria.qqmusic.bridge.core.MusicDataChangeListener;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataClient;
import com.huawei.draleria.qqmusic.bridge.player.IPlayCommandClient;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

/**
 * BridgeSdkClientImpl, SDK implementation class
 *
 */
public class BridgeSdkClientImpl implements IBridgeSdkClient {
    /**
     * The trailing space makes log lines read as "BridgeSdkClientImpl <message>" without adding a
     * separator at each call site.
     */
    public static final String TAG = "BridgeSdkClientImpl ";

    /**
     * Handles playback commands and state queries; it is set to null by destroy(), which makes
     * every play-side method below a no-op.
     */
    public IPlayCommandClient mPlayClient;

    /**
     * Handles init, paging, voice search and callback registration; destroy() sets it to null just
     * as it does the play client.
     */
    public IQueryDataClient mQueryClient;

    /**
     * Both clients receive the same connector instance, so the query side and the play side share
     * whatever connection that connector manages.
     */
    public BridgeSdkClientImpl() {
        IMusicConnector connector = IMusicConnector.create();
        mQueryClient = IQueryDataClient.create(connector);
        mPlayClient = IPlayCommandClient.create(connector);
    }

    @Override
    public void asyncQueryPlayState() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.asyncQueryPlayState();
    }

    @Override
    public void changeFavoriteState(String songMid) {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.changeFavoriteState(songMid);
    }

    /**
     * The play client is torn down before the query client. Each field is set to null after its
     * destroy() call, so a second destroy() skips both blocks, and later commands fall into the
     * null guards.
     */
    @Override
    public void destroy() {
        if (mPlayClient != null) {
            mPlayClient.destroy();
            mPlayClient = null;
        }
        if (mQueryClient != null) {
            mQueryClient.destroy();
            mQueryClient = null;
        }
    }

    @Override
    public void getAlbumContent(Bundle startIndex, Bundle pageSize, IQueryDataCallback callback) {
        if (mQueryClient == null) {
            return;
        }
        mQueryClient.getAlbumContent(startIndex, pageSize, callback);
    }

    @Override
    public void getPlayMode() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.getPlayMode();
    }

    @Override
    public void getTabContent(Bundle startIndex, Bundle pageSize, IQueryDataCallback callback) {
        if (mQueryClient == null) {
            return;
        }
        mQueryClient.getTabContent(startIndex, pageSize, callback);
    }

    /**
     * Only the query client is initialised here, with the given context and result callback; the
     * play client is never passed a context, so it relies on the connector it shares with the
     * query client.
     */
    @Override
    public void init(Context context, ConnectorResult callback) {
        if (mQueryClient == null) {
            return;
        }
        LogUtils.info(TAG, "registerQueryDataCallback " + context);
        mQueryClient.init(context, callback);
    }

    @Override
    public void onPause() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onPause();
    }

    @Override
    public void onPlay() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onPlay();
    }

    @Override
    public void onPlayNext() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onPlayNext();
    }

    @Override
    public void onPlayPrevoius() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onPlayPrevoius();
    }

    @Override
    public void onPlaySongId(Bundle songInfo) {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onPlaySongId(songInfo);
    }

    @Override
    public void onPlaySongIdAtIndex(Bundle songInfo) {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onPlaySongIdAtIndex(songInfo);
    }

    @Override
    public void onResume() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onResume();
    }

    @Override
    public void onStop() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.onStop();
    }

    @Override
    public void queryLoginState() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.queryLoginState();
    }

    @Override
    public void queryMusicStatus() {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.queryMusicStatus();
    }

    @Override
    public void queryPlayList(Bundle option) {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.queryPlayList(option);
    }

    @Override
    public void registerMediaDataChangeCallback(MusicDataChangeListener callback) {
        if (mQueryClient == null) {
            return;
        }
        mQueryClient.registerMediaDataChangeCallback(callback);
    }

    @Override
    public void registerQueryDataCallback(IQueryDataCallback callback) {
        if (mQueryClient == null) {
            return;
        }
        mQueryClient.registerQueryDataCallback(callback);
    }

    /**
     * Logs the callback reference before forwarding, so a log line shows which callback should
     * receive this search result.
     */
    @Override
    public void searchVoicePlay(Bundle searchInfo, IQueryDataCallback callback) {
        if (mQueryClient == null) {
            return;
        }
        LogUtils.info(TAG, "searchVoicePlay " + callback);
        mQueryClient.searchVoicePlay(searchInfo, callback);
    }

    @Override
    public void seekTo(long position) {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.seekTo(position);
    }

    @Override
    public void switchPlayMode(String playModel, int state) {
        if (mPlayClient == null) {
            return;
        }
        mPlayClient.switchPlayMode(playModel, state);
    }

    @Override
    public void unRegisterQueryDataCallback() {
        if (mQueryClient == null) {
            return;
        }
        mQueryClient.unRegisterQueryDataCallback();
    }

    @Override
    public void unregisterMediaDataChangeCallback() {
        if (mQueryClient == null) {
            return;
        }
        mQueryClient.unregisterMediaDataChangeCallback();
    }
};
