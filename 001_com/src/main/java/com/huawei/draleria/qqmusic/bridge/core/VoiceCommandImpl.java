/*
 * Turns a voice request bundle into playback through the music content interface and reports a
 * VoiceResult back. playSearchList first looks for a billboard slot. If there is one, the folder
 * list is fetched, the closest title is chosen with MapCode, and that folder's song list is
 * fetched and played from index 0. Otherwise the slots become a query text and a key=value list
 * sent as "voicePlay", first waiting for the service connection when mIsConnect is false, and
 * retrying on code 11. Outcomes reach doVoiceSearchCallback and doVoiceSearchResult, which look up
 * the current song when none is given and pass the result to onVoicePlayResult; a path that meets
 * a null mMusicContent returns without reporting.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.bridge.bean.VoiceResult;
import com.huawei.draleria.qqmusic.bridge.core.code.MapCode;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.huawei.draleria.qqmusic.common.ThreadPoolManager;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.GsonUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 语音搜索相关功能
 *
 */
public class VoiceCommandImpl implements IVoiceCommand {
    public static final String TAG = " VoiceCommandImpl ";

    /**
     * Result code used when no billboard matches or a folder yields no songs; it is not in
     * mVoiceErrorCode, so it always takes the failure branch, which also shows a dialog.
     */
    public static final int VOICE_NOT_SUPPORT = -2;

    /**
     * 合法的错误码
     */
    public static final List<Integer> mVoiceErrorCode = Arrays.asList(0, 1030);

    /**
     * Delay in milliseconds before a code-11 retry runs on the background handler.
     */
    public static final long DELAY_TIME = 300L;
    // 最大重试次数
    public static final int ERROR_NEED_RETRY_COUNT = 3;

    /**
     * Sent with folderId "0" in doVoiceBillBoard to fetch the folder list that billboard names are
     * matched against.
     */
    public static final int STATIC_FOLDER_TYPE = 2;
    /**
     * Keys of the bundle handed to playSongIdAtIndex: the full id list and the start position
     * within it.
     */
    public static final String VOICE_SONG_ID_LIST = "songIdList";
    public static final String VOICE_SONG_LIST_PLAY_INDEX = "index";

    /**
     * Counts code-11 retries. It is incremented in VoiceSearchRunnable.run before each retry and
     * set back to zero when playSearchList starts a search.
     */
    public int mRetryCount = 0;
    /**
     * Starts false, so the first search registers a connect listener instead of calling voicePlay;
     * only that listener sets it.
     */
    public boolean mIsConnect;

    public IQmusicContent mMusicContent;
    public IQMusicServiceControl mMusicServiceControl;

    /**
     * One shared instance: each retry overwrites its bundles through initParams and is re-posted
     * after removeCallbacks. At most one retry is pending, and a newer request replaces an older
     * one still waiting.
     */
    public VoiceSearchRunnable mVoiceSearchRunnable = new VoiceSearchRunnable();

    /**
     * Deferred rerun of voicePlay that carries the bundles of the request that got code 11.
     */
    public class VoiceSearchRunnable implements Runnable {
        public Bundle mDraleRiaBundle;
        public Bundle mParamsBundle;

        private VoiceSearchRunnable() {}

        private void initParams(Bundle draleRiaBundle, Bundle paramsBundle) {
            this.mDraleRiaBundle = draleRiaBundle;
            this.mParamsBundle = paramsBundle;
        }

        @Override
        public void run() {
            // Counting before the call means the check in onReturn sees the new total. With the
            // limit of 3, retries are posted at counts 0, 1 and 2, so one request makes at most
            // four voicePlay calls before code 11 is reported.
            mRetryCount++;
            doVoiceSearchPlay(mDraleRiaBundle, mParamsBundle);
            LogUtils.info(TAG,
                    "doVoiceSearchPlay retryCount " + mRetryCount);
        }
    }

    /**
     * 尝试播放与传入名称最相似的榜单，失败时按不支持回调
     *
     * @param billBoardName billBoardName
     * @param draleRiaBundle   draleRiaBundle
     */
    private void doVoiceBillBoard(String billBoardName, Bundle draleRiaBundle) {
        final Bundle paramsBundle = new Bundle();

        // Fixed query for the top-level folder list: folder "0" of STATIC_FOLDER_TYPE, first page.
        paramsBundle.putString("folderId", String.valueOf(0));
        paramsBundle.putInt("folderType", STATIC_FOLDER_TYPE);
        paramsBundle.putInt("page", 0);

        // Without content nothing is requested and the caller gets no result.
        if (mMusicContent == null) {
            LogUtils.warn(TAG, "doVoiceBillBoard mMusicContent is null ");
            return;
        }
        LogUtils.info(TAG, "doVoiceBillBoard " + billBoardName);
        mMusicContent.executeAsync("getFolderList", paramsBundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                // A missing reply is reported as VOICE_NOT_SUPPORT; the callback then asks for the
                // current song to fill the result.
                if (bundle == null) {
                    LogUtils.warn(TAG, "bundle null");
                    doVoiceSearchCallback(draleRiaBundle, VOICE_NOT_SUPPORT, null);
                    return;
                }
                // "data" holds a JSON array of PageContent whose titles are scored against the
                // spoken name.
                String dataJson = BundleUtils.getString(bundle, "data");
                List<PageContent> pageContentList = GsonUtils.fromJson(dataJson,
                        new TypeToken<List<PageContent>>() {}.getType());
                PageContent pageContent = MapCode.getSimilarBillBoard(pageContentList,
                        billBoardName);
                // getSimilarBillBoard returns a fresh PageContent rather than null when there is
                // no list or name, so the id is checked too. A null can still come back when the
                // list's first entry is null and nothing matched.
                if (pageContent == null || TextUtils.isEmpty(pageContent.getId())) {
                    LogUtils.warn(TAG, "pageContent null");
                    doVoiceSearchCallback(draleRiaBundle, VOICE_NOT_SUPPORT, null);
                    return;
                }
                doVoicePlayPageContent(draleRiaBundle, pageContent);
            }
        });
    }

    /**
     * 播放指定榜单的歌曲列表
     *
     * @param draleRiaBundle draleRiaBundle
     * @param pageContent pageContent
     */
    private void doVoicePlayPageContent(Bundle draleRiaBundle, PageContent pageContent) {
        LogUtils.info(TAG, "doVoicePlayPageContent pageContent: " + pageContent.getMainTitle());

        final Bundle paramsBundle = new Bundle();

        // The chosen entry's own id and type select the folder, unlike the fixed values used for
        // the folder list.
        paramsBundle.putString("folderId", pageContent.getId());
        paramsBundle.putInt("folderType", pageContent.getType());
        paramsBundle.putInt("page", 0);
        if (mMusicContent == null) {
            LogUtils.info(TAG, "doVoiceBillBoard mMusicContent is null ");
            return;
        }
        mMusicContent.executeAsync("getSongList", paramsBundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                String dataJson = BundleUtils.getString(bundle, "data");
                List<Song> songList = GsonUtils.fromJson(dataJson,
                        new TypeToken<List<Song>>() {}.getType());
                // An empty or unparsable song list is reported as VOICE_NOT_SUPPORT.
                if (songList == null || songList.isEmpty()) {
                    doVoiceSearchCallback(draleRiaBundle, VOICE_NOT_SUPPORT, null);
                    return;
                }
                if (songList.size() < 1) {
                    doVoiceSearchCallback(draleRiaBundle, VOICE_NOT_SUPPORT, null);
                    return;
                }
                Bundle paramsBundle = new Bundle();
                // Every song id is queued and playback starts at index 0, so the first song is
                // reported as current without another query.
                paramsBundle.putStringArrayList(VOICE_SONG_ID_LIST,
                        (ArrayList<String>) songList.stream().map(Song::getId)
                                .collect(Collectors.toList()));
                // 默认从列表第一首歌开始播放
                paramsBundle.putInt(VOICE_SONG_LIST_PLAY_INDEX, 0);

                // If destroy cleared the content before this reply arrived, nothing is played and
                // nothing is reported.
                if (mMusicContent != null) {
                    mMusicContent.playSongIdAtIndex(paramsBundle);
                    Song currentSong = songList.get(0);
                    doVoiceSearchCallback(draleRiaBundle, 0, currentSong);
                }
            }
        });
    }

    /**
     * With no song given, the current song is fetched asynchronously and the result is built in
     * the listener. When mMusicContent is null, getCurrentBeanSong returns before using the
     * listener, so no result is sent.
     */
    private void doVoiceSearchCallback(Bundle draleRiaBundle, int errorCode, Song currentSong) {
        if (currentSong == null) {
            getCurrentBeanSong(bean -> {
                doVoiceSearchResult(draleRiaBundle, errorCode, bean);
            });
        } else {
            doVoiceSearchResult(draleRiaBundle, errorCode, currentSong);
        }
    }

    /**
     * 搜索并播放列表
     */
    private void doVoiceSearchPlay(Bundle draleRiaBundle, Bundle paramsBundle) {
        if (mMusicContent == null) {
            LogUtils.warn(TAG, "playSearchList mMusicContent is null ");
            return;
        }
        mMusicContent.executeAsync("voicePlay", paramsBundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                // Codes other than 11, and 11 once the retries are used up, go straight to the
                // result path, where only 0 and 1030 count as success.
                int code = BundleUtils.getInt(bundle, "code");
                // 错误码11时延迟重试，最多重试ERROR_NEED_RETRY_COUNT次
                if (11 == code && mRetryCount < ERROR_NEED_RETRY_COUNT && mVoiceSearchRunnable != null) {
                    // Rebinding the shared runnable to this request's bundles makes the retry
                    // repeat exactly this voicePlay call.
                    mVoiceSearchRunnable.initParams(draleRiaBundle, paramsBundle);
                    ThreadPoolManager.getInstance().getBackgroundHandler().removeCallbacks(mVoiceSearchRunnable);
                    ThreadPoolManager.getInstance().getBackgroundHandler()
                            .postDelayed(mVoiceSearchRunnable, DELAY_TIME);
                } else {
                    doVoiceSearchCallback(draleRiaBundle, code, null);
                }
            }
        });
    }

    /**
     * Success needs both a code in mVoiceErrorCode and a song. For example, code 1030 with a song
     * is reported as errorCode 0. Code 0 with a null song, meaning no current song was found, is
     * reported as a failure with code 0 and shows the dialog.
     */
    private void doVoiceSearchResult(Bundle draleRiaBundle, int errorCode, Song currentSong) {

        VoiceResult voiceResult = new VoiceResult();
        voiceResult.setErrorCode(errorCode);
        if (mVoiceErrorCode.contains(errorCode) && currentSong != null) {
            // 播放成功
            voiceResult.setErrorCode(0);
            voiceResult.setMediaId(currentSong.getId());
            if (currentSong.getSinger() != null) {
                voiceResult.setSinger(currentSong.getSinger().getTitle());
            }
            voiceResult.setMediaId(currentSong.getId());
            voiceResult.setSongName(currentSong.getTitle());

            // 有播放列表时，以播放列表的JSON作为mediaId
            ArrayList<String> mediaIdList = new ArrayList<>();
            // If copyPlayList leaves mediaIdList non-empty, its ids as a JSON array replace the
            // single song id; ids a and b give mediaId ["a","b"].
            PlayListHolder.getInstance().copyPlayList(mediaIdList);

            // 获取播放列表
            if (!mediaIdList.isEmpty()) {
                String mediaId = GsonUtils.toJson(mediaIdList);

                voiceResult.setMediaId(mediaId);
                LogUtils.info(TAG, "queryMusicStatus set mediaId json list:"
                        + mediaId);
            }
            onVoicePlay(draleRiaBundle, voiceResult);
        } else {
            // 播放失败
            onVoicePlay(draleRiaBundle, voiceResult);

            // The failure branch shows a dialog for the original code after reporting it.
            if (mMusicContent != null) {
                mMusicContent.showDialog(errorCode);
            }
        }
    }

    private void getCurrentBeanSong(IQmusicContent.DataListener dataListener) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.getCurrentBeanSong(dataListener);
    }


    private void onVoicePlay(Bundle draleRiaBundle, VoiceResult voiceResult) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.onVoicePlayResult(draleRiaBundle, voiceResult);
    }

    /**
     * Afterwards every path that needs mMusicContent returns early, including replies to async
     * calls still in flight.
     */
    @Override
    public void destroy() {
        if (mMusicContent != null) {
            mMusicContent.destroy();
            mMusicContent = null;
        }
    }

    @Override
    public void playSearchList(Bundle bundle, IQueryDataCallback iQueryDataCallback) {
        // 先判断语音参数中是否带有榜单
        String billBoardName = MapCode.getBillBoardName(bundle);
        // A billboard slot takes priority, and all other slots in the request are then ignored.
        if (!TextUtils.isEmpty(billBoardName)) {
            doVoiceBillBoard(billBoardName, bundle);
            return;
        }

        // 没有找到对应的榜单处理，走搜索接口的相关流程
        ArrayList<String> slotList = MapCode.getSlotList(bundle);
        // Both the sentence and the slot pairs come from the same bundle; MapCode defines their
        // exact formats.
        String transparentSong = MapCode.getOriginVoiceTxt(bundle);
        LogUtils.info(TAG, "playSearchList originVoiceTxt: " + transparentSong);

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("query", transparentSong);
        paramsBundle.putStringArrayList("slotList", slotList);

        if (mMusicServiceControl == null) {
            LogUtils.warn(TAG, "playSearchList mMusicServiceControl is null ");
            return;
        }
        // Not yet connected: the search runs only when the listener reports true; a false report
        // just stores the state and drops this request.
        if (!mIsConnect) {
            mMusicServiceControl.setConnectListener(isConnected -> {
                mIsConnect = isConnected;
                // Each new request starts with the full retry budget.
                mRetryCount = 0;
                LogUtils.info(TAG, "isConnected doVoiceSearchPlay " + isConnected);
                if (isConnected) {
                    doVoiceSearchPlay(bundle, paramsBundle);
                }
            });
        } else {
            LogUtils.info(TAG, " doVoiceSearchPlay ");
            mRetryCount = 0;
            doVoiceSearchPlay(bundle, paramsBundle);
        }
    }

    @Override
    public void setMusicContent(IQmusicContent musicContent) {
        this.mMusicContent = musicContent;
    }

    @Override
    public void setMusicServiceControl(IQMusicServiceControl musicServiceControl) {
        this.mMusicServiceControl = musicServiceControl;
    }
}
