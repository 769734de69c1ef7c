/*
 * Implementers report the current theme name and are notified when dark mode toggles.
 */
package com.huawei.hicar.theme.conf;

public interface ThemeCallBack {
    // 获取当前主题名称
    String getCurrentName();

    // 主题模式切换时回调
    void onThemeModeChanged(boolean isDarkMode);
}
