/*
 * Stand-in for the maker's performance-monitoring SDK: a usage session, which expires after
 * 30 minutes; getInstance starts a new one once the current one has expired.
 */
package com.huawei.agconnect.apms.util;

/**
 * A usage session.
 */
public final class Session {
    /** How long a session lasts. */
    public static final long TIMEOUT_MILLIS = 30L * 60 * 1000;

    private static Session current;

    private final long startTime = System.currentTimeMillis();

    private Session() {
    }

    /**
     * The current session, new when there is none or it has expired.
     *
     * @return the session
     */
    public static synchronized Session getInstance() {
        if (current == null || current.isExpired()) {
            current = new Session();
        }
        return current;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - startTime > TIMEOUT_MILLIS;
    }
}
