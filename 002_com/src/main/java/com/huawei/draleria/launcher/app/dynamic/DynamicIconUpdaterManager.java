/*
 * Tracks which installed apps get a live icon and drives their updaters. Once register adds this
 * manager to LauncherAppState, app-list binds feed doUpdate. doUpdate creates a
 * CalendarDynamicUpdater for each calendar package not yet tracked, refreshes the AppInfo of known
 * ones and starts them all. Updaters report through DynamicUpdater.updateIcon, which calls
 * dispatchIconChanged to notify every DynamicIconCallBack. Updaters live in a static map keyed by
 * package name and are destroyed when their app is removed, when the last callback leaves, or on
 * destroy.
 */
package com.huawei.draleria.launcher.app.dynamic;

import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DynamicIconUpdaterManager implements LauncherModel.Callbacks {
    private static final String TAG = "DynamicIconUpdaterManager ";

    /**
     * Must match the case labels in addUpdater; a package listed here without a matching case
     * passes the filter but never gets an updater.
     */
    private static final Set<String> calendarPackages =
            Stream.of("com.huawei.calendar", "com.android.calendar").collect(Collectors.toCollection(HashSet::new));

    private static DynamicIconUpdaterManager instance;

    /**
     * Static, so every instance shares this map, including one created after release; destroy
     * clears it.
     */
    private static final Map<String, DynamicUpdater> updaters = new HashMap<>(3);

    /**
     * Copy-on-write lets dispatchIconChanged iterate while callbacks are added or removed, without
     * a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DynamicIconCallBack> callbacks = new CopyOnWriteArrayList<>();

    private LauncherAppState launcherAppState = null;

    private DynamicIconUpdaterManager() {}

    private void addUpdater(AppInfo appInfo) {
        String packageName = appInfo.getPackageName();
        DraleRiaLog.info(TAG, "addUpdater: " + packageName);
        // An existing updater keeps its receiver and only swaps in the new AppInfo, so repeated
        // binds create no duplicates.
        DynamicUpdater updater = updaters.get(appInfo.getPackageName());
        if (updater != null) {
            updater.setAppInfo(appInfo);
            return;
        }
        switch (packageName) {
            case "com.huawei.calendar":
                // fall through
            case "com.android.calendar":
                updaters.put(packageName, new CalendarDynamicUpdater(appInfo));
                break;
            default:
                break;
        }
    }

    private void doUpdate(List<AppInfo> apps) {
        // No updater is created while there is no listener, so a callback must be added before
        // apps are bound.
        if (apps == null || apps.size() == 0 || callbacks == null || callbacks.isEmpty()) {
            DraleRiaLog.warn(TAG, "doUpdate : the app list is empty");
            return;
        }
        for (AppInfo app : apps) {
            if (app != null && calendarPackages.contains(app.getPackageName())) {
                addUpdater(app);
            }
        }
        // Every tracked updater is started again on each bind, not just new ones;
        // CalendarDynamicUpdater tolerates this because its registered flag blocks a second
        // receiver registration.
        startUpdaters();
    }

    public static synchronized DynamicIconUpdaterManager getInstance() {
        if (instance == null) {
            instance = new DynamicIconUpdaterManager();
        }
        return instance;
    }

    public static synchronized void release() {
        DraleRiaLog.info(TAG, "release");
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    private void startUpdaters() {
        if (updaters.isEmpty()) {
            DraleRiaLog.warn(TAG, "the DYNAMIC_UPDATER_MAP is empty");
            return;
        }
        for (DynamicUpdater updater : updaters.values()) {
            updater.start();
        }
    }

    public void addCallBack(DynamicIconCallBack cb) {
        if (cb != null && !callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> apps) {
        if (apps == null || apps.size() == 0 || updaters.isEmpty()) {
            DraleRiaLog.warn(TAG, "bindAppInfosRemoved : the app list is empty");
            return;
        }
        for (AppInfo app : apps) {
            // The entry is removed after destroy, so a reinstalled app gets a fresh updater on the
            // next bind.
            if (app != null && updaters.keySet().contains(app.getPackageName())) {
                DynamicUpdater updater = updaters.get(app.getPackageName());
                if (updater != null) {
                    updater.destroy();
                }
                updaters.remove(app.getPackageName());
            }
        }
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        doUpdate(apps);
    }

    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        if (launcherAppState != null) {
            launcherAppState.removeCallbacks(this);
            launcherAppState = null;
        }
        if (!updaters.isEmpty()) {
            for (DynamicUpdater updater : updaters.values()) {
                updater.destroy();
            }
            updaters.clear();
        }
    }

    @Override
    public void bindAllApplications(List<AppInfo> apps) {
        doUpdate(apps);
    }

    public void register() {
        // A second register call adds nothing; destroy sets the field back to null, so register
        // works again after it.
        if (launcherAppState != null) {
            return;
        }
        launcherAppState = LauncherAppState.getInstance();
        launcherAppState.addCallbacks(this);
    }

    public void dispatchIconChanged(AppInfo appInfo) {
        for (DynamicIconCallBack cb : callbacks) {
            cb.dynamicIconChanged(appInfo);
        }
    }

    public void removeCallBack(DynamicIconCallBack cb) {
        if (cb != null) {
            callbacks.remove(cb);
        }
        // This check also runs when cb is null, so removeCallBack(null) releases the updaters too
        // if no callbacks remain.
        if (callbacks.isEmpty()) {
            // No callbacks left, so the updaters are released.
            if (!updaters.isEmpty()) {
                for (DynamicUpdater updater : updaters.values()) {
                    updater.destroy();
                }
                updaters.clear();
            }
        }
    }

    public interface DynamicIconCallBack {
        void dynamicIconChanged(AppInfo appInfo);
    }
}
