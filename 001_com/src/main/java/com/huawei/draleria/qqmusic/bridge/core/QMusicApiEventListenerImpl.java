/*
 * Receives player events through the music API's event listener stub and forwards each known one
 * to the IQmusicContent given by init. onEvent first maps the event name to a small code and then
 * dispatches by code. A song change decodes a Song from JSON, state and mode changes pass an int,
 * a favourite change decodes a Data.Song and passes its id, and a list change triggers a fresh
 * play list query. Every forward is skipped while no content is set.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.GsonUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

public class QMusicApiEventListenerImpl extends IQQMusicApiEventListener.Stub implements IQMusicApiEventListenerEx {
    public static final String TAG = "QMusicApiEventListenerImpl";

    public IQmusicContent mMusicContent;

    @Override
    public void init(IQmusicContent musicContent) {
        mMusicContent = musicContent;
    }

    /**
     * Destroys the content object passed to init, not only this listener, and keeps the reference.
     */
    @Override
    public void destroy() {
        if (mMusicContent != null) {
            mMusicContent.destroy();
        }
    }

    private void onFavouriteChange(String resource, String id, boolean isFavourite) {
        if (mMusicContent != null) {
            mMusicContent.onFavouriteChange(resource, id, isFavourite);
        }
    }

    private void onMediaInfoChange(Song song) {
        if (mMusicContent != null) {
            mMusicContent.onMediaInfoChange(song);
        }
    }

    private void onPlayModeChange(String resource, int mode) {
        if (mMusicContent != null) {
            mMusicContent.setPlayMode(resource, mode);
        }
    }

    private void onPlayStateChange(int mode) {
        if (mMusicContent != null) {
            mMusicContent.onPlayStateChange(mode);
        }
    }

    private void queryPlayList(Bundle bundle) {
        LogUtils.info(TAG, "queryPlayList");
        if (mMusicContent != null) {
            mMusicContent.queryPlayList(bundle);
        }
    }

    @Override
    public void onEvent(String event, Bundle bundle) {
        // Empty event names and bundles that BundleUtils rejects are dropped before any mapping.
        if (TextUtils.isEmpty(event) || !BundleUtils.isBundleValid(bundle)) {
            LogUtils.warn(TAG, "onEvent bundle or event is null");
            return;
        }
        LogUtils.info(TAG, "mEventListener event " + event);
        // -1 stands for any unhandled event name; it reaches the second switch's default and does
        // nothing.
        int eventCode = -1;
        switch (event) {
            case "API_EVENT_PLAY_SONG_CHANGED":
                eventCode = 0;
                break;
            case "API_EVENT_PLAY_STATE_CHANGED":
                eventCode = 1;
                break;
            case "API_EVENT_SONG_FAVORITE_STATE_CHANGED":
                eventCode = 2;
                break;
            case "API_EVENT_PLAY_LIST_CHANGED":
                eventCode = 3;
                break;
            case "API_EVENT_PLAY_MODE_CHANGED":
                eventCode = 4;
                break;
            default:
                // no need to manage other events
        }

        switch (eventCode) {
            case 0:
                onMediaInfoChange(GsonUtils.toBean(BundleUtils.getString(bundle, "playSong"), Song.class));
                break;
            case 1:
                onPlayStateChange(BundleUtils.getInt(bundle, "playState"));
                break;
            case 2:
                // The favourite flag defaults to false when absent.
                boolean isFavorite = BundleUtils.getBoolean(bundle, "isFavorite", false);
                Gson gson = new Gson();
                // A null song from Gson, as when the key is absent, skips the forward; the source
                // passed on is always an empty string.
                Data.Song song = gson.fromJson(BundleUtils.getString(bundle, "song"), Data.Song.class);
                if (song != null) {
                    onFavouriteChange("", song.getId(), isFavorite);
                }
                break;
            case 3:
                BundleUtils.getInt(bundle, "playListSize");
                // The new list is not taken from the event; it is fetched again through
                // queryPlayList with an empty request Bundle.
                queryPlayList(new Bundle());
                break;
            case 4:
                // Mode changes go through setPlayMode with an empty source.
                onPlayModeChange("", BundleUtils.getInt(bundle, "playMode"));
                break;
            default:
                // no need to manage other events
        }
    }
}
