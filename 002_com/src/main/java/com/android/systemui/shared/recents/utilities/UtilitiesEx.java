package com.android.systemui.shared.recents.utilities;

import android.view.Surface;
import android.view.View;
import android.view.ViewRootImpl;

/**
 * UtilitiesEx
 *
 */
public class UtilitiesEx {
    /**
     * get Surface instance
     *
     * @param view View
     * @return Surface
     */
    public static Surface getSurface(View view) {
        // A null view, or one with no ViewRootImpl, yields null rather than throwing.
        ViewRootImpl viewRootImpl = view != null ? view.getViewRootImpl() : null;
        if (viewRootImpl == null) return null;
        return viewRootImpl.mSurface;
    }

    /**
     * get the next frame number of surface
     *
     * @param surface Surface
     * @return next frame number
     */
    public static long getNextFrameNumber(Surface surface) {
        if (surface != null && surface.isValid()) {
            return surface.getNextFrameNumber();
        }
        // -1 means no frame number is available: the surface is null or no longer valid.
        return -1;
    }

    private UtilitiesEx() {
    }
}
