/*
 * Shares one DmService among holders identified by integer ids. acquireService records a holder
 * and creates the service if none exists. registerListener stores that holder's listener and
 * starts at most one connection. release drops the holder and destroys the service once no holders
 * remain. Service callbacks go to a single internal listener, which records the state and calls
 * every stored listener, and all changes happen under one lock.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm;

import androidx.collection.ArraySet;

import com.huawei.hiai.dm.service.DmConnectionListener;
import com.huawei.hiai.dm.service.DmService;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例管理HiaiSdk中的DmService。与HiaiDmAbilityProxy配合使用。
 */
public class HiaiDmAbilityManager {
    private static final String TAG = "HiaiDmAbilityManager";

    private final Object lock = new Object();
    private final Map<Integer, DmConnectionListener> listeners = new ConcurrentHashMap<>();
    /**
     * ArraySet is not thread-safe, so it is only touched inside the lock. A repeated id is stored
     * once, so one release per id clears it.
     */
    private final Set<Integer> holderIds = new ArraySet<>();

    private static final int CONNECT_STATE_NONE = 0;
    private static final int CONNECT_STATE_CONNECTING = 1;
    private static final int CONNECT_STATE_DISCONNECTED = 2;
    private static final int CONNECT_STATE_CONNECTED = 3;

    /**
     * registerListener checks only CONNECTED and CONNECTING. DISCONNECTED is handled like NONE, so
     * the next registration reconnects.
     */
    private int connectState = CONNECT_STATE_NONE;
    private DmService dmService;

    private HiaiDmAbilityManager() {
    }

    public void release(int whoRelease) {
        synchronized (lock) {
            KitLog.info(TAG, "destroy");
            // The listener is dropped even while other holders keep the service alive, so this
            // holder stops receiving callbacks at once.
            listeners.remove(whoRelease);
            holderIds.remove(whoRelease);
            if (!holderIds.isEmpty()) {
                KitLog.info(TAG, "holder set is not empty.");
                return;
            }

            try {
                if (dmService != null) {
                    // Resetting to NONE lets a later acquireService and registerListener start a
                    // fresh connection on the new service.
                    connectState = CONNECT_STATE_NONE;
                    dmService.destroy();
                    dmService = null;
                }
            } catch (SecurityException exception) {
                KitLog.warn(TAG, "destroy SecurityException");
            }
        }
    }

    public static HiaiDmAbilityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Any later holder gets the existing service; only the first caller, or the first after a full
     * release, creates one.
     */
    public DmService acquireService(int whoGet) {
        synchronized (lock) {
            holderIds.add(whoGet);
            if (dmService != null) {
                return dmService;
            }

            KitLog.info(TAG, "create dm service by: " + whoGet);
            dmService = DmService.createDmService(IAssistantConfig.getInstance().getAppContext());
            return dmService;
        }
    }

    private DmConnectionListener connectionListener = new DmConnectionListener() {
        @Override
        public void onConnect(int errorCode, String errorMsg) {
            KitLog.debug(TAG, "onConnect code=" + errorCode + ", msg=" + errorMsg);
            synchronized (lock) {
                // The state becomes CONNECTED for any errorCode, so later registrations are
                // answered immediately with code 0.
                connectState = CONNECT_STATE_CONNECTED;
                for (DmConnectionListener listener : listeners.values()) {
                    listener.onConnect(errorCode, errorMsg);
                }
            }
        }

        @Override
        public void onDisconnected() {
            KitLog.info(TAG, "onDisconnected");
            synchronized (lock) {
                connectState = CONNECT_STATE_DISCONNECTED;
                for (DmConnectionListener listener : listeners.values()) {
                    listener.onDisconnected();
                }
            }
        }
    };

    public void registerListener(int whoAdd, DmConnectionListener connectionListener) {
        if (connectionListener == null) {
            KitLog.warn(TAG, "listener is null.");
            return;
        }
        synchronized (lock) {
            // Listeners are ignored until acquireService has created the service.
            if (dmService == null) {
                KitLog.error(TAG, "dm service is null.");
                return;
            }
            listeners.put(whoAdd, connectionListener);
            if (connectState == CONNECT_STATE_CONNECTED) {
                connectionListener.onConnect(0, "init dm success");
                return;
            }

            // While a connection is pending, the listener is only stored and is called when the
            // shared listener fires.
            if (connectState == CONNECT_STATE_CONNECTING) {
                KitLog.info(TAG, "dm init is running, cache listener");
                return;
            }
            connectState = CONNECT_STATE_CONNECTING;
            KitLog.info(TAG, "do connect.");
            dmService.connectService(this.connectionListener);
        }
    }

    private static class InstanceHolder {
        private static final HiaiDmAbilityManager INSTANCE = new HiaiDmAbilityManager();
    }
}
