package com.huawei.draleria.theme;

/**
 * Custom view theme interface.
 *
 */
public interface ThemeActionInf {
    /**
     * Theme Switching Method
     */
    void changeTheme();
}
