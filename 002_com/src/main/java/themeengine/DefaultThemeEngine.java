/*
 * Applies the default light or dark theme once when the engine is started, choosing the variant
 * from the dark-mode flag held by ThemeConfigManager. startEngine does nothing and returns false
 * when the config manager reports that no refresh is needed. Otherwise it creates a new executor,
 * runs it and returns true, keeping no timers or listeners.
 */
package themeengine;

import app.util3.DraleRiaLog;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.conf.engine.ThemeEngineClient;
import com.huawei.draleria.theme.logic.excute.AbstractThemeExecutor;
import com.huawei.draleria.theme.logic.excute.ThemeExecutorFactory;

/**
 * 默认主题引擎
 *
 */
public class DefaultThemeEngine implements ThemeEngineClient {

    private AbstractThemeExecutor default_theme_engine;

    @Override
    public boolean startEngine() {
        if (!ThemeConfigManager.getInstance().isNeedRefresh()) {
            DraleRiaLog.info(":Theme DefaultThemeEngine ", "now load task not run, no need start engine.");
            return false;
        }
        DraleRiaLog.info(":Theme DefaultThemeEngine ", "begin the default theme engine.");
        boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
        default_theme_engine = ThemeExecutorFactory.getInstance().createExecutor("Default", isDarkMode ? "Dark" : "Light");
        default_theme_engine.doExecute();
        return true;
    }

    @Override
    public String getEngineName() {
        return "com.huawei.hicar.theme.conf.engine.impl.DefaultThemeEngine";
    }

}
