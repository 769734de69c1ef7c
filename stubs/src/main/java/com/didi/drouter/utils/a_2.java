/*
 * Stand-in for the router library's holder of the application.
 */
package com.didi.drouter.utils;

import android.app.Application;

/**
 * Holds the application.
 */
public final class a_2 {
    private static volatile Application application;

    private a_2() {
    }

    /**
     * The application.
     *
     * @return the application set by c
     */
    public static Application a() {
        return application;
    }

    /**
     * Sets the application.
     *
     * @param app the application
     */
    public static void c(Application app) {
        application = app;
    }
}
