/*
 * Stand-in for the maker's curved display sides (com.huawei.android.view.DisplaySideRegionEx).
 */
package com.huawei.android.view;

import android.graphics.Rect;

public class DisplaySideRegionEx {
    private final Rect safeInsets;

    public DisplaySideRegionEx(Rect safeInsets) {
        this.safeInsets = new Rect(safeInsets);
    }

    /** Returns the insets that keep content off the curved sides. */
    public Rect getSafeInsets() {
        return new Rect(safeInsets);
    }
}
