/*
 * Defines the per-app media control contract, and the controller manager keeps one instance of it
 * per package. An implementation exposes the app's MediaController, extras and playback state. It
 * forwards transport commands such as play, pause, skip, seek and custom actions, and it has reset
 * and destroy lifecycle hooks.
 */
package com.huawei.draleria.externalapps.media.controller;

import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.externalapps.media.client.IMediaClient;

/**
 * 媒体控制类
 */
public interface IMediaClientControl {

    /**
     * The manager's resetAllControllers calls this on every registered controller; unlike release,
     * it leaves the controller in the registry.
     */
    void reset();

    /**
     * 更新媒体控制器
     * @param mediaController 媒体控制类
     */
    void updateMediaController(MediaControllerEx mediaController);

    /**
     * 是否为当前播放应用
     * @return true-是，false-否
     */
    boolean isUseForMediaActivity();

    boolean isCallMediaStart();

    void setCallMediaStart(boolean isCallMediaStart);

    boolean isMediaActivityActive();

    void setMediaActivityActive(boolean isMediaActivityActive);

    void play();

    void pauseMedia();

    void skipPrev();

    void skipNext();

    void playMedia();

    void playFromMediaId(@NonNull String mediaId, Bundle extras);

    void playFromSearch(Bundle extras);

    void sendCustomAction(@NonNull String action, Bundle args);

    MediaController getMediaController();

    Bundle getExtras();

    /**
     * The manager uses this value as the registry key for storing and removing the controller, and
     * compares it with the focus package in isFocus.
     */
    String getPackageName();

    /**
     * The manager treats a null state as not playing and skips such controllers when it looks for
     * one in STATE_PLAYING.
     */
    PlaybackState getPlaybackState();

    boolean isHasMetaData();

    void seekTo(long pos);

    /**
     * 更改播放模式,例如:循环、单曲、随机
     * @param btnId 播放模式控件id
     */
    void changeHwMusicPlayMode(int btnId);

    /**
     * 收藏歌曲
     * @param isVisible 是否显示可见
     */
    void collectHwMusic(boolean isVisible);

    /** 销毁实例 */
    void destroy();

    /**
     * 获取远程服务实例代理类
     * @return 远程服务实例代理类
     */
    IMediaClient getMediaClient();
}
