package com.huawei.draleria.externalapps.media.core.control;

/**
 * IMediaInitListener
 *
 */
public interface IMediaInitListener {
    /**
     * MediaSession连接上App时开始初始化的回调
     *
     * @param servlet MediaServletImpl
     */
    void onMediaSessionInit(MediaServletImpl servlet);

    /**
     * MediaSession 连接异常回调
     *
     * @param errorCode errorCode
     * @param errorMsg errorMsg
     */
    void onMediaSessionError(int errorCode, String errorMsg);
}
