/*
 * Stand-in for the system UI shared library's animation target (com.android.systemui.shared.system.RemoteAnimationTargetCompat):
 * one window that a remote app transition moves, with the surface (leash) that moves it.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceControl;

public class RemoteAnimationTargetCompat {
    /** The window is opening. */
    public static final int MODE_OPENING = 0;
    /** The window is closing. */
    public static final int MODE_CLOSING = 1;

    /** MODE_OPENING or MODE_CLOSING. */
    public final int mode;
    /** The surface that the animation moves. */
    public final SurfaceControl leash;
    /** The window's position on the screen. */
    public final Point position;
    /** The task of the window, or null. */
    public final ActivityManager.RunningTaskInfo taskInfo;

    private final Rect bounds;

    public RemoteAnimationTargetCompat(int mode, SurfaceControl leash, Point position, Rect bounds,
            ActivityManager.RunningTaskInfo taskInfo) {
        this.mode = mode;
        this.leash = leash;
        this.position = position == null ? new Point() : position;
        this.bounds = bounds == null ? new Rect() : bounds;
        this.taskInfo = taskInfo;
    }

    /**
     * The window's bounds on the screen.
     *
     * @return a copy of the bounds
     */
    public Rect getBounds() {
        return new Rect(bounds);
    }

    /**
     * Releases the leash.
     */
    public void release() {
        if (leash != null) {
            leash.release();
        }
    }
}
