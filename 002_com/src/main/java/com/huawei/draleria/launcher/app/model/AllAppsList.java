package com.huawei.draleria.launcher.app.model;

import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All the apps of the car launcher, one entry a package, with the changes since they were last
 * bound: the added, the modified and the removed apps.
 */
public class AllAppsList {
    private static final String TAG = "AllAppsList ";

    private final List<AppInfo> data = new CopyOnWriteArrayList<>();

    private final List<AppInfo> added = new CopyOnWriteArrayList<>();

    private final List<AppInfo> modified = new CopyOnWriteArrayList<>();

    private final List<AppInfo> removed = new CopyOnWriteArrayList<>();

    /**
     * The launcher activity last resolved for each package, keyed by user and package.
     */
    private final Map<String, ResolveInfo> launcherActivities = new ConcurrentHashMap<>();

    /**
     * Add an app. An app whose package is already in the list is not added again.
     *
     * @param appInfo the app, may be null
     */
    public void add(AppInfo appInfo) {
        if (appInfo == null || findApp(appInfo.getPackageName()).isPresent()) {
            return;
        }
        data.add(appInfo);
        added.add(appInfo);
    }

    /**
     * Replace the app of the same package, or add the app when its package is not in the list.
     *
     * @param appInfo the app, may be null
     */
    public void update(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        Optional<AppInfo> old = findApp(appInfo.getPackageName());
        if (!old.isPresent()) {
            add(appInfo);
            return;
        }
        data.set(data.indexOf(old.get()), appInfo);
        modified.add(appInfo);
    }

    /**
     * Remove every app of a package.
     *
     * @param packageName the package
     * @param user the user of the package
     */
    public void remove(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        launcherActivities.remove(getKey(user, packageName));
        List<AppInfo> gone = new ArrayList<>();
        for (AppInfo appInfo : data) {
            if (packageName.equals(appInfo.getPackageName())) {
                gone.add(appInfo);
            }
        }
        data.removeAll(gone);
        removed.addAll(gone);
        DraleRiaLog.debug(TAG, "remove " + packageName + ", count: " + gone.size());
    }

    /**
     * Keep the launcher activity resolved for a package.
     *
     * @param user the user of the package
     * @param packageName the package
     * @param resolveInfo the launcher activity, null to forget it
     */
    public void record(UserHandle user, String packageName, ResolveInfo resolveInfo) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (resolveInfo == null) {
            launcherActivities.remove(getKey(user, packageName));
        } else {
            launcherActivities.put(getKey(user, packageName), resolveInfo);
        }
    }

    /**
     * Empty the list and its changes.
     */
    public void clear() {
        data.clear();
        added.clear();
        modified.clear();
        removed.clear();
        launcherActivities.clear();
    }

    /**
     * The app of a package.
     *
     * @param packageName the package
     * @return the app, empty when the package is not in the list
     */
    public Optional<AppInfo> getAppInfo(String packageName) {
        return findApp(packageName);
    }

    private Optional<AppInfo> findApp(String packageName) {
        if (packageName == null) {
            return Optional.empty();
        }
        Iterator<AppInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if (packageName.equals(appInfo.getPackageName())) {
                return Optional.of(appInfo);
            }
        }
        return Optional.empty();
    }

    private static String getKey(UserHandle user, String packageName) {
        return user + "/" + packageName;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public List<AppInfo> getAdded() {
        return added;
    }

    public List<AppInfo> getModified() {
        return modified;
    }

    public List<AppInfo> getRemoved() {
        return removed;
    }

    public int getSize() {
        return data.size();
    }
}
