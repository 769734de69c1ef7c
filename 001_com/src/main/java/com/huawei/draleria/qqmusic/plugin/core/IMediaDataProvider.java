/*
 * Declares the component that opens the bridge SDK connection and loads media data once it
 * connects, plus a destroy call that clears that state; create returns a MediaDataProvider.
 */
package com.huawei.draleria.qqmusic.plugin.core;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.draleria.pluginsdk.media.IMediaPluginCallBack;
import com.huawei.draleria.qqmusic.bridge.IBridgeSdkClient;

/**
 * 媒体数据提供者<br>
 * 主要功能是调用SDK初始化，初始化媒体数据，一系列的连接操作
 *
 */
public interface IMediaDataProvider {
    /**
     * 工厂方法，创建媒体数据提供者
     *
     */
    static IMediaDataProvider create() {
        // Each call builds a new provider, so each one has its own init flag.
        return new MediaDataProvider();
    }

    /**
     * 初始化SDK，初始化媒体数据，一系列的连接操作
     *
     * @param context  上下文
     * @param resource 资源
     */
    void init(Context context, Resources resource, IMediaPluginCallBack pluginCallBack, String requestId,
        IBridgeSdkClient bridgeSdkClient);

    /**
     * 销毁数据和标记
     */
    void destroy();
}
