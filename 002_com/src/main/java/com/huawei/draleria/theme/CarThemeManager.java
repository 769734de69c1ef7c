/*
 * Holds a process-wide list of theme change callbacks and runs them when a theme is applied.
 * applyTheme closes cached zip files, starts a wallpaper load, calls every callback in order, and
 * returns whether the launcher model has finished loading. destroy clears the list and the zip
 * cache and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.huawei.draleria.theme;

import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;

import app.util3.DraleRiaLog;

import draleria.theme.ZipFileCache;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Theme switching manager
 *
 */
public class CarThemeManager {
    private static CarThemeManager instance;
    /**
     * Copy-on-write, so the loop in applyTheme is unaffected when callbacks register or unregister
     * while it runs.
     */
    private CopyOnWriteArrayList<ThemeChangeCallBack> callbacks = new CopyOnWriteArrayList<>();

    private CarThemeManager() { }

    private void clearCallbacks() {
        callbacks.clear();
        ZipFileCache.closeAll();
    }

    public static synchronized CarThemeManager getInstance() {
        if (instance == null) {
            instance = new CarThemeManager();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.clearCallbacks();
            instance = null;
        }
    }

    private boolean isAllAppsLoaded() {
        LauncherAppState launcherAppState = LauncherAppState.getInstance();
        // Reports false when the launcher state or its model is not available.
        if (launcherAppState == null || launcherAppState.getModel() == null) {
            DraleRiaLog.warn("CarThemeManager ", "updateAllAppsNames fail");
            return false;
        }
        return launcherAppState.getModel().isLoadFinished();
    }

    public void registerCallback(ThemeChangeCallBack callback) {
        // Null callbacks are ignored, and so are callbacks already in the list by equals.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean applyTheme() {
        ZipFileCache.closeAll();
        WallpaperMgr.getInstance().startLoadWallpaper();
        for (ThemeChangeCallBack callback : callbacks) {
            // A failing callback is only logged. It does not stop the remaining callbacks or
            // change the return value.
            if (!callback.onThemeChanged()) {
                DraleRiaLog.warn("CarThemeManager ", callback.getCallbackName() + " updateAllAppsNames fail");
            }
        }

        return isAllAppsLoaded();
    }

    public void unregisterCallback(ThemeChangeCallBack callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    public interface ThemeChangeCallBack {
        /**
         * Theme switching callback
         *
         * @return Is Success
         */
        boolean onThemeChanged();

        /**
         * Get the name of this theme switch callback
         * @return Callback name
         */
        String getCallbackName();
    }
}
