/*
 * Owns the platform MediaSession and turns each incoming session command into a call on a bridge
 * SDK client. The constructor creates the client first. It then builds the session, publishes its
 * token, sets an initial paused state and registers two callback objects on the client. The
 * playback handlers check the client for null, because destroy clears it. Custom actions go by
 * action string to helpers for favorites, force stop, queue loading and play mode. The cached play
 * mode is advanced locally on each play mode change.
 */
package com.huawei.draleria.qqmusic.plugin.core;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.qqmusic.bridge.IBridgeSdkClient;
import com.huawei.draleria.qqmusic.bridge.core.PlayListHolder;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.GsonUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.huawei.draleria.qqmusic.plugin.core.iquery.QueryMediaDataImpl;
import com.huawei.draleria.qqmusic.plugin.core.play.MediaChangedImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体业务提供者<br>
 * 主要提供播放的流程和通知车机
 *
 **/
public class MediaSessionProvider implements IMediaSessionProvider {
    public static final String TAG = "MediaSessionProvider ";

    /**
     * Tag passed to the MediaSession constructor when the session is created.
     */
    public static final String TAG_MEDIA_SESSION = "QQmusic";

    /**
     * 播放来源：播放歌单
     */
    public static final String MEDIA_LIST_PLAY_LIST = "MediaListPlayList";

    /**
     * 播放方式key
     */
    public static final String PLAY_FROM_WHERE = "playFromWhere";

    /**
     * 可以播放的song id list
     */
    public static final String KEY_SONG_ID_LIST = "songIdList";

    /**
     * 指定播放歌单的哪一首歌
     */
    public static final String KEY_INDEX_OF_SONG_LIST = "index";

    /**
     * 查询歌单列表里一级 tab id
     */
    public static final String KEY_LEVEL_ONE_TAB_ID = "tabId";

    /**
     * 查询一级列表下的二级列表 歌单id
     */
    public static final String KEY_LEVEL_TWO_FOLDER_ID = "folderId";

    /**
     * 查询一级列表下的二级列表 歌单 类型
     */
    public static final String KEY_LEVEL_TWO_FOLDER_TYPE = "folderType";

    /**
     * Together with PLAY_MODE_NUM, the step and modulus that obtainTruePlayMode uses to cycle
     * mPlayMode through 0, 1 and 2.
     */
    public static final int PLAY_MODE_SALT = 1;

    public static final int PLAY_MODE_NUM = 3;

    /**
     * Equals the value List.indexOf returns for a missing id, so one check covers both a missing
     * id and missing query data.
     */
    public static final int ERROR_INDEX = -1;

    public MediaSession mMediaSession;

    public IBridgeSdkClient mBridgeSdkClient;

    /**
     * Cached play mode. It is taken from the query data object during session setup and advanced
     * by one, mod 3, on each play mode change action.
     */
    public int mPlayMode = 0;

    /**
     * Kept for song list lookups during media-id playback; destroy clears it.
     */
    public QueryMediaDataImpl mQueryMediaData;

    /**
     * The client must exist before initMediaSession, which registers callbacks on it. mCallback is
     * already set at that point, because field initializers run before the constructor body.
     */
    public MediaSessionProvider(Context service) {
        mBridgeSdkClient = IBridgeSdkClient.create();
        mBridgeSdkClient.getPlayMode();
        initMediaSession(service);
    }

    private void initMediaSession(Context service) {
        LogUtils.info(TAG, "MediaSessionProvider create initMediaSession");
        // initMediaSession is only called from the constructor, so the session is always created
        // here.
        if (mMediaSession == null) {
            mMediaSession = new MediaSession(service, TAG_MEDIA_SESSION);
        }
        // The token is published only when the context is a MediaBrowserService; any other context
        // gets no token.
        if (service instanceof MediaBrowserService) {
            ((MediaBrowserService) service).setSessionToken(mMediaSession.getSessionToken());
        }
        // These extras mark the session for the host and carry the fixed plugin package name.
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.FOR_DRALERIA", true);
        bundle.putString("draleria.media.bundle.PLUGIN_PKG_NAME", "com.tencent.qqmusic");
        mMediaSession.setExtras(bundle);
        mMediaSession.setActive(true);
        // Starts paused at position 0 with speed 1, offering only stop, pause, play, previous and
        // next.
        PlaybackState state = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1)
            .setActions(PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY
                | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT)
            .build();
        mMediaSession.setPlaybackState(state);
        mMediaSession.setCallback(mCallback);

        // Both objects are built around this session before they are registered on the client; the
        // query object is also kept for song list lookups and the play mode.
        MediaChangedImpl mediaChangedCallback = new MediaChangedImpl(mMediaSession);
        mQueryMediaData = new QueryMediaDataImpl(mMediaSession);
        mBridgeSdkClient.registerMediaDataChangeCallback(mediaChangedCallback);
        mBridgeSdkClient.registerQueryDataCallback(mQueryMediaData);
        // The play mode is read after the query object is registered; doChangePlayMode later
        // advances this value.
        mPlayMode = mQueryMediaData.getCurrentPlayMode();
    }

    /**
     * Each handler that calls the client checks it for null first, because destroy sets the field
     * to null.
     */
    public MediaSession.Callback mCallback = new MediaSession.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onPlay mBridgeSdkClient is null");
                return;
            }
            LogUtils.info(TAG, "onPlay");
            // The session's play command maps to the client's resume call.
            mBridgeSdkClient.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onPause mBridgeSdkClient is null");
                return;
            }
            LogUtils.info(TAG, "onPause");
            mBridgeSdkClient.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onStop mBridgeSdkClient is null");
                return;
            }
            LogUtils.info(TAG, "onStop");
            mBridgeSdkClient.onStop();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onSkipToPrevious mBridgeSdkClient is null");
                return;
            }
            LogUtils.info(TAG, "onSkipToPrevious");
            mBridgeSdkClient.onPlayPrevoius();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onSkipToNext mBridgeSdkClient is null");
                return;
            }
            LogUtils.info(TAG, "onSkipToNext");
            mBridgeSdkClient.onPlayNext();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            LogUtils.info(TAG, " onSeekTo " + pos);
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onSeekTo mBridgeSdkClient is null");
                return;
            }
            mBridgeSdkClient.seekTo(pos);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            // Search playback goes through doVoicePlay, which does its own null check.
            doVoicePlay(query, extras);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            if (mBridgeSdkClient == null) {
                LogUtils.warn(TAG, "onPlayFromMediaId mBridgeSdkClient is null");
                return;
            }

            ArrayList<String> idList = new ArrayList<>();
            // The media id is either a JSON list of ids or a single song id. A non-empty parsed
            // list plays the whole list held in PlayListHolder from index 0; the parsed ids only
            // decide the branch.
            boolean isJsonStr = GsonUtils.fromJson(mediaId, new TypeToken<List<String>>() {
            }.getType()).size() != 0;
            int index;
            if (isJsonStr) {
                PlayListHolder.getInstance().copyPlayList(idList);
                index = 0;
                LogUtils.info(TAG, "onPlayFromMediaId json list size=" + idList.size());
            } else {
                // A playFromWhere value of MediaListPlayList selects the play list's song list;
                // any other value selects the other list.
                boolean isPlayListPlay = TextUtils.equals(MEDIA_LIST_PLAY_LIST, BundleUtils.getString(extras, PLAY_FROM_WHERE, ""));
                if (mQueryMediaData != null) {
                    idList = mQueryMediaData.getCurrentSongList(isPlayListPlay);
                    // Example: for the list [a, b, c], media id b gives index 1, and an id that is
                    // not in the list gives -1.
                    index = idList.indexOf(mediaId);
                } else {
                    index = ERROR_INDEX;
                }
                LogUtils.info(TAG, "onPlayFromMediaId is play from play list" + isPlayListPlay);
            }
            Bundle bundle = new Bundle();
            // A found index plays the whole list from that position; otherwise the media id is
            // sent alone as a one-element list.
            if (index != ERROR_INDEX) {
                bundle.putStringArrayList(KEY_SONG_ID_LIST, idList);
                bundle.putInt(KEY_INDEX_OF_SONG_LIST, index);
                mBridgeSdkClient.onPlaySongIdAtIndex(bundle);
            } else {
                bundle.putStringArrayList(KEY_SONG_ID_LIST, new ArrayList<String>() {{
                    add(mediaId);
                }});
                mBridgeSdkClient.onPlaySongId(bundle);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // Null or empty actions are dropped before dispatch.
            if (TextUtils.isEmpty(action)) {
                LogUtils.warn(TAG, "onCustomAction action null");
                return;
            }
            draleRiaActionDo(action, extras);
        }
    };

    /**
     * Dispatches on the action string, and unrecognized actions do nothing. FORCE_STOP is carried
     * out as a pause, not a stop.
     */
    private void draleRiaActionDo(String action, Bundle extras) {
        if (mBridgeSdkClient == null) {
            LogUtils.warn(TAG, "draleRiaActionDo mBridgeSdkClient is null");
            return;
        }
        LogUtils.info(TAG, "draleRiaActionDo action:" + action);
        switch (action) {
            case "draleria.media.action.FAVORITE_STATE_CHANGE":
                doChangeFavStatus(extras);
                break;
            case "draleria.media.action.FORCE_STOP":
                mBridgeSdkClient.onPause();
                break;
            case "draleria.media.action.LOAD_QUEUE":
                doLoadQueue(extras);
                break;
            case "draleria.media.action.PLAY_MODE_CHANGE":
                doChangePlayMode(extras);
                break;
            default:
                break;
        }
    }

    /**
     * Called only from draleRiaActionDo, which has already checked the bridge client for null. The
     * login state is queried before the favorite state is toggled.
     */
    private void doChangeFavStatus(Bundle extras) {
        mBridgeSdkClient.queryLoginState();
        String favRequestId = BundleUtils.getString(extras, "draleria.media.bundle.REQUEST_ID");
        LogUtils.info(TAG, "doChangeFavStatus favRequestId: " + favRequestId);
        mBridgeSdkClient.changeFavoriteState(favRequestId);
    }

    /**
     * The parameter receives the search query. Only the one fixed query string starts a voice
     * search, which is passed the extras and a null third argument.
     */
    private void doVoicePlay(String action, Bundle extras) {
        if (mBridgeSdkClient == null) {
            LogUtils.warn(TAG, "doVoicePlay mBridgeSdkClient is null");
            return;
        }
        LogUtils.info(TAG, "doVoicePlay");
        if (TextUtils.equals(action, "com.huawei.draleria.playmusic.fromsearch")) {
            mBridgeSdkClient.searchVoicePlay(extras, null);
        }
    }

    /**
     * Loads one page of a queue. A parentId is required, mediaType comes from the nested queue
     * extras bundle, and pageIndex defaults to 1.
     */
    private void doLoadQueue(Bundle extras) {
        String parentId = BundleUtils.getString(extras, "draleria.media.bundle.PARENT_ID", "");
        if (TextUtils.isEmpty(parentId)) {
            LogUtils.warn(TAG, "parentId null");
            return;
        }
        String mediaType = BundleUtils.getString(BundleUtils.getBundle(extras, "draleria.media.bundle.QUEUE_EXTRA"),
            "draleria.media.bundle.MEDIA_TYPE", "");
        int pageIndex = BundleUtils.getInt(extras, "draleria.media.bundle.QUEUE_PAGE_INDEX", 1);
        LogUtils.info(TAG, "draleRiaActionDo parentId:" + parentId + " mediaType:" + mediaType + " pageIndex " + pageIndex);

        Bundle bundle = new Bundle();
        bundle.putInt("page", pageIndex);
        // With a media type, parentId is a folder id and mediaType is parsed as its folder type
        // for an album query. Without one, parentId itself is parsed as a tab id: parentId 12 with
        // no media type gives tabId 12, page 1. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        if (!TextUtils.isEmpty(mediaType)) {
            bundle.putString(KEY_LEVEL_TWO_FOLDER_ID, parentId);
            bundle.putInt(KEY_LEVEL_TWO_FOLDER_TYPE, Integer.parseInt(mediaType));
            mBridgeSdkClient.getAlbumContent(bundle, extras, null);
        } else {
            bundle.putInt(KEY_LEVEL_ONE_TAB_ID, Integer.parseInt(parentId));
            mBridgeSdkClient.getTabContent(bundle, extras, null);
        }
    }

    /**
     * Releases the session, then unregisters both client callbacks before destroying the client.
     * Each step checks for null, so a repeated call only logs.
     */
    @Override
    public void destroy() {
        LogUtils.info(TAG, "destroy");
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
        if (mBridgeSdkClient != null) {
            mBridgeSdkClient.unregisterMediaDataChangeCallback();
            mBridgeSdkClient.unRegisterQueryDataCallback();
            mBridgeSdkClient.destroy();
            mBridgeSdkClient = null;
        }
        if (mQueryMediaData != null) {
            mQueryMediaData = null;
        }
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0; for example, (2 + 1) % 3 = 0.
     */
    private void obtainTruePlayMode() {
        mPlayMode = (mPlayMode + PLAY_MODE_SALT) % PLAY_MODE_NUM;
    }

    /**
     * Reached only through draleRiaActionDo, which has already checked the client. The cached mode
     * is advanced before the extras are read, so it advances even when the extras give their own
     * mode, and that mode then overrides it. Example: cached 1 becomes 2, and with no PLAY_MODE
     * key switchPlayMode gets 2.
     */
    private void doChangePlayMode(Bundle extras) {
        String requestId = BundleUtils.getString(extras, "draleria.media.bundle.REQUEST_ID");
        obtainTruePlayMode();
        int playMode = BundleUtils.getInt(extras, "draleria.media.bundle.PLAY_MODE", mPlayMode);
        LogUtils.info(TAG, "doChangePlayMode requestId: " + requestId + "playMode: " + playMode);
        mBridgeSdkClient.switchPlayMode(requestId, playMode);
    }

    /**
     * Returns null after destroy.
     */
    @Override
    public IBridgeSdkClient getBridgeSdkClient() {
        return mBridgeSdkClient;
    }
}
