/*
 * Stand-in for the system UI shared library's activity options (com.android.systemui.shared.system.ActivityOptionsCompat).
 * A remote transition needs the system's window manager, which an app outside the system image has not: the options
 * start the activity with the default transition.
 */
package com.android.systemui.shared.system;

import android.app.ActivityOptions;

public final class ActivityOptionsCompat {
    private ActivityOptionsCompat() {
    }

    /**
     * Options that start an activity with the adapter's transition.
     *
     * @param adapter the adapter
     * @return the options, or null without an adapter
     */
    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat adapter) {
        return adapter == null ? null : ActivityOptions.makeBasic();
    }
}
