package com.huawei.draleria.qqmusic.bridge.core;

import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.bridge.bean.VoiceResult;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

/**
 * Wrapper over IQQMusicApi that runs playback, favourite and query commands and relays changes to
 * listeners.
 */
public interface IQmusicContent {
    /**
     * create IQmusicContent
     * @return IQmusicContent
     */
    static IQmusicContent create() {
        // Each call builds a separate MusicContentImpl. MusicConnectorImpl calls this once and
        // shares that result.
        return new MusicContentImpl();
    }

    /**
     * destroy IQmusicContent
     */
    void destroy();

    /**
     * init IQmusicContent
     * @param iQQMusicApi IQQMusicApi
     * @param dialogControl IDialogControl
     */
    void init(IQQMusicApi iQQMusicApi, IDialogControl dialogControl);

    /**
     * 调用不同的queryData接口
     * @param name queryData类型
     * @param params 参数
     * @param listener 回调listener
     */
    void execute(String name, Bundle params, ExecuteListener listener);


    /**
     * DataListener
     */
    interface DataListener {
        /**
         * 获取当前歌曲信息
         * @param song 当前歌曲
         */
        void currentSong(Song song);
    }

    /**
     * ExecuteListener
     */
    interface ExecuteListener {
        /**
         * 返回查询结果
         * @param result 查询结果
         */
        void callBack(Bundle result);
    }



    /**
     * 添加喜爱/收藏
     */
    void addToFavourite(String id, String contentId, String bundleId);

    /**
     * 取消喜爱/收藏
     */
    void removeFromFavourite(String source, String targetBundle, String songId);

    /**
     * 切换喜爱/收藏状态
     *
     * @param id id
     */
    void changeFavoriteState(String id);

    /**
     * 加载语音歌曲
     *
     * @param params 参数
     * @param voiceResult 语音结果
     */
    void onVoicePlayResult(Bundle params, VoiceResult voiceResult);

    /**
     * 播放下一首
     */
    void playNextMusic();

    /**
     * 播放上一首
     */
    void playPreviousMusic();

    /**
     * 停止音乐
     */
    void stopMusic();

    /**
     * 暂停音乐
     */
    void pauseMusic();

    /**
     * 恢复音乐
     */
    void resumeMusic();

    /**
     * 播放歌曲
     */
    void playMusic();

    /**
     * 歌曲偏移
     *
     * @param position 偏移值
     */
    void seekTo(long position);

    void playSongIdAtIndex(Bundle params);

    /**
     * 设置播放模式
     * @param source 来源
     * @param playMode 模式
     */
    void setPlayMode(String source, int playMode);

    /**
     * 播放当前歌曲
     *
     * @param params 参数
     */
    void playSongId(Bundle params);

    /**
     * 播放状态改变的回调
     *
     * @param mode 播放状态
     */
    void onPlayStateChange(int mode);

    /**
     * 获取当前播放队列
     *
     * @param params 参数
     */
    void queryPlayList(Bundle params);

    /**
     * 获取专辑
     *
     * @param request 参数
     * @param result 结果
     */
    void getAlbumContent(Bundle request, Bundle result);

    /**
     * 获取目录
     *
     * @param request 参数
     * @param result 结果
     */
    void getTabContent(Bundle request, Bundle result);

    /**
     * 查询音乐状态。
     */
    void queryMusicStatus();

    /**
     * 获取当前播放歌曲
     *
     * @param dataListener dataListener
     */
    void getCurrentBeanSong(DataListener dataListener);

    /**
     * 查询当前播放模式。
     */
    void queryPlayMode();

    /**
     * 查询当前播放状态。
     */
    void queryPlayState();

    /**
     * 执行异步调用。
     * @param action  操作
     * @param params 参数
     * @param callback 回调接口
     * @return boolean
     */
    boolean executeAsync(String action, Bundle params, IQQMusicApiCallback callback);

    /**
     * 处理onFavouriteChange回调，并更新喜爱/收藏状态
     *
     * @param resource 歌曲所处来源
     * @param id 歌曲id
     * @param isFavourite 喜爱/收藏状态
     */
    void onFavouriteChange(String resource, String id, boolean isFavourite);

    /**
     * 处理onMediaInfoChange回调，更新歌曲信息
     *
     * @param song 歌曲信息
     */
    void onMediaInfoChange(Song song);

    /**
     * 设置 setMusicDataChangeListener
     *
     * @param musicDataChangeListener 设置 setMusicDataChangeListener
     */
    void setMusicDataChangeListener(MusicDataChangeListener musicDataChangeListener);

    /**
     * QUERY_LOGIN_STATE
     */
    void queryLoginState();

    /**
     * set getData callback
     *
     * @param queryDataCallback set getData callback
     */
    void setQueryDataCallback(IQueryDataCallback queryDataCallback);

    /**
     * showDialog
     *
     * @param dialogType 弹框类型
     */
    void showDialog(int dialogType);
}
