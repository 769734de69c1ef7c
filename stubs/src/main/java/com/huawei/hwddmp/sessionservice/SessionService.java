/*
 * Stand-in for the maker's soft-bus session service (a device service that is not rebuilt): it
 * keeps the session servers the app creates, but no peer device is reachable, so opening a
 * session gives null.
 */
package com.huawei.hwddmp.sessionservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session servers and sessions.
 */
public final class SessionService {
    /** Result of a call that succeeded. */
    public static final int SUCCESS = 0;

    /** Result of a call for an unknown server or session. */
    public static final int ERROR_UNKNOWN = -1;

    private static final Map<String, ISessionListener> SERVERS = new ConcurrentHashMap<>();

    private SessionService() {
    }

    public static int createSessionServer(String packageName, String sessionName, ISessionListener listener) {
        if (sessionName == null || listener == null) {
            return ERROR_UNKNOWN;
        }
        SERVERS.put(packageName + "/" + sessionName, listener);
        return SUCCESS;
    }

    public static int removeSessionServer(String packageName, String sessionName) {
        return SERVERS.remove(packageName + "/" + sessionName) != null ? SUCCESS : ERROR_UNKNOWN;
    }

    /**
     * Opens a session to a peer.
     *
     * @param mySessionName own session name
     * @param peerSessionName peer session name
     * @param peerDeviceId peer device
     * @param groupId group
     * @param flags flags
     * @return the session, or null: no peer is reachable
     */
    public static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
        String groupId, int flags) {
        return null;
    }

    /**
     * Closes a session.
     *
     * @param session the session
     */
    public static void closeSession(Session session) {
        if (session != null) {
            session.close();
        }
    }

    /**
     * Closes the session with a peer; none is open.
     *
     * @return ERROR_UNKNOWN
     */
    public static int closeSession(String mySessionName, String peerSessionName, String peerDeviceId, String groupId,
        int flags) {
        return ERROR_UNKNOWN;
    }
}
