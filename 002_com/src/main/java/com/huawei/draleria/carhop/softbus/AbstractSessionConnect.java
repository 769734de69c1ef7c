/*
 * Wraps the SessionService library for one named session server. It creates the server, opens and
 * closes sessions with peer devices, and sends messages over them. A session is recorded by peer
 * device id only when the internal listener reports it opened, and removed when reported closed,
 * so sendMessage works only for peers present in that map. Incoming messages and bytes are
 * forwarded with the peer's id to abstract hooks that subclasses implement. initSoftBusSession
 * must succeed before open or send do anything, and releaseResource undoes both.
 */
package com.huawei.draleria.carhop.softbus;

import android.text.TextUtils;

import com.huawei.hwddmp.sessionservice.ISessionListener;
import com.huawei.hwddmp.sessionservice.Session;
import com.huawei.hwddmp.sessionservice.SessionService;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.huawei.hicar.common.CommonUtil;

public abstract class AbstractSessionConnect {
    private static final int FAIL = -1;
    private static final String TAG = "AbstractSessionConnect: ";
    private static final int TYPE_BYTES = 2;
    /**
     * Open sessions keyed by peer device id. A second open from the same peer replaces the earlier
     * entry.
     */
    private Map<String, Session> mConnectMap = new ConcurrentHashMap<>();
    /**
     * Prevents the server from being created twice and gates open and send. releaseResource clears
     * it again.
     */
    private boolean mIsSoftBusInitSuccess = false;
    /**
     * Stored on each init attempt, even one that fails. It is used as the local session name for
     * open and close calls and for removing the server.
     */
    private String mSessionName;
    private ISessionListener mSessionListener = new ISessionListener() {

        public int onSessionOpened(Session session) {
            if (session == null) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onSessionOpened: session is null");
                // A null session is rejected with -1 and nothing is recorded, the same as for a
                // missing peer id below.
                return -1;
            }
            String networkId = session.getPeerDeviceId();
            if (TextUtils.isEmpty(networkId)) {
                return -1;
            }
            DraleRiaLog.debug(AbstractSessionConnect.TAG,
                "onSessionOpened: " + CommonUtil.maskNumber(networkId) + ", route type is " + session.getRouteType());
            // Recorded before the subclass hook runs, so the hook can already send to this peer.
            AbstractSessionConnect.this.mConnectMap.put(networkId, session);
            AbstractSessionConnect.this.onSessionOpened(networkId, session);
            return 0;
        }

        public void onSessionClosed(Session session) {
            if (session == null) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onSessionClosed: session is null");
                return;
            }
            String networkId = session.getPeerDeviceId();
            // Closes for peers that were never recorded are ignored, so the subclass hook fires
            // only for sessions it saw opened.
            if (TextUtils.isEmpty(networkId) || !AbstractSessionConnect.this.mConnectMap.containsKey(networkId)) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onSessionClosed: networkId is null or not connected");
                return;
            }
            AbstractSessionConnect.this.mConnectMap.remove(networkId);
            AbstractSessionConnect.this.onSessionClosed(networkId);
        }

        public void onMessageReceived(Session session, byte[] data) {
            if (session == null) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onMessageReceived: session is null");
                return;
            }
            String networkId = session.getPeerDeviceId();
            if (TextUtils.isEmpty(networkId)) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onMessageReceived: networkId is null");
            } else {
                AbstractSessionConnect.this.onMessageReceived(networkId, data);
            }
        }

        public boolean onDataAvailable(Session session, int flag) {
            return false;
        }

        public void onBytesReceived(Session session, byte[] data) {
            if (session == null) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onBytesReceived: session is null");
                return;
            }
            String networkId = session.getPeerDeviceId();
            if (TextUtils.isEmpty(networkId)) {
                DraleRiaLog.warn(AbstractSessionConnect.TAG, "onBytesReceived: networkId is null");
            } else {
                AbstractSessionConnect.this.onBytesReceived(networkId, data);
            }
        }
    };

    public abstract void onBytesReceived(String networkId, byte[] data);

    public abstract void onMessageReceived(String networkId, byte[] data);

    public abstract void onSessionClosed(String networkId);

    public abstract void onSessionOpened(String networkId, Session session);

    public int closeConnectSession(String networkId, String sessionName) {
        if (TextUtils.isEmpty(networkId) || TextUtils.isEmpty(sessionName)) {
            DraleRiaLog.warn(TAG, "closeConnectSession: input is null");
            return -1;
        }
        // Closes by name and peer id, not by Session object. The map entry stays until the close
        // callback removes it.
        return SessionService.closeSession(this.mSessionName, sessionName, networkId, "", 2);
    }

    public boolean initSoftBusSession(String sessionName) {
        if (TextUtils.isEmpty(sessionName)) {
            DraleRiaLog.warn(TAG, "initSoftBusSession: sessionName is null");
            return false;
        } else if (this.mIsSoftBusInitSuccess) {
            DraleRiaLog.debug(TAG, "initSoftBusSession: has init");
            return true;
        } else {
            this.mSessionName = sessionName;
            int resultCode = SessionService.createSessionServer("com.huawei.draleria", sessionName, this.mSessionListener);
            DraleRiaLog.debug(TAG, "initSoftBusSession: create SoftBus Session server resultCode is: " + resultCode);
            // Only a 0 result counts as success. Any other code leaves the flag false, so a later
            // call retries.
            this.mIsSoftBusInitSuccess = resultCode == 0;
            return this.mIsSoftBusInitSuccess;
        }
    }

    public boolean openConnectSession(String networkId, String sessionName) {
        if (TextUtils.isEmpty(networkId)) {
            DraleRiaLog.warn(TAG, "createAutoLinkSession: networkId is null");
            return false;
        } else if (!this.mIsSoftBusInitSuccess) {
            DraleRiaLog.warn(TAG, "createAutoLinkSession: not init");
            return false;
        } else if (SessionService.openSession(this.mSessionName, sessionName, networkId, "", 2) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void releaseResource() {
        // Closes every tracked session and clears the map here instead of waiting for close
        // callbacks.
        if (!this.mConnectMap.isEmpty()) {
            this.mConnectMap.forEach((networkId, session) -> SessionService.closeSession(session));
            this.mConnectMap.clear();
        }
        // Removes the server only if it was created, then resets the flag so initSoftBusSession
        // can create it again.
        if (this.mIsSoftBusInitSuccess) {
            SessionService.removeSessionServer("com.huawei.draleria", this.mSessionName);
            this.mIsSoftBusInitSuccess = false;
        }
    }

    public boolean sendMessage(String networkId, byte[] data) {
        if (!this.mIsSoftBusInitSuccess) {
            DraleRiaLog.warn(TAG, "sendMessage: not init");
            return false;
        } else if (!this.mConnectMap.containsKey(networkId)) {
            DraleRiaLog.warn(TAG, "sendMessage: not open session " + CommonUtil.maskNumber(networkId));
            return false;
        } else {
            // The result is still checked for null, because the entry can be removed between the
            // containsKey check and this get.
            Session session = this.mConnectMap.get(networkId);
            if (session == null) {
                DraleRiaLog.warn(TAG, "sendMessage: not open session " + CommonUtil.maskNumber(networkId));
                return false;
            }
            int ret = session.sendMessage(data);
            DraleRiaLog.debug(TAG,
                "sendMessage: networkId = " + CommonUtil.maskNumber(networkId) + " ret is: " + ret);
            // Only a 0 return from the session counts as sent.
            return ret == 0;
        }
    }
}
