package com.huawei.draleria.base.router;

import android.os.Bundle;

import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.hicar.externalapps.media.voicesearch.IPlayFromSearchListener;

import java.util.Optional;

import voice.VoiceResult2;

/**
 * What the router hands out for the external apps (media, weather, screenshot); ExternalAppRouterProvider
 * implements it.
 *
 */
public interface IExternalAppRouterProvider {
    /**
     * 截屏
     *
     * @return int
     */
    int screenShot();

    /**
     * 发送媒体控制指令
     *
     * @param voiceResult 语音结果
     * @param listener listener
     */
    void sendMediaDirective(VoiceResult2 voiceResult, MediaDirectiveListener listener);

    /**
     * 获取默认媒体控制器
     *
     * @return 媒体控制器
     */
    Optional<MediaControllerEx> getDefaultController();

    /**
     * 刷新天气卡片
     */
    void refreshTheWeatherCard();

    /**
     * 获取音乐应用名字
     *
     * @param deducedIntent deducedIntent
     * @param appName 应用名称
     * @return 音乐应用名称
     */
    String getRealMusicAppName(String deducedIntent, String appName);

    /**
     * 判断播放状态
     *
     * @param packageName pkg name
     * @return 播放状态
     */
    int getPlayStateData(String packageName);

    /**
     * 根据类型获取媒体app信息
     *
     * @param type 类型
     * @return 媒体app信息
     */
    Optional<BaseAppInfo> getMediaAppInfoByType(int type);

    /**
     * handlePlayFromSearch
     *
     * @param appName 应用名字
     * @param extras extras
     * @param data data
     * @param callback 回调
     */
    void handlePlayFromSearch(String appName, Bundle extras, String data, IPlayFromSearchListener callback);
}
