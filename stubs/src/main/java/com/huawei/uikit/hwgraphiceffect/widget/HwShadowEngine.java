/*
 * Stand-in for the maker UI kit's shadow engine (com.huawei.uikit.hwgraphiceffect.widget.HwShadowEngine):
 * the shadow of a view is its elevation, shown or not.
 */
package com.huawei.uikit.hwgraphiceffect.widget;

import android.view.View;

public class HwShadowEngine {
    private final View view;
    private final float shadowElevation;

    public HwShadowEngine(View view, float shadowElevation) {
        this.view = view;
        this.shadowElevation = shadowElevation;
    }

    /** Shows or hides the shadow. */
    public void setShadowEnabled(boolean isEnabled) {
        if (view != null) {
            view.setElevation(isEnabled ? shadowElevation : 0f);
        }
    }
}
