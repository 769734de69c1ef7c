/*
 * Tracks the current session and tells session listeners when it changes, driven by app-state
 * events and periodic ticks. Entering the foreground always refreshes the session. Going to the
 * background or a tick refreshes it only once the current session has expired.
 */
package com.huawei.agconnect.apms;

import com.huawei.agconnect.apms.util.Session;

import java.util.HashSet;
import java.util.Set;

public class SessionTracker extends SessionAwareBase implements AppStateListener {
    public final Set<SessionListener> listeners = new HashSet<>();
    public static SessionTracker instance = new SessionTracker();
    public Session session = Session.getInstance();

    public static SessionTracker getInstance() {
        return instance;
    }

    public void addListener(SessionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void onForeground(AppStateEvent event) {
        notifyListeners();
    }

    @Override
    public void onBackground(AppStateEvent event) {
        if (session.isExpired()) {
            notifyListeners();
        }
    }

    @Override
    public void onTick() {
        if (session.isExpired()) {
            notifyListeners();
        }
    }

    public Session getSession() {
        return session;
    }

    public void notifyListeners() {
        if (Agent.isDisabled()) {
            return;
        }
        // The session is read again here, so listeners receive whatever Session.getInstance()
        // returns at notification time, not the session held before.
        session = Session.getInstance();
        // Listeners are called while the lock is held, and null entries are skipped, unlike the
        // app-state tasks that notify a copy of their set.
        synchronized (listeners) {
            for (SessionListener listener: listeners) {
                if (listener != null) {
                    listener.onSessionChanged(session);
                }
            }
        }
    }
}
