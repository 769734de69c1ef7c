package com.huawei.draleria.qqmusic.bridge.iquery;

import android.content.Context;
import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.core.ConnectorResult;
import com.huawei.draleria.qqmusic.bridge.core.IMusicConnector;
import com.huawei.draleria.qqmusic.bridge.core.MusicDataChangeListener;

/**
 * 查询数据接口
 *
 */
public interface IQueryDataClient {
    /**
     * 实例化
     *
     * @param connector connector
     * @return -
     */
    static IQueryDataClient create(IMusicConnector connector) {
        // Each call returns a new instance, and the content, service control and voice command are
        // fetched from the connector once, in the constructor. If the connector lacks any of them,
        // the client is still created, and only the methods that need that part turn into warnings
        // that return early.
        return new QPlayQueryDataClientImpl(connector);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param result  result
     */
    void init(Context context, ConnectorResult result);

    /**
     * 查询页面Tab
     *
     * @param bundle   详情信息
     * @param data     数据
     * @param callback 回调
     */
    void getTabContent(Bundle bundle, Bundle data, IQueryDataCallback callback);

    /**
     * 查询页面内容
     *
     * @param bundle   详情信息
     * @param data     数据
     * @param callback 回调
     */
    void getAlbumContent(Bundle bundle, Bundle data, IQueryDataCallback callback);


    /**
     * 音乐搜索VoicePlayer
     *
     * @param bundle   详情信息
     * @param callback 回调
     */
    void searchVoicePlay(Bundle bundle, IQueryDataCallback callback);

    /**
     * 注册数据变更回调
     *
     * @param callback 数据变更回调
     */
    void registerMediaDataChangeCallback(MusicDataChangeListener callback);

    /**
     * 注册查询回调
     *
     * @param callback 回调
     */
    void registerQueryDataCallback(IQueryDataCallback callback);

    /**
     * 反注册数据变更回调
     */
    void unregisterMediaDataChangeCallback();

    /**
     * 反注册查询回调
     */
    void unRegisterQueryDataCallback();

    /**
     * 销毁
     */
    void destroy();
}
