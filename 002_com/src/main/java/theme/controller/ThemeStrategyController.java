package theme.controller;

import com.huawei.draleria.theme.conf.strategy.impl.AbstractThemeStrategy;
import com.huawei.draleria.theme.conf.strategy.impl.DefaultThemeStrategy;

import app.util3.DraleRiaLog;

/**
 * 主题策略控制类，负责启动和销毁主题策略
 *
 */
public class ThemeStrategyController {
    private static final String TAG = ":Theme ThemeStrategyController ";

    private final AbstractThemeStrategy strategy = new DefaultThemeStrategy();

    /**
     * 应用主题策略：初始化引擎代理并按当前设置选择引擎启动
     */
    public void applyStrategy() {
        DraleRiaLog.info(TAG, "apply theme strategy.");
        strategy.initStrategy();
        strategy.handleStrategy();
    }

    /**
     * 销毁主题策略，停止当前引擎
     */
    public void destroyStrategy() {
        DraleRiaLog.info(TAG, "destroy theme strategy.");
        strategy.destroyThemeEngineProxy();
    }
}
