package com.huawei.draleria.qqmusic.bridge.core;

import android.content.Context;

import com.huawei.draleria.qqmusic.bridge.iquery.IConnectListener;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;

/**
 * Service-side control that reports connect results through ConnectorResult.
 */
public interface IQMusicServiceControl {
    /**
     * 创建IQMusicServiceControl
     * @return 创建的IQMusicServiceControl
     */
    static IQMusicServiceControl create() {
        // Each call returns a new instance.
        return new QMusicServiceControlImpl();
    }

    /**
     * 初始化IQMusicServiceControl
     * @param context 上下文
     * @param connectorResult ConnectorResult
     */
    void init(Context context, ConnectorResult connectorResult);

    /**
     * 销毁IQMusicServiceControl
     */
    void destroy();

    /**
     * 注册查询回调监听
     * @param queryDataCallback IQueryDataCallback
     */
    void registerQueryCallback(IQueryDataCallback queryDataCallback);

    /**
     * 取消查询回调监听
     */
    void unRegisterQueryCallback();

    /**
     * 注册歌曲变化回调监听
     * @param musicDataChangeListener MusicDataChangeListener
     */
    void registerChangeCallback(MusicDataChangeListener musicDataChangeListener);

    /**
     * 取消歌曲变化回调监听
     */
    void unRegisterChangeCallback();

    /**
     * 设置连接监听
     * @param connectListener 连接监听器
     */
    void setConnectListener(IConnectListener connectListener);

    /**
     * MusicConnectorImpl calls this right after construction with the same content instance it
     * gives to IVoiceCommand.
     */
    void setMusicContent(IQmusicContent musicContent);
}
