package com.huawei.draleria.externalapps.media.controller;

/**
 * 媒体控制自定义回执状态
 */
public interface MediaControllerCustomListener {
    /**
     * 媒体控制自定义回执状态
     * @param action 动作
     */
    void onResult(int action);
}
