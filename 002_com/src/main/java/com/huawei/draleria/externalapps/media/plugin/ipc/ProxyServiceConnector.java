/*
 * Client side of ProxyService: it binds with the intent stored by setIntent, keeps the
 * ProxyService taken from the local binder, and registers itself as that service's disconnect
 * listener. startPluginService both requests the bind and, once connected, forwards the intent as
 * a command. Both a platform disconnect and a plugin-signalled disconnect clear the connected flag
 * and unbind.
 */
package com.huawei.draleria.externalapps.media.plugin.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 代理服务连接者
 *
 */
public class ProxyServiceConnector implements ServiceConnection, ProxyService.NotifyDisConnect {
    private static final String TAG = "ProxyServiceConnector ";

    /**
     * True only from a successful onServiceConnected until the next disconnect; startPluginService
     * checks it before forwarding a command.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    private ProxyService proxyService;
    private Intent intent;

    /**
     * 启动插件服务
     */
    public void startPluginService() {
        if (intent == null) {
            DraleRiaLog.warn(TAG, "startPluginService mIntent is null");
            return;
        }

        // Binding completes later through onServiceConnected, so on the first call proxyService is
        // still null and no command is sent here; ProxyService.onBind starts the plugin from the
        // same intent instead, and later calls reach handleCommand.
        ComponentUtils2.bindServiceSafely(CarApplication.getAppContext(), intent, this, Context.BIND_AUTO_CREATE);

        if (proxyService == null || !connected.get()) {
            return;
        }
        proxyService.handleCommand(intent);
    }

    /**
     * 解绑插件服务
     */
    public void unbindPluginService() {
        try {
            DraleRiaLog.debug(TAG, "unbindMediaCenterService");
            Context appContext = CarApplication.getAppContext();
            // Unbinding a connection that is not bound throws IllegalArgumentException, caught
            // below, so reaching this from both disconnect paths only logs an error.
            appContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "unbindPluginService, unbind service exception");
        }
    }

    /**
     * 设置目标intent
     *
     * @param intent 目标intent
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onDisConnect() {
        unbindPluginService();
        // proxyService itself is kept after a disconnect; only this flag stops startPluginService
        // from calling handleCommand on it.
        connected.set(false);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            DraleRiaLog.warn(TAG, "onServiceConnected service is null");
            return;
        }
        DraleRiaLog.debug(TAG, "onServiceConnected");
        // Passes only for an in-process binder; any other binder leaves the connector unconnected
        // and without a service reference.
        if (service instanceof ProxyService.ProxyBinder) {
            proxyService = ((ProxyService.ProxyBinder) service).getService();
            proxyService.setDisConnectListener(this);
            connected.set(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DraleRiaLog.debug(TAG, "onServiceDisconnected");
        connected.set(false);
        unbindPluginService();
    }
}
