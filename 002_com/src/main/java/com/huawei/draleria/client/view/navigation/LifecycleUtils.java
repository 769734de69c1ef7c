package com.huawei.draleria.client.view.navigation;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Static helper that finds the LifecycleOwner behind a Context.
 */
public class LifecycleUtils {

    /**
     * Searches up the ContextWrapper hierarchy of the given Context until a LifecycleOwner is found.
     *
     * @param context context to start the search from
     *
     * @return Handle to the LifecycleOwner to be found, can be empty
     */
    public static Optional<LifecycleOwner> findLifecycleOwner(@NonNull Context context) {
        Context tmpContext = context;
        LifecycleOwner found;
        // Each context is checked for LifecycleOwner before it is unwrapped, so a wrapper that is
        // itself an owner wins over its base. A context that is neither ends the search with an
        // empty result.
        while (tmpContext != null) {
            if (tmpContext instanceof LifecycleOwner) {
                found = (LifecycleOwner) tmpContext;
                return Optional.of(found);
            } else if (tmpContext instanceof ContextWrapper) {
                tmpContext = ((ContextWrapper) tmpContext).getBaseContext();
            } else {
                tmpContext = null;
            }
        }
        DraleRiaLog.error("Utils", "Can't search up the hierarchy, get lifecycle null out and fail.");
        return Optional.empty();
    }
}
