/*
 * Stand-in for the maker's soft-bus session service: events of the sessions of a session server.
 */
package com.huawei.hwddmp.sessionservice;

/**
 * Session events.
 */
public interface ISessionListener {
    int onSessionOpened(Session session);

    void onSessionClosed(Session session);

    void onMessageReceived(Session session, byte[] data);

    boolean onDataAvailable(Session session, int flag);

    void onBytesReceived(Session session, byte[] data);
}
