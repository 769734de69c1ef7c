package com.huawei.draleria.base.listener.seekcar;

/**
 * 楼层变化检测的监听接口
 *
 */
public interface ElevationListener {
    /**
     * 检测到行走事件后触发
     *
     * @param timestamp 时间戳
     */
    void onAfterEventWalkDetected(long timestamp);

    /**
     * 楼层变化时触发
     *
     * @param lastFloor 上一个楼层
     * @param currentFloor 当前楼层
     * @param confidence 置信度
     * @param timestamp 时间戳
     * @param photoPath 照片路径
     */
    void onElevationDetected(int lastFloor, int currentFloor, double confidence, long timestamp, String photoPath);
}
