package com.huawei.hiassistant.platform.framework;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;

import org.json.JSONObject;

/**
 * The client information of a session, as a message body: the session (its sender says who asked)
 * and the information.
 */
public class SessionClientInfo {
    private final Session session;

    private final JSONObject clientInfo;

    /**
     * Holds the client information of the session.
     *
     * @param session the session
     * @param clientInfo the information
     */
    public SessionClientInfo(Session session, JSONObject clientInfo) {
        this.session = session;
        this.clientInfo = clientInfo;
    }

    public Session getSession() {
        return session;
    }

    public JSONObject getClientInfo() {
        return clientInfo;
    }
}
