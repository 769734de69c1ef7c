package com.huawei.draleria.theme;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.router.IThemeRouterProvider;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

/**
 * Theme service for external modules
 *
 */
@Service(function = IThemeRouterProvider.class)
public class ThemeRouterProvider implements IThemeRouterProvider, INoProguard {
    /**
     * Registered with FentaVia as IThemeRouterProvider. Each method forwards to the
     * ThemeConfigManager singleton, so callbacks added here share one list with those activities
     * add directly.
     */
    @Override
    public boolean addThemeCallBack(ThemeCallBack themeCallBack) {
        return ThemeConfigManager.getInstance().addThemeCallback(themeCallBack);
    }

    @Override
    public boolean removeThemeCallBack(ThemeCallBack themeCallBack) {
        return ThemeConfigManager.getInstance().removeThemeCallback(themeCallBack);
    }

    @Override
    public int getThemeMode() {
        return ThemeConfigManager.getInstance().getThemeDisplayMode();
    }

    @Override
    public boolean isDark() {
        return ThemeConfigManager.getInstance().isDarkMode();
    }
}
