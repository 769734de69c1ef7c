/*
 * Maps a navigation package name to a new executor instance for one of four map types, using
 * NavigationType.fromText and a switch on the resulting type. Unknown names and any other
 * NavigationType constant are logged and yield an empty Optional instead of null, so callers must
 * check for presence.
 */
package com.huawei.hicar.coreplatform.navigation.executor;

import com.huawei.draleria.base.entity.NavigationType;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 导航执行器的工厂类
 */
public class NavigationExecutorFactory {
    /**
     * 根据导航包名创建导航执行器
     *
     * @param naviName 导航包名
     * @return 导航执行器
     */
    public static Optional<BaseNavigationExecutor> createExecutor(String naviName) {
        // 根据包名获取导航类型
        final NavigationType navigationType = NavigationType.fromText(naviName);
        // fromText gives null for an unrecognised name, and it must be caught here because
        // switching on a null enum throws NullPointerException.
        if (navigationType == null) {
            DraleRiaLog.warn("NavigationExecutorFactory ", "navigationType is null");
            return Optional.empty();
        }
        switch (navigationType) {
            // 高德地图
            case AMAP:
                return Optional.of(new AmapExecutor());
            // Petal地图
            case PETAL_MAP:
                return Optional.of(new PetalNavigationExecutor());
            // 百度地图
            case BAIDU:
                return Optional.of(new BaiduNavigationExecutor());
            // 高德车机地图
            case AMAP_AUTO:
                return Optional.of(new AmapAutoExecutor());
            default:
                DraleRiaLog.warn("NavigationExecutorFactory ", "Invalid NavigationType:" + navigationType.name());
                return Optional.empty();
        }
    }
}
