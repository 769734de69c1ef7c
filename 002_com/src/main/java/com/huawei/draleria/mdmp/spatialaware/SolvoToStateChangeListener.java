package com.huawei.draleria.mdmp.spatialaware;

/**
 * 离车感知状态变化监听者
 */
public interface SolvoToStateChangeListener {
    /**
     * 离车感知状态变化
     *
     * @param state 新的状态
     */
    void solvoToStateChange(SolvoToStateType state);
}
