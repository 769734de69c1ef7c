/*
 * Stand-in for the router library's proxy interface: creates a service instance for the store.
 */
package com.didi.drouter.store;

import android.content.Context;

/**
 * Creates and calls one service class.
 */
public interface IRouterProxy {
    /**
     * Calls a method of the service by name.
     *
     * @param service the service instance
     * @param identify the method
     * @param parameters its arguments
     * @return the result
     * @throws a_2 when the proxy cannot call that method
     */
    Object callMethod(Object service, String identify, Object[] parameters) throws a_2;

    /**
     * Creates a service instance.
     *
     * @param context context
     * @return the instance
     */
    Object newInstance(Context context);

    /**
     * Thrown when a proxy cannot call a method.
     */
    class a_2 extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
