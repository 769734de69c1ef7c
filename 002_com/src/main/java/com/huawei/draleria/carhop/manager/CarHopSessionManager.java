/*
 * Single process-wide entry point for sending a byte message to a peer device over a named session
 * channel and for receiving peer replies. sendSessionMessage registers the caller's callback, sets
 * up the session server, opens a session to the peer and sends. It reports the first failing step
 * as a numeric code. Messages arriving from any peer are moved to a background thread and handed
 * to whichever callback was registered last. release tears down the sessions and drops that
 * callback.
 */
package com.huawei.draleria.carhop.manager;

import android.text.TextUtils;

import com.huawei.draleria.carhop.softbus.AbstractSessionConnect;
import com.huawei.hwddmp.sessionservice.Session;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

public class CarHopSessionManager {
    private static CarHopSessionManager instance;
    /**
     * Adapter over the session layer. Only message arrivals are acted on; the other events are
     * just logged with the network id masked.
     */
    private final AbstractSessionConnect softBusConnect = new AbstractSessionConnect() {

        @Override
        public void onSessionOpened(String networkId, Session session) {
            DraleRiaLog.debug("CarHopSessionManager ", "onSessionOpened: " + CommonUtil.maskNumber(networkId));
        }

        @Override
        public void onSessionClosed(String networkId) {
            DraleRiaLog.debug("CarHopSessionManager ", "onSessionClosed: " + CommonUtil.maskNumber(networkId));
        }

        @Override
        public void onBytesReceived(String networkId, byte[] data) {
            DraleRiaLog.debug("CarHopSessionManager ", "onBytesReceived");
        }

        @Override
        public void onMessageReceived(String networkId, byte[] data) {
            // 切到后台线程分发对端数据
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> {
                dispatchPeerData(networkId, data);
            });
        }

        private void dispatchPeerData(String networkId, byte[] data) {
            if (CarHopSessionManager.this.callback != null) {
                CarHopSessionManager.this.callback.onReceivePeerData(networkId, data);
            }
        }
    };
    /**
     * Shared by all senders. Each sendSessionMessage call replaces it, and release clears it so
     * later peer data is dropped.
     */
    private ISessionTaskCallback callback;

    public interface ISessionTaskCallback {
        void onReceivePeerData(String networkId, byte[] data);
    }

    private CarHopSessionManager() {
    }

    public static synchronized CarHopSessionManager getInstance() {
        CarHopSessionManager carHopSessionManager;
        synchronized (CarHopSessionManager.class) {
            if (instance == null) {
                instance = new CarHopSessionManager();
            }
            carHopSessionManager = instance;
        }
        return carHopSessionManager;
    }

    /**
     * Returns 0 on success, 2002 for invalid input or a failed server setup, 2003 when opening the
     * session fails and 2004 when sending fails.
     */
    public int sendSessionMessage(String networkId, byte[] data, ISessionTaskCallback taskCallback) {
        if (TextUtils.isEmpty(networkId) || data == null || taskCallback == null) {
            DraleRiaLog.warn("CarHopSessionManager ", "sendSessionMessage: input is null");
            return 2002;
        }
        // Stored before any step can fail, so it stays registered even when this call returns an
        // error code.
        this.callback = taskCallback;
        if (!this.softBusConnect.initSoftBusSession("com.huawei.ohos.cardsde.channel-session")) {
            DraleRiaLog.warn("CarHopSessionManager ", "sendSessionMessage: create session failed");
            return 2002;
        } else if (!this.softBusConnect.openConnectSession(networkId, "com.huawei.ohos.cardsde.channel-session")) {
            DraleRiaLog.warn("CarHopSessionManager ", "sendSessionMessage: open session failed");
            return 2003;
        } else if (!this.softBusConnect.sendMessage(networkId, data)) {
            DraleRiaLog.warn("CarHopSessionManager ", "sendSessionMessage: send data failed");
            return 2004;
        } else {
            return 0;
        }
    }

    public void release() {
        this.softBusConnect.releaseResource();
        this.callback = null;
    }

    /**
     * Returns the session layer's result code, or -1 for an empty network id without touching the
     * session.
     */
    public int closeSession(String networkId) {
        if (!TextUtils.isEmpty(networkId)) {
            return this.softBusConnect.closeConnectSession(networkId, "com.huawei.ohos.cardsde.channel-session");
        }
        DraleRiaLog.warn("CarHopSessionManager ", "closeSession: input is null");
        return -1;
    }
}
