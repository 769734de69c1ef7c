/*
 * Holds the launcher's current ordered app list and pushes each new version to a single
 * AppInfoListener. A full bind, a removal and an add-or-update batch each end with a list sorted
 * by AppOrderManager. Added or updated apps are first filtered through ThirdAppAuthMgr's icon
 * permission, which inner apps pass anyway, and are then merged into the held list by
 * isSameAppWith. Order changes trigger a resort only after a non-null full bind. When the
 * permission manager completes, the held list is filtered again.
 */
package com.huawei.draleria.launcher.app;

import androidx.annotation.NonNull;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.settings.car.app.AppOrderManager;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * App manager helper.
 */
public class LauncherAppsManager implements AppOrderManager.AppsOrderChangeListener,
        ThirdAppAuthMgr.OnAuthManagerCompleted {
    /**
     * Set by the first non-null bindAllApplications and never cleared; until it is set,
     * onAppsOrderChange does nothing.
     */
    private boolean bound = false;

    private AppInfoListener listener;

    /**
     * Each bind or resort replaces this with the sorted list that was also handed to the listener.
     */
    private List<AppInfo> apps = new ArrayList<>(128);

    @Override
    public void onCompleted() {
        // Nothing has been bound yet, so there is nothing to filter again and the listener is not
        // called.
        if (apps.isEmpty()) {
            DraleRiaLog.warn("LauncherAppsManager ", "loadApps empty, nothing for onAppLoaded");
            return;
        }
        DraleRiaLog.info("LauncherAppsManager ", "onAppLoaded apps");
        // need update app after permission init
        List<AppInfo> authorizedAppInfos = filterAuthorizedApps(apps);
        // filterAuthorizedApps returns a separate list, so clearing afterwards keeps the result;
        // the filtered list is not resorted.
        apps.clear();
        apps.addAll(authorizedAppInfos);
        if (listener != null) {
            listener.onAppInfoChanged(apps);
        }
    }

    /**
     * Bind all the particular application.
     *
     * @param appsList New application list
     */
    @SuppressWarnings("AndroidJdkLibsChecker")
    public void bindAllApplications(List<AppInfo> appsList) {
        // Registration happens before the null check, so even a null list registers this object
        // for order changes.
        AppOrderManager.getInstance().addOrderListener(this);

        int appListSize = 0;
        if (appsList != null) {
            appListSize = appsList.size();
        }

        DraleRiaLog.info("LauncherAppsManager ", "bindAllApplications:" + appListSize);
        // A null list returns without binding or notifying, while an empty list still binds and
        // sends an empty list.
        if (appsList == null) {
            return;
        }
        bound = true;
        // This full list is not filtered for permission here; onCompleted filters it later.
        List<AppInfo> sortAppList = AppOrderManager.getInstance()
                .sortAppsForCurrentDevice(appsList);
        apps = sortAppList;
        if (listener != null) {
            listener.onAppInfoChanged(sortAppList);
        }
    }

    /**
     * Remove all the particular application.
     *
     * @param appsList New application list
     */
    @SuppressWarnings("AndroidJdkLibsChecker")
    public void bindAppInfosRemoved(List<AppInfo> appsList) {
        int appListSize = 0;
        if (appsList != null) {
            appListSize = appsList.size();
        }
        DraleRiaLog.info("LauncherAppsManager ", " bindAppInfosRemoved:" + appListSize);

        // null or missed app, do nothing
        if (appsList == null) {
            return;
        }
        // removeAll matches by AppInfo.equals, unlike merging, which uses isSameAppWith.
        apps.removeAll(appsList);
        AppOrderManager.getInstance().removeApps(appsList);
        List<AppInfo> sortAppList = AppOrderManager.getInstance()
                .sortAppsForCurrentDevice(apps);
        apps = sortAppList;
        if (listener != null) {
            listener.onAppInfoChanged(sortAppList);
        }
    }

    /**
     * Update app or add an new app to Dock bar.
     *
     * @param appsList add app list
     */
    @SuppressWarnings("AndroidJdkLibsChecker")
    public void bindAppsAddedOrUpdated(List<AppInfo> appsList) {
        int appListSize = 0;
        if (appsList != null) {
            appListSize = appsList.size();
        }
        DraleRiaLog.info("LauncherAppsManager ", "bindAppsAddedOrUpdated:" + appListSize);

        // no app, do nothing
        if (appsList == null) {
            return;
        }
        // Unpermitted apps in the batch are dropped before merging. For example, with apps [A,B]
        // and a batch [B2] that fails the check, the result stays [A,B].
        List<AppInfo> authorizedAppInfos = filterAuthorizedApps(appsList);
        List<AppInfo> mergeApps = mergeApps(authorizedAppInfos);

        List<AppInfo> sortAppList = AppOrderManager.getInstance()
                .sortAppsForCurrentDevice(mergeApps);
        apps = sortAppList;
        if (listener != null) {
            listener.onAppInfoChanged(sortAppList);
        }
    }

    /**
     * Keeps, in order, each app whose package strictly passes ICON_ACCESS_PERMISSION or whose
     * builder state is INNER_APP.
     */
    @NonNull
    private List<AppInfo> filterAuthorizedApps(List<AppInfo> appsList) {
        List<AppInfo> authorizedAppInfos = new ArrayList<>(appsList.size());
        for (AppInfo info : appsList) {
            boolean isMapApp = ThirdAppAuthMgr.getInstance()
                    .isPermittedStrict(info.getPackageName(), null,
                            ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
            if (isMapApp || info.getBuilderState() == ApplicationType.INNER_APP) {
                authorizedAppInfos.add(info);
            }
        }
        return authorizedAppInfos;
    }

    /**
     * Starts from a copy of apps. Each incoming app replaces the first existing entry that
     * isSameAppWith matches, in that entry's place; apps with no match are added at the end in
     * batch order. For example, [A,B] merged with [B2,C] gives [A,B2,C].
     */
    private List<AppInfo> mergeApps(List<AppInfo> appsList) {
        List<AppInfo> mergeApps = new ArrayList<>(apps);
        List<AppInfo> newApps = new ArrayList<>(128);
        for (AppInfo info : appsList) {
            boolean isSameApp = false;
            for (AppInfo item : apps) {
                if (item.isSameAppWith(info)) {
                    // An index into apps is valid here because mergeApps began as a copy of apps
                    // and set does not change its size.
                    mergeApps.set(apps.indexOf(item), info);
                    isSameApp = true;
                    break;
                }
            }
            if (!isSameApp) {
                newApps.add(info);
            }
        }
        if (!newApps.isEmpty()) {
            mergeApps.addAll(newApps);
        }
        return mergeApps;
    }

    @Override
    public void onAppsOrderChange() {
        if (!bound) {
            return;
        }
        List<AppInfo> sortAppList = AppOrderManager.getInstance()
                .sortAppsForCurrentDevice(apps);
        apps = sortAppList;
        if (listener != null) {
            listener.onAppInfoChanged(sortAppList);
        }
    }

    /**
     * call back when app info changed
     *
     * @param listener listener
     */
    public void setAppInfoListener(AppInfoListener listener) {
        // Only one listener is kept, so each call replaces the previous one, and null stops
        // notifications.
        this.listener = listener;
    }

    /**
     * release
     */
    public void release() {
        // nothing to do now
    }

    /**
     * Callback
     */
    public interface AppInfoListener {
        /**
         * call back when app info changed
         *
         * @param appInfos app info list
         */
        void onAppInfoChanged(List<AppInfo> appInfos);
    }
}
