package com.huawei.draleria.theme.conf.engine;

/**
 * Implementations must supply a name and a start; stopping defaults to a no-op.
 */
public interface ThemeEngineClient {
    /**
     * 获取引擎名称
     *
     * @return string
     */
    String getEngineName();

    /**
     * 启动引擎
     *
     * @return boolean
     */
    boolean startEngine();

    /**
     * 停止引擎
     */
    default void stopEngine() {
    }
}
