/*
 * Turns window insets into one safe-area rectangle chosen by the current display rotation and
 * passes it to a LayoutListener. attachLayoutListener installs an insets listener on a parent
 * view. On each insets dispatch, applyInsets reads the rotation, the side-region safe insets and
 * the cutout safe insets, then combines them. In landscape the left and right edges come from the
 * cutout and the top and bottom from the side region; portrait is the reverse. The insets are
 * returned unchanged, so they are not consumed.
 */
package com.huawei.draleria.settings.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * 布局工具类，根据屏幕方向回调安全区inset
 */
public class LayoutDisplayModeUtil {
    /**
     * 布局回调监听
     */
    public interface LayoutListener {
        /**
         * 竖屏时回调
         *
         * @param insets 安全区
         */
        void onApplyPortraitLayoutInsets(Rect insets);

        /**
         * 横屏时回调
         *
         * @param insets 安全区
         */
        void onApplyLandscapeLayoutInsets(Rect insets);
    }

    @NonNull
    private static Rect getCutoutSafeInsets(@NonNull WindowInsets windowInsets) {
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return new Rect(0, 0, 0, 0);
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
                cutout.getSafeInsetBottom());
    }

    private static int getDisplayRotation(Context context) {
        // A null context and a missing WindowManager both report rotation 0, which takes the
        // portrait branch.
        if (context == null) {
            return 0;
        }
        WindowManager windowManager =
                CarDisplayUtils.getWindowManager(context)
                        .orElse(null);
        return windowManager != null ? windowManager.getDefaultDisplay().getRotation() : 0;
    }

    private static Rect getSideRegionInsets(WindowInsets windowInsets) {
        // Uses the same all-zero fallback as the cutout case when no side region is returned.
        DisplaySideRegionEx displaySideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(windowInsets);
        if (displaySideRegion == null) {
            return new Rect(0, 0, 0, 0);
        }
        return displaySideRegion.getSafeInsets();
    }

    private static WindowInsets applyInsets(
            View parent, LayoutListener layoutListener, View view, WindowInsets windowInsets) {
        int rotation = getDisplayRotation(parent.getContext());
        Rect sideRegionInsets = getSideRegionInsets(windowInsets);
        Rect safeInsets = getCutoutSafeInsets(windowInsets);
        DraleRiaLog.info("LayoutDisplayModeUtil ", "onApplyWindowInsets rotate:" + rotation);
        // Example: at ROTATION_90 with cutout insets (80,0,0,0) and side insets (0,20,0,30), the
        // listener receives (80,20,0,30).
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                layoutListener.onApplyLandscapeLayoutInsets(
                        new Rect(safeInsets.left, sideRegionInsets.top,
                                safeInsets.right, sideRegionInsets.bottom));
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                layoutListener.onApplyPortraitLayoutInsets(
                        new Rect(sideRegionInsets.left, safeInsets.top,
                                sideRegionInsets.right, safeInsets.bottom));
                break;
            // Any other rotation value calls neither listener method.
            default:
                break;
        }
        return windowInsets;
    }

    public static void attachLayoutListener(
            @NonNull View parent, @NonNull LayoutDisplayModeUtil.LayoutListener layoutListener) {
        // Despite the NonNull annotations, null arguments are checked and ignored without
        // attaching anything.
        if (parent == null || layoutListener == null) {
            return;
        }
        // Replaces any insets listener already set on the parent. applyInsets does not use the
        // callback's view argument.
        parent.setOnApplyWindowInsetsListener(
                (view, windowInsets) ->
                        LayoutDisplayModeUtil.applyInsets(parent, layoutListener, view, windowInsets));
    }
}
