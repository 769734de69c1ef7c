/*
 * Keeps one ThemeEngineProxy and drives it through a fixed order. initStrategy creates the proxy
 * once. handleStrategy gives it the engine from the subclass's selectEngine and starts it.
 * destroyThemeEngineProxy stops it and drops it. handleStrategy only logs a warning if
 * initStrategy has not run first.
 */
package com.huawei.draleria.theme.conf.strategy.impl;

import app.theme.proxy.ThemeEngineProxy;

import com.huawei.draleria.theme.conf.engine.ThemeEngineClient;

import app.util3.DraleRiaLog;

/**
 * abstract strategy for theme
 *
 */
public abstract class AbstractThemeStrategy {
    private static final String TAG = ":Theme AbstractThemeStrategy ";

    protected ThemeEngineProxy mThemeEngineProxy;

    /**
     * 选择主题引擎
     *
     * @return ThemeEngineClient
     */
    public abstract ThemeEngineClient selectEngine();

    /**
     * destroy
     * 销毁theme engine代理类
     */
    public void destroyThemeEngineProxy() {
        if (mThemeEngineProxy == null) {
            return;
        }
        mThemeEngineProxy.stopEngine();
        // Clearing the field lets a later initStrategy build a fresh proxy instead of returning
        // early.
        mThemeEngineProxy = null;
    }

    /**
     * 选择策略对应的引擎，并启动策略
     */
    public void handleStrategy() {
        if (mThemeEngineProxy == null) {
            DraleRiaLog.warn(TAG, "theme engine proxy is empty.");
            return;
        }
        mThemeEngineProxy.setEngine(selectEngine());
        DraleRiaLog.info(TAG, "start engine status : " + mThemeEngineProxy.startEngine());
    }

    /**
     * 初始化engine代理类，如果没有，则重新创建，否则不执行任何操作
     */
    public void initStrategy() {
        if (mThemeEngineProxy != null) {
            return;
        }
        mThemeEngineProxy = new ThemeEngineProxy();
    }
}
