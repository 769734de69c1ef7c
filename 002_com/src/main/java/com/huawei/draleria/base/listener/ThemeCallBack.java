package com.huawei.draleria.base.listener;

/**
 * Theme related broadcast callback
 *
 */
public interface ThemeCallBack {

    /**
     * Initialization callback
     *
     */
    default void onThemeInitCompleted() {
        // do nothing
    }

    /**
     * Day and night mode changed callback
     */
    void onThemeModeChanged(boolean isDark);

    /**
     * Get the current subject name
     *
     * @return current theme name
     */
    String getCurrentName();
}
