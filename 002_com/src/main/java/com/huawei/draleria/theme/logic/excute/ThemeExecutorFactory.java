/*
 * Singleton factory that builds a theme executor by joining the theme name and display mode into
 * one lookup key.
 */
package com.huawei.draleria.theme.logic.excute;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import app.theme3.DefaultDarkThemeExecutor;
import app.theme3.DefaultLightThemeExecutor;

/**
 * bean factory of theme executor
 *
 */
public class ThemeExecutorFactory {
    private static ThemeExecutorFactory instance;

    public static synchronized ThemeExecutorFactory getInstance() {
        if (instance == null) {
            instance = new ThemeExecutorFactory();
        }
        return instance;
    }

    /**
     * create theme executor by theme and display mode
     *
     * @param theme       theme
     * @param displayMode dark/light
     * @return AbstractThemeExecutor
     */
    public AbstractThemeExecutor createExecutor(String theme, String displayMode) {
        DraleRiaLog.info(":ThemeExecutorFactory ", "theme is : " + theme + " diplay mode is : " + displayMode);
        // An empty or null part falls back to Default or Dark. For example, theme null with mode
        // Light gives DefaultLight, and both empty give DefaultDark.
        String executor = (TextUtils.isEmpty(theme) ? "Default" : theme)
            + (TextUtils.isEmpty(displayMode) ? "Dark" : displayMode);

        AbstractThemeExecutor themeExecutor = null;
        switch (executor) {
            case "DefaultLight":
                themeExecutor = new DefaultLightThemeExecutor();
                break;
            case "DefaultDark":
            // Any key other than exactly DefaultLight, such as NightDark or the lower-case
            // Defaultlight, falls through to the dark executor, so the result is never null.
            default:
                themeExecutor = new DefaultDarkThemeExecutor();
                break;
        }
        return themeExecutor;
    }
}
