/*
 * Stand-in for the router library's request: opens the activity that the store holds for a path,
 * with the extras put on the request.
 */
package com.didi.drouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.didi.drouter.utils.a_2;

/**
 * A route request.
 */
public class g_2 {
    /** Extra that holds the intent flags of the started activity. */
    public static final String START_ACTIVITY_FLAGS = "router_start_activity_flags";

    private static final String TAG = "RouterRequest";

    private final String path;

    private final Bundle extras = new Bundle();

    private g_2(String path) {
        this.path = path;
    }

    /**
     * A request for a path.
     *
     * @param path the path
     * @return the request
     */
    public static g_2 h(String path) {
        return new g_2(path);
    }

    /**
     * Puts an int extra.
     *
     * @param key key
     * @param value value
     * @return this request
     */
    public g_2 f(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    /**
     * Starts the activity of the path.
     */
    public void l() {
        Class<?> target = com.didi.drouter.store.b_2.getRouter(path);
        Context context = a_2.a();
        if (target == null || context == null) {
            Log.w(TAG, "no route for " + path);
            return;
        }
        Intent intent = new Intent(context, target);
        int flags = extras.getInt(START_ACTIVITY_FLAGS, 0);
        extras.remove(START_ACTIVITY_FLAGS);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
