package com.huawei.draleria.externalapps.media.core.control;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;

import java.util.List;
import java.util.Optional;

import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;

/**
 * 第三方媒体点播管理类
 *
 */
public interface IMediaServlet {
    /**
     * 创建并初始化MediaServlet
     *
     * @param packageName 包名
     * @param extra 附加信息
     * @param initListener 监听回调 一定不能是Null的
     */
    static void create(String packageName, String extra, IMediaInitListener initListener) {
        // The new servlet is neither returned nor stored here. It is only reachable through
        // whatever init and initListener do with it, so initListener must not be null.
        MediaServletImpl mediaServlet = new MediaServletImpl(packageName, initListener);
        // Init runs after construction so that the package name and listener are already set when
        // it uses extra.
        mediaServlet.init(extra);
    }

    /**
     * 注册媒体变更Listener
     *
     * @param mediaChangeListener 变更listener
     */
    void registerMediaChangeListener(IMediaChangeListener mediaChangeListener);

    /**
     * 删除单个MediaChangeListener监听
     */
    void unRegisterMediaChangeListener();

    /**
     * 获取当前多媒体播放session
     *
     * @return Optional<IMediaClientControl>
     */
    Optional<IMediaClientControl> getMediaControl();

    /**
     * 获取媒体播放的封面信息
     *
     * @return Optional<Bitmap>
     */
    Optional<Bitmap> getMediaCover();

    /**
     * 获取媒体播放的歌词
     *
     * @return 歌词
     */
    String getMediaLyrics();

    /**
     * 获取播放状态
     *
     * @return 播放状态
     */
    PlayStateData getPlayStateData();

    /**
     * 获取播放进度条
     *
     * @return 播放进度条
     */
    int getPlayProgress();

    /**
     * 获取队列列表
     *
     * @return 队列列表
     */
    List<MediaQueueItem> getPlayingQueue();

    /**
     * 获取媒体播放列表信息
     *
     * @return 媒体播放列表信息
     */
    MediaItemData getMediaItemData();

    /**
     * 获取多媒体Ui数据
     *
     * @return 多媒体Ui数据
     */
    MediaUiData getMediaUiData();

    /**
     * 获取Tab信息等
     *
     * @param bundle 附加信息
     */
    void loadQueue(Bundle bundle);

    /**
     * 播放制定的mediaId歌曲
     *
     * @param mediaId mediaId
     */
    void playFromMediaId(String mediaId);

    /**
     * 播放制定的mediaId歌曲
     *
     * @param mediaId mediaId
     * @param bundle 附加信息
     */
    void playFromMediaId(String mediaId, Bundle bundle);

    /**
     * 前进当前歌曲
     *
     * @param position 前进的目标
     */
    void seekTo(long position);

    /**
     * 播放
     */
    void playMedia();

    /**
     * 暂停
     */
    void pauseMedia();

    /**
     * 跳到下一首
     */
    void skipNext();

    /**
     * 跳到上一首
     */
    void skipPrev();

    /**
     * 切换播放模式
     */
    void changePlayMode();

    /**
     * 切换播放模式
     */
    void changePlayMode(ExternalMediaConstant.MediaPlayMode mediaPlayMode);

    /**
     * 切换播放倍速
     */
    void changePlayRate();

    /**
     * 切换播放倍速
     *
     * @param bundle 附加信息
     */
    void changePlayRate(Bundle bundle);

    /**
     * 返回是否是VIP
     *
     * @return 是否是VIP
     */
    boolean isVip();

    /**
     * 支付成功消息
     *
     * @param bundle 传入支付的信息
     */
    void checkPayment(Bundle bundle);

    /**
     * 点击二次确认弹框
     *
     * @param bundle 传递二次确认的数据
     */
    void clickDialog(Bundle bundle);

    /**
     * 收藏
     *
     * @param mediaId mediaId
     */
    void favoriteMedia(String mediaId);

    /**
     * 点击媒体action
     *
     * @param bundle 传递媒体action的数据
     */
    void clickTab(Bundle bundle);
}
