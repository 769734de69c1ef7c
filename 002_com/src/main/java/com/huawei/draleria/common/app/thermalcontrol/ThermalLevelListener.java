package com.huawei.draleria.common.app.thermalcontrol;

/**
 * 温控监听
 *
 */
public interface ThermalLevelListener {
    /**
     * 等级变化通知
     *
     * @param bIsStart 是否启动温控 true,启动温控监控,false,停止温控监控
     * @param level 当前温控等级
     */
    void levelChange(boolean bIsStart, int level);
}
