/*
 * Holds one process-wide ThemeInfoCallBack so that code can ask for dark mode without reaching
 * ThemeConfigManager directly, and ThemeConfigManager installs that callback in its constructor.
 */
package com.huawei.draleria.theme.conf;

import app.util3.DraleRiaLog;

/**
 * 主题公共容器类封装类
 *
 */
public class CommonThemeContainer {
    private ThemeInfoCallBack themeInfoCallBack;

    private static CommonThemeContainer instance;

    private CommonThemeContainer() {}

    public static synchronized CommonThemeContainer getInstance() {
        if (instance == null) {
            instance = new CommonThemeContainer();
        }
        return instance;
    }

    /**
     * ThemeConfigManager实现的CommonThemeContainer回调接口的registerThemeInfoCallBack
     *
     */
    public interface ThemeInfoCallBack {
        boolean getDarkMode();
    }

    public void setThemeInfoCallBack(ThemeInfoCallBack themeInfoCallBack) {
        this.themeInfoCallBack = themeInfoCallBack;
    }

    public boolean isDarkMode() {
        // The field is read once, so the null check and the call use the same callback. Until a
        // callback is set, dark mode is reported.
        ThemeInfoCallBack callBack = themeInfoCallBack;
        if (callBack == null) {
            DraleRiaLog.warn("CommonContainer ", "mThemeInfoCallBack is null.");
            return true;
        }
        return callBack.getDarkMode();
    }
}
