package com.huawei.draleria.common.app.thermalcontrol;

/**
 * 温控监听
 *
 */
public interface ThermalControlListener {
    /**
     * 温控恢复
     */
    default void onRecover() {}

    /**
     * 触发温控
     */
    void onControl();

    /**
     * 判断是否需要恢复
     *
     * @return 是否需要返回 true,为需要,false,为不需要
     */
    default boolean isNeedRecover() {
        // By default a listener reports that no recovery is needed.
        return false;
    }

    /**
     * 获取标记
     *
     * @return 标记
     */
    String getTag();
}
