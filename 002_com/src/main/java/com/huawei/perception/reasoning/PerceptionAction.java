package com.huawei.perception.reasoning;

/**
 * 活动接口（开始/停止/暂停）
 */
public interface PerceptionAction {
    /**
     * 开始
     *
     * @param listener 监听事件
     * @return boolean
     */
    boolean start(ActionRequest listener);

    /**
     * 暂停
     *
     * @return boolean
     */
    boolean pause();

    /**
     * 停止
     *
     * @return boolean
     */
    boolean stop();
}
