/*
 * Adapts the shared Hiai DmService to the dialog ability interface. The constructor acquires the
 * service under holder id 2, and initDmEngine registers an inner listener under the same id.
 * doDialog sends a request straight to the service once connected; before a successful connection
 * it caches the request, which is replayed when onConnect reports code 0. destroy releases id 2
 * from the manager.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm;

import android.text.TextUtils;

import com.huawei.hiai.dm.service.DmConnectionListener;
import com.huawei.hiai.dm.service.DmService;
import com.huawei.hiai.dm.service.DmServiceListener;
import com.huawei.hiassistant.platform.base.hiaiplugin.dm.HiaiDmAbilityInterface;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.cache.CachedTaskManager;

import java.util.Optional;

public class HiaiDmAbilityProxy implements HiaiDmAbilityInterface {
    private static final String TAG = "HiaiDmAbilityProxy";
    private DmService dmService;
    private DmConnectionListener connectionListener;
    private DmServiceListener serviceListener;
    /**
     * Cached dialog tasks wait here until a successful connect runs them by name, or until a
     * disconnect or cancelDialog clears them.
     */
    private CachedTaskManager dialogTaskQueue = new CachedTaskManager();
    private volatile boolean connected = false;
    private DmConnectionListener innerConnectionListener = new DmConnectionListener() {
        @Override
        public void onConnect(int errorCode, String errorMsg) {
            KitLog.info(TAG, "onConnect code=" + errorCode + ", msg=" + errorMsg);
            Optional.ofNullable(connectionListener).ifPresent(listener
                    -> listener.onConnect(errorCode, errorMsg));
            // The outer listener hears every result, but only code 0 marks the proxy connected and
            // flushes the cache.
            if (errorCode == 0) {
                connected = true;
                dialogTaskQueue.executeCachedTasksByName("HiaiDmDoDialogTask");
            }
        }

        @Override
        public void onDisconnected() {
            KitLog.info(TAG, "onDisconnected");
            Optional.ofNullable(connectionListener).ifPresent(DmConnectionListener::onDisconnected);
            connected = false;
            dialogTaskQueue.reset();
        }
    };

    /**
     * Acquiring the service here, before initDmEngine, is needed because the manager ignores
     * registerListener while it holds no service.
     */
    public HiaiDmAbilityProxy(DmConnectionListener connectionListener, DmServiceListener serviceListener) {
        this.connectionListener = connectionListener;
        this.serviceListener = serviceListener;
        this.dmService = HiaiDmAbilityManager.getInstance()
                .acquireService(2);
    }

    @Override
    public void initDmEngine() {
        KitLog.info(TAG, "initDmEngine");
        HiaiDmAbilityManager.getInstance()
                .registerListener(2, innerConnectionListener);
    }

    @Override
    public void doDialog(String request) {
        KitLog.debug(TAG, "doDialog start");
        if (dmService == null) {
            KitLog.error(TAG, "dmService is null");
            return;
        }

        if (!connected) {
            KitLog.warn(TAG, "dm not connect success");
            // The cached task captures the current service and listener together with the request.
            dialogTaskQueue.cacheDialogTask("HiaiDmDoDialogTask",
                    dmService, request, serviceListener);
            return;
        }
        if (TextUtils.isEmpty(request)) {
            KitLog.info(TAG, "doDialog request is empty");
        } else {
            KitLog.info(TAG, "doDialog request.length" + request.length());
        }
        KitLog.debug(TAG, "doDialog request={}", request);
        dmService.doDialog(request, serviceListener);
        // The upstream report is made only for requests actually sent, not for cached ones.
        OperationReportUtils.getInstance().reportDataUpstream(
                "1", "intention");
    }

    @Override
    public void doEvent(String request) {
        // Only logs; the request is not sent anywhere.
        KitLog.info(TAG, "duEvent start");
    }

    @Override
    public void cancelDialog() {
        dialogTaskQueue.reset();
    }

    @Override
    public boolean isInitEngineFinished() {
        // Always false, whatever the connected flag says.
        return false;
    }

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
        HiaiDmAbilityManager.getInstance().release(2);
    }
}
