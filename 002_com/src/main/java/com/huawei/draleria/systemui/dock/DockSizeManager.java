/*
 * Computes and caches the pixel sizes of the fixed and floating dock on the car display, and
 * reports the fixed size through HwPCManagerEx. getDockSize, getFloatDockSize and getFloatDockType
 * each compute a value once and then return the cached non-zero value. saveDockBarInfo clears the
 * dock size cache, sends the size in cast mode and stores whether that worked. That stored result
 * decides which resource getDockSize uses. A floating dock counts as size zero.
 */
package com.huawei.draleria.systemui.dock;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Optional;

public class DockSizeManager {
    private static final String TAG = "DockSizeManager ";

    private static DockSizeManager instance;

    /**
     * 0 means not yet computed, so a dimension that resolves to 0 is recomputed on every call.
     */
    private int dockSize;

    private int floatDockSize;

    private int floatDockType;

    /**
     * Read from persistent settings at construction. saveDockBarInfo updates and stores it.
     */
    private boolean isSetDockBarInfo =
            DraleRiaSettings.getInstance().getBoolean("preference_key_isSetDockBarInfo", false);

    /**
     * The dock floats in integration mode when the dock visibility setting is not switched on.
     */
    private boolean isFloatDock = CommonUtil.isIntegrationMode()
            && !CommonUtil.isSettingItemSwitchOpen("dock_visibility_status", false);

    private DockSizeManager() {
        DraleRiaLog.debug(TAG, "constructor isSetDockBarInfo=" + this.isSetDockBarInfo + "\tisFloatDock=" + this.isFloatDock);
    }

    private int calculateDockSize(Context context) {
        // Falls back to the default width from the application context.
        if (context == null) {
            DraleRiaLog.warn(TAG, "calculateDockSize Car context is null");
            return CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.car_default_main_dockbar_width);
        }
        DraleRiaLog.debug(TAG, "calculateDockSize: " + CarDisplayUtils.getRawWidth());
        if (!CarDisplayUtils.isLandscape()) {
            return context.getResources().getDimensionPixelSize(R.dimen.car_default_main_dockbar_height);
        }
        // In landscape, small screens use the scaled resource. Otherwise the same height resource
        // as portrait is used.
        int dockWidthResId =
                isSmallScreen() ? R.dimen.car_launcher_main_dockbar_width_with_scale
                        : R.dimen.car_default_main_dockbar_height;
        return context.getResources().getDimensionPixelSize(dockWidthResId);
    }

    /**
     * dockSize and isSetDockBarInfo are left unchanged. release drops the instance right after
     * this.
     */
    private void resetState() {
        this.isFloatDock = false;
        this.floatDockSize = 0;
        this.floatDockType = 0;
    }

    public static synchronized DockSizeManager getInstance() {
        DockSizeManager dockSizeManager;
        synchronized (DockSizeManager.class) {
            if (instance == null) {
                instance = new DockSizeManager();
            }
            dockSizeManager = instance;
        }
        return dockSizeManager;
    }

    private void calculateFloatDockSize(Context context) {
        int type = getFloatDockType();
        // Type 1 and type 3 each map to their own resource. Any other value, in practice 2, maps
        // to the type 2 resource.
        if (type == 1) {
            this.floatDockSize = context.getResources().getDimensionPixelSize(R.dimen.draleria_type_1_dock_size);
        } else if (type != 3) {
            this.floatDockSize = context.getResources().getDimensionPixelSize(R.dimen.draleria_type_2_dock_size);
        } else {
            this.floatDockSize = context.getResources().getDimensionPixelSize(R.dimen.draleria_type_3_dock_size);
        }
    }

    /**
     * Converts a dp size to pixels with rounding. Example at density 2.0: without dock bar info,
     * 128 * 2 + 0.5 = 256.5, which casts to 256. In portrait 96 gives 192, and a small landscape
     * screen uses 80, giving 160.
     */
    public int toDockPixels(int width, int height, float density) {
        if (!this.isSetDockBarInfo) {
            return (int) ((128.0f * density) + 0.5f);
        }
        if (!CarDisplayUtils.isLandscapeSize(width, height)) {
            return (int) ((96.0f * density) + 0.5f);
        }
        return (int) (((float) (isSmallScreen() ? 80 : 96) * density) + 0.5f);
    }

    public int getDockSize() {
        int i = this.dockSize;
        // Cached value. saveDockBarInfo resets it to 0 to force a recompute.
        if (i != 0) {
            return i;
        }
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, "getDockSize Car context is null");
            this.dockSize = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.car_default_main_dockbar_width);
            return this.dockSize;
        }
        DraleRiaLog.debug(TAG, "getDockSize mIsDockBarInfo = " + this.isSetDockBarInfo);
        // The size depends on orientation and screen size only after dock bar info has been set.
        if (this.isSetDockBarInfo) {
            this.dockSize = calculateDockSize(context.get());
            return this.dockSize;
        } else {
            this.dockSize = context.get().getResources().getDimensionPixelSize(R.dimen.car_default_main_dockbar_width);
            return this.dockSize;
        }
    }

    public int getFloatDockSize() {
        int i = this.floatDockSize;
        if (i != 0) {
            return i;
        }
        // Without a display context the size stays 0 and falls through to the type 2 resource.
        CarDisplayUtils.getCarDisplayContext().ifPresent(this::calculateFloatDockSize);
        if (this.floatDockSize == 0) {
            this.floatDockSize = CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.draleria_type_2_dock_size);
        }
        DraleRiaLog.debug(TAG, "getFloatDockSize = " + this.floatDockSize);
        return this.floatDockSize;
    }

    public int getFloatDockType() {
        int i = this.floatDockType;
        if (i != 0) {
            return i;
        }
        Point point = CarDisplayUtils.getRawSize();
        float density = CarDisplayUtils.getCarDisplayDensity();
        // The thresholds are dp values scaled by density. Example at density 1.0: 1920 x 720 has a
        // height below 800.5, so it is type 1. 1280 x 1000 passes the first test but its width is
        // below 1500.5, so it is type 2. 1920 x 1080 is type 3.
        if (point.x < scaleDimension(1000, density) || point.y < scaleDimension(800, density)) {
            this.floatDockType = 1;
        } else if (point.x < scaleDimension(1500, density) || point.y < scaleDimension(1000, density)) {
            this.floatDockType = 2;
        } else {
            this.floatDockType = 3;
        }
        DraleRiaLog.debug(TAG, "getFloatDockType = " + this.floatDockType);
        return this.floatDockType;
    }

    public void saveDockBarInfo() {
        // Cleared first, so the next getDockSize recomputes even if this method returns early.
        this.dockSize = 0;
        Bundle bundle = new Bundle();
        Optional<Context> contextOpt = CarDisplayUtils.getCarDisplayContext();
        // With no display context nothing is sent, and the stored flag is left unchanged.
        if (!contextOpt.isPresent()) {
            DraleRiaLog.warn(TAG, "display context is null.");
            return;
        }
        Context context = contextOpt.get();
        if (!CarDisplayUtils.isLandscape()) {
            // Portrait reports a height and landscape a width. A floating dock reports 0.
            bundle.putInt("dock_height", this.isFloatDock ? 0 : calculateDockSize(context));
        } else {
            bundle.putInt("dock_width", this.isFloatDock ? 0 : calculateDockSize(context));
        }
        try {
            if (HwPCUtilsEx.isDraleRiaCastMode()) {
                HwPCManagerEx.setDockBarInfo(1, bundle);
                this.isSetDockBarInfo = true;
                DraleRiaLog.warn(TAG, "isDraleRiaCastMode return true");
            } else {
                this.isSetDockBarInfo = false;
                DraleRiaLog.warn(TAG, "isDraleRiaCastMode return false");
            }
        } catch (NoSuchMethodError | RuntimeException e) {
            // Also reached on NoSuchMethodError, so a platform without setDockBarInfo leaves the
            // flag false instead of crashing.
            this.isSetDockBarInfo = false;
            DraleRiaLog.error(TAG, "set dock length info error");
        }
        // Stored so that a new instance starts with the same choice.
        DraleRiaSettings.getInstance().putBoolean("preference_key_isSetDockBarInfo", this.isSetDockBarInfo);
    }

    private static float scaleDimension(int size, float density) {
        return (((float) size) * density) + 0.5f;
    }

    public static boolean isSmallScreen() {
        // Example at density 1.5: the threshold is 1500.5, so a raw width of 1280 is small and
        // 1920 is not.
        return ((float) CarDisplayUtils.getRawWidth()) < CarDisplayUtils.getCarDisplayDensity() * 1000.0f + 0.5f;
    }

    public int getEffectiveDockSize() {
        // Matches the 0 that saveDockBarInfo reports for a floating dock.
        if (this.isFloatDock) {
            return 0;
        }
        return getDockSize();
    }

    public static synchronized void release() {
        synchronized (DockSizeManager.class) {
            DraleRiaLog.debug(TAG, "release");
            if (instance != null) {
                instance.resetState();
                instance = null;
            }
        }
    }

    public boolean isFloatDock() {
        return this.isFloatDock;
    }
}
