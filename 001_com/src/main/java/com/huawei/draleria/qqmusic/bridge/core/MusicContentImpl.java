/*
 * Connects a host app (the DraleRia side) to a remote music service reached through IQQMusicApi.
 * Playback, favourite, folder, song-list and login requests become named remote methods with
 * Bundle parameters, and the results go back through IQueryDataCallback, MusicDataChangeListener
 * and IDialogControl. Remote calls go through execute, which runs the blocking API call on a pool
 * thread, or executeAsync, which uses the API's own reply callback. Both paths drop invalid reply
 * bundles and log error codes before any listener sees the reply. init must supply the API first,
 * because both paths do nothing while mQqMusicApi is null. A ProgressLyricsControlImpl drives
 * position and lyric updates, and play-state changes start or stop it.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.qqmusic.bridge.bean.MusicAuthResult;
import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.bridge.bean.VoiceResult;
import com.huawei.draleria.qqmusic.bridge.core.openid.OpenIDHelper;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.huawei.draleria.qqmusic.common.AppContextHolder;
import com.huawei.draleria.qqmusic.common.ThreadPoolManager;
import com.huawei.draleria.qqmusic.common.bean.LyricsEx;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.GsonUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.huawei.draleria.qqmusic.common.utils.LrcUtils;
import com.huawei.draleria.qqmusic.common.utils.NetworkUtils;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

import draleria.plugin.resources.PluginResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 播放控制的实现和监听的实现
 */
public class MusicContentImpl implements IQmusicContent, IProgressLyricsControl.ICallback {
    public static final String TAG = "MusicContentImpl ";
    public static final String TAB_KEY = "tabId";
    /**
     * Metadata key under which onMediaInfoChange stores the album cover URI of the current song.
     */
    public static final String ICON_URL = "draleria.media.metadata.ICON_URL";
    public static final String PARAM_OPEN_ID = "openId";
    public static final String PARAM_OPEN_TOKEN = "openToken";
    public static final String PARAM_TIME = "time";
    /**
     * Key for the song id, used both in the metadata bundle and in the getLyricWithId request;
     * queryLyricData reads it back from the metadata bundle.
     */
    public static final String RESULT_DRALERIA_SONG_ID = "songId";
    /**
     * Name of the remote method that returns the current play position as the long "data";
     * seeking, progress, play-state and lyric code all call it.
     */
    public static final String RESULT_KEY_CURR_TIME = "getCurrTime";
    /**
     * Key under which the host's request bundle is stored inside an API reply, so queryTabContext
     * can answer the request that started the call.
     */
    public static final String METHOD_DRALERIA_BUNDLE = "draleRiaBundle";

    // qqmusic sdk
    public IQQMusicApi mQqMusicApi;

    /**
     * Receives query results and voice-play results, and is handed to dialogs; query results are
     * dropped while it is null, and destroy sets it back to null.
     */
    public IQueryDataCallback mQueryDataCallback;

    /**
     * Shows dialogs chosen by a result code; every caller skips the dialog while this is null.
     */
    public IDialogControl mDialogControl;

    /**
     * Receives media, play-state, lyric, favourite, play-mode and queue updates; each notification
     * is skipped while it is null, and destroy leaves it in place.
     */
    public MusicDataChangeListener mMusicDataChangeListener;

    /**
     * Created in the constructor and nulled by destroy, so each use checks it for null first; this
     * object is registered as its callback.
     */
    public IProgressLyricsControl mProgressLyricsControl;

    // 缓存当前的歌单列表
    public List<Song> mPageSongs = new ArrayList<>(1);

    /**
     * Collects every page of the play queue during queryPlayList; it is cleared at the start of
     * each query and delivered once, after the last page.
     */
    public List<Song> mPagePlayList = new ArrayList<>(1);

    /**
     * Whole-folder song cache filled page by page by getCurrentAllSongList; getSongList serves
     * later pages from it in blocks of 100 once enough songs are present.
     */
    public List<Song> mPageAlbumSongList = new ArrayList<>(1);

    /**
     * Last lyric line sent to the listener, so onUpdateProgress reports only a change of line.
     */
    public String mCurrentLineLyrics;

    /**
     * Fixed folder entry that addUserCustom puts first in the user's folder list; updateUserCustom
     * rewrites its picture URL in place.
     */
    public PageContent mRecentlyPlayedContent;

    /**
     * Fixed folder entry that addUserCustom puts second, with id "0" and type 100.
     */
    public PageContent mLocalContent;

    /**
     * The progress control is started and given this object as its callback before the fixed
     * folder entries are built; no remote call can run until init supplies the API.
     */
    public MusicContentImpl() {
        mProgressLyricsControl = new ProgressLyricsControlImpl();
        mProgressLyricsControl.init();
        mProgressLyricsControl.registerCallback(this);
        initParam();
    }

    /**
     * Titles come from plugin resources and stay empty strings when no resources are available.
     * The id and type of the first entry match the literals that getAlbumContent tests for.
     */
    private void initParam() {
        mRecentlyPlayedContent = new PageContent();
        mRecentlyPlayedContent.setId("101|1");
        mRecentlyPlayedContent.setType(202);
        String recentlyPlayText = "";
        if (AppContextHolder.getResources() != null) {
            recentlyPlayText = AppContextHolder.getResources().getString(
                PluginResourceIds.plugin_recently_played_str);
        }
        mRecentlyPlayedContent.setMainTitle(recentlyPlayText);

        mLocalContent = new PageContent();
        mLocalContent.setId(String.valueOf(0));
        mLocalContent.setType(100);
        String localText = "";
        if (AppContextHolder.getResources() != null) {
            localText = AppContextHolder.getResources().getString(
                PluginResourceIds.plugin_local_list_str);
        }
        mLocalContent.setMainTitle(localText);
    }

    /**
     * Both execute paths do nothing until this sets a non-null API, and executeAsync returns
     * false.
     */
    @Override
    public void init(IQQMusicApi musicApi, IDialogControl dialogControl) {
        mQqMusicApi = musicApi;
        mDialogControl = dialogControl;
    }

    /**
     * The progress control is destroyed before it is dropped, so no further update ticks run.
     * Later remote calls become no-ops. Replies still in flight then find no query callback and no
     * dialog control.
     */
    @Override
    public void destroy() {
        LogUtils.info(TAG, "destroy");
        if (mProgressLyricsControl != null) {
            mProgressLyricsControl.destroy();
            mProgressLyricsControl = null;
        }
        mQqMusicApi = null;
        mQueryDataCallback = null;
        mDialogControl = null;
    }

    @Override
    public void setQueryDataCallback(IQueryDataCallback queryDataCallback) {
        mQueryDataCallback = queryDataCallback;
    }

    @Override
    public void setMusicDataChangeListener(MusicDataChangeListener musicDataChangeListener) {
        mMusicDataChangeListener = musicDataChangeListener;
    }

    /**
     * Runs the login check on the pool thread and may show a dialog with code 7.
     */
    @Override
    public void queryLoginState() {
        execute("getLoginState", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                boolean isLogin = BundleUtils.getInt(bundle, "data") != 0;
                // A failed query and a logged-in answer both stop here; only a successful answer
                // of 0 in "data" goes on to the dialog.
                if (errorCode != 0 || isLogin) {
                    return;
                }
                if (mDialogControl != null) {
                    mDialogControl.showDialog(7, mQueryDataCallback);
                }
            }
        });
    }

    /**
     * A folder id and type matching either fixed entry also starts a cover refresh for that entry.
     * The host page is then lowered by one before the song-list request, for example 3 becomes 2,
     * and 0 or a negative page becomes 0.
     */
    @Override
    public void getAlbumContent(Bundle draleRiaData, Bundle qmBundle) {
        String folderId = BundleUtils.getString(qmBundle, "folderId");
        int folderTye = BundleUtils.getInt(qmBundle, "folderType");
        if (TextUtils.equals(folderId, "101|1") && folderTye == 202) {
            updateUserCustom(mRecentlyPlayedContent);
        }
        if (TextUtils.equals(folderId, mLocalContent.getId()) && folderTye
            == mLocalContent.getType()) {
            updateUserCustom(mLocalContent);
        }
        int page = BundleUtils.getInt(qmBundle, "page");
        Bundle bundle = new Bundle();
        bundle.putString("folderId", folderId);
        bundle.putInt("folderType", folderTye);
        bundle.putInt("page", page > 0 ? page - 1 : 0);

        getSongList(draleRiaData, bundle);
    }

    /**
     * Parses the JSON "data" of getCurrentSong into a Song with Gson. The listener runs on the
     * thread that delivers the reply, and only when the code is 0, the data is non-empty and
     * parsing succeeded; otherwise nothing is called.
     */
    @Override
    public void getCurrentBeanSong(DataListener dataListener) {
        execute("getCurrentSong", new Bundle(), bundle -> {
            int code = BundleUtils.getInt(bundle, "code");
            if (code != 0) {
                LogUtils.info(TAG, "getCurrentBeanSong code " + code);
                return;
            }

            String data = BundleUtils.getString(bundle, "data");
            if (TextUtils.isEmpty(data)) {
                LogUtils.info(TAG, "getCurrentBeanSong data " + data);
                return;
            }

            Song song = GsonUtils.toBean(data, Song.class);
            if (song == null) {
                return;
            }
            if (dataListener == null) {
                return;
            }
            LogUtils.info(TAG, "songName " + song.getTitle() + " songMediaId " + song.getId());
            dataListener.currentSong(song);
        });
    }

    /**
     * Tab 4 asks for folder id "101" and every other tab for "0". The tab id itself is sent as the
     * folder type, and the page is lowered by one as elsewhere.
     */
    @Override
    public void getTabContent(Bundle draleRiaBundle, Bundle qmBundle) {
        int tabId = BundleUtils.getInt(draleRiaBundle, TAB_KEY);
        int page = BundleUtils.getInt(draleRiaBundle, "page");

        LogUtils.info(TAG, "getTabContent" + tabId);
        Bundle bundle = new Bundle();
        bundle.putInt("page", page > 0 ? page - 1 : 0);
        if (tabId == 4) {
            bundle.putString("folderId", "101");
        } else {
            bundle.putString("folderId", "0");
        }
        bundle.putInt("folderType", tabId);
        getFolderList(qmBundle, bundle);
    }

    @Override
    public void onVoicePlayResult(Bundle draleRiaBundle, VoiceResult voiceResult) {
        if (mQueryDataCallback == null) {
            return;
        }
        mQueryDataCallback.onVoicePlay(draleRiaBundle, voiceResult);
    }

    @Override
    public void playMusic() {
        syncExecPlayControl("playMusic");
    }

    /**
     * Sends the current song through onMediaInfoChange, which republishes metadata, favourite
     * state, lyrics and the recently-played cover.
     */
    @Override
    public void queryMusicStatus() {
        getCurrentBeanSong(song -> onMediaInfoChange(song));
    }

    /**
     * Clearing first makes each query rebuild the queue from the requested page rather than append
     * to an earlier result.
     */
    @Override
    public void queryPlayList(Bundle bundle) {
        mPagePlayList.clear();
        getAllPlayList(bundle);
    }

    /**
     * Forwards the "data" int as the current play mode without consulting the result code.
     */
    @Override
    public void queryPlayMode() {
        execute("getPlayMode", new Bundle(), bundle -> {
            int code = BundleUtils.getInt(bundle, "code");
            int result = BundleUtils.getInt(bundle, "data");
            if (mQueryDataCallback == null) {
                return;
            }
            mQueryDataCallback.onCurrentPlayMode(result);
        });
    }

    /**
     * A missing reply bundle counts as position 0; updatePlayState then reads the playback state
     * to go with it.
     */
    @Override
    public void queryPlayState() {
        execute(RESULT_KEY_CURR_TIME, null, bundle -> updatePlayState(bundle != null ?
            bundle.getLong("data") : 0));
    }

    /**
     * Result codes 0 and 1030 end quietly; any other code goes to a dialog, including the default
     * 1 when the reply has no "code".
     */
    @Override
    public void playSongId(Bundle params) {
        executeAsync("playSongId", params, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code", 1);
                if (code == 0 || code == 1030) {
                    return;
                }
                if (mDialogControl != null) {
                    mDialogControl.showDialog(code, mQueryDataCallback);
                }
            }
        });
    }

    /**
     * Handles results in the same way as playSongId, through the index-based remote method.
     */
    @Override
    public void playSongIdAtIndex(Bundle params) {
        executeAsync("playSongIdAtIndex", params, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code", 1);
                if (code == 0 || code == 1030) {
                    return;
                }
                if (mDialogControl != null) {
                    mDialogControl.showDialog(code, mQueryDataCallback);
                }
            }
        });
    }

    @Override
    public void pauseMusic() {
        syncExecPlayControl("pauseMusic");
    }

    /**
     * Like the other single-step controls, this goes through syncExecPlayControl, so a non-zero
     * result code raises a dialog.
     */
    @Override
    public void playNextMusic() {
        syncExecPlayControl("skipToNext");
    }

    @Override
    public void playPreviousMusic() {
        syncExecPlayControl("skipToPrevious");
    }

    /**
     * Reads the playback state first. Code 0 with state 4 returns without action; state 0 restarts
     * through playMusic whatever the code; any other state, including a failed read, continues
     * through resumeMusic.
     */
    @Override
    public void resumeMusic() {
        execute("getPlaybackState", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code");
                int data = BundleUtils.getInt(bundle, "data");
                if (code == 0 && data == 4) {
                    return;
                }
                // 状态为0时重新播放
                if (data == 0) {
                    LogUtils.info(TAG, "replay");
                    syncExecPlayControl("playMusic");
                } else {
                    LogUtils.info(TAG, "resume");// resume
                    syncExecPlayControl("resumeMusic");
                }
            }
        });
    }

    /**
     * The listener hears the new mode, with the caller's request id, only after the remote call
     * reports code 0.
     */
    @Override
    public void setPlayMode(final String requestId, int type) {
        Bundle params = new Bundle();
        params.putInt("playMode", type);
        execute("setPlayMode", params, new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code");
                if (code != 0) {
                    return;
                }
                if (mMusicDataChangeListener == null) {
                    return;
                }
                mMusicDataChangeListener.onPlayModeChange(requestId, type);
            }
        });
    }

    @Override
    public void stopMusic() {
        syncExecPlayControl("stopMusic");
    }

    /**
     * The song id is sent as a one-item "midList". songMediaId is only echoed back in the
     * favourite-change notification after code 0, and a failure is recorded only by showErrorMsg's
     * log.
     */
    @Override
    public void addToFavourite(final String requestId, String songMediaId, String songId) {
        Bundle bundle = new Bundle();
        ArrayList<String> mids = new ArrayList<>();
        mids.add(songId);
        bundle.putStringArrayList("midList", mids);
        executeAsync("addToFavourite", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode == 0) {
                    onFavouriteChange(requestId, songMediaId, true);
                }
            }
        });
    }

    /**
     * Toggles the favourite state of the current song. It reads the song and sends its mid, type
     * and id lists to isFavouriteMid; getFavoriteState inverts the answer, and switchFavoriteState
     * reads the song again to add or remove it. That makes four remote calls chained through
     * callbacks.
     */
    @Override
    public void changeFavoriteState(String requestId) {
        getCurrentBeanSong(song -> {
            ArrayList<String> midList = new ArrayList<>();
            ArrayList<String> typeList = new ArrayList<>();
            ArrayList<String> idList = new ArrayList<>();
            midList.add(song.getMId());
            typeList.add(song.getType() + "");
            idList.add(song.getId() != null ? song.getId() : "");
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("midList", midList);
            bundle.putStringArrayList("typeList", typeList);
            bundle.putStringArrayList("idList", idList);
            getFavoriteState(bundle, requestId);
        });
    }

    /**
     * Mirror of addToFavourite through removeFromFavourite; after code 0 it reports isFavorite
     * false.
     */
    @Override
    public void removeFromFavourite(final String requestId, String songMediaId, String songId) {
        Bundle bundle = new Bundle();
        ArrayList<String> mids = new ArrayList<>();
        mids.add(songId);
        bundle.putStringArrayList("midList", mids);
        executeAsync("removeFromFavourite", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode == 0) {
                    onFavouriteChange(requestId, songMediaId, false);
                }
            }
        });
    }

    /**
     * Progress updates stop while the seek runs, so a tick cannot report the old position. The
     * absolute target becomes a relative seek from the current position: at 30000, a target of
     * 12000 sends seekBack with 18000, and a target of 45000 sends seekForward with 15000.
     */
    @Override
    public void seekTo(long time) {
        if (mProgressLyricsControl == null) {
            LogUtils.warn(TAG, "seekTo progressLyricsControl is null");
            return;
        }
        mProgressLyricsControl.stopProgressUpdate();
        execute(RESULT_KEY_CURR_TIME, null, currTimeBundle -> {
            long currTime = currTimeBundle != null ? currTimeBundle.getLong("data") : 0;

            // Already at the target: updates restart at once and no seek is sent.
            if (currTime == time && mProgressLyricsControl != null) {
                LogUtils.info(TAG, "is not seek to");
                mProgressLyricsControl.scheduleProgressUpdate();
                return;
            }
            String seekMethd = currTime > time ? "seekBack" : "seekForward";
            long offsetTime = Math.abs(time - currTime);
            Bundle extra = new Bundle();
            extra.putLong(PARAM_TIME, offsetTime);

            execute(seekMethd, extra, seekBackReturn -> {
                BundleUtils.getString(seekBackReturn, "error");
                if (mProgressLyricsControl != null) {
                    mProgressLyricsControl.scheduleProgressUpdate();
                }
            });
        });
    }

    /**
     * Clears the lyrics and LYRICS first so the previous song's line is not shown, then publishes
     * metadata at once. Favourite state and lyrics are fetched afterwards. The favourite answer
     * writes FAVORITE_STATE into this same bundle, which reaches the listener again only when the
     * lyric reply republishes it.
     */
    @Override
    public void onMediaInfoChange(Song song) {
        if (song == null) {
            LogUtils.warn(TAG, "onMediaInfoChange song is null");
            return;
        }
        if (mProgressLyricsControl != null) {
            mProgressLyricsControl.updateLyricsEx(new LyricsEx());
        }
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.metadata.LYRICS", "");
        bundle.putString("song_id", song.getMId());
        bundle.putString(RESULT_DRALERIA_SONG_ID, song.getId());
        bundle.putString("android.media.metadata.MEDIA_ID", song.getId());
        bundle.putString("android.media.metadata.TITLE", song.getTitle());
        bundle.putLong("android.media.metadata.DURATION", song.getDuration());
        bundle.putBoolean("draleria.media.metadata.IS_AUDITION", song.isAudition());
        if (song.getAlbum() != null) {
            bundle.putString("android.media.metadata.ALBUM", song.getAlbum().getTitle());
            bundle.putString(ICON_URL, song.getAlbum().getCoverUri());
        } else {
            LogUtils.info(TAG, "onMediaInfoChange Album is null");
        }
        if (song.getSinger() != null) {
            bundle.putString("android.media.metadata.ARTIST", song.getSinger().getTitle());
        } else {
            LogUtils.info(TAG, "onMediaInfoChange Singer is null");
        }
        // 刷新最近播放歌单的 cover
        updateUserCustom(mRecentlyPlayedContent);
        // 更新元数据
        onMediaDataChange(bundle);
        // 查询当前歌曲的收藏状态
        queryFavoriteState(song.getMId(), bundle);
        // 更新当前歌曲的歌词
        queryLyricData(bundle);
    }

    /**
     * Adds the current position to the raw state before passing it on; the private overload then
     * reduces the state to 3 or 2.
     */
    @Override
    public void onPlayStateChange(int playbackState) {
        final Bundle extra = new Bundle();
        extra.putInt("play_state", playbackState);
        execute(RESULT_KEY_CURR_TIME, null, new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                long curTime = bundle != null ? bundle.getLong("data") : 0;
                extra.putLong("cur_play_time", curTime);
                onPlayStateChange(extra, playbackState);
            }
        });
    }

    /**
     * Each tick reads the position and reports the lyric line only when it differs from the last
     * one sent. Progress is published through updatePlayState every time, which costs a second
     * remote call for the playback state.
     */
    @Override
    public void onUpdateProgress() {
        execute(RESULT_KEY_CURR_TIME, null, currTimeBundle -> {
            long currTime = currTimeBundle != null ? currTimeBundle.getLong("data") : 0;
            if (mProgressLyricsControl != null && mMusicDataChangeListener != null) {
                // 根据进度，取出歌词
                String currentLineLyrics = mProgressLyricsControl.getCurrentLineLyrics(currTime);
                // 只有歌词变化时才更新歌词
                if (!TextUtils.equals(mCurrentLineLyrics, currentLineLyrics)) {
                    mCurrentLineLyrics = currentLineLyrics;
                    LogUtils.info(TAG, "currentLineLyrics " + currentLineLyrics);
                    mMusicDataChangeListener.onLyricsChange(currentLineLyrics);
                }
            }
            // 更新播放进度
            updatePlayState(currTime);
        });
    }

    /**
     * Asks for the favourite flag of a single mid. On code 0 it stores "1" or "0" in the metadata
     * bundle and notifies the listener with an empty request id.
     */
    private void queryFavoriteState(final String songId, final Bundle data) {
        Bundle params = new Bundle();
        ArrayList<String> mids = new ArrayList<>(1);
        mids.add(songId);
        params.putStringArrayList("midList", mids);
        executeAsync("isFavouriteMid", params, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode != 0) {
                    return;
                }
                boolean[] isFavoriteArray = BundleUtils.getBooleanArray(bundle, "data");
                boolean isFavorite = isFavoriteArray[0];
                data.putString("draleria.media.metadata.FAVORITE_STATE", isFavorite ? "1" : "0");
                onFavouriteChange("", songId, isFavorite);
            }
        });
    }

    /**
     * Fetches lyrics for the song id stored in the metadata bundle and parses them with LrcUtils
     * into the progress control. It then reads the position, fills LYRICS with the line for that
     * moment and republishes the bundle.
     */
    private void queryLyricData(final Bundle draleriaData) {
        Bundle params = new Bundle();
        params.putString(RESULT_DRALERIA_SONG_ID, BundleUtils.getString
            (draleriaData, RESULT_DRALERIA_SONG_ID));
        executeAsync("getLyricWithId", params, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                LyricsEx lyricData = LrcUtils.getLyricsData(BundleUtils.getString(bundle, "data"));
                if (mProgressLyricsControl != null) {
                    mProgressLyricsControl.updateLyricsEx(lyricData);
                }
                execute(RESULT_KEY_CURR_TIME, null, timeBundle -> {
                    long curTime = timeBundle != null ? timeBundle.getLong("data") : 0;
                    if (mProgressLyricsControl != null) {
                        draleriaData.putString("draleria.media.metadata.LYRICS",
                            mProgressLyricsControl.getCurrentLineLyrics(curTime));
                    }
                    onMediaDataChange(draleriaData);
                });
            }
        });
    }

    /**
     * States 1, 2, 3, 4 and 10 count as playing; any other value counts as not playing.
     */
    private boolean isPlaying(int playState) {
        return playState == 4
            || playState == 1
            || playState == 2
            || playState == 3
            || playState == 10;
    }

    /**
     * Code 0 never shows a dialog; any other code needs a dialog control to be set.
     */
    @Override
    public void showDialog(int errorCode) {
        if (errorCode != 0 && mDialogControl != null) {
            mDialogControl.showDialog(errorCode, mQueryDataCallback);
        }
    }

    /**
     * Single-step control call with no result beyond a possible dialog; a reply without "code"
     * counts as code 1 and so raises a dialog.
     */
    private void syncExecPlayControl(String method) {
        execute(method, new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int code = 1;
                if (bundle.containsKey("code")) {
                    code = BundleUtils.getInt(bundle, "code", 1);
                }
                showDialog(code);
            }
        });
    }

    /**
     * Queues the blocking remote call on the shared pool so the caller does not wait for it; the
     * listener then runs on that pool thread.
     */
    @Override
    public void execute(final String method, Bundle params, final ExecuteListener executeListener) {
        ThreadPoolManager.getInstance().executeRunnable(
            () -> executeInBackThread(method, params, executeListener));
    }

    /**
     * Does nothing while the API is null. A reply that fails BundleUtils.isBundleValid and a
     * RemoteException are both only logged, so the listener sees only valid bundles.
     */
    private void executeInBackThread(final String method, Bundle params,
        final ExecuteListener executeListener) {
        Optional.ofNullable(mQqMusicApi).ifPresent(qqMusicApi -> {
            try {
                Bundle bundle = qqMusicApi.execute(method, params);
                boolean isBundleValid = BundleUtils.isBundleValid(bundle);
                if (!isBundleValid) {
                    LogUtils.warn(TAG,"executeInBackThread method " + method + " isBundleValid");
                    return;
                }
                showErrorMsg(method, bundle);
                if (executeListener == null) {
                    return;
                }
                executeListener.callBack(bundle);
            } catch (RemoteException e) {
                LogUtils.error(TAG, "executeInBackThread RemoteException");
            }
        });
    }

    /**
     * Returns true once the request has been handed to the API, and false when the API is null or
     * throws. With no network and a callback present, the callback gets a made-up code 106 reply
     * at once, on the calling thread, and nothing is sent; without a callback the request is sent
     * anyway.
     */
    @Override
    public boolean executeAsync(final String method, Bundle params,
        final IQQMusicApiCallback callback) {
        return Optional.ofNullable(mQqMusicApi).map(qqMusicApi -> {
            try {
                if (callback != null && !NetworkUtils.isNetworkEnable(
                    AppContextHolder.getAppContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", 106);
                    bundle.putString("data", "");
                    callback.onReturn(bundle);
                    return false;
                }
                // The wrapper drops invalid replies and logs error codes before the caller's
                // callback runs.
                qqMusicApi.executeAsync(method, params, new IQQMusicApiCallback.Stub() {
                    @Override
                    public void onReturn(Bundle bundle) throws RemoteException {
                        boolean isBundleValid = BundleUtils.isBundleValid(bundle);
                        if (!isBundleValid) {
                            LogUtils.info(TAG, "executeAsync method " + method + " isBundleValid");
                            return;
                        }
                        showErrorMsg(method, bundle);
                        if (callback != null) {
                            callback.onReturn(bundle);
                        }
                    }
                });
                return true;
            } catch (RemoteException e) {
                LogUtils.error(TAG, "executeAsync: RemoteException");
                return false;
            }
        }).orElse(false);
    }

    /**
     * Folder type 1 needs an open id. Without an active one, the request is parked behind
     * requestAuth and retried from handleRequestAuthResult; otherwise the id and token are added
     * to the request.
     */
    private void getFolderList(final Bundle draleriaBundle, Bundle qmBundle) {
        int folderType = BundleUtils.getInt(qmBundle, "folderType");
        if (folderType == 1) {
            if (!OpenIDHelper.isQqMusicOpenIdActived()) {
                requestAuth("getFolderList", draleriaBundle, qmBundle);
                return;
            } else {
                qmBundle.putString(PARAM_OPEN_ID, OpenIDHelper.getQqMusicOpenId());
                qmBundle.putString(PARAM_OPEN_TOKEN, OpenIDHelper.getQqMusicOpenToken());
            }
        }

        addTabContext(draleriaBundle, qmBundle);
    }

    /**
     * The host bundle is attached to every valid reply, failed or not, so queryTabContext always
     * has the request to answer.
     */
    private void addTabContext(final Bundle draleriaBundle, final Bundle qmBundle) {
        executeAsync("getFolderList", qmBundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int folderType = BundleUtils.getInt(qmBundle, "folderType");
                bundle.putBundle(METHOD_DRALERIA_BUNDLE, draleriaBundle);
                queryTabContext(bundle, folderType);
            }
        });
    }

    /**
     * The reply's hasMore flag is copied into the host bundle before delivery. For folder type 1
     * with a parsed list, the two fixed entries are put in front and the code becomes 0, so a
     * parsed reply is delivered as a success.
     */
    private void queryTabContext(Bundle bundle, int folderType) {
        int code = BundleUtils.getInt(bundle, "code", 1);
        Bundle draleRiaBundle = BundleUtils.getBundle(bundle, METHOD_DRALERIA_BUNDLE);

        draleRiaBundle.putBoolean("hasMore",
            BundleUtils.getBoolean(bundle, "hasMore", false));
        String jsonStr = BundleUtils.getString(bundle, "data");
        List<PageContent> queryPageContents = GsonUtils.fromJson(jsonStr,
            new TypeToken<List<PageContent>>() {}.getType());

        LogUtils.info(TAG, " onQueryPageTabs " + code + "folderType " + folderType);

        if (folderType == 1 && queryPageContents != null) {
            addUserCustom(queryPageContents);
            code = 0;
        }

        if (mQueryDataCallback != null) {
            mQueryDataCallback.onQueryPageContent(draleRiaBundle, queryPageContents, code);
        }
    }

    /**
     * Index 0 holds the recently-played entry and index 1 the local entry. Their covers are
     * refreshed asynchronously and arrive later through updateQueue.
     */
    private void addUserCustom(List<PageContent> queryPageContents) {
        queryPageContents.add(0, mRecentlyPlayedContent);
        queryPageContents.add(1, mLocalContent);
        updateUserCustom(mRecentlyPlayedContent);
        updateUserCustom(mLocalContent);
    }

    /**
     * Recursive pager: each successful reply appends its songs to mPagePlayList and, while hasMore
     * is set, asks again with page + 1. The whole queue is delivered with the last page; a
     * non-zero code ends the chain without delivery.
     */
    private void getAllPlayList(Bundle bundle) {
        final int page = BundleUtils.getInt(bundle, "page");
        Bundle params = new Bundle();
        params.putInt("page", page > 0 ? page - 1 : 0);
        executeAsync("getPlayList", params, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code", 1);
                if (code != 0) {
                    return;
                }
                boolean hasMore = BundleUtils.getBoolean(bundle, "hasMore", false);
                String jsonStr = BundleUtils.getString(bundle, "data");
                List<Song> songList = GsonUtils.fromJson(jsonStr,
                    new TypeToken<List<Song>>() {}.getType());
                mPagePlayList.addAll(songList);
                if (hasMore) {
                    Bundle data = new Bundle();
                    data.putInt("page", page + 1);
                    getAllPlayList(data);
                } else if (mQueryDataCallback != null) {
                    LogUtils.info(TAG, "queryPlayList loadAll");
                    mQueryDataCallback.onQueryPlayList(new Bundle(), mPagePlayList, code);
                }
            }
        });
    }

    /**
     * Sends a timestamp string encrypted by OpenIDHelper to requestAuth. The reply goes to
     * handleRequestAuthResult with the parked method name and both bundles, so that request can be
     * resumed.
     */
    private void requestAuth(final String method, final Bundle draleriaBundle,
        final Bundle qmBundle) {
        String encryptString = OpenIDHelper.getEncryptString(
            String.valueOf(System.currentTimeMillis()));
        Bundle params = new Bundle();
        params.putString("encryptString", encryptString);
        executeAsync("requestAuth", params, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                handleRequestAuthResult(bundle, method, draleriaBundle, qmBundle);
            }
        });
    }

    /**
     * On code 0, the reply's encryptString is decrypted and parsed into a MusicAuthResult. It is
     * accepted only when its sign and nonce pass OpenIDHelper.checkQqMusicSign, and is then stored
     * so the retried getFolderList or getSongList finds an active open id. A result that fails the
     * check returns without a retry.
     */
    private void handleRequestAuthResult(Bundle qmReturn, String method, Bundle draleriaBundle,
        Bundle qmBundle) {
        int code = BundleUtils.getInt(qmReturn, "code", 1);
        LogUtils.info(TAG, "handleRequestAuthResult method " + method + " errorCode " + code);

        if (code == 0) {
            String encryptString = BundleUtils.getString(qmReturn, "encryptString");
            encryptString = OpenIDHelper.decryptQqMusicEncryptString(encryptString);
            MusicAuthResult authResult = GsonUtils.toBean(encryptString,
                MusicAuthResult.class);
            if (authResult == null
                || !OpenIDHelper.checkQqMusicSign(authResult.getSign(), authResult.getNonce())) {
                return;
            }
            OpenIDHelper.setQqMusicAuthResult(authResult);
            LogUtils.info(TAG, "handleRequestAuthResult: authResult");
            if (TextUtils.equals(method, "getFolderList")) {
                getFolderList(draleriaBundle, qmBundle);
            } else if (TextUtils.equals(method, "getSongList")) {
                getSongList(draleriaBundle, qmBundle);
            } else {
                LogUtils.info(TAG, "method is not found");
            }
        } else {
            // After a failed authorization the folder list is still requested, without the open
            // id, so DraleRia still gets an answer.
            if (TextUtils.equals(method, "getFolderList")) {
                addTabContext(draleriaBundle, qmBundle);
            }
        }
    }

    /**
     * The page in qmBundle has already been lowered by one in getAlbumContent, so 0 here is the
     * first page the API knows.
     */
    private void getSongList(final Bundle draleriaBundle, final Bundle qmBundle) {
        final int page = BundleUtils.getInt(qmBundle, "page");
        // 如果已经有所有歌单，则不再请求三方获取
        if (page > 0 && mPageAlbumSongList.size() >= (page + 1) * 100) {
            List<Song> subSongList = mPageAlbumSongList.subList(page * 100, (page + 1) * 100);
            boolean hasMore = mPageAlbumSongList.size()> (page + 1) * 100;
            draleriaBundle.putBoolean("hasMore", hasMore);
            LogUtils.info(TAG, "getSongList index " + page + " songSize " +subSongList.size() + " hasMore " + hasMore);
            if (mQueryDataCallback != null) {
                mQueryDataCallback.onQueryAlbumContent(draleriaBundle, subSongList, 0);
            }
            return;
        }

        int folderType = BundleUtils.getInt(qmBundle, "folderType");
        // Folder type 101 needs an open id in the same way as type 1 in getFolderList.
        if (folderType == 101) {
            if (!OpenIDHelper.isQqMusicOpenIdActived()) {
                requestAuth("getSongList", draleriaBundle, qmBundle);
                return;
            } else {
                qmBundle.putString(PARAM_OPEN_ID, OpenIDHelper.getQqMusicOpenId());
                qmBundle.putString(PARAM_OPEN_TOKEN, OpenIDHelper.getQqMusicOpenToken());
            }
        }
        // Every valid reply, successful or not, reaches onQueryAlbumContent with its code, and the
        // same page is also announced as the current album list.
        executeAsync("getSongList", qmBundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code", 1);
                boolean hasMore = BundleUtils.getBoolean(bundle, "hasMore", false);
                String jsonStr = BundleUtils.getString(bundle, "data");
                List<Song> songList = GsonUtils.fromJson(jsonStr,
                    new TypeToken<List<Song>>() {}.getType());
                bundle.putBundle(METHOD_DRALERIA_BUNDLE, draleriaBundle);
                draleriaBundle.putBoolean("hasMore", hasMore);
                if (mQueryDataCallback != null) {
                    mQueryDataCallback.onQueryAlbumContent(draleriaBundle, songList, errorCode);
                    mQueryDataCallback.currentAlbumAllSongList(songList);
                }
                // 只有第一页才进行全量歌单缓存
                if (page == 0 && errorCode == 0 && hasMore) {
                    // Drops the previous folder's songs before the chain refills the cache for
                    // this folder.
                    mPageAlbumSongList.clear();
                    String folderId = BundleUtils.getString(qmBundle, "folderId");
                    getCurrentAllSongList(folderId, folderType, page + 1);
                }
            }
        });
    }

    /**
     * Each successful page is appended to the cache, and the next page is requested while hasMore
     * is set. The full list goes to currentAlbumAllSongList only after the last page. A non-zero
     * code ends the chain and leaves the songs gathered so far in the cache.
     */
    private void getCurrentAllSongList(String folderId, int folderType, int page) {
        LogUtils.info(TAG, "getCurrentAllSongList" + page);
        final Bundle bundle = new Bundle();
        bundle.putString("folderId", folderId);
        bundle.putInt("folderType", folderType);
        bundle.putInt("page", page > 0 ? page - 1 : 0);
        executeAsync("getSongList", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle msg) {
                int code = BundleUtils.getInt(msg, "code", 1);
                if (code != 0) {
                    return;
                }
                boolean hasMore = BundleUtils.getBoolean(msg, "hasMore", false);
                String jsonStr = BundleUtils.getString(msg, "data");
                List<Song> songList = GsonUtils.fromJson(jsonStr,
                    new TypeToken<List<Song>>() {}.getType());
                mPageAlbumSongList.addAll(songList);
                if (!hasMore && mQueryDataCallback != null) {
                    LogUtils.info(TAG, "getCurrentAllSongList loadAll" +
                        mPageAlbumSongList.size());
                    mQueryDataCallback.currentAlbumAllSongList(mPageAlbumSongList);
                } else if (hasMore) {
                    getCurrentAllSongList(folderId, folderType, page + 1);
                }
            }
        });
    }

    /**
     * Forwards to the listener when one is set; both queryFavoriteState and the add and remove
     * paths report through here.
     */
    @Override
    public void onFavouriteChange(String requestId, String songMediaId, boolean isFavorite) {
        if (mMusicDataChangeListener == null) {
            return;
        }
        mMusicDataChangeListener.onFavouriteChange(requestId, songMediaId, isFavorite);
    }

    /**
     * The bundle carries the mid, type and id lists built by changeFavoriteState. On code 0 the
     * first flag is inverted, so a favourite song is removed and any other song is added.
     */
    private void getFavoriteState(Bundle bundle, final String requestId) {
        executeAsync("isFavouriteMid", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode != 0) {
                    LogUtils.info(TAG, "Failed to obtain the favorites status.");
                    return;
                }
                boolean[] isFavoriteArray = BundleUtils.getBooleanArray(bundle, "data");
                switchFavoriteState(requestId, !isFavoriteArray[0]);
            }
        });
    }

    /**
     * The song is read again here, so the ids used belong to the song playing when this reply
     * arrives; true adds it and false removes it.
     */
    private void switchFavoriteState(String requestId, boolean state) {
        getCurrentBeanSong(song -> {
            String songMediaId = song.getId();
            String songId = song.getMId();
            // add to favourite
            if (state) {
                addToFavourite(requestId, songMediaId, songId);
            } else {
                // remove from favourite
                removeFromFavourite(requestId, songMediaId, songId);
            }
        });
    }

    /**
     * Reads page 0 of the entry's folder to find its cover. The entry is changed in place and sent
     * to the listener as a one-item list through updateQueue, but only when the URL differs and a
     * listener is set.
     */
    private void updateUserCustom(PageContent pageContent) {
        final List<PageContent> pageContentList = new ArrayList<>(1);
        pageContentList.add(pageContent);
        Bundle bundle = new Bundle();
        bundle.putString("folderId", pageContent.getId());
        bundle.putInt("folderType", pageContent.getType());
        bundle.putInt("page", 0);
        executeAsync("getSongList", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code", 1);
                String jsonStr = BundleUtils.getString(bundle, "data");
                List<Song> songList = GsonUtils.fromJson(jsonStr,
                    new TypeToken<List<Song>>() {}.getType());
                String recentlyPlayCoverUri = null;
                // The cover comes from the album of the first song on the folder's first page. An
                // error, an empty page or a missing album gives null, which clears a cover that was set.
                if (errorCode == 0 && songList != null && !songList.isEmpty()
                    && songList.get(0).getAlbum() != null) {
                    recentlyPlayCoverUri = songList.get(0).getAlbum().getCoverUri();
                }
                if (TextUtils.equals(pageContent.getPicUrl(), recentlyPlayCoverUri)) {
                    LogUtils.info(TAG, "not change coverUri");
                    return;
                }
                if (mMusicDataChangeListener == null) {
                    return;
                }
                pageContent.setPicUrl(recentlyPlayCoverUri);
                mMusicDataChangeListener.updateQueue(pageContentList);
            }
        });
    }

    /**
     * Reduces the raw state to 3 when isPlaying accepts it and to 2 otherwise, replacing any
     * play_state already in the bundle. Periodic progress updates start or stop to match.
     */
    private void onPlayStateChange(Bundle data, int state) {
        boolean playing = isPlaying(state);
        LogUtils.info(TAG, "playState: " + state + " isPlaying: " + playing);
        data.putInt("play_state", playing ? 3 : 2);

        // 根据播放状态，来启停播放进度获取
        if (mProgressLyricsControl != null) {
            if (playing) {
                mProgressLyricsControl.scheduleProgressUpdate();
            } else {
                mProgressLyricsControl.stopProgressUpdate();
            }
        }
        if (mMusicDataChangeListener == null) {
            return;
        }
        mMusicDataChangeListener.onPlayStateChange(data);
    }

    /**
     * Pairs the given position with a fresh playback-state read; when that read fails, nothing is
     * published.
     */
    private void updatePlayState(long currTime) {
        LogUtils.info(TAG, "updatePlayState");
        final Bundle data = new Bundle();
        data.putLong("cur_play_time", currTime);
        execute("getPlaybackState", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode != 0) {
                    LogUtils.info(TAG, "failed updatePlayState");
                    return;
                }
                int playState = BundleUtils.getInt(bundle, "data");
                onPlayStateChange(data, playState);
            }
        });
    }

    private void onMediaDataChange(Bundle bundle) {
        if (mMusicDataChangeListener == null) {
            return;
        }
        mMusicDataChangeListener.onMediaDataChange(bundle);
    }

    /**
     * Logging only: a non-zero code and a non-empty error string are written to the log, and
     * nothing is shown to the user. Both execute paths call it before the caller's listener runs.
     */
    final void showErrorMsg(String method, Bundle innerMsg) {
        if (innerMsg.containsKey("code")) {
            int code = BundleUtils.getInt(innerMsg, "code", 1);
            if (code != 0) {
                LogUtils.info(TAG, "method " + method + " code: " + code);
            }
        }
        if (innerMsg.containsKey("error")) {
            String error = BundleUtils.getString(innerMsg, "error", "");
            if (!TextUtils.isEmpty(error)) {
                LogUtils.info(TAG, "showErrorMsg, return request " + method +
                    " errorMsg: " + error);
            }
        }
    }
}
