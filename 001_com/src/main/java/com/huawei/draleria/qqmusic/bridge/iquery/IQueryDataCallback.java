package com.huawei.draleria.qqmusic.bridge.iquery;

import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.bridge.bean.PageTab;
import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.bridge.bean.VoiceResult;

import java.util.List;

/**
 * 查询回调
 *
 */
public interface IQueryDataCallback {
    /**
     * 获取当前播放列表
     *
     * @param bundle bundle
     * @param list   列表
     * @param total  播放列表中歌曲的总数
     */
    void onQueryPlayList(Bundle bundle, List<Song> list, int total);

    /**
     * 获取页面Tab
     *
     * @param bundle bundle
     * @param list   列表
     */
    void onQueryPageTabs(Bundle bundle, List<PageTab> list);

    /**
     * 获取页面内容
     *
     * @param bundle 详情详情
     * @param data   数据
     * @param total  总数
     */
    void onQueryPageContent(Bundle bundle, List<PageContent> data, int total);

    /**
     * 获取专辑内容
     *
     * @param bundle 详情详情
     * @param data   数据
     * @param total  总数
     */
    void onQueryAlbumContent(Bundle bundle, List<Song> data, int total);

    /**
     * 获取VoicePlay回调
     *
     * @param bundle     详情详情
     * @param subSongs   数据
     */
    void onVoicePlay(Bundle bundle, VoiceResult subSongs);

    /**
     * Callback to show a dialog
     *
     * @param bundle bundle data
     */
    void onShowDialog(Bundle bundle);

    /**
     * Callback to cancel a dialog
     *
     * @param bundle bundle data
     */
    void onCancelDialog(Bundle bundle);

    /**
     * Current play mode callback
     *
     * @param playMode play mode
     */
    void onCurrentPlayMode(int playMode);

    /**
     * Currently playing song list
     *
     * @param newList new list
     */
    void currentAlbumAllSongList(List<Song> newList);
}
