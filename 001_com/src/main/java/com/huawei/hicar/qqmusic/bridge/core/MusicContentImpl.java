/*
 * Bridges a host media interface to a remote music API by turning each request (tabs, albums, play
 * list, playback controls, seek, favourites, lyrics, login) into a method name plus a Bundle sent
 * through mQqMusicApi. Replies arrive off the caller's thread, either from execute, which runs the
 * synchronous remote call on a pool thread, or from executeAsync, which uses the remote callback.
 * They are then passed on to mQueryDataCallback, mMusicDataChangeListener or mDialogControl. init
 * must run before any request does anything, because both executors skip silently while
 * mQqMusicApi is null, and destroy clears it again. Host page numbers start at 1 and are turned
 * into remote pages that start at 0. Two lists collect results across chained page callbacks and
 * are read when later pages are served.
 */
package com.huawei.hicar.qqmusic.bridge.core;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.qqmusic.bridge.bean.MusicAuthResult;
import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.bridge.bean.VoiceResult;
import com.huawei.draleria.qqmusic.bridge.core.IDialogControl;
import com.huawei.draleria.qqmusic.bridge.core.IProgressLyricsControl;
import com.huawei.draleria.qqmusic.bridge.core.IQmusicContent;
import com.huawei.draleria.qqmusic.bridge.core.MusicDataChangeListener;
import com.huawei.draleria.qqmusic.bridge.core.ProgressLyricsControlImpl;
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
import com.huawei.draleria.qqmusic.plugin.R;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Implements the progress controller's callback so that the controller created in the constructor
 * can call onUpdateProgress on this instance.
 */
public class MusicContentImpl implements IQmusicContent, IProgressLyricsControl.ICallback {
    public static final String TAG = "MusicContentImpl ";

    /**
     * Key under which the caller's request Bundle is attached to a remote reply, so that
     * queryTabContext can recover it together with the result.
     */
    public static final String METHOD_DRALERIA_BUNDLE = "draleRiaBundle"; //HiCar通道数据

    public static final String TAB_KEY = "tabId";
    public static final String RESULT_DRALERIA_SONG_ID = "songId";

    public static final String PARAM_TIME = "time"; // seek 时间

    public static final String RESULT_KEY_CURR_TIME = "getCurrTime";

    public static final String PARAM_OPEN_ID = "openId";
    public static final String PARAM_OPEN_TOKEN = "openToken";

    public static final String ICON_URL = "draleria.media.metadata.ICON_URL";

    public List<Song> mPageSongs = new ArrayList<>(1);

    /**
     * Collects every page of the play list across chained getPlayList replies. queryPlayList
     * clears it before a fresh load, and the list is reported only after the last page arrives.
     */
    public List<Song> mPagePlayList = new ArrayList<>(1);

    /**
     * Holds the full song list of the album whose page 0 was last loaded with more pages to come.
     * getSongList serves later pages from it in slices of 100 once enough songs are cached. It is
     * cleared only just before such a full load starts.
     */
    public List<Song> mPageAlbumSongList = new ArrayList<>(1);

    /**
     * Built-in folder entry placed first in the user's folder list. updateUserCustom keeps its
     * picture URL in step with the first song's album cover.
     */
    public PageContent mRecentlyPlayedContent;

    /**
     * Second built-in folder entry, placed right after the recently played entry, with its cover
     * refreshed the same way.
     */
    public PageContent mLocalContent;

    public MusicDataChangeListener mMusicDataChangeListener;

    /**
     * Stays null until init and becomes null again after destroy. While it is null, execute never
     * calls back and executeAsync returns false.
     */
    public IQQMusicApi mQqMusicApi;

    // 查询数据回调
    public IQueryDataCallback mQueryDataCallback;

    /**
     * Created in the constructor and set to null by destroy, which is why every callback that may
     * still arrive later checks it first.
     */
    public IProgressLyricsControl mProgressLyricsControl;

    public IDialogControl mDialogControl;

    /**
     * The callback is registered before initParam runs, so a progress callback can in principle
     * arrive before the two built-in entries exist.
     */
    public MusicContentImpl() {
        mProgressLyricsControl = new ProgressLyricsControlImpl();
        mProgressLyricsControl.init();
        mProgressLyricsControl.registerCallback(this);
        initParam();
    }

    /**
     * Each title falls back to an empty string when the app resources are not yet available, so
     * the entries exist even without a context.
     */
    private void initParam() {
        mRecentlyPlayedContent = new PageContent();
        mRecentlyPlayedContent.setId("101|1");
        mRecentlyPlayedContent.setType(202);
        String recentlyPlayedTitle = AppContextHolder.getResources() != null ?
            AppContextHolder.getResources().getString(R.string.plugin_recently_played_str) :
            "";
        mRecentlyPlayedContent.setMainTitle(recentlyPlayedTitle);

        mLocalContent = new PageContent();
        mLocalContent.setId(String.valueOf(0));
        mLocalContent.setType(100);
        String localTitle = AppContextHolder.getResources() != null ? AppContextHolder.getResources().getString(
            R.string.plugin_local_list_str) : "";
        mLocalContent.setMainTitle(localTitle);
    }

    @Override
    public void getTabContent(Bundle draleRiaDate, Bundle requestData) {
        int tabKey = BundleUtils.getInt(draleRiaDate, TAB_KEY);
        int index = BundleUtils.getInt(draleRiaDate, "page");

        LogUtils.info(TAG, "getTabContent" + tabKey);
        Bundle param = new Bundle();
        // DraleRia pages start at 1 and the remote API starts at 0. Example: page 3 becomes 2, and 0
        // or a negative value becomes 0.
        if (index > 0) {
            index -= 1;
        } else {
            index = 0;
        }
        param.putInt("page", index);
        // Tab 4 asks for folder "101" and any other tab asks for folder "0". The tab number itself
        // is passed on unchanged as folderType.
        if (tabKey == 4) {
            param.putString("folderId", "101");
        } else {
            param.putString("folderId", "0");
        }
        param.putInt("folderType", tabKey);
        // For folderType 1, getFolderList may first run the auth flow and only then issue the
        // request.
        getFolderList(requestData, param);
    }

    @Override
    public void getAlbumContent(Bundle draleRiaDate, Bundle requestData) {
        // The folder id, type and page are read from requestData. draleRiaDate is handed through
        // to the reply, where only hasMore is added to it.
        String tabId = BundleUtils.getString(requestData, "folderId");
        int folderType = BundleUtils.getInt(requestData, "folderType");
        // Opening either built-in folder also refreshes that entry's cover in the background,
        // independent of the song list request below.
        if (TextUtils.equals(tabId, "101|1") && folderType == 202) {
            updateUserCustom(mRecentlyPlayedContent);
        }
        if (TextUtils.equals(tabId, mLocalContent.getId()) && folderType == mLocalContent.getType()) {
            updateUserCustom(mLocalContent);
        }
        // Same page shift as in getTabContent: host page 1 becomes remote page 0, so getSongList
        // receives 0-based indexes.
        int index = BundleUtils.getInt(requestData, "page");
        Bundle param = new Bundle();
        param.putString("folderId", tabId);
        param.putInt("folderType", folderType);
        if (index > 0) {
            index -= 1;
        } else {
            index = 0;
        }
        param.putInt("page", index);
        getSongList(draleRiaDate, param);
    }

    @Override
    public void playSongId(Bundle draleRiaDate) {
        // Any reply code other than 0 and 1030 shows a dialog. A reply without "code" defaults to
        // 1, so it shows one too. If the network is off, executeAsync delivers code 106 here
        // synchronously.
        executeAsync("playSongId", draleRiaDate, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code", 1);
                if (errorCode != 0 && errorCode != 1030
                    && mDialogControl != null) {
                    mDialogControl.showDialog(errorCode, mQueryDataCallback);
                }
            }
        });
    }

    @Override
    public void playSongIdAtIndex(Bundle draleRiaDate) {
        // Same reply handling as playSongId. Only the remote method name differs.
        executeAsync("playSongIdAtIndex", draleRiaDate, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code", 1);
                if (errorCode != 0 && errorCode != 1030
                    && mDialogControl != null) {
                    mDialogControl.showDialog(errorCode, mQueryDataCallback);
                }
            }
        });
    }

    @Override
    public void playMusic() {
        // Returns before the remote call finishes. The reply only decides whether an error dialog
        // appears.
        syncExecPlayControl("playMusic");
    }

    @Override
    public void pauseMusic() {
        syncExecPlayControl("pauseMusic");
    }

    @Override
    public void stopMusic() {
        syncExecPlayControl("stopMusic");
    }

    @Override
    public void resumeMusic() {
        // Reads the playback state first to choose between doing nothing, restarting and resuming.
        // Example: code 0 with state 4 returns early, state 0 calls playMusic, and any other state
        // calls resumeMusic. This includes state 4 when the code is nonzero.
        execute("getPlaybackState", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code");
                int queryState = BundleUtils.getInt(bundle, "data");
                LogUtils.info(TAG, "[resumeMusic] code={}"+code +", queryState={ } " + queryState);
                if (code == 0 && queryState == 4) {
                    // 已在播放，无需恢复
                    return;
                }
                // 播完后queryState == 0 需重头播
                if (queryState == 0) {
                    LogUtils.info(TAG, "replay");
                    syncExecPlayControl("playMusic");
                } else {
                    LogUtils.info(TAG, "resume");
                    syncExecPlayControl("resumeMusic");
                }
            }
        });
    }

    @Override
    public void playNextMusic() {
        syncExecPlayControl("skipToNext");
    }

    @Override
    public void playPreviousMusic() {
        syncExecPlayControl("skipToPrevious");
    }

    @Override
    public void setPlayMode(String requestId, int playMode) {
        Bundle param = new Bundle();
        param.putInt("playMode", playMode);
        execute("setPlayMode", param, new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int code = BundleUtils.getInt(bundle, "code");
                // The listener is told only on success, and it receives the requested mode, not a
                // value read back from the remote.
                if (code == 0 && mMusicDataChangeListener != null) {
                    mMusicDataChangeListener.onPlayModeChange(requestId, playMode);
                }
            }
        });
    }

    @Override
    public void queryPlayMode() {
        execute("getPlayMode", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code");
                int playMode = BundleUtils.getInt(queryResult, "data");
                if (mQueryDataCallback == null) {
                    return;
                }
                // The mode is forwarded whatever code the remote returned.
                mQueryDataCallback.onCurrentPlayMode(playMode);
            }
        });
    }

    @Override
    public void seekTo(long time) {
        if (mProgressLyricsControl == null) {
            LogUtils.warn(TAG, "seekTo progressLyricsControl is null");
            return;
        }
        // Progress updates are paused while the seek is in flight. Both branches below reschedule
        // them, including the one where no seek is needed.
        mProgressLyricsControl.stopProgressUpdate();
        // The remote seeks relative to the current position, so the current time is fetched first.
        // Example: at 30000 a target of 12000 sends seekBack with 18000, and a target of 45000
        // sends seekForward with 15000.
        execute(RESULT_KEY_CURR_TIME, null, bundle -> {
            long currTime = 0;
            if (bundle != null) {
                currTime = bundle.getLong("data");
            }
            if (currTime == time && mProgressLyricsControl != null) {
                LogUtils.info(TAG, "is not seek to");
                mProgressLyricsControl.scheduleProgressUpdate();
                return;
            }
            String method = currTime > time ? "seekBack" : "seekForward";
            long delta = Math.abs(time - currTime);
            Bundle param = new Bundle();
            param.putLong(PARAM_TIME, delta);
            // Progress updates are rescheduled whatever the seek reply contains, because only the
            // error text is read and logged.
            execute(method, param, bundle1 -> {
                LogUtils.info(TAG, " seekTo " + BundleUtils.getString(bundle1, "error"));
                if (mProgressLyricsControl != null) {
                    mProgressLyricsControl.scheduleProgressUpdate();
                }
            });
        });
    }

    @Override
    public void addToFavourite(String requestId, String songId, String mId) {
        LogUtils.info(TAG, "addToFavourite ");
        Bundle draleRiaData = new Bundle();
        // The remote takes a list of mids, so the single mid is wrapped in a one-item list. On
        // success the listener receives the song id, not the mid.
        ArrayList<String> midList = new ArrayList<>();
        midList.add(mId);
        draleRiaData.putStringArrayList("midList", midList);
        executeAsync("addToFavourite", draleRiaData, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code");
                if (errorCode == 0) {
                    onFavouriteChange(requestId, songId, true);
                }
            }
        });
    }

    @Override
    public void removeFromFavourite(String requestId, String songId, String mId) {
        // Mirrors addToFavourite and reports false on success.
        Bundle draleRiaData = new Bundle();
        ArrayList<String> midList = new ArrayList<>();
        midList.add(mId);
        draleRiaData.putStringArrayList("midList", midList);
        executeAsync("removeFromFavourite", draleRiaData, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code");
                if (errorCode == 0) {
                    onFavouriteChange(requestId, songId, false);
                }
            }
        });
    }

    @Override
    public void onFavouriteChange(String requestId, String songId, boolean isFavourite) {
        if (mMusicDataChangeListener != null) {
            mMusicDataChangeListener.onFavouriteChange(requestId, songId, isFavourite);
        }
    }

    @Override
    public void init(IQQMusicApi qqMusicApi, IDialogControl dialogControl) {
        mQqMusicApi = qqMusicApi;
        mDialogControl = dialogControl;
    }

    @Override
    public void setQueryDataCallback(IQueryDataCallback callback) {
        mQueryDataCallback = callback;
    }

    @Override
    public void setMusicDataChangeListener(MusicDataChangeListener listener) {
        mMusicDataChangeListener = listener;
    }

    /**
     * mMusicDataChangeListener is not cleared here, so replies still in flight can reach it. The
     * other targets are nulled, so their null checks skip them.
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

    /**
     * Publishes the new song's metadata at once with empty lyrics, so the previous song's lyrics
     * stop showing. The favourite and lyric queries then add fields to this same bundle
     * asynchronously. Only queryLyricData publishes it again, so the favourite state is part of
     * that second publish only if its reply arrived first.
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
        //设置空歌词
        bundle.putString("draleria.media.metadata.LYRICS", "");
        // "song_id" carries the mid and "songId" carries the id. queryLyricData reads "songId", so
        // lyrics are looked up by id.
        bundle.putString("song_id", song.getMId());
        bundle.putString("songId", song.getId());
        bundle.putString("android.media.metadata.MEDIA_ID", song.getId());
        bundle.putString("android.media.metadata.TITLE", song.getTitle());
        bundle.putLong("android.media.metadata.DURATION", song.getDuration());
        bundle.putBoolean("draleria.media.metadata.IS_AUDITION", song.isAudition());
        if (song.getAlbum() != null) {
            bundle.putString("android.media.metadata.ALBUM", song.getAlbum().getTitle());
            bundle.putString(ICON_URL, song.getAlbum().getCoverUri());
        } else {
            LogUtils.info(TAG, " onMediaInfoChange Album is null");
        }
        if (song.getSinger() != null) {
            bundle.putString("android.media.metadata.ARTIST", song.getSinger().getTitle());
        } else {
            LogUtils.info(TAG, " onMediaInfoChange Singer is null");
        }
        // The recently played entry's cover is re-checked every time the song changes.
        updateUserCustom(mRecentlyPlayedContent);
        onMediaDataChange(bundle);
        queryFavoriteState(song.getMId(), bundle);
        queryLyricData(bundle);
    }

    private void onMediaDataChange(Bundle bundle) {
        if (mMusicDataChangeListener != null) {
            mMusicDataChangeListener.onMediaDataChange(bundle);
        }
    }

    /**
     * Adds the current position before publishing. The state value passes through unchanged, and
     * the position is 0 when the time reply carries none.
     */
    @Override
    public void onPlayStateChange(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("play_state", state);
        execute(RESULT_KEY_CURR_TIME, null, new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle1) {
                long time = 0;
                if (bundle1 != null) {
                    time = bundle1.getLong("data");
                }
                bundle.putLong("cur_play_time", time);
                onPlayStateChange(bundle);
            }
        });
    }

    private void onPlayStateChange(Bundle bundle) {
        // Only state 3 counts as playing. It starts periodic progress updates, and every other
        // state stops them.
        boolean isPlaying = BundleUtils.getInt(bundle, "play_state") == 3;
        if (mProgressLyricsControl != null) {
            if (isPlaying) {
                mProgressLyricsControl.scheduleProgressUpdate();
            } else {
                mProgressLyricsControl.stopProgressUpdate();
            }
        }
        if (mMusicDataChangeListener != null) {
            mMusicDataChangeListener.onPlayStateChange(bundle);
        }
    }

    @Override
    public void onVoicePlayResult(Bundle draleRiaData, VoiceResult result) {
        if (mQueryDataCallback == null) {
            return;
        }
        mQueryDataCallback.onVoicePlay(draleRiaData, result);
    }

    @Override
    public void queryMusicStatus() {
        // Republishes the full metadata of whatever song is current, including the favourite and
        // lyric lookups.
        getCurrentBeanSong(song -> {
            onMediaInfoChange(song);
        });
    }

    @Override
    public void queryLoginState() {
        execute("getLoginState", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode == 0) {
                    // Any nonzero data counts as logged in. Dialog 7 appears only when the query
                    // succeeded and data is 0, so a failed query shows nothing.
                    boolean isLogin = BundleUtils.getInt(bundle, "data") != 0;
                    if (!isLogin) {
                        if (mDialogControl != null) {
                            //未登录
                            mDialogControl.showDialog(7, mQueryDataCallback);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void queryPlayState() {
        execute(RESULT_KEY_CURR_TIME, null, bundle -> {
            long time = 0;
            if (bundle != null) {
                time = bundle.getLong("data");
            }
            // The position is fetched before the playback state, so both values go out together in
            // one bundle.
            updatePlayState(time);
        });
    }

    @Override
    public void queryPlayList(Bundle requestData) {
        LogUtils.info(TAG, "queryPlayList");
        // Cleared before every load so that repeated queries do not append pages to an earlier
        // result.
        mPagePlayList.clear();
        getAllPlayList(requestData);
    }

    @Override
    public void execute(String method, Bundle draleRiaData, ExecuteListener callback) {
        // Both the remote call and the callback run on a pool thread. Callbacks therefore touch
        // this object's fields from that thread, not from the caller's.
        ThreadPoolManager.getInstance().executeRunnable(() -> executeInBackThread(method, draleRiaData, callback));
    }

    private void executeInBackThread(String method, Bundle draleRiaData, ExecuteListener callback) {
        // With no API set, nothing runs and the callback is never called. An invalid reply bundle
        // is also dropped without calling back, and a RemoteException is only logged, so a caller
        // may never get a reply.
        Optional.ofNullable(mQqMusicApi).ifPresent(api -> {
            try {
                Bundle bundle = api.execute(method, draleRiaData);
                if (!BundleUtils.isBundleValid(bundle)) {
                    LogUtils.info(TAG, "isBundleValid");
                    return;
                }
                showErrorMsg(method, bundle);
                if (callback != null) {
                    callback.callBack(bundle);
                }
            } catch (RemoteException rE) {
                LogUtils.error(TAG, "execute: " + rE.getClass());
            }
        });
    }

    @Override
    public boolean executeAsync(String method, Bundle draleRiaData, IQQMusicApiCallback callback) {
        return Optional.ofNullable(mQqMusicApi).map(api -> {
            try {
                if (callback != null && !NetworkUtils.isNetworkEnable(AppContextHolder.getAppContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", 106);
                    bundle.putString("data", "");
                    callback.onReturn(bundle);
                    return false;
                }
                // Wraps the caller's callback so that invalid bundles are dropped and errors are
                // logged before the reply is passed on.
                api.executeAsync(method, draleRiaData, new IQQMusicApiCallback.Stub() {
                    @Override
                    public void onReturn(Bundle bundle) throws RemoteException {
                        if (!BundleUtils.isBundleValid(bundle)) {
                            LogUtils.info(TAG, "isBundleValid");
                            return;
                        }
                        showErrorMsg(method, bundle);
                        if (callback != null) {
                            callback.onReturn(bundle);
                        }
                    }
                });
                return true;
            } catch (RemoteException rE) {
                LogUtils.error(TAG, "executeAsync: RemoteException");
                return false;
            }
        }).orElse(false);
    }

    /**
     * Remote state 4 becomes 3, which starts progress updates, and any other value becomes 2. When
     * the state query fails, the bundle is published with the position only and without
     * play_state.
     */
    private void updatePlayState(long time) {
        Bundle playState = new Bundle();
        playState.putLong("cur_play_time", time);
        execute("getPlaybackState", new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle bundle) {
                int errorCode = BundleUtils.getInt(bundle, "code");
                if (errorCode == 0) {
                    int state =
                        BundleUtils.getInt(bundle, "data") == 4
                            ? 3
                            : 2;
                    playState.putInt("play_state", state);
                }
                onPlayStateChange(playState);
            }
        });
    }

    @Override
    public void getCurrentBeanSong(DataListener getSong) {
        // The callback runs only when the code is 0, the data is non-empty and parses into a Song.
        // Otherwise nothing happens, so chained callers such as changeFavoriteState and
        // switchFavoriteState just stop.
        execute("getCurrentSong", new Bundle(), bundle -> {
            int errorCode = BundleUtils.getInt(bundle, "code");
            if (errorCode != 0) {
                LogUtils.info(TAG, " getCurrentBeanSong code " + errorCode);
                return;
            }

            String data = BundleUtils.getString(bundle, "data");
            if (TextUtils.isEmpty(data)) {
                LogUtils.info(TAG, " getCurrentBeanSong data " + data);
                return;
            }

            Song song = GsonUtils.toBean(data, Song.class);
            if (song == null) {
                return;
            }
            if (getSong == null) {
                return;
            }
            LogUtils.info(TAG, " getCurrentBeanSong song " + song);
            getSong.currentSong(song);
        });
    }

    /**
     * Each successful page reply requests the next page until hasMore is false, and only then
     * reports the collected list. A failing page ends the chain without a report and leaves the
     * pages already gathered in mPagePlayList.
     */
    private void getAllPlayList(Bundle requestData) {
        int index = BundleUtils.getInt(requestData, "page");
        Bundle param = new Bundle();
        // The page is converted from DraleRia numbering here. Example: request page 1 asks for remote
        // page 0, and the next call passes page 2 so it asks for remote page 1.
        param.putInt("page", index > 0 ? index - 1 : 0);
        executeAsync("getPlayList", param, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int code = BundleUtils.getInt(queryResult, "code", 1);
                LogUtils.info(TAG, "queryPlayList return errorCode" + code);
                if (code != 0) {
                    return;
                }
                boolean hasMore = BundleUtils.getBoolean(queryResult, "hasMore", false);
                String params = BundleUtils.getString(queryResult, "data");
                List<Song> songs = GsonUtils.fromJson(params, new TypeToken<List<Song>>() {
                }.getType());

                mPagePlayList.addAll(songs);
                if (hasMore) {
                    Bundle param = new Bundle();
                    param.putInt("page", index + 1);
                    getAllPlayList(param);
                    return;
                }

                LogUtils.info(TAG, "queryPlayList loadAll");
                if (mQueryDataCallback != null) {
                    mQueryDataCallback.onQueryPlayList(new Bundle(), mPagePlayList, code);
                }
            }
        });
    }

    /**
     * index uses host numbering. getSongList starts this with 1, which maps back to remote page 0,
     * so the cache begins at the album's first song and the slice index*100 lines up with remote
     * page index. Each reply appends its songs and requests the next page until hasMore is false.
     */
    private void getCurrentAllSongList(String albumId, int folderType, int index) {
        LogUtils.info(TAG, "getCurrentAllSongList" + index);
        Bundle param = new Bundle();
        param.putString("folderId", albumId);
        param.putInt("folderType", folderType);
        param.putInt("page", index > 0 ? index - 1 : 0);
        executeAsync("getSongList", param, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code", 1);
                if (errorCode != 0) {
                    return;
                }
                boolean hasMore = BundleUtils.getBoolean(queryResult, "hasMore", false);
                String params = BundleUtils.getString(queryResult, "data");
                LogUtils.info(TAG, " getCurrentAllSongList return hasMore " + hasMore);
                List<Song> songs = GsonUtils.fromJson(params, new TypeToken<List<Song>>() {
                }.getType());
                mPageAlbumSongList.addAll(songs);
                if (hasMore) {
                    getCurrentAllSongList(albumId, folderType, index + 1);
                    return;
                }
                LogUtils.info(TAG, "getCurrentAllSongList loadAll" + mPageAlbumSongList.size());
                // The full cached list is reported once, after the last page. A failing page ends
                // the chain with no report.
                if (mQueryDataCallback != null) {
                    mQueryDataCallback.currentAlbumAllSongList(mPageAlbumSongList);
                }
            }
        });
    }

    /**
     * Only logs. The "code" is logged only when it is present and nonzero, and the error text only
     * when it is non-empty.
     */
    final void showErrorMsg(String method, Bundle bundle) {
        if (bundle.containsKey("code")) {
            int errorCode = BundleUtils.getInt(bundle, "code", 1);
            if (errorCode != 0) {
                LogUtils.info(TAG, "code: " + errorCode);
            }
        }
        if (bundle.containsKey("error")) {
            String errorMsg = BundleUtils.getString(bundle, "error", "");
            if (!TextUtils.isEmpty(errorMsg)) {
                LogUtils.info(TAG, "showErrorMsg, return request " + method + " errorMsg: " + errorMsg);
            }
        }
    }

    /**
     * The remote code is not checked here, because queryTabContext handles it. The host bundle is
     * attached to the reply so that it travels with the result.
     */
    private void addTabContext(Bundle draleRiaData, Bundle param) {
        executeAsync("getFolderList", param, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int folderType = BundleUtils.getInt(param, "folderType");
                queryResult.putBundle(METHOD_DRALERIA_BUNDLE, draleRiaData);
                queryTabContext(queryResult, folderType);
            }
        });
    }

    /**
     * folderType 1 needs open-id credentials. When none are active, requestAuth runs first:
     * success re-enters this method, and failure continues through addTabContext without
     * credentials.
     */
    private void getFolderList(Bundle draleRiaData, Bundle param) {
        int type = BundleUtils.getInt(param, "folderType");
        if (type == 1) {
            if (!OpenIDHelper.isQqMusicOpenIdActived()) {
                requestAuth("getFolderList", draleRiaData, param);
                return;
            }
            param.putString(PARAM_OPEN_ID, OpenIDHelper.getQqMusicOpenId());
            param.putString(PARAM_OPEN_TOKEN, OpenIDHelper.getQqMusicOpenToken());
        }
        addTabContext(draleRiaData, param);
    }

    /**
     * The two built-in entries go to positions 0 and 1, ahead of the remote folders. The same
     * PageContent objects are reused in every list, and a cover refresh is started for each.
     */
    private void addUserCustom(List<PageContent> folderList) {
        folderList.add(0, mRecentlyPlayedContent);
        folderList.add(1, mLocalContent);
        updateUserCustom(mRecentlyPlayedContent);
        updateUserCustom(mLocalContent);
    }

    /**
     * A reply without "code" counts as error 1, so it still shows a dialog.
     */
    private void syncExecPlayControl(String method) {
        execute(method, new Bundle(), new ExecuteListener() {
            @Override
            public void callBack(Bundle queryResult) {
                int errorCode = 1;
                if (queryResult.containsKey("code")) {
                    errorCode = BundleUtils.getInt(queryResult, "code", 1);
                }
                showDialog(errorCode);
            }
        });
    }

    @Override
    public void showDialog(int errorCode) {
        LogUtils.info(TAG, " showDialog error code: " + errorCode);
        // Code 0 never shows a dialog, and nothing is shown after destroy has cleared
        // mDialogControl.
        if (errorCode != 0 && mDialogControl != null) {
            mDialogControl.showDialog(errorCode, mQueryDataCallback);
        }
    }

    /**
     * hasMore from the reply is copied into the host bundle that was attached in addTabContext.
     * The callback receives that bundle in place of the raw reply.
     */
    private void queryTabContext(Bundle queryResult, int folderType) {
        int errorCode = BundleUtils.getInt(queryResult, "code", 1);
        Bundle draleRiaBundle = BundleUtils.getBundle(queryResult, METHOD_DRALERIA_BUNDLE);
        draleRiaBundle.putBoolean("hasMore", BundleUtils.getBoolean(queryResult, "hasMore", false));
        String params = BundleUtils.getString(queryResult, "data");
        List<PageContent> folderList = GsonUtils.fromJson(params, new TypeToken<List<PageContent>>() {
        }.getType());
        LogUtils.info(TAG, " onQueryPageTabs " + errorCode + "folderType " + folderType);
        // For folderType 1, a parsed list sets the code to 0 even if the remote reported an error,
        // so the built-in entries are still delivered.
        if (folderType == 1 && folderList != null) {
            addUserCustom(folderList);
            errorCode = 0;
        }
        if (mQueryDataCallback != null) {
            mQueryDataCallback.onQueryPageContent(draleRiaBundle, folderList, errorCode);
        }
    }

    /**
     * index is a 0-based remote page here. Page 0 never uses the cache, so every first page goes
     * to the remote and may start a new full load.
     */
    private void getSongList(Bundle draleRiaData, Bundle param) {
        int index = BundleUtils.getInt(param, "page");
        LogUtils.info(TAG, "getSongList index " + index);
        // Serves a page from the cached full album list when enough songs are there, treating each
        // page as 100 songs. Example: index 2 returns items 200 to 299, only if at least 300 are
        // cached, and hasMore is true when more than 300 are cached.
        if (index > 0 && mPageAlbumSongList.size() >= (index + 1) * 100) {
            List<Song> subSongList = mPageAlbumSongList.subList(index * 100, (index + 1) * 100);
            boolean hasMore = mPageAlbumSongList.size() > (index + 1) * 100;
            draleRiaData.putBoolean("hasMore", hasMore);
            LogUtils.info(TAG, "getSongList songs.size " + subSongList.size() + " hasMore " + hasMore);
            if (mQueryDataCallback != null) {
                mQueryDataCallback.onQueryAlbumContent(draleRiaData, subSongList, 0);
            }
            return;
        }
        String albumId = BundleUtils.getString(param, "folderId");
        int folderType = BundleUtils.getInt(param, "folderType");
        // folderType 101 needs open-id credentials in the same way as folderType 1 in
        // getFolderList. Without them, requestAuth reruns this method after a successful auth.
        if (folderType == 101) {
            if (!OpenIDHelper.isQqMusicOpenIdActived()) {
                requestAuth("getSongList", draleRiaData, param);
                return;
            }
            param.putString(PARAM_OPEN_ID, OpenIDHelper.getQqMusicOpenId());
            param.putString(PARAM_OPEN_TOKEN, OpenIDHelper.getQqMusicOpenToken());
        }

        // Each remote reply is reported both as the requested page and, through
        // currentAlbumAllSongList, as a list holding only that page. A full list report follows
        // from getCurrentAllSongList when page 0 had more pages.
        executeAsync("getSongList", param, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code", 1);
                boolean hasMore = BundleUtils.getBoolean(queryResult, "hasMore", false);
                String params = BundleUtils.getString(queryResult, "data");
                List<Song> songs = GsonUtils.fromJson(params, new TypeToken<List<Song>>() {
                }.getType());
                queryResult.putBundle(METHOD_DRALERIA_BUNDLE, draleRiaData);
                draleRiaData.putBoolean("hasMore", hasMore);
                if (mQueryDataCallback != null) {
                    mQueryDataCallback.onQueryAlbumContent(draleRiaData, songs, errorCode);
                    mQueryDataCallback.currentAlbumAllSongList(songs);
                }
                LogUtils.info(TAG, "getSongList onReturn errorCode " + errorCode + " index " + index + " hasMore " + hasMore);
                // Only a successful page 0 that reports more pages starts the background full
                // load. The cache is cleared just before, so getSongList uses the remote until
                // enough pages have arrived.
                if (index == 0 && errorCode == 0 && hasMore) {
                    mPageAlbumSongList.clear();
                    getCurrentAllSongList(albumId, folderType, index + 1);
                }
            }
        });
    }

    /**
     * Uses the album cover of the first song on page 0 as the entry's picture. Example: an empty
     * list or a failed request gives null, so an entry that had a URL is reset to null and
     * announced. The URL is stored only when a listener exists, so a later call with a listener
     * announces it again.
     */
    private void updateUserCustom(PageContent content) {
        List<PageContent> folderList = new ArrayList<>(1);
        folderList.add(content);
        Bundle param = new Bundle();
        param.putString("folderId", content.getId());
        param.putInt("folderType", content.getType());
        param.putInt("page", 0);
        executeAsync("getSongList", param, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code", 1);
                String params = BundleUtils.getString(queryResult, "data");
                List<Song> songs = GsonUtils.fromJson(params, new TypeToken<List<Song>>() {
                }.getType());
                String recentUrl = null;
                if (errorCode == 0 && songs != null && !songs.isEmpty()
                    && songs.get(0).getAlbum() != null) {
                    recentUrl = songs.get(0).getAlbum().getCoverUri();
                }
                LogUtils.info(TAG, "update addUserCustom coverUri" + recentUrl);
                if (TextUtils.equals(content.getPicUrl(), recentUrl)) {
                    LogUtils.info(TAG, "not change coverUri");
                    return;
                }
                if (mMusicDataChangeListener == null) {
                    return;
                }
                content.setPicUrl(recentUrl);
                mMusicDataChangeListener.updateQueue(folderList);
            }
        });
    }

    /**
     * Toggles the current song's favourite state in three steps: fetch the current song, ask the
     * remote for its state, then switchFavoriteState applies the opposite. If getCurrentBeanSong
     * delivers no song, nothing happens.
     */
    @Override
    public void changeFavoriteState(String requestId) {
        getCurrentBeanSong(song -> {
            ArrayList<String> midList = new ArrayList<>();
            ArrayList<String> typeList = new ArrayList<>();
            ArrayList<String> songIdList = new ArrayList<>();
            midList.add(song.getMId());
            // The type is sent as its decimal string, and a null id is sent as an empty string, so
            // all three lists have one item each.
            typeList.add(song.getType() + "");
            songIdList.add(song.getId() != null ? song.getId() : "");
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("midList", midList);
            bundle.putStringArrayList("typeList", typeList);
            bundle.putStringArrayList("idList", songIdList);
            getFavoriteState(bundle, requestId);
        });
    }

    /**
     * onMediaInfoChange passes the song's mid as songId, and that same mid is what
     * onFavouriteChange then reports, with an empty requestId since no request started it.
     */
    private void queryFavoriteState(String songId, Bundle draleriaData) {
        Bundle bundle = new Bundle();
        ArrayList<String> songIdList = new ArrayList<>(1);
        songIdList.add(songId);
        bundle.putStringArrayList("midList", songIdList);
        executeAsync("isFavouriteMid", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code");
                LogUtils.info(TAG, " queryFavoriteState onReturn code " + errorCode);
                if (errorCode == 0) {
                    boolean[] isFavourites = BundleUtils.getBooleanArray(queryResult, "data");
                    // Only the first element is read, matching the single mid sent.
                    boolean isFavourite = isFavourites[0];

                    draleriaData.putString("draleria.media.metadata.FAVORITE_STATE",
                        isFavourite ? "1" : "0");
                    onFavouriteChange("", songId, isFavourite);
                }
            }
        });
    }

    private void getFavoriteState(Bundle bundle, String requestId) {
        executeAsync("isFavouriteMid", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                int errorCode = BundleUtils.getInt(queryResult, "code");
                if (errorCode == 0) {
                    boolean[] isFavourites = BundleUtils.getBooleanArray(queryResult, "data");
                    boolean isFavourite = isFavourites[0];
                    // The remote reports the current state, so the opposite is passed on to add or
                    // remove the favourite.
                    switchFavoriteState(requestId, !isFavourite);
                } else {
                    LogUtils.info(TAG, "Failed to obtain the favorites status.");
                }
            }
        });
    }

    private void switchFavoriteState(String requestId, boolean isFavourite) {
        // The current song is fetched again here, and the add or remove goes to that song.
        getCurrentBeanSong(song -> {
            String songId = song.getId();
            String mId = song.getMId();
            if (isFavourite) {
                addToFavourite(requestId, songId, mId);
            } else {
                removeFromFavourite(requestId, songId, mId);
            }
        });
    }

    /**
     * After the lyrics are parsed into the controller, the current position is fetched so that the
     * republished metadata carries the lyric line for that moment, not the empty value set in
     * onMediaInfoChange.
     */
    private void queryLyricData(Bundle draleRiaDate) {
        Bundle bundle = new Bundle();
        bundle.putString("songId", BundleUtils.getString(draleRiaDate, RESULT_DRALERIA_SONG_ID));
        executeAsync("getLyricWithId", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle queryResult) {
                LogUtils.info(TAG, " queryLyricData onReturn");
                String lyricStr = BundleUtils.getString(queryResult, "data");
                LyricsEx lyricsEx = LrcUtils.getLyricsData(lyricStr);
                if (mProgressLyricsControl != null) {
                    mProgressLyricsControl.updateLyricsEx(lyricsEx);
                }
                //重新设置歌词
                execute(RESULT_KEY_CURR_TIME, null, bundle -> {
                    long time = 0;
                    if (bundle != null) {
                        time = bundle.getLong("data");
                    }
                    if (mProgressLyricsControl != null) {
                        String lyrics = mProgressLyricsControl.getCurrentLineLyrics(time);
                        draleRiaDate.putString("draleria.media.metadata.LYRICS", lyrics);
                    }
                    onMediaDataChange(draleRiaDate);
                });
            }
        });
    }

    /**
     * Invoked through the controller callback registered in the constructor. It pushes the lyric
     * line for the current position and then re-derives the play state, which starts or stops
     * further progress updates.
     */
    @Override
    public void onUpdateProgress() {
        execute(RESULT_KEY_CURR_TIME, null, bundle -> {
            long time = 0;
            if (bundle != null) {
                time = bundle.getLong("data");
            }

            if (mProgressLyricsControl != null) {
                // The lyric line is pushed only when both the controller and the listener exist.
                // The play state is refreshed in any case.
                if (mMusicDataChangeListener != null) {
                    String lyricsEx = mProgressLyricsControl.getCurrentLineLyrics(time);
                    mMusicDataChangeListener.onLyricsChange(lyricsEx);
                }
            }
            updatePlayState(time);
        });
    }

    /**
     * Sends an encrypted current timestamp to the remote. The original method name and both
     * bundles are kept so that handleRequestAuthResult can rerun the request.
     */
    private void requestAuth(String method, Bundle draleRiaData, Bundle param) {
        LogUtils.info(TAG, " requestAuth " + method);
        String encryptString = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
        Bundle bundle = new Bundle();
        bundle.putString("encryptString", encryptString);
        executeAsync("requestAuth", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                LogUtils.info(TAG, " requestAuth onReturn ");
                handleRequestAuthResult(bundle, method, draleRiaData, param);
            }
        });
    }

    /**
     * On code 0 the reply is decrypted and parsed, and its sign is checked against its nonce. A
     * missing result or a failed check returns silently, and the original request then never gets
     * a reply.
     */
    private void handleRequestAuthResult(Bundle bundle, String method, Bundle draleRiaData, Bundle param) {
        int errorCode = BundleUtils.getInt(bundle, "code", 1);
        LogUtils.info(TAG, " handleRequestAuthResult method " + method + " errorCode " + errorCode);

        if (errorCode == 0) {
            final MusicAuthResult authResult = GsonUtils.toBean(OpenIDHelper.decryptQqMusicEncryptString(
                    BundleUtils.getString(bundle, "encryptString")),
                MusicAuthResult.class);
            if (authResult == null || !OpenIDHelper.checkQqMusicSign(authResult.getSign(), authResult.getNonce())) {
                return;
            }
            // The verified result is stored before the original method reruns, and that method
            // then reads the credentials from OpenIDHelper.
            OpenIDHelper.setQqMusicAuthResult(authResult);

            LogUtils.info(TAG, "handleRequestAuthResult: authResult");
            if (TextUtils.equals(method, "getFolderList")) {
                getFolderList(draleRiaData, param);
            } else if (TextUtils.equals(method, "getSongList")) {
                getSongList(draleRiaData, param);
            } else {
                LogUtils.info(TAG, "method is not found");
            }
        } else {
            // On an error code only folder requests go on, without credentials. Song list requests
            // end with no reply.
            if (TextUtils.equals(method, "getFolderList")) {
                addTabContext(draleRiaData, param);
            }
        }
    }
}
