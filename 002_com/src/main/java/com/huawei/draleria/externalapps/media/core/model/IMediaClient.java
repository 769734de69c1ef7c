package com.huawei.draleria.externalapps.media.core.model;

import com.huawei.draleria.externalapps.media.core.control.ICommonServlet;
import com.huawei.draleria.externalapps.media.core.control.IMediaServlet;

/**
 * 给mediaActivity使用的交互接口
 */
public interface IMediaClient extends IMediaServlet, ICommonServlet {
    /**
     * activityDestroy
     */
    void activityDestroy();

    /**
     * clientDestroy
     */
    void clientDestroy();

    /**
     * 判断数据是否有效
     *
     * @return true if invalid
     */
    boolean isMediaInvalid();

    /**
     * 注册回调
     *
     * @param key      key
     * @param listener listener
     */
    void registerClientChangeListener(String key, IClientChangeListener listener);

    /**
     * 解注册某个回调
     *
     * @param key key
     */
    void unregisterClientChangeListener(String key);

    /**
     * 解注册所有的回调
     */
    void unregisterAllClientChangeListener();

    /**
     * create
     *
     * @param packageName packageName
     * @param sessionName sessionName
     * @param listener listener
     */
    static void create(String packageName, String sessionName,
            IClientInitListener listener) {
        // Nothing is returned here. The client reaches the caller only through
        // listener.onClientInit once the session is ready; otherwise onClientError is called. With
        // a null listener, connect logs a warning and returns without any callback.
        MediaClientImpl mediaCli = new MediaClientImpl(packageName, listener);
        mediaCli.connect(sessionName);
    }
}
