/*
 * Keeps an in-memory list of launchable apps for one device. The list is built once from that
 * device's saved package order and then kept current by launcher add, update and remove callbacks.
 * startLoad runs loadApps on the task executor; loadApps resolves each ordered package to an
 * AppInfo, fills appList and reports a LoadResult through the callback. Launcher callbacks for the
 * connected device are posted to the background handler. Additions are buffered in
 * pendingAddedApps and removals in removedPackages. Once loaded is true, notifyAppListChange
 * merges both buffers into appList and fires onAppListChange. release unregisters from
 * LauncherAppState and empties all state.
 */
package com.huawei.draleria.settings.car.app;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.devices.DeviceInfoManager;
import app.landeren.AuthenUtils;
import app.dpi.MoreAppManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * App数据加载器
 *
 */
public class AppManagerDataHelper implements LauncherModel.Callbacks {
    /**
     * Cleared by release. notifyLoadFinished copies it into a local before the null check, so the
     * call never goes through a field that was nulled in between.
     */
    private AppManagerLoaderCallback callback;

    /**
     * Source of the hashed id, the icon and the address used by loadApps; when null, loadApps
     * reports an empty result.
     */
    private DeviceInfo deviceInfo;

    /**
     * Hashed id captured at construction and left empty without a device. isCurrentDevice compares
     * it with the connected device so that launcher callbacks meant for another device are
     * dropped.
     */
    private String deviceId = "";

    /**
     * 全量应用列表
     */
    private List<AppInfo> appList;

    /**
     * 缓存的添加和更新的应用
     */
    private List<AppInfo> pendingAddedApps;

    /**
     * 需要移除的应用
     */
    private Set<String> removedPackages;

    /**
     * Set when loadApps finishes or a full app list is bound. Until then, markRemoved and
     * handleAddedOrUpdated only buffer changes and never touch appList.
     */
    private AtomicBoolean loaded;

    /**
     * One runnable instance, handed to the task executor by every startLoad call.
     */
    private Runnable loadRunnable = () -> loadAppsInBackground();

    /**
     * The collections are copy-on-write so that getAppList can copy appList on the caller thread
     * while background tasks change it. Registration with LauncherAppState happens here, before
     * startLoad, so early callbacks are only buffered because loaded is still false.
     */
    public AppManagerDataHelper(DeviceInfo deviceInfo, AppManagerLoaderCallback callback) {
        this.appList = new CopyOnWriteArrayList<>();
        this.pendingAddedApps = new CopyOnWriteArrayList<>();
        this.removedPackages = new CopyOnWriteArraySet<>();
        this.loaded = new AtomicBoolean(false);
        this.deviceInfo = deviceInfo;
        if (deviceInfo != null) {
            this.deviceId = deviceInfo.getHashedDeviceId();
        }

        this.callback = callback;
        LauncherAppState.getInstance().addCallbacks(this);
    }

    /**
     * 加载手机应用
     */
    private void loadApps() {
        LoadResult ret = new LoadResult();
        // Even without a device, an empty LoadResult is reported, so the caller is always told
        // that loading ended and loaded becomes true.
        if (deviceInfo == null) {
            DraleRiaLog.warn("AppManagerDataHelper: ", "device info is null");
            notifyLoadFinished(ret);
            return;
        }
        Context context = CarApplication.getAppContext();
        ret.icon = loadAppIcon(context, deviceInfo.getHashedDeviceId());
        // Holds the device address, wrapped as empty when the address is null.
        ret.filterCarType = Optional.ofNullable(deviceInfo.getAddress());

        List<String> packageList =
                AppOrderManager.getInstance().getOrderPackages(deviceInfo.getHashedDeviceId());
        // With no saved order, the result carries the icon and filter but an empty appList
        // Optional, and the existing appList is left as it was.
        if (CommonUtil.isCollectionEmpty(packageList)) {
            DraleRiaLog.warn("AppManagerDataHelper: ", "order list is empty");
            notifyLoadFinished(ret);
            return;
        }

        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        List<AppInfo> result = new ArrayList<>(packageList.size());
        HagBlockWhiteManager.getInstance().loadAppConfig();
        // Walks the saved order. The AppsCustomManager entry for the current user is preferred.
        // Otherwise an AppInfo is built from the package's launcher activity with its label, icon,
        // MoreAppManager priority and version name. Packages without a launcher activity are
        // dropped, so result follows packageList's order but can be shorter.
        for (String packageName : packageList) {
            AppInfo app = AppsCustomManager.getInstance()
                    .getAppInfo(packageName, android.os.Process.myUserHandle(), false)
                    .orElse(null);
            if (app != null) {
                result.add(app);
                continue;
            }
            ResolveInfo activity = launcherApps.getLauncherActivity(packageName);
            if (activity == null || activity.activityInfo == null) {
                continue;
            }
            result.add(new AppInfo(activity, launcherApps.getActivityLabel(activity),
                    launcherApps.getActivityIcon(activity),
                    MoreAppManager.getInstance().getAppPriority(packageName),
                    launcherApps.getVersionName(activity.activityInfo.packageName)));
        }

        // Replaces the whole list rather than merging into it. Buffered adds and removals stay
        // queued and are applied at the next notifyAppListChange.
        appList.clear();
        appList.addAll(result);
        DraleRiaLog.debug("AppManagerDataHelper: ", "loader finish." + appList.size());
        ret.appList = Optional.of(result);
        notifyLoadFinished(ret);
    }

    /**
     * loaded is set before the callback runs, so any change arriving afterwards is merged at once.
     * Changes buffered before the load stay queued until the next add or remove call.
     */
    private void notifyLoadFinished(LoadResult ret) {
        loaded.set(true);
        AppManagerLoaderCallback loaderCallback = this.callback;
        if (loaderCallback != null) {
            loaderCallback.onLoadFinished(ret);
        }
    }

    /**
     * 获取手机应用
     *
     * @return list
     */
    public List<AppInfo> getAppList() {
        // Returns a snapshot copy, so later merges do not alter the caller's list.
        return new ArrayList<>(appList);
    }

    /**
     * Answers from AuthenUtils for deviceInfo, which is not the address that loadApps puts in
     * LoadResult.filterCarType.
     */
    @Override
    public Optional<String> getFilterCarType() {
        return AuthenUtils.getCarType(deviceInfo);
    }

    /**
     * A full launcher app list is ignored when it is empty or belongs to another device. loaded is
     * set before posting, so the reconcile on the background handler merges immediately instead of
     * buffering.
     */
    @Override
    public void bindAllApplications(List<AppInfo> newApps) {
        if (CommonUtil.isCollectionEmpty(newApps) || !isCurrentDevice()) {
            return;
        }
        DraleRiaLog.debug("AppManagerDataHelper: ", "bindAllApplications:" + newApps.size());
        loaded.set(true);
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> reconcileAllApps(newApps));
    }

    /**
     * Returns false when no device is connected.
     */
    private boolean isCurrentDevice() {
        DeviceInfo current = ConnectionManager.getInstance().getCurrentDevice();
        if (current == null) {
            return false;
        }
        return TextUtils.equals(deviceId, current.getHashedDeviceId());
    }

    /**
     * Apps in appList whose package is missing from newApps are marked removed, and then every
     * entry of newApps is queued as an add or update. Example: with appList [a, b] and newApps
     * [b2, c], where b2 isSameAppWith b, a is dropped, b is replaced by b2 and c is appended,
     * giving [b2, c].
     */
    private void reconcileAllApps(List<AppInfo> newApps) {
        List<AppInfo> removedApps = new ArrayList<>(appList);
        List<AppInfo> toRemove = new ArrayList<>(removedApps.size());
        for (AppInfo app : removedApps) {
            if (app == null) {
                continue;
            }
            AppInfo newApp = findAppByPackage(newApps, app.getPackageName()).orElse(null);
            if (newApp != null) {
                continue;
            }
            toRemove.add(app);
        }
        markRemoved(toRemove);
        handleAddedOrUpdated(newApps);
    }

    /**
     * Same filtering as the other bind callbacks; the work moves to the background handler.
     */
    @Override
    public void bindAppInfosRemoved(List<AppInfo> apps) {
        if (CommonUtil.isCollectionEmpty(apps) || !isCurrentDevice()) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> handleRemovedInBackground(apps));
    }

    private void handleRemovedInBackground(List<AppInfo> apps) {
        markRemoved(apps);
    }

    /**
     * Cancels a still-pending add for the same package, so an add followed quickly by a remove
     * does not reinsert the app, and then records the package for removal. It is synchronized with
     * the other mutators so that the buffers and appList change together. Before the load ends it
     * only buffers.
     */
    private synchronized void markRemoved(List<AppInfo> removedApps) {
        for (AppInfo app : removedApps) {
            if (app == null) {
                continue;
            }
            AppInfo pendingApp = findAppByPackage(pendingAddedApps, app.getPackageName()).orElse(null);
            if (pendingApp != null) {
                pendingAddedApps.remove(pendingApp);
            }
            removedPackages.add(app.getPackageName());
        }
        if (!loaded.get()) {
            return;
        }

        notifyAppListChange();
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        if (CommonUtil.isCollectionEmpty(apps) || !isCurrentDevice()) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> handleAddedInBackground(apps));
    }

    private void handleAddedInBackground(List<AppInfo> addedApps) {
        handleAddedOrUpdated(addedApps);
    }

    /**
     * Queues every given app. A package that was re-added cancels its earlier pending removal, so
     * the app is not removed right after being added back.
     */
    private synchronized void handleAddedOrUpdated(List<AppInfo> addedApps) {
        pendingAddedApps.addAll(addedApps);
        for (AppInfo app : addedApps) {
            if (app == null) {
                continue;
            }
            if (removedPackages.contains(app.getPackageName())) {
                removedPackages.remove(app.getPackageName());
            }
        }
        if (!loaded.get()) {
            return;
        }

        notifyAppListChange();
    }

    /**
     * Applies the pending adds first and the removals second. The callback fires only when either
     * step actually changed appList.
     */
    private synchronized void notifyAppListChange() {
        boolean isChanged = false;
        if (applyPendingAdds()) {
            isChanged = true;
        }
        if (removeMarkedApps()) {
            isChanged = true;
        }
        if (isChanged && this.callback != null) {
            this.callback.onAppListChange();
        }
    }

    /**
     * Drains the pending list. Each new app replaces the first existing entry that isSameAppWith
     * it; otherwise it is appended in arrival order. Only the entries present before this call are
     * scanned. Example: appList [a, b] with pending [b2, c] becomes [a, b2, c].
     */
    private boolean applyPendingAdds() {
        if (CommonUtil.isCollectionEmpty(pendingAddedApps)) {
            return false;
        }
        DraleRiaLog.debug("AppManagerDataHelper: ", "add or update app:" + pendingAddedApps.size());

        List<AppInfo> newApps = new ArrayList<>(pendingAddedApps);
        pendingAddedApps.clear();
        List<AppInfo> toAdd = new ArrayList<>(newApps.size());
        boolean hasUpdate = false;
        List<AppInfo> currentApps = new ArrayList<>(appList);
        int size = appList.size();
        for (AppInfo newApp : newApps) {
            boolean isUpdate = false;
            for (int i = 0; i < size; i++) {
                if (currentApps.get(i).isSameAppWith(newApp)) {
                    currentApps.set(i, newApp);
                    isUpdate = true;
                    hasUpdate = true;
                    break;
                }
            }

            if (!isUpdate) {
                toAdd.add(newApp);
            }
        }

        if (toAdd.isEmpty() && !hasUpdate) {
            return false;
        }

        currentApps.addAll(toAdd);
        appList.clear();
        appList.addAll(currentApps);
        return true;
    }

    /**
     * Drains a copy of the removal set and removes the first app carrying each package. It returns
     * true only when at least one of those packages was actually present in appList.
     */
    private boolean removeMarkedApps() {
        if (CommonUtil.isCollectionEmpty(removedPackages)) {
            return false;
        }
        DraleRiaLog.debug("AppManagerDataHelper: ", "remove app:" + removedPackages.size());
        Set<String> removedApps = new HashSet<>(removedPackages);
        removedPackages.clear();
        boolean isChanged = false;
        for (String packageName : removedApps) {
            AppInfo current = findAppByPackage(appList, packageName).orElse(null);
            if (current == null) {
                continue;
            }
            appList.remove(current);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Returns the first non-null app with that package name, or empty for an empty list or an
     * empty name.
     */
    private Optional<AppInfo> findAppByPackage(List<AppInfo> apps, String packageName) {
        if (CommonUtil.isCollectionEmpty(apps) || TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        for (AppInfo app : apps) {
            if (app == null) {
                continue;
            }
            if (packageName.equals(app.getPackageName())) {
                return Optional.of(app);
            }
        }
        return Optional.empty();
    }

    /**
     * 加载应用
     */
    public void startLoad() {
        // Does nothing without a device or a callback. Loading runs on the task executor, not on
        // the background handler used for the launcher callbacks.
        if (this.deviceInfo == null || this.callback == null) {
            return;
        }
        DraleRiaLog.debug("AppManagerDataHelper: ", "start load app");
        TaskExecutor.getInstance().execute(this.loadRunnable);
    }

    /**
     * release
     */
    public synchronized void release() {
        // Being synchronized with the mutators, release waits for a merge in progress to finish.
        // Tasks posted earlier may still run afterwards, but they only buffer because loaded is
        // reset to false.
        LauncherAppState.getInstance().removeCallbacks(this);
        this.callback = null;
        this.appList.clear();
        this.pendingAddedApps.clear();
        this.removedPackages.clear();
        this.loaded.set(false);
    }

    /**
     * 加载设备品牌图标
     *
     * @param context context
     * @param deviceId 设备id
     * @return drawable
     */
    public static Optional<Drawable> loadAppIcon(Context context, String deviceId) {
        // Uses the device's brand bitmap, resized by CommonUtil.getOptimizedIcon, when one is
        // valid; otherwise it falls back to the default car drawable. It returns empty for an
        // empty id or a null context.
        if (TextUtils.isEmpty(deviceId) || context == null) {
            return Optional.empty();
        }

        Optional<Bitmap> iconBitMap = DeviceInfoManager.getInstance().getValidBrandIcon(deviceId);
        if (iconBitMap.isPresent()) {
            return CommonUtil.getOptimizedIcon(iconBitMap.get(), context);
        }
        return DeviceInfoManager.getInstance().getDefaultCarDrawable();
    }

    private void loadAppsInBackground() {
        loadApps();
    }

    /**
     * onLoadFinished is called on the task executor thread and onAppListChange on the background
     * handler thread. onAppListChange defaults to a no-op, so callers interested only in the first
     * load need not implement it.
     */
    public interface AppManagerLoaderCallback {
        /**
         * 加载完成回调
         *
         * @param ret 应用列表
         */
        void onLoadFinished(LoadResult ret);

        /**
         * app list change
         */
        default void onAppListChange() {
        }
    }

    /**
     * 结果
     *
     */
    public static class LoadResult {
        /**
         * Every field starts empty. appList is present only when the saved order was non-empty and
         * was resolved.
         */
        Optional<Drawable> icon;
        Optional<String> filterCarType;
        Optional<List<AppInfo>> appList;

        public LoadResult() {
            this.icon = Optional.empty();
            this.filterCarType = Optional.empty();
            this.appList = Optional.empty();
        }
    }

    /**
     * True after the first load or a full app list bind, and false again after release.
     */
    public boolean isLoaded() {
        return loaded.get();
    }
}
