/*
 * Picks a theme engine by fixed priority and builds a new engine on every call. The sensor engine
 * comes first, then the weather engine in auto mode, and otherwise the default engine.
 */
package com.huawei.draleria.theme.conf.strategy.impl;

import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.conf.engine.ThemeEngineClient;

import app.util3.DraleRiaLog;

import app.theme2.ThemeUtils;

import themeengine.DefaultThemeEngine;
import themeengine.SensorEngine;
import themeengine.WeatherEngine;

/**
 * default strategy
 *
 */
public class DefaultThemeStrategy extends AbstractThemeStrategy {
    /**
     * 选择主题引擎
     * 根据引擎的优先级选择
     * 传感器--自动--默认
     *
     * @return ThemeEngineClient
     */
    @Override
    public ThemeEngineClient selectEngine() {
        // This is checked first, so when ThemeUtils.isDayNightModeSupported returns true the
        // sensor engine wins even if auto mode is also on.
        if (ThemeUtils.isDayNightModeSupported()) {
            DraleRiaLog.info(":Theme DefaultThemeStrategy ", "sensor mode.");
            return new SensorEngine();
        } else if (ThemeConfigManager.getInstance().isAutoMode()) {
            DraleRiaLog.info(":Theme DefaultThemeStrategy ", "weather mode.");
            return new WeatherEngine();
        } else {
            DraleRiaLog.info(":Theme DefaultThemeStrategy ", "default mode.");
            return new DefaultThemeEngine();
        }
    }
}
