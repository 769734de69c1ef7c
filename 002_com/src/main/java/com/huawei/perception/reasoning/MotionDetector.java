package com.huawei.perception.reasoning;

import android.content.Context;

/**
 * 运动探测器的接口
 */
public interface MotionDetector {
    /**
     * 准备工作函数
     */
    void prepare();

    /**
     * 初始化函数
     *
     * @param context        上下文
     * @param motionListener 运动监听器
     */
    void init(Context context, MotionCallback motionListener);


    /**
     * 恢复函数
     */
    void resume();

    /**
     * 暂停函数
     */
    void suspend();

    /**
     * 资源释放函数
     */
    void release();
}
