/*
 * Stand-in for the maker's view extension (com.huawei.android.view.ViewEx): the blur settings are
 * kept per view; the shadow becomes the view's elevation.
 */
package com.huawei.android.view;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewEx {
    private static final Map<View, float[]> BLUR = new WeakHashMap<>();

    private ViewEx() {
    }

    /** Turns the view's background blur on or off. */
    public static void setBlurEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        synchronized (BLUR) {
            float[] blur = BLUR.computeIfAbsent(view, key -> new float[3]);
            blur[0] = enabled ? 1 : 0;
        }
    }

    /** Sets the corner radii of the view's blurred area. */
    public static void setBlurCornerRadius(View view, int radiusX, int radiusY) {
        if (view == null) {
            return;
        }
        synchronized (BLUR) {
            float[] blur = BLUR.computeIfAbsent(view, key -> new float[3]);
            blur[1] = radiusX;
            blur[2] = radiusY;
        }
    }

    /** Gives the view a shadow of the radius, offsets and alpha. */
    public static void setShadowParams(View view, float radius, float offsetX, float alpha, float offsetY) {
        if (view == null) {
            return;
        }
        view.setElevation(radius);
        view.setTranslationZ(0f);
    }
}
