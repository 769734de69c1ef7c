/*
 * Declares the component that owns the media session and its bridge SDK client; create builds a
 * MediaSessionProvider from a context, and destroy releases both.
 */
package com.huawei.draleria.qqmusic.plugin.core;

import android.content.Context;

import com.huawei.draleria.qqmusic.bridge.IBridgeSdkClient;

/**
 * 媒体业务提供者<br>
 * 主要提供播放的流程和通知车机
 *
 *
 **/
public interface IMediaSessionProvider {
    /**
     * 工厂方法，创建媒体业务提供者
     *
     * @param context 上下文
     */
    static IMediaSessionProvider create(Context context) {
        return new MediaSessionProvider(context);
    }

    /**
     * 获取sdk接口
     *
     * @return IBridgeSdkClient
     */
    IBridgeSdkClient getBridgeSdkClient();

    /**
     * 销毁mediaSession对象和bridgeSdk对象
     */
    void destroy();
}
