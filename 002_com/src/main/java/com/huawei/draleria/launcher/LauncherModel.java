package com.huawei.draleria.launcher;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.UserHandle;

import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.app.model.AllAppsList;
import com.huawei.draleria.launcher.app.model.BaseModelUpdateTask;
import com.huawei.draleria.launcher.app.model.LoaderResults;
import com.huawei.draleria.launcher.app.model.LoaderTask;
import com.huawei.draleria.launcher.app.model.PackageUpdatedTask;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app model of the car launcher: loads all apps, follows package changes and hands both to
 * the registered callbacks. Loads and changes run in order on the model's worker thread.
 */
public class LauncherModel implements LauncherAppsCompat.OnAppsChangedCallbackCompat {
    private static final String TAG = "LauncherModel ";

    private static final int OP_NONE = -1;

    private static final int OP_ADD = 1;

    private static final int OP_UPDATE = 2;

    private static final int OP_REMOVE = 3;

    private static final Object WORKER_LOCK = new Object();

    private static Handler worker;

    private final LauncherAppState app;

    private final AllAppsList allAppsList = new AllAppsList();

    private final CopyOnWriteArrayList<WeakReference<Callbacks>> callbacks = new CopyOnWriteArrayList<>();

    private LoaderTask loaderTask;

    private volatile boolean loadFinished;

    /**
     * Which part of the apps changed.
     */
    public enum AppUpdateState {
        UPDATE_NAME,
        UPDATE_ICON
    }

    /**
     * What the model tells the parts that show apps. Each part overrides what it needs.
     */
    public interface Callbacks {
        /**
         * All apps, after a load.
         *
         * @param apps the apps, a copy for this callback
         */
        default void bindAllApplications(List<AppInfo> apps) {
        }

        /**
         * Apps that were added or changed.
         *
         * @param apps the apps
         */
        default void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        }

        /**
         * Apps that were removed, or that this callback's car type filters out.
         *
         * @param apps the apps
         */
        default void bindAppInfosRemoved(List<AppInfo> apps) {
        }

        /**
         * The launcher wallpaper.
         *
         * @param wallpaper the wallpaper
         */
        default void updateWallpaper(Drawable wallpaper) {
        }

        /**
         * All apps have loaded.
         */
        default void loadAllAppFinish() {
        }

        /**
         * The car type whose apps this callback leaves out.
         *
         * @return the car type, empty for none
         */
        default Optional<String> getFilterCarType() {
            return Optional.empty();
        }
    }

    public LauncherModel(LauncherAppState app) {
        this.app = app;
        AppsCustomManager.getInstance().init(allAppsList);
    }

    private static Handler getWorker() {
        synchronized (WORKER_LOCK) {
            if (worker == null) {
                HandlerThread thread = new HandlerThread("launcher-loader");
                thread.start();
                worker = new Handler(thread.getLooper());
            }
            return worker;
        }
    }

    /**
     * Register a callback. It is held weakly, so it goes away with its owner.
     *
     * @param callback the callback
     */
    public void addCallbacks(Callbacks callback) {
        if (callback == null) {
            return;
        }
        for (WeakReference<Callbacks> ref : callbacks) {
            if (ref.get() == callback) {
                return;
            }
        }
        callbacks.add(new WeakReference<>(callback));
    }

    /**
     * Unregister a callback, and drop the ones whose owners are gone.
     *
     * @param callback the callback
     */
    public void removeCallbacks(Callbacks callback) {
        callbacks.removeIf(ref -> ref.get() == null || ref.get() == callback);
    }

    /**
     * The callbacks that are still alive.
     *
     * @return a copy of the callbacks
     */
    public List<Callbacks> getCallbacks() {
        List<Callbacks> result = new ArrayList<>(callbacks.size());
        for (WeakReference<Callbacks> ref : callbacks) {
            Callbacks callback = ref.get();
            if (callback != null) {
                result.add(callback);
            }
        }
        return result;
    }

    /**
     * Load the wallpaper, the apps and the theme, and bind them to the callbacks. A load still
     * queued is stopped first.
     */
    public void startLoader() {
        synchronized (this) {
            if (loaderTask != null) {
                loaderTask.stop();
            }
            loaderTask = new LoaderTask(app, allAppsList, new LoaderResults(allAppsList, callbacks));
            DraleRiaLog.info(TAG, "startLoader");
            getWorker().post(loaderTask);
        }
        AppsCustomManager.getInstance().requestLoadApps();
    }

    /**
     * Queue a change of the model.
     *
     * @param task the change
     */
    public void enqueueModelUpdateTask(BaseModelUpdateTask task) {
        if (task == null) {
            return;
        }
        task.init(app, this, allAppsList);
        getWorker().post(task);
    }

    /**
     * Bind the changes already made to the app list.
     */
    public void bindUpdatedApps() {
        enqueueModelUpdateTask(new PackageUpdatedTask(OP_NONE, Process.myUserHandle(), null));
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(OP_UPDATE, user, packageName));
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(OP_ADD, user, packageName));
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        enqueueModelUpdateTask(new PackageUpdatedTask(OP_REMOVE, user, packageName));
    }

    /**
     * Stop a load still queued; the next start loads again.
     */
    public void release() {
        synchronized (this) {
            if (loaderTask != null) {
                loaderTask.stop();
                loaderTask = null;
            }
        }
        loadFinished = false;
    }

    public AllAppsList getAllAppsList() {
        return allAppsList;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadFinished(boolean isLoadFinished) {
        this.loadFinished = isLoadFinished;
    }
}
