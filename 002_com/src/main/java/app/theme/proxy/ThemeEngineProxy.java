/*
 * Forwards theme engine calls to one replaceable delegate, so callers keep a single
 * ThemeEngineClient while the real engine is swapped or dropped. Setting a delegate stops the
 * previous one first, and stopping clears it, after which startEngine returns false until another
 * delegate is set.
 */
package app.theme.proxy;

import com.huawei.draleria.theme.conf.engine.ThemeEngineClient;

import app.util3.DraleRiaLog;

/**
 * 车机主题引擎代理类
 *
 */
public class ThemeEngineProxy implements ThemeEngineClient {
    private static final String TAG = ":ThemeEngineProxy ";
    private ThemeEngineClient engine;

    /**
     * 代理关系设置
     */
    public void setEngine(ThemeEngineClient engine) {
        // The previous delegate is stopped even if the same engine is passed in again.
        if (this.engine != null) {
            this.engine.stopEngine();
        }
        this.engine = engine;
    }

    @Override
    public boolean startEngine() {
        if (engine == null) {
            DraleRiaLog.warn(TAG, "theme engine is null.");
            return false;
        }
        return engine.startEngine();
    }

    @Override
    public void stopEngine() {
        DraleRiaLog.info(TAG, "destroy Theme Engine.");
        if (this.engine != null) {
            this.engine.stopEngine();
        }
        this.engine = null;
    }

    @Override
    public String getEngineName() {
        // Reports the proxy's own class name, not the delegate's.
        return ThemeEngineProxy.class.getName();
    }
}
