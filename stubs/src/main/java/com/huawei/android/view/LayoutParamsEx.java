/*
 * Stand-in for the maker's window layout extension (com.huawei.android.view.LayoutParamsEx): the
 * maker's window flags are kept for each layout params object.
 */
package com.huawei.android.view;

import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class LayoutParamsEx {
    private static final Map<WindowManager.LayoutParams, int[]> HW_FLAGS = new WeakHashMap<>();

    private final WindowManager.LayoutParams params;

    public LayoutParamsEx(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /** Adds the maker's flags to the params. */
    public void addHwFlags(int flags) {
        synchronized (HW_FLAGS) {
            int[] value = HW_FLAGS.computeIfAbsent(params, key -> new int[3]);
            value[0] |= flags;
        }
    }

    /** Returns the maker's flags of the params. */
    public int getHwFlags() {
        synchronized (HW_FLAGS) {
            int[] value = HW_FLAGS.get(params);
            return value == null ? 0 : value[0];
        }
    }

    /** Sets the blur style of the window. */
    public void setBlurStyle(int style) {
        synchronized (HW_FLAGS) {
            HW_FLAGS.computeIfAbsent(params, key -> new int[3])[1] = style;
        }
    }

    /** Sets how the window uses the curved sides of the display (1: it lays out into them). */
    public void setDisplaySideMode(int mode) {
        synchronized (HW_FLAGS) {
            HW_FLAGS.computeIfAbsent(params, key -> new int[3])[2] = mode;
        }
        params.layoutInDisplayCutoutMode = mode == 1
                ? android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                : android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    /** Returns the params. */
    public WindowManager.LayoutParams getLayoutParams() {
        return params;
    }
}
