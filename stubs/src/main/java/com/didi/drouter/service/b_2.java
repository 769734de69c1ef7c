/*
 * Stand-in for the router library's service loader: gets the instance that serves an interface
 * from the store.
 */
package com.didi.drouter.service;

import android.util.Log;

import com.didi.drouter.store.IRouterProxy;
import com.didi.drouter.utils.a_2;

/**
 * Looks up one service interface.
 *
 * @param <T> the interface
 */
public final class b_2<T> {
    private static final String TAG = "ServiceLoader";

    private final Class<T> function;

    private b_2(Class<T> function) {
        this.function = function;
    }

    /**
     * A loader for an interface.
     *
     * @param function the interface
     * @param <T> its type
     * @return the loader
     */
    public static <T> b_2<T> a(Class<T> function) {
        return new b_2<>(function);
    }

    /**
     * A new instance of the class that serves the interface.
     *
     * @return the instance, or null when none is registered
     */
    public T getService() {
        IRouterProxy proxy = com.didi.drouter.store.b_2.getService(function);
        if (proxy == null) {
            Log.w(TAG, "no service for " + function.getName());
            return null;
        }
        Object instance = proxy.newInstance(a_2.a());
        return function.isInstance(instance) ? function.cast(instance) : null;
    }
}
