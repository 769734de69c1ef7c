package com.huawei.draleria.base.router;

import com.huawei.draleria.base.listener.ThemeCallBack;

/**
 * 主题接口类
 *
 */
public interface IThemeRouterProvider {
    /**
     * 添加主题更换接口
     *
     * @param callBack callBack
     * @return boolean
     */
    default boolean addThemeCallBack(ThemeCallBack callBack) {
        // False tells the caller the callback was not added. Nothing is stored, so removing it
        // also returns false.
        return false;
    }

    /**
     * 移除主题更换接口
     *
     * @param callBack callBack
     * @return boolean
     */
    default boolean removeThemeCallBack(ThemeCallBack callBack) {
        return false;
    }

    /**
     * 判断是否是深色模式
     *
     * @return boolean
     */
    default boolean isDark() {
        // Light mode is assumed, and the theme mode is 0, when no theme provider overrides these.
        return false;
    }

    /**
     * 获取车机主题
     *
     * @return int int
     */
    default int getThemeMode() {
        return 0;
    }
}
