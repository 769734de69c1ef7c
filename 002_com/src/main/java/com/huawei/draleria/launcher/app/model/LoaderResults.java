/*
 * Delivers loader results to the registered launcher callbacks. Each public entry point posts a
 * private loop onto the executor. The loop walks the weak callback list and skips cleared
 * references. When the car display is present, loadAllAppFinish also marks the model load
 * finished, sends a local broadcast, and moves app-count reporting onto a background TaskExecutor.
 * The callback list is the caller's own copy-on-write list, so each loop iterates over a snapshot
 * even if entries are added or removed meanwhile.
 */
package com.huawei.draleria.launcher.app.model;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.launcher.LauncherModel.Callbacks;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.util.MainLooperExecutor;
import com.huawei.draleria.settings.car.app.AppOrderManager;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Launcher所有应用加载结果回调
 *
 */
public class LoaderResults {
    private static final String TAG = "LoaderResults ";

    private final AllAppsList appModel;

    /**
     * A callback that has been garbage-collected leaves a cleared reference behind. Every loop
     * here skips it, and nothing in this class removes it.
     */
    private final CopyOnWriteArrayList<WeakReference<Callbacks>> callbacks;

    /**
     * Every binding runnable goes through this executor, so callback methods run on the thread it
     * dispatches to, not on the thread that called the public method.
     */
    private final Executor executor = new MainLooperExecutor();

    public LoaderResults(AllAppsList appModel, CopyOnWriteArrayList<WeakReference<Callbacks>> callbacks) {
        this.appModel = appModel;
        // The list is kept by reference, not copied, so callbacks the owner registers later are
        // seen by later binds.
        this.callbacks = callbacks;
    }

    private void bindAllAppsInternal() {
        // The model's data is read when the posted runnable runs, not when bindAllApps was called.
        int size = appModel.getData().size();
        List<AppInfo> appList = new ArrayList<>(size);
        if (size > 0) {
            // Sorting works on this copy, so the model's own list keeps its order. Empty data
            // skips sorting, and every live callback receives an empty list.
            List<AppInfo> infoList = new ArrayList<>(appModel.getData());
            if (infoList.size() != 0) {
                AppOrderManager.sortByConfigOrder(appList, infoList);
                AppOrderManager.sortList(infoList);
                appList.addAll(infoList);
            }
        }
        for (WeakReference<Callbacks> cb : callbacks) {
            Callbacks callback = cb.get();
            if (callback == null) {
                continue;
            }
            // Each callback gets a fresh copy, so whatever the filter call does to the list cannot
            // reach the other callbacks.
            List<AppInfo> packageApp = new ArrayList<>(appList);
            // An empty Optional means no car-type filtering, and the callback receives the full
            // sorted list.
            Optional<String> filterCarType = callback.getFilterCarType();
            if (filterCarType.isPresent()) {
                ThirdAppAuthMgr.getInstance().filterLauncherApps(filterCarType.get(), packageApp);
            }
            callback.bindAllApplications(packageApp);
        }
    }

    private void bindWallpaperInternal(BitmapDrawable wallpaper) {
        for (WeakReference<Callbacks> cb : callbacks) {
            Callbacks callback = cb.get();
            if (callback == null) {
                continue;
            }
            callback.updateWallpaper(wallpaper);
        }
    }

    private void notifyAllAppsLoadFinish() {
        for (WeakReference<Callbacks> cb : callbacks) {
            Callbacks callback = cb.get();
            if (callback == null) {
                continue;
            }

            callback.loadAllAppFinish();
        }
    }

    /**
     * 所有应用绑定到列表
     */
    public void bindAllApps() {
        DraleRiaLog.info(TAG, "bindAllApps: " + appModel.getSize());
        Runnable bindAllApps = this::bindAllAppsInternal;
        executor.execute(bindAllApps);
    }

    /**
     * Launcher所有应用加载完成
     */
    public void loadAllAppFinish() {
        DraleRiaLog.info(TAG, "loadAllAppFinish.");
        // Callbacks are notified even when the block below is skipped.
        Runnable loadFinish = this::notifyAllAppsLoadFinish;
        executor.execute(loadFinish);
        LauncherAppState state = LauncherAppState.getInstance();
        // If the car display is absent, the model is not marked finished and no broadcast is sent,
        // so AppsBindTask keeps returning early.
        if (state != null && state.getModel() != null && CarDisplayUtils.getCarDisplay().isPresent()) {
            state.getModel().setLoadFinished(true);
            Intent intent = new Intent("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
            DraleRiaLog.info(TAG, "send broadcast");
            // Reporting runs off the caller's thread because it queries several app counts.
            TaskExecutor.getInstance().execute(this::reportAppCountsAsync);
        }
    }

    private void reportAppCounts() {
        // Once the pending flag is set, later calls return at once; this class never clears it, so
        // only the first call reports.
        if (ReportHelperForApps.isAppCountPending()) {
            return;
        }
        ReportHelperForApps.setAppCountPending(true);

        // 上报车载应用数量
        int[] counts = new int[5];
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // The slot order is map, media, service, control, insurance, and
        // ReportHelperForApps.reportAppCounts receives the values by position.
        counts[0] = launcherApps.getCarMapAppCount();
        counts[1] = launcherApps.getCarMediaAppCount();
        counts[2] = launcherApps.getCarServiceAppCount();
        counts[3] = launcherApps.getCarControlAppCount();
        counts[4] = launcherApps.getCarInsuranceAppCount();

        // 上报车机应用数量
        ReportHelperForApps.reportAppCounts(counts);
    }

    /**
     * 壁纸加载完成
     *
     * @param wallpaper 车机亮色壁纸
     */
    public void bindWallpaper(BitmapDrawable wallpaper) {
        // A null wallpaper is logged and dropped, and no callback is invoked.
        if (wallpaper == null) {
            DraleRiaLog.warn(TAG, "bindWallpaper: wallpaper is null.");
            return;
        }
        // The lambda captures this drawable, so the same instance reaches every live callback.
        Runnable bindWallpaper = () -> bindWallpaperInternal(wallpaper);
        executor.execute(bindWallpaper);
    }

    private void reportAppCountsAsync() {
        reportAppCounts();
    }
}
