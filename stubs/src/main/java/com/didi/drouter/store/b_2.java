/*
 * Stand-in for the router library's store: the table of services (interface to proxy) and routes
 * (path to activity). The app's loader fills it: b_2.c(host, ...) runs the class
 * com.didi.drouter.loader.HOST.RouterLoader (a Runnable that calls registerService and
 * registerRouter for each annotated class), where the library's build plugin would generate it.
 */
package com.didi.drouter.store;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The router store.
 */
public final class b_2 {
    private static final String TAG = "RouterStore";

    private static final Map<Class<?>, IRouterProxy> SERVICES = new ConcurrentHashMap<>();

    private static final Map<String, Class<?>> ROUTES = new ConcurrentHashMap<>();

    private static final Map<String, Boolean> LOADED_HOSTS = new ConcurrentHashMap<>();

    private b_2() {
    }

    /**
     * Loads the table of one host once.
     *
     * @param host host name
     * @param async unused: the table is loaded at once
     */
    public static void c(String host, boolean async) {
        if (LOADED_HOSTS.putIfAbsent(host, Boolean.TRUE) != null) {
            return;
        }
        String loaderName = "com.didi.drouter.loader." + host + ".RouterLoader";
        try {
            Object loader = Class.forName(loaderName).getDeclaredConstructor().newInstance();
            if (loader instanceof Runnable) {
                ((Runnable) loader).run();
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "no router loader " + loaderName + ": " + e);
        }
    }

    /**
     * Registers the proxy that serves an interface.
     *
     * @param function the interface
     * @param proxy its proxy
     */
    public static void registerService(Class<?> function, IRouterProxy proxy) {
        SERVICES.put(function, proxy);
    }

    /**
     * Registers the activity that a path opens.
     *
     * @param path the path
     * @param target the activity class
     */
    public static void registerRouter(String path, Class<?> target) {
        ROUTES.put(path, target);
    }

    /**
     * The proxy of an interface.
     *
     * @param function the interface
     * @return the proxy, or null
     */
    public static IRouterProxy getService(Class<?> function) {
        return SERVICES.get(function);
    }

    /**
     * The activity of a path.
     *
     * @param path the path
     * @return the class, or null
     */
    public static Class<?> getRouter(String path) {
        return ROUTES.get(path);
    }
}
