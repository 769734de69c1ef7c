package com.huawei.hicar.common.app.fpscontrol;

/**
 * 相机状态监听器
 *
 */
public interface CameraStatusListener {
    /**
     * 相机状态发生变更回调
     *
     * @param status 相机状态
     */
    void cameraStatusChange(boolean status);
}
