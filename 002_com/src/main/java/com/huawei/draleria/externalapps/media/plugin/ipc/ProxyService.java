/*
 * Hosts a plugin's service object inside this process and forwards this service's lifecycle to it.
 * On the first bind or command, it looks up the plugin named by the "realPkgName" intent extra,
 * loads a fixed class name through that plugin's class loader and keeps the instance in the
 * service field. Rebind, unbind, low-memory and destroy events are passed to that instance when it
 * is loaded. The plugin reports back through the callback methods: connection results are mapped
 * to a small code and handed to the plugin manager with their request id, and disconnection is
 * relayed to the listener the connector registers. Clients reach this object through ProxyBinder.
 */
package com.huawei.draleria.externalapps.media.plugin.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import app.plugin.PluginInfo;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.pluginsdk.media.IMediaPluginCallBack;
import com.huawei.draleria.pluginsdk.media.IMediaPluginService;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 代理服务，启动目标插件服务，并且将代理服务的相关生命周期通知插件服务
 *
 */
public class ProxyService extends Service implements IMediaPluginCallBack {
    private static final String TAG = "ProxyService ";

    /**
     * Null until initPlugin succeeds; every forwarding method checks it, so lifecycle events that
     * arrive before loading or after a failed load are dropped without notice.
     */
    private IMediaPluginService service;

    /**
     * Set through setDisConnectListener; while it is null, onDisConnected does nothing.
     */
    private NotifyDisConnect disConnectListener;

    @Override
    public void onCreate() {
        super.onCreate();
        DraleRiaLog.debug(TAG, "ProxyService onCreate");
    }

    @Override
    public void onRebind(Intent intent) {
        DraleRiaLog.debug(TAG, "onRebind");
        if (service != null) {
            service.onPluginRebind(intent);
        }
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DraleRiaLog.debug(TAG, "onUnbind");
        if (service != null) {
            service.onPluginUnbind(intent);
        }
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DraleRiaLog.debug(TAG, "onBind");
        // The plugin is loaded only once and later binds reuse it; a new binder is returned on
        // every call, even when loading failed and service is still null.
        if (service == null) {
            initPlugin(intent);
        }
        return new ProxyBinder();
    }

    @Override
    public void onLowMemory() {
        if (service != null) {
            service.onPluginLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.debug(TAG, "onDestroy");
        if (service != null) {
            service.onPluginDestroy();
        }
        super.onDestroy();
    }

    /**
     * 处理intent指令
     *
     * @param intent intent对象
     */
    public void handleCommand(Intent intent) {
        if (intent == null) {
            DraleRiaLog.warn(TAG, "onStartCommand, intent is null");
            return;
        }

        // initPlugin returns at once when the plugin is already loaded, so later commands only
        // forward; the first command to an unloaded service both starts the plugin and sends it
        // this command.
        initPlugin(intent);
        if (service != null) {
            DraleRiaLog.debug(TAG, "onStartCommand");
            service.onPluginCommand(intent, this);
        }
    }

    private void initPlugin(Intent intent) {
        DraleRiaLog.debug(TAG, "init");
        if (service != null) {
            return;
        }

        // The extra selects whose class loader is used; a missing or unknown name gives a null
        // PluginInfo and leaves the service unloaded.
        String pluginPkgName = IntentWrapperUtils.getStringExtra(intent, "realPkgName");
        PluginInfo pluginInfo = PluginManager.getInstance().getPluginInfo(pluginPkgName);

        if (pluginInfo == null) {
            DraleRiaLog.warn(TAG, "init, plugin app is null");
            return;
        }

        DexClassLoader dexClassLoader = pluginInfo.getClassLoader();
        if (dexClassLoader == null) {
            DraleRiaLog.warn(TAG, "init, dexClassLoader is null");
            return;
        }

        try {
            // The class name is fixed, so whichever plugin is selected must contain this class,
            // otherwise ClassNotFoundException is caught below.
            Class<?> serviceClass = dexClassLoader.loadClass("com.huawei.draleria.qqmusic.plugin.MusicDataService");
            if (serviceClass == null) {
                DraleRiaLog.warn(TAG, "init, serviceClass is null");
                return;
            }

            // getConstructor needs a public no-argument constructor; without one
            // NoSuchMethodException is thrown and caught.
            Constructor<?> constructor = serviceClass.getConstructor();
            if (constructor == null) {
                DraleRiaLog.warn(TAG, "init, constructor is null");
                return;
            }

            Object client = constructor.newInstance();
            // An instance that does not implement the plugin interface is discarded and service
            // stays null, so the next bind or command tries to load again.
            if (client instanceof IMediaPluginService) {
                service = (IMediaPluginService) client;
                // Attach comes before start so the plugin already holds this callback, the
                // application context and its own resources when it receives its first intent.
                service.onPluginAttach(this, CarApplication.getAppContext(), pluginInfo.getResources());
                DraleRiaLog.debug(TAG, "mInterfaceService onPluginStart");
                service.onPluginStart(intent, this);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | InstantiationException | IllegalArgumentException | SecurityException e) {
            DraleRiaLog.error(TAG, "collapseStatusBar exception" + e.getMessage());
        }
    }

    @Override
    public void onConnected(Bundle param) {
        if (param == null) {
            DraleRiaLog.warn(TAG, "callBack, param is null");
            return;
        }
        int code = BundleUtils2.getInt(param, "PLUGIN_CONNECT_CODE");
        String msg = BundleUtils2.getString(param, "PLUGIN_CONNECT_MSG");
        String requestId = BundleUtils2.getString(param, "PLUGIN_CONNECT_REQUEST_ID");
        DraleRiaLog.debug(TAG, "callBack resultCode: " + code + " requestId: " + requestId + " msg: " + msg
                + " pkgName: " + BundleUtils2.getString(param, "PLUGIN_PACKAGE_NAME"));
        Bundle result = new Bundle();
        // Maps the plugin code: 0 stays 0, 5 or 12 become 100, and any other value, for example 3,
        // becomes -1.
        int resultCode = code == 0 ? 0 : (code == 5 || code == 12 ? 100 : -1);
        result.putInt("result", resultCode);

        // The mapped code travels under the key "result" together with the request id the plugin
        // supplied, which may be null if the bundle lacked it.
        PluginManager.getInstance().deliverResult(requestId, result);
    }

    @Override
    public void onDisConnected() {
        if (disConnectListener != null) {
            disConnectListener.onDisConnect();
        }
    }

    /**
     * 设置断开连接的监听者
     *
     * @param listener 监听者
     */
    public void setDisConnectListener(NotifyDisConnect listener) {
        this.disConnectListener = listener;
    }

    /**
     * 通知断开连接对象
     *
     */
    public interface NotifyDisConnect {
        /**
         * 断开连接
         */
        void onDisConnect();
    }

    /**
     * 代理绑定对象
     *
     */
    public class ProxyBinder extends Binder {
        /**
         * 获取代理服务对象
         *
         * @return 服务对象
         */
        public ProxyService getService() {
            // Returns the enclosing instance directly, which a client can use only when the binder
            // reaches it in the same process rather than as a remote proxy.
            return ProxyService.this;
        }
    }
}
