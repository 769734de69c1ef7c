/*
 * Stand-in for the maker's network kit: its set-up. The shared connection pool serves every
 * HttpClient built after initConnectionPool. QUIC is not offered: hints are kept, not used.
 */
package com.huawei.hms.network;

import android.content.Context;

import com.huawei.hms.framework.common.ContextHolder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

/**
 * The network kit.
 */
public final class NetworkKit {
    private static final NetworkKit INSTANCE = new NetworkKit();

    private volatile ConnectionPool connectionPool;
    private volatile String options = "";
    private final Set<String> quicHints = ConcurrentHashMap.newKeySet();

    private NetworkKit() {
    }

    /**
     * Sets the kit up; the callback hears that it is ready.
     *
     * @param context context
     * @param callback gets the result
     * @param initOptions options as JSON text
     */
    public static void init(Context context, Callback callback, String initOptions) {
        ContextHolder.setAppContext(context);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Sets the kit up with no options.
     *
     * @param context context
     * @param callback gets the result
     */
    public static void init(Context context, Callback callback) {
        init(context, callback, "");
    }

    public static NetworkKit getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the shared connection pool.
     *
     * @param maxIdle idle connections kept
     * @param keepAlive how long an idle connection stays
     * @param unit unit of keepAlive
     */
    public void initConnectionPool(int maxIdle, long keepAlive, TimeUnit unit) {
        connectionPool = new ConnectionPool(maxIdle, keepAlive, unit);
    }

    /**
     * The shared connection pool.
     *
     * @return the pool, or null before initConnectionPool
     */
    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public void setOptions(String value) {
        options = value == null ? "" : value;
    }

    public void addQuicHint(boolean enable, String... hosts) {
        for (String host : hosts) {
            quicHints.add(host);
        }
    }

    /**
     * Result of init.
     */
    public abstract static class Callback {
        public abstract void onResult(boolean success);
    }
}
