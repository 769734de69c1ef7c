/*
 * Receives query results through IQueryDataCallback and republishes them to a MediaSession as
 * session events, as the session queue or as session extras. It keeps the current play mode, the
 * current play list IDs, the last opened album's song IDs, and two page lists that build up across
 * paged album and page-content queries. For paged queries, page 1 clears the matching list and
 * later pages append to it; queue items are then built from everything loaded so far, and the
 * requested page is cut out with getPageQueue. When the session is null each callback logs and
 * returns, but any state it changed before that check stays changed.
 */
package com.huawei.draleria.qqmusic.plugin.core.iquery;

import android.media.session.MediaSession;
import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.bean.PageTab;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.bridge.bean.VoiceResult;
import com.huawei.draleria.qqmusic.bridge.core.PlayListHolder;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.huawei.draleria.qqmusic.plugin.common.BundleConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * 具体实现类
 *
 */
public class QueryMediaDataImpl implements IQueryDataCallback {
    public static final String TAG = "QueryMediaDataImpl: ";

    /**
     * Used only as the initial capacity of the lists below; it puts no limit on how many entries
     * they hold.
     */
    public static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * Keys that onVoicePlay writes into the caller's bundle before forwarding it.
     */
    public static final String VOICE_ERROR_CODE = "errorCode";

    public static final String VOICE_SONG_NAME = "songName";

    public static final String VOICE_SINGER = "singer";

    public static final String VOICE_MEDIA_ID = "mediaId";

    /**
     * Starts at 0 until onCurrentPlayMode runs; onQueryPageTabs also reports it to the session.
     */
    public int mCurrentPlayMode;

    /**
     * May be null; every method that calls the session checks it first.
     */
    public MediaSession mMediaSession;

    /**
     * Filled by PlayListHolder.copyPlayList in onQueryPlayList; getCurrentSongList(true) returns
     * this same list object, not a copy.
     */
    public ArrayList<String> mCurrentPlayList = new ArrayList<>(DEFAULT_PAGE_SIZE);

    /**
     * Replaced as a whole in currentAlbumAllSongList; getCurrentSongList(false) hands out a
     * snapshot copy of it.
     */
    public CopyOnWriteArrayList<String> mLastOpenedAlbumList = new CopyOnWriteArrayList<>();

    // 保存专辑每页的数据用于分页处理
    public List<Song> mPageAlbumList = new ArrayList<>(DEFAULT_PAGE_SIZE);

    /**
     * Holds every PageContent loaded since the last page-1 query, so that later pages can be
     * sliced from the full set.
     */
    public List<PageContent> mPageContentList = new ArrayList<>(DEFAULT_PAGE_SIZE);

    /**
     * 构造函数
     *
     * @param mediaSession 会话
     */
    public QueryMediaDataImpl(MediaSession mediaSession) {
        mMediaSession = mediaSession;
    }

    /**
     * 当前专辑的所有歌曲
     *
     * @param songList 当前专辑歌曲列表
     */
    @Override
    public void currentAlbumAllSongList(List<Song> songList) {
        // Clearing before the null check means a null list leaves no IDs rather than the previous
        // album's.
        mLastOpenedAlbumList.clear();
        if (songList == null) {
            return;
        }
        // 用于去重
        List<Song> distinctSongList = songList.stream().distinct().collect(Collectors.toList());
        // distinct() relies on Song.equals and keeps the first occurrence in order, so songs [A,
        // B, A] give IDs [A, B].
        for (Song song : distinctSongList) {
            mLastOpenedAlbumList.add(song.getId());
        }
    }

    /**
     * 获取当前的播放模式
     *
     * @return 当前播放模式
     */
    public int getCurrentPlayMode() {
        return mCurrentPlayMode;
    }

    /**
     * 查询列表时需要返回的列表
     *
     * @param isPlayList 是否是播放队列
     * @return 当前播放列表信息
     */
    public ArrayList<String> getCurrentSongList(boolean isPlayList) {
        ArrayList<String> songList;
        // The play list is returned live, so later updates show through it; the album list is
        // copied, so callers can't change the stored IDs.
        if (isPlayList) {
            songList = mCurrentPlayList;
        } else {
            songList = new ArrayList<>(mLastOpenedAlbumList);
        }
        return songList;
    }

    @Override
    public void onCancelDialog(Bundle param) {
        if (param == null) {
            LogUtils.warn(TAG, "onCancelDialog, param is null");
            return;
        }
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onCancelDialog mMediaSession is null");
            return;
        }
        // The caller's bundle is forwarded unchanged as the event extras.
        mMediaSession.sendSessionEvent("draleria.media.action.DIALOG_CANCEL", param);
    }

    @Override
    public void onCurrentPlayMode(int playMode) {
        // The mode is stored before the session check, so getCurrentPlayMode and onQueryPageTabs
        // see it even when no event is sent.
        mCurrentPlayMode = playMode;
        Bundle extra = new Bundle();
        extra.putInt("draleria.media.bundle.RESULT", 0);
        extra.putInt("draleria.media.bundle.PLAY_MODE", playMode);
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onPlayModeChange mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "onCurrentPlayMode playMode: " + playMode);
        mMediaSession.sendSessionEvent("draleria.media.action.PLAY_MODE_CHANGE", extra);
    }

    @Override
    public void onQueryAlbumContent(Bundle param, List<Song> queueList, int totalCount) {
        List<Song> distinctSongList = new ArrayList<>(DEFAULT_PAGE_SIZE);
        // A null or empty result still runs the page logic, so a page-1 query with no songs
        // empties the album list.
        if (queueList != null && !queueList.isEmpty()) {
            // 将专辑信息列表去重
            distinctSongList = queueList.stream().distinct().collect(Collectors.toList());
        }
        // 将每页数据保存或追加到当前专辑所有歌曲列表
        int pageIndex = BundleUtils.getInt(param, "draleria.media.bundle.QUEUE_PAGE_INDEX", 1);
        // Page 1 starts a new album. Any other page index appends, so the list grows in the order
        // pages arrive, and duplicates are removed only within one page, not across pages.
        if (pageIndex == 1) {
            // 第一页数据，清空
            mPageAlbumList.clear();
        }
        // For example, page 1 with 100 songs and then page 2 with 40 leaves 140 songs here.
        // songList covers all 140, and dataList is the slice that getPageQueue picks for page 2.
        mPageAlbumList.addAll(distinctSongList);
        // 根据已加载的歌曲创建队列项
        ArrayList<MediaSession.QueueItem> songList = BundleConvertUtil.getQueryAlbumQueueItem(
                mPageAlbumList);
        // 根据要求分页读取
        ArrayList<MediaSession.QueueItem> dataList = BundleConvertUtil.getPageQueue(songList, pageIndex);
        // mPageAlbumList has already been updated at this point, even when nothing is sent.
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback QueryAlbumContent mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "onQueryAlbumContent pageIndex " + pageIndex + " dataSize " + dataList.size());
        // The event bundle carries both the full item list and the current page's slice.
        mMediaSession.sendSessionEvent("draleria.media.action.LOAD_QUEUE",
                BundleConvertUtil.getQueryAlbumBundle(param, songList, dataList, pageIndex, totalCount));
    }

    /**
     * 查询推荐页面时需要返回的列表
     *
     * @param param 查询参数
     * @param queueList 查询结果
     * @param totalCount 查询的总数
     */
    @Override
    public void onQueryPageContent(Bundle param, List<PageContent> queueList, int totalCount) {
        List<PageContent> distinctSongList = new ArrayList<>(DEFAULT_PAGE_SIZE);
        if (queueList != null && !queueList.isEmpty()) {
            distinctSongList = queueList.stream().distinct().collect(Collectors.toList());
        }
        int pageIndex = BundleUtils.getInt(param, "draleria.media.bundle.QUEUE_PAGE_INDEX", 1);
        // Same paging rule as the album path: page 1 resets, and other pages append without
        // removing duplicates across pages.
        if (pageIndex == 1) {
            mPageContentList.clear();
        }
        mPageContentList.addAll(distinctSongList);
        // As in the album path, queue items here come from all entries loaded so far.
        ArrayList<MediaSession.QueueItem> songList = BundleConvertUtil.getPageQueueItem(mPageContentList);
        ArrayList<MediaSession.QueueItem> dataList = BundleConvertUtil.getPageQueue(songList, pageIndex);
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "QueryPageContent mMediaSession is null");
            return;
        }
        // The logged size is the count of all loaded entries, not the size of the page slice.
        LogUtils.info(TAG, "onQueryPageContent pageIndex " + pageIndex +
                " dataSize" + songList.size());
        mMediaSession.sendSessionEvent("draleria.media.action.LOAD_QUEUE",
                BundleConvertUtil.getQueryPageTabBundle(param, songList, dataList, pageIndex, totalCount));
    }

    /**
     * 查询推荐页面的tab列表时需要返回的列表
     *
     * @param param 查询参数
     * @param queueList 查询结果
     */
    @Override
    public void onQueryPageTabs(Bundle param, List<PageTab> queueList) {
        // With no tabs, nothing is sent and the session extras keep their old value.
        if (queueList == null || queueList.isEmpty()) {
            return;
        }
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback QueryPage mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "onQueryPageTabs" + queueList.size());
        // 这里刚好一起上报当前的播放模式
        param.putInt("draleria.media.bundle.PLAY_MODE", mCurrentPlayMode);
        // setExtras replaces the session's extras as a whole.
        mMediaSession.setExtras(BundleConvertUtil.getTabExtras(param, queueList));
    }

    /**
     * 当前播放队列列表查询时需要返回的列表
     *
     * @param param 查询参数
     * @param queueList 查询结果
     * @param totalCount 查询的总数
     */
    @Override
    public void onQueryPlayList(Bundle param, List<Song> queueList, int totalCount) {
        // 更新当前播放的队列
        PlayListHolder.getInstance().updatePlayList(queueList);
        // Runs after updatePlayList so the copy works from the list just stored.
        PlayListHolder.getInstance().copyPlayList(mCurrentPlayList);
        // queueList is not null-checked, and all of it becomes the session queue with no paging.
        ArrayList<MediaSession.QueueItem> playListSong = BundleConvertUtil.getQueryAlbumQueueItem(queueList);
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onQueryPlayList mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "onQueryPlayList dataSize " + queueList.size());
        // The whole session queue is replaced with the new list.
        mMediaSession.setQueue(playListSong);
    }

    @Override
    public void onShowDialog(Bundle param) {
        if (param == null) {
            LogUtils.warn(TAG, "onShowDialog, param is null");
            return;
        }
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onShowDialog mMediaSession is null");
            return;
        }
        // The caller's bundle is forwarded unchanged as the event extras.
        mMediaSession.sendSessionEvent("draleria.media.action.DIALOG", param);
    }

    @Override
    public void onVoicePlay(Bundle param, VoiceResult result) {
        if (result == null || param == null) {
            LogUtils.warn(TAG, "Bundle or voice result is null");
            return;
        }
        // The caller's bundle is changed in place, and these four keys stay in it even if the
        // session is null.
        param.putInt(VOICE_ERROR_CODE, result.getErrorCode());
        param.putString(VOICE_SONG_NAME, result.getSongName());
        param.putString(VOICE_SINGER, result.getSinger());
        param.putString(VOICE_MEDIA_ID, result.getMediaId());
        if (mMediaSession == null) {
            LogUtils.warn(TAG, "callback onVoicePlay mMediaSession is null");
            return;
        }
        LogUtils.info(TAG, "Voice Result: code:" + result.getErrorCode()
                + " songName:" + result.getSongName() + " singer:" + result.getSinger());
        mMediaSession.sendSessionEvent("com.huawei.draleria.response.playfromsearch", param);
    }
}
