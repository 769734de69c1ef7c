package com.huawei.draleria.qqmusic.bridge.core;

import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;

/**
 * Handles voice-driven playback on top of the shared content and service control.
 */
public interface IVoiceCommand {
    /**
     * 创建IVoiceCommand对象
     * @return 创建的IVoiceCommand
     */
    static IVoiceCommand create() {
        // Each call returns a new instance; its collaborators must be set through the setters.
        return new VoiceCommandImpl();
    }

    /**
     * 销毁IVoiceCommand对象
     */
    void destroy();

    /**
     * 播放搜索列表
     * @param params 参数
     * @param callback 回调接口
     */
    void playSearchList(Bundle params,IQueryDataCallback callback);

    /**
     * 设置IQmusicContent
     * @param mQmusicContent IQmusicContent
     */
    void setMusicContent(IQmusicContent mQmusicContent);

    /**
     * 设置IQMusicServiceControl
     * @param mMusicServiceControl IQMusicServiceControl
     */
    void setMusicServiceControl(IQMusicServiceControl mMusicServiceControl);
}
