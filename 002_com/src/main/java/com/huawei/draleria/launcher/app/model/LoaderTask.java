/*
 * Runs one launcher load pass. Unless the task was stopped, it clears the model's load-finished
 * flag, then loads the wallpaper, the apps and the theme refresh flag in that order. The wallpaper
 * and the apps may finish later, through one-shot callbacks on WallpaperMgr and AppsCustomManager
 * that unregister themselves after firing. Once the app list is ready, finishAppLoad adds default
 * apps and asks LoaderResults to bind and to announce completion. It then empties the model's
 * added, modified and removed change lists.
 */
package com.huawei.draleria.launcher.app.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.util3.DraleRiaLog;

public class LoaderTask implements Runnable, WallpaperMgr.WallpaperLoadCallback {
    private static final String TAG = "LoaderTask ";

    private final LauncherAppState launcher;

    protected final AllAppsList appModel;

    protected final LoaderResults loaderResults;

    /**
     * Guarded by this object's monitor in run and stop. Setting it only prevents a run that has
     * not yet reached its check; callbacks already registered still fire.
     */
    private boolean stopped;

    public LoaderTask(LauncherAppState launcher, AllAppsList appModel, LoaderResults loaderResults) {
        this.launcher = launcher;
        this.appModel = appModel;
        this.loaderResults = loaderResults;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (stopped) {
                DraleRiaLog.info(TAG, "loadAllAppsAndWallpaper mStopped: " + stopped);
                return;
            }
        }
        // Cleared before loading; AppsBindTask skips binding while the flag is false, until
        // LoaderResults.loadAllAppFinish sets it to true again.
        launcher.getModel().setLoadFinished(false);
        loadWallpaper();
        loadApps();
        loadTheme();
    }

    private void loadApps() {
        if (AppsCustomManager.getInstance().isLoadFinished()) {
            // 已加载完
            finishAppLoad();
        } else {
            // The callback removes itself after its first call, so a later load notification does
            // not run finishAppLoad again for this task.
            AppsCustomManager.getInstance().addLoadCallback(new AppsCustomManager.AppsLoadCallback() {
                @Override
                public void onAppsLoadFinish() {
                    // 加载完成
                    completeAppLoad(LoaderTask.this);
                    AppsCustomManager.getInstance().removeLoadCallback(this);
                }
            });
        }
    }

    private void loadTheme() {
        DraleRiaLog.info(TAG, "load task -> load :theme.");
        // 主题修改
        ThemeConfigManager.getInstance().setNeedRefresh(true);
    }

    private void loadWallpaper() {
        Bitmap wallpaper = WallpaperMgr.getInstance().getWallpaperBitmap();
        // Waits for a late wallpaper only while DraleRia show is running. Otherwise a null bitmap is
        // just logged and skipped.
        if (wallpaper == null && ConnectionManager.getInstance().isDraleRiaShowRunning()) {
            DraleRiaLog.warn(TAG, "loadWallpaper: wallpaper is null, register callback.");
            // This task is the callback; onWallpaperLoadFinish applies the late bitmap and then
            // unregisters.
            WallpaperMgr.getInstance().registerCallback(this);
        } else {
            applyWallpaper(wallpaper);
        }
    }

    private void applyWallpaper(Bitmap wallpaper) {
        // Reached with null only when no late wallpaper is being waited for; nothing is bound
        // then.
        if (wallpaper == null) {
            DraleRiaLog.warn(TAG, "loadWallpaperFinished: wallpaper is null.");
            return;
        }
        DraleRiaLog.info(TAG, "loadWallpaperFinished: setWallpaper.");
        BitmapDrawable drawable = new BitmapDrawable(launcher.getContext().getResources(), wallpaper);
        loaderResults.bindWallpaper(drawable);
    }

    static void completeAppLoad(LoaderTask loaderTask) {
        loaderTask.finishAppLoad();
    }

    private void finishAppLoad() {
        AppsCustomManager.getInstance().addDefaultApps();

        loaderResults.bindAllApps();
        loaderResults.loadAllAppFinish();

        // The change lists are emptied after a full bind, so PackageUpdatedTask does not later
        // deliver these entries again as incremental additions, updates or removals.
        if (appModel != null) {
            DraleRiaLog.info(TAG, "load apps end, app count: " + appModel.getSize());
            // 删除变更列表
            appModel.getAdded().clear();
            appModel.getModified().clear();
            appModel.getRemoved().clear();
        }
    }

    /**
     * 停止任务
     */
    public synchronized void stop() {
        this.stopped = true;
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap wallpaper) {
        applyWallpaper(wallpaper);
        WallpaperMgr.getInstance().unregisterCallback(this);
    }
}
