/*
 * Subscribes to network QoE updates through the system proxy and stores each update in the shared
 * NetworkCheckResultManager, where the provider reads and formats it. register() starts a
 * dedicated handler thread and passes its handler to the proxy under the app's package name.
 * unregister() removes the subscription with that same saved name and quits the thread. Both
 * return early when the booster-service permission check fails, and the registered flag turns
 * repeated calls into no-ops.
 */
package com.huawei.hiassistant.platform.framework.commander.networkcheck;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkQoeInfoBean;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PermissionUtils;

public class NetworkQoeCommander {
    private HandlerThread qoeThread;
    private Handler qoeHandler;
    private String packageName;
    private Context appContext = IAssistantConfig.getInstance().getAppContext();
    private NetworkCheckResultManager resultManager = NetworkCheckResultManager.getInstance();
    /**
     * Volatile so that register and unregister called from different threads see the current
     * state.
     */
    private volatile boolean registered = false;

    /**
     * 注册网络QOE监听器
     */
    public void register() {
        KitLog.debug("NetworkQoeCommander", "registerNetworkQoe");
        if (registered) {
            return;
        }
        if (!checkPermission()) {
            KitLog.debug("NetworkQoeCommander", "registerNetworkQoe failed, check permission failed");
            return;
        }
        if (appContext == null) {
            return;
        }
        // A new thread is created on each registration because unregister quits the previous one.
        qoeThread = new HandlerThread("NetworkQoeCommander");
        qoeThread.start();
        qoeHandler = new QoeHandler(qoeThread.getLooper());
        packageName = appContext.getPackageName();
        // 注册网络QOE监听器，去注册网络监听器时使用包名与注册时保持一致
        SystemProxyFactory.getProxy().registerNetworkQoe(packageName, "all", qoeHandler);
        registered = true;
    }

    /**
     * 注销网络QOE监听器
     */
    public void unregister() {
        KitLog.debug("NetworkQoeCommander", "unRegisterNetworkQoe");
        if (!registered) {
            return;
        }
        if (!checkPermission()) {
            KitLog.debug("NetworkQoeCommander", "registerNetworkQoe failed, check permission failed");
            return;
        }
        // Uses the package name saved in register, so unregistering matches the subscription.
        SystemProxyFactory.getProxy().unRegisterNetworkQoe(packageName);
        if (qoeThread != null) {
            qoeThread.quitSafely();
        }
        registered = false;
    }

    /**
     * 校验用于网络QOE监听器的权限
     *
     * @return true代表通过，false代表没有权限
     */
    private boolean checkPermission() {
        if (appContext == null) {
            KitLog.warn("NetworkQoeCommander", "appContext is null");
            return false;
        }
        return PermissionUtils.checkPermissions(appContext, "com.huawei.android.permission.ACCESS_HWBOOSTER_SERVICE");
    }

    class QoeHandler extends Handler {
        QoeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // network QoE update message
                case 12001:
                    // A non-Bundle payload is dropped and the previous snapshot is kept.
                    if (!(msg.obj instanceof Bundle)) {
                        KitLog.warn("NetworkQoeCommander", "msg.obj is invalid");
                        return;
                    }
                    Bundle qoeInfo = (Bundle) msg.obj;
                    // The deep copy makes later changes to the message's bundle leave the stored
                    // snapshot unchanged.
                    NetworkQoeInfoBean qoe = new NetworkQoeInfoBean(qoeInfo.deepCopy());
                    resultManager.setNetworkQoeInfo(qoe);
                    break;
                default:
                    break;
            }
        }
    }
}
