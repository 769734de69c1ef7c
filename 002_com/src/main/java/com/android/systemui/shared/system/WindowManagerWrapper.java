/*
 * Stand-in for the system UI shared library's window manager wrapper (com.android.systemui.shared.system.WindowManagerWrapper).
 * Only the system's window manager runs a remote app transition; this plain stand-in logs the request, and the next
 * transition runs by default.
 */
package com.android.systemui.shared.system;

import android.util.Log;

public final class WindowManagerWrapper {
    private static final String TAG = "WindowManagerWrapper";

    private static final WindowManagerWrapper INSTANCE = new WindowManagerWrapper();

    private WindowManagerWrapper() {
    }

    public static WindowManagerWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for a remote transition for the next app transition on a display.
     *
     * @param adapter the transition
     * @param displayId the display
     */
    public void overridePendingAppTransitionRemote(RemoteAnimationAdapterCompat adapter, int displayId) {
        Log.i(TAG, "remote app transition requested on display " + displayId);
    }
}
