package com.huawei.perception.reasoning;

/**
 * 运动检测触发的回调函数
 */
public interface MotionCallback {
    /**
     * 运动检测触发函数
     */
    void onMotionDetected();
}
