/*
 * Builds and maintains the launcher's app list, an AllAppsList handed in by init, from
 * car-specific activities, white-listed apps, apps selected to start on the phone, built-in
 * entries and plugins. init starts a dedicated handler thread. requestLoadApps waits for the auth
 * service and then queues loadAppsTask, which clears the list, scans eight query types in order,
 * appends inner and plugin apps and then notifies the registered callbacks. Name and icon
 * refreshes run as separate tasks on the same thread, and queuing a new load drops any that are
 * still pending. Single-package calls such as addPackage, updatePackage and getAppInfo share the
 * same list and resolve a package through the same type order as the full scan. Most public
 * methods that change the list return early until init has run, and releaseInstance quits the
 * thread and discards the singleton.
 */
package com.huawei.draleria.launcher.app;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import app.display2.AppGalleryUtils;
import app.dpi.MoreAppManager;
import app.ui.util.SettingResourcesHelper;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.ProductFlavorChecker;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.LauncherModel.AppUpdateState;
import com.huawei.draleria.launcher.app.model.AllAppsList;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import innerapp.InnerAppConfig;

import draleria.theme.ThemeFileUtils;
import draleria.theme.ZipFileCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * Manages loading and updating of the apps shown on the car launcher.
 */
public class AppsCustomManager {

    /**
     * Created lazily by ensureLauncherApps and set back to null by release. Methods that use it
     * either call ensureLauncherApps first or are only reached from a caller that did.
     */
    private LauncherAppsCompat launcherApps;

    /**
     * App addition callback
     */
    public interface AppsLoadCallback {
        /**
         * Application loading completed
         */
        void onAppsLoadFinish();
    }

    /**
     * Starts as an empty list that init replaces with the caller's list. Every scan, add, update,
     * remove and record goes to that shared object.
     */
    private AllAppsList appList = new AllAppsList();

    /**
     * Bound to the single load thread and null until init. Because there is one thread, load and
     * update tasks never overlap and run in the order they sit in the queue.
     */
    private Handler handler;

    /**
     * Created on first getInstance and cleared by releaseInstance, so a call after release builds
     * a fresh manager that must be initialized again.
     */
    private static AppsCustomManager instance;

    /**
     * Set by init and cleared by release. The guarded public methods and both posting paths check
     * it before touching handler or appList.
     */
    private volatile boolean initialized;

    /**
     * Reset at the start of each load and on release, and set only after a full load has
     * completed. Together with loading, it lets updateNamesOrIcons skip refreshes before any load
     * has begun.
     */
    private volatile boolean loadFinished = false;

    // true while the app list is being loaded
    private volatile boolean loading = false;

    /**
     * App addition callback, where the loading app needs to be waited
     */
    private CopyOnWriteArrayList<AppsLoadCallback> loadCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The three Runnables are built once and kept in fields, because Handler.hasCallbacks and
     * removeCallbacks match a queued Runnable by identity. A new lambda per call would never
     * match.
     */
    private AppsCustomManager() {
        loadAppsTask = () -> runLoadApps();
        updateNamesTask = () -> runUpdateNames();
        updateIconsTask = () -> runUpdateIcons();
    }

    /**
     * The priority is the scan type from scanAllApps. A null or empty list adds nothing, and
     * packages rejected by isAppSupported are skipped.
     */
    private void addResolveInfos(int priority, List<ResolveInfo> resolveInfos) {
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return;
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (!isAppSupported(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            AppInfo msg = createAppInfo(resolveInfo, priority);
            appList.add(msg);
        }
    }

    /**
     * Builds the entry that returns to the car side. Its title is the connected device's address
     * when one is known, otherwise a string resource.
     */
    private AppInfo createExitApp() {
        DraleRiaLog.debug("AppsCustomManager ", "create exit app");
        DeviceInfo currentDeviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        String appName = CarApplication.getAppContext().getString(R.string.back_to_car_driver);
        if (currentDeviceInfo != null && !TextUtils.isEmpty(currentDeviceInfo.getAddress())) {
            appName = currentDeviceInfo.getAddress();
        }
        // Falls back to the bundled default icon when the connection manager has no brand icon.
        Drawable appIcon = ConnectionManager.getInstance().getBrandIconDrawable().orElseGet(() -> getDefaultIcon());
        return createInnerAppEntry(appName, appIcon, "BackToCarPackage", "BackToCarActivity");
    }

    /**
     * Maps an inner-app package to its builder. Unknown packages give an empty result, and the
     * weather and gallery builders can also return empty depending on the build flavor and
     * configuration.
     */
    private Optional<AppInfo> createInnerApp(String packageName) {
        if ("BackToCarPackage".equals(packageName)) {
            return Optional.of(createExitApp());
        }
        if ("com.huawei.draleria.settings".equals(packageName)) {
            return Optional.of(createSettingsApp());
        }
        if ("com.huawei.draleria.appgallery".equals(packageName)) {
            return Optional.of(createAppGalleryApp());
        }
        if ("com.huawei.draleria.weather".equals(packageName)) {
            return createWeatherApp();
        }
        if ("com.huawei.draleria.travel".equals(packageName)) {
            return Optional.of(createTravelApp());
        }
        if ("com.huawei.draleria.gallery".equals(packageName)) {
            return createGalleryApp();
        }
        if ("com.huawei.draleria.moreapp".equals(packageName)) {
            return Optional.of(createMoreApp());
        }
        return Optional.empty();
    }

    /**
     * Uses the optimized form of the more-app icon when one can be produced, otherwise the raw
     * icon. The entry gets type 1 and is marked INNER_APP so that later refreshes go through
     * updateInnerApp.
     */
    private AppInfo createMoreApp() {
        String title = CarApplication.getAppContext().getString(R.string.more_app_ui_title);
        Drawable optimizedDrawable = MoreAppManager.getInstance().getDefaultIcon();
        AppInfo info =
            new AppInfo(title,
                CommonUtil.getOptimizedDrawable(optimizedDrawable).orElse(optimizedDrawable),
                1, "com.huawei.draleria.moreapp", "com.huawei.draleria.externalapps.moreapp.ui.MoreAppListActivity");
        info.setBuilderState(ApplicationType.INNER_APP);
        return info;
    }

    /**
     * Used for white-list and more-app entries. A null resolve result or an unsupported package
     * adds nothing.
     */
    private void addResolvedApp(int priority, ResolveInfo appInfo, boolean persist) {
        if (appInfo == null) {
            return;
        }
        if (!isAppSupported(appInfo.activityInfo.packageName)) {
            return;
        }
        AppInfo msg = createAppInfo(appInfo, priority);
        // With persist set, the entry built just above is not added. The package goes through
        // updatePackage instead, which queries it again by name and records its resolve info in
        // the list.
        if (persist) {
            updatePackage(appInfo.activityInfo.packageName, Process.myUserHandle());
            return;
        }
        // Without persist, the entry is flagged as a trial app and added directly.
        msg.setTrialApp(true);
        appList.add(msg);
    }

    /**
     * Called only from releaseInstance. Clearing initialized first makes later public calls return
     * early.
     */
    private void release() {
        // remove all callbacks
        loadCallbacks.clear();
        initialized = false;
        // release resources
        if (handler != null) {
            // Pending tasks are removed before the looper quits, so no queued load or refresh
            // touches the list afterwards.
            handler.removeCallbacks(loadAppsTask);
            handler.removeCallbacks(updateIconsTask);
            handler.removeCallbacks(updateNamesTask);
            Looper looper = handler.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
        loadFinished = false;
        launcherApps = null;
    }

    /**
     * Tries each query type from 1 to 8 until one returns an activity, and the type that matched
     * becomes the entry's priority. For example, a package with no car activity but a car-map
     * activity stops at type 2 and yields createAppInfo(ret, 2).
     */
    private Optional<AppInfo> queryAppInfo(String pkgName, UserHandle user, boolean update) {
        ensureLauncherApps();

        ResolveInfo ret = null;
        int type = 0;
        // The loop stops at the first non-null result or after type 8, so it never reaches the
        // default branch in practice.
        do {
            type++;
            switch (type) {
                case 1: // CAR
                    ret = queryCarActivity(pkgName);
                    break;
                case 2: // CAR Map
                    ret = launcherApps.getCarMapActivity(pkgName);
                    break;
                case 3: // New Car Media
                    ret = launcherApps.getTemplateCarMediaActivity(pkgName);
                    break;
                case 4: // Car Media
                    ret = launcherApps.getCarMediaActivity(pkgName);
                    break;
                case 5: // Car contact
                    ret = launcherApps.getCarContactActivity(pkgName);
                    break;
                case 6: // Car Entertainment
                    ret = launcherApps.getCarEntertainmentActivity(pkgName);
                    break;
                case 7: // nothing to query for this type
                    break;
                case 8: // LAUNCHER
                    // When only a launcher activity is found, the white-list type replaces 8 as
                    // the priority. For instance, a white-list type of 4 gives createAppInfo(ret,
                    // 4). A type of -1 makes queryLauncherActivity return null, so the result is
                    // empty.
                    int appType = HagBlockWhiteManager.getInstance().getWhiteAppType(pkgName);
                    ret = queryLauncherActivity(appType, pkgName);
                    if (ret != null) {
                        type = appType;
                    }
                    break;
                default:
                    DraleRiaLog.debug("AppsCustomManager ", "addPackage " + pkgName + " isn't draleria app");
                    return Optional.empty();
            }
        } while (ret == null && type < 8);

        // Records the lookup even when nothing was found, but only when update is true.
        recordApp(pkgName, user, update, ret);

        // createAppInfo returns null for a null ResolveInfo, which becomes an empty Optional here.
        return Optional.ofNullable(createAppInfo(ret, type));
    }

    /**
     * Runs under the instance lock, and also on auth-ready callbacks via runLoadRequest, so
     * initialized is checked again at that time.
     */
    private synchronized void postLoadRequest() {
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "load app list fail,Not initialized");
            return;
        }
        if (!handler.hasCallbacks(loadAppsTask)) {
            // The load goes to the front of the queue so it runs before any refresh already
            // waiting. The hasCallbacks check keeps a second load from being queued while one is
            // still pending.
            handler.postAtFrontOfQueue(loadAppsTask);
        }
        // Pending name and icon refreshes are dropped because the load rebuilds every entry with
        // fresh labels and icons.
        if (handler.hasCallbacks(updateNamesTask)) {
            handler.removeCallbacks(updateNamesTask);
        }
        if (handler.hasCallbacks(updateIconsTask)) {
            handler.removeCallbacks(updateIconsTask);
        }
    }

    /**
     * Refreshes a built-in entry from the same sources used to create it. Packages without a case
     * are left unchanged.
     */
    private void updateInnerApp(AppInfo appInfo, AppUpdateState updateState) {
        String packageName = appInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        switch (packageName) {
            case "BackToCarPackage":
                // The exit app updates both its name and its icon whatever the requested state.
                updateExitApp(appInfo);
                break;
            case "com.huawei.draleria.settings":
                updateAppNameAndIcon(updateState, appInfo, SettingResourcesHelper.getSettingsAppName(),
                    SettingResourcesHelper.getSettingsAppIcon());
                break;
            case "com.huawei.draleria.travel":
                updateAppNameAndIcon(updateState, appInfo,
                    CarApplication.getAppContext().getString(R.string.travel_app_title),
                    CommonUtil.getAppIconDrawable());
                break;
            case "com.huawei.draleria.gallery":
                updateAppNameAndIcon(updateState, appInfo,
                    CarApplication.getAppContext().getString(R.string.gallery_app_title),
                    CarApplication.getAppContext().getDrawable(R.drawable.gallery_service_icon));
                break;
            case "com.huawei.draleria.appgallery":
                updateAppGalleryApp(updateState, appInfo);
                break;
            case "com.huawei.draleria.weather":
                updateAppNameAndIcon(updateState, appInfo,
                    CarApplication.getAppContext().getString(R.string.weather_app_title),
                    CarApplication.getAppContext().getDrawable(R.drawable.weather_service_icon));
                break;
            case "com.huawei.draleria.moreapp":
                updateAppNameAndIcon(updateState, appInfo,
                        CarApplication.getAppContext().getString(R.string.more_app_ui_title),
                        MoreAppManager.getInstance().getDefaultIcon());
                break;
            default:
                break;
        }
    }

    /**
     * Obtain the singleton object of the {@link AppsCustomManager} class.
     *
     * @return The singleton object of the {@link AppsCustomManager} class.
     */
    public static synchronized AppsCustomManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new AppsCustomManager();
        }
        return instance;
    }

    /**
     * Builds the more-app entry. When update is set, it records an empty ResolveInfo for that
     * package because the entry has no real activity.
     */
    private AppInfo createMoreAppEntry(UserHandle user, boolean update) {
        ensureLauncherApps();

        recordApp("com.huawei.draleria.moreapp", user, update, new ResolveInfo());

        return createMoreApp();
    }

    /**
     * Resolves a phone app selected in the more-app list through its launcher activity and uses
     * the more-app priority. The result is null when the package has no launcher activity.
     */
    private AppInfo createLauncherApp(String pkgName, UserHandle user, boolean update) {
        ensureLauncherApps();
        ResolveInfo ret = launcherApps.getLauncherActivity(pkgName);
        int priority = MoreAppManager.getInstance().getAppPriority(pkgName);
        AppInfo appInfo = createAppInfo(ret, priority);

        if (appInfo != null) {
            // Marks the entry to start on the phone rather than in the car.
            appInfo.setIsStartOnPhone(true);
        }

        recordApp(pkgName, user, update, ret);

        return appInfo;
    }

    /**
     * Falls back to the common car activity when the package has no specific car activity. Both
     * cases count as type 1.
     */
    private ResolveInfo queryCarActivity(String pkgName) {
        ResolveInfo ret = launcherApps.getCarActivity(pkgName);
        if (ret == null) {
            ret = launcherApps.getCarCommonActivity(pkgName);
        }
        return ret;
    }

    private void ensureLauncherApps() {
        if (launcherApps == null) {
            launcherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        }
    }

    /**
     * Runs only on the load thread through loadAppsTask. Every inner app is re-added after the
     * scan, because scanAllApps clears the list first.
     */
    private void loadApps() {
        DraleRiaLog.debug("AppsCustomManager ", "start Load apps.");
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "load app list fail,Not initialized");
            return;
        }
        if (appList == null) {
            DraleRiaLog.warn("AppsCustomManager ", "loadAppList : allAppsList is null.");
            return;
        }
        // These flags are cleared before the scan, so updateNamesOrIcons sees a load in progress
        // and queues its task to run after this one.
        loading = true;
        loadFinished = false;
        // scan all apps
        scanAllApps();

        // add inner apps
        addInnerApps();

        DraleRiaLog.debug("AppsCustomManager ", "Load apps end.");
        loading = false;

        // Set before the callbacks run, so a callback that calls isLoadFinished sees true.
        loadFinished = true;

        // notify listeners that loading has finished
        notifyLoadFinished();
    }

    /**
     * Callbacks are invoked on the load thread. CopyOnWriteArrayList iterates over a snapshot, so
     * adding or removing a callback during notification does not disturb the loop.
     */
    private void notifyLoadFinished() {
        DraleRiaLog.debug("AppsCustomManager ", "onLoadFinished.");
        for (AppsLoadCallback callback : loadCallbacks) {
            callback.onAppsLoadFinish();
        }
    }

    /**
     * Release the {@link AppsCustomManager} instance.
     */
    public static synchronized void releaseInstance() {
        // Quits the load thread and clears the callbacks before the reference is dropped.
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * When the gallery icon is absent, null is passed on to getOptimizedDrawable and used as the
     * entry's icon.
     */
    private AppInfo createAppGalleryApp() {
        DraleRiaLog.debug("AppsCustomManager ", "create app gallery app");
        Optional<Drawable> iconOpt = AppGalleryUtils.getAppGalleryIcon();
        Drawable appIcon = iconOpt.isPresent() ? iconOpt.get() : null;
        return createInnerAppEntry(AppGalleryUtils.getAppGalleryName(),
            CommonUtil.getOptimizedDrawable(appIcon).orElse(appIcon),
                "com.huawei.draleria.appgallery", "com.huawei.draleria.externalapps.appgallery.AppGalleryActivity");
    }

    /**
     * Each type number doubles as the priority of the entries it adds. For example, an app found
     * only by getCarMapActivityList is added with priority 2.
     */
    private void scanAllApps() {
        DraleRiaLog.debug("AppsCustomManager ", "scanAllApps");
        // Clears the list first so that a repeated load does not duplicate entries.
        appList.clear();
        ensureLauncherApps();

        List<ResolveInfo> carActList = null;
        int type = 0;
        do {
            type++;
            switch (type) {
                case 1: // CAR
                    carActList = launcherApps.getCommonCarActivityList();
                    // Type 1 merges the common and other-common car activity lists into a single
                    // list.
                    carActList.addAll(launcherApps.getOtherCommonCarActivityList());
                    break;
                case 2: // CAR Map
                    carActList = launcherApps.getCarMapActivityList();
                    break;
                case 3: // New Car Media
                    carActList = launcherApps.getTemplateCarMediaActivityList();
                    break;
                case 4: // Car Media
                    carActList = launcherApps.getCarMediaActivityList();
                    break;
                case 5: // Car contact
                    carActList = launcherApps.getCarContactActivityList();
                    break;
                case 6: // Car Entertainment
                    carActList = launcherApps.getCarEntertainmentActivityList();
                    break;
                case 7:
                    carActList = null;
                    break;
                case 8: // White list app
                    // White-list apps are added with their own types as priorities by
                    // addWhiteListApps. That method takes the instance lock and returns early when
                    // the manager is not initialized.
                    addWhiteListApps();
                    // addWhiteListApps adds its own entries, so addResolveInfos gets no list here.
                    carActList = null;
                    break;
                default:
                    break;
            }
            // A null list, as for types 7 and 8, adds nothing here.
            addResolveInfos(type, carActList);
        } while (type < 8);
    }

    /**
     * The gallery entry exists only when both the flavor check and the inner-app gallery switch
     * pass.
     */
    private Optional<AppInfo> createGalleryApp() {
        if (!ProductFlavorChecker.isSuperHwMarketBuild() || !InnerAppConfig.isGalleryEnabled()) {
            return Optional.empty();
        }
        DraleRiaLog.debug("AppsCustomManager ", "create gallery app");
        Drawable appIcon = CarApplication.getAppContext().getDrawable(R.drawable.gallery_service_icon);
        return Optional.of(
                createInnerAppEntry(CarApplication.getAppContext().getString(R.string.gallery_app_title),
                    CommonUtil.getOptimizedDrawable(appIcon).orElse(appIcon),
                    "com.huawei.draleria.gallery", "com.huawei.draleria.externalapps.gallery.ui.GalleryHomeActivity"));
    }

    /**
     * Pushes refreshed names or icons to the launcher model. It does nothing when the app state or
     * the model is not available.
     */
    private void updateLauncherModel() {
        LauncherAppState appState = LauncherAppState.getInstance();
        if (appState == null) {
            return;
        }
        LauncherModel launcherModel = appState.getModel();
        if (launcherModel == null) {
            return;
        }
        DraleRiaLog.debug("AppsCustomManager ", "update launcher apps");
        launcherModel.bindUpdatedApps();
    }

    /**
     * Builders that return empty, such as weather or gallery on other flavors, add nothing. Plugin
     * apps are added last.
     */
    private void addInnerApps() {
        DraleRiaLog.debug("AppsCustomManager ", "addInnerApp");
        // Add the BackToCar app
        createInnerApp("BackToCarPackage").ifPresent(appInfo -> addBackToCarApp(appInfo));

        // Add the AppGallery app
        createInnerApp("com.huawei.draleria.appgallery").ifPresent(appInfo -> addAppGalleryApp(appInfo));

        // Add the Weather app
        createInnerApp("com.huawei.draleria.weather").ifPresent(appInfo -> addWeatherApp(appInfo));

        // Add the Travel app
        createInnerApp("com.huawei.draleria.travel").ifPresent(appInfo -> addTravelApp(appInfo));

        // Add the Gallery app
        createInnerApp("com.huawei.draleria.gallery").ifPresent(appInfo -> addGalleryApp(appInfo));

        // Add the Setting Home app
        createInnerApp("com.huawei.draleria.settings").ifPresent(appInfo -> addSettingsApp(appInfo));

        // Load plugin apps
        addPluginApps();
    }

    /**
     * Runs loadApps on the load thread. postLoadRequest and release look it up by identity.
     */
    private Runnable loadAppsTask;

    private Runnable updateNamesTask;

    private Runnable updateIconsTask;

    /**
     * Refreshes every entry in place for one update state. Built-in entries take their name and
     * icon from their own sources, while other entries take them again from their ResolveInfo.
     */
    private void updateAllApps(AppUpdateState updateState) {
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // Iterates over a copy of the list data, so changes made to appList during the loop do not
        // affect it.
        List<AppInfo> allApps = new ArrayList<>(appList.getData());
        for (AppInfo appInfo : allApps) {
            if (appInfo.getBuilderState() == ApplicationType.INNER_APP) {
                updateInnerApp(appInfo, updateState);
                continue;
            }
            ResolveInfo currentResolveInfo;
            // Type 5, the contact type, takes its label and icon from the matching phone activity,
            // the same way createAppInfo builds it.
            if (appInfo.getType() != 5) {
                currentResolveInfo = appInfo.getResolveInfo();
            } else {
                currentResolveInfo = launcherAppsCompat.getPhoneActivityByContactAcitvity(appInfo.getResolveInfo());
            }
            // Any state other than UPDATE_ICON refreshes the name.
            switch (updateState) {
                case UPDATE_ICON: {
                    appInfo.setIcon(launcherAppsCompat.getActivityIcon(currentResolveInfo));
                    break;
                }
                default:
                    appInfo.setmName(launcherAppsCompat.getActivityLabel(currentResolveInfo));
                    break;
            }
        }
    }

    /**
     * Adds the more-app entry itself, then each app the user selected for it with persist set.
     * Nothing is added when the more-app feature is unsupported.
     */
    private void addMoreApps() {
        if (!MoreAppManager.getInstance().isSupported()) {
            DraleRiaLog.warn("AppsCustomManager ", "more app not show");
            return;
        }
        // add more app itself
        addPackage("com.huawei.draleria.moreapp", Process.myUserHandle());

        // Needed because the loop below calls launcherApps directly.
        ensureLauncherApps();
        MoreAppManager.getInstance().resetDataHelper();
        Set<String> morePkgList = MoreAppManager.getInstance().getSelectedApps();
        // Each selected package goes through addResolvedApp with persist, so it ends up in the
        // list via updatePackage. A package without a launcher activity is skipped.
        for (String packageName : morePkgList) {
            ResolveInfo resolveInfo = launcherApps.getLauncherActivity(packageName);
            int priority = MoreAppManager.getInstance().getAppPriority(packageName);
            addResolvedApp(priority, resolveInfo, true);
        }
    }

    /**
     * The name is always replaced, but the icon is kept when the gallery utilities supply none.
     */
    private void updateAppGalleryApp(AppUpdateState updateState, AppInfo appInfo) {
        if (updateState == AppUpdateState.UPDATE_NAME) {
            appInfo.setmName(AppGalleryUtils.getAppGalleryName());
        } else if (updateState == AppUpdateState.UPDATE_ICON) {
            Optional<Drawable> iconOpt = AppGalleryUtils.getAppGalleryIcon();
            if (iconOpt.isPresent()) {
                Drawable drawable = iconOpt.get();
                appInfo.setIcon(CommonUtil.getOptimizedDrawable(drawable).orElse(drawable));
            }
        }
    }

    /**
     * Each package the plugin manager lists is built by the plugin manager itself. Packages for
     * which it gives no entry are skipped.
     */
    private void addPluginApps() {
        List<String> pluginPkgNameList = PluginManager.getInstance().getPluginPackageNames();
        for (String pluginPkgName : pluginPkgNameList) {
            PluginManager.getInstance().createPluginAppInfo(pluginPkgName).ifPresent(appInfo -> addPluginApp(appInfo));
        }
    }

    /**
     * Only the part named by updateState changes. The icon is optimized when possible and
     * otherwise used as given.
     */
    private void updateAppNameAndIcon(AppUpdateState updateState, AppInfo appInfo, String name, Drawable icon) {
        if (updateState == AppUpdateState.UPDATE_NAME) {
            appInfo.setmName(name);
        } else if (updateState == AppUpdateState.UPDATE_ICON) {
            appInfo.setIcon(CommonUtil.getOptimizedDrawable(icon).orElse(icon));
        }
    }

    /**
     * The settings entry takes its name and icon from SettingResourcesHelper, the same source
     * updateInnerApp uses to refresh it.
     */
    private AppInfo createSettingsApp() {
        Drawable appIcon = SettingResourcesHelper.getSettingsAppIcon();
        return createInnerAppEntry(SettingResourcesHelper.getSettingsAppName(),
            CommonUtil.getOptimizedDrawable(appIcon).orElse(appIcon),
            "com.huawei.draleria.settings", "com.huawei.draleria.settings.carsetting.home.SettingHomeActivity");
    }

    /**
     * Uses the same rules as createExitApp: the device address is used when it is non-empty, and
     * the default icon is used when there is no brand icon.
     */
    private void updateExitApp(AppInfo appInfo) {
        DeviceInfo currentDeviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        appInfo.setmName(currentDeviceInfo != null && !TextUtils.isEmpty(currentDeviceInfo.getAddress())
                ? currentDeviceInfo.getAddress()
                : CarApplication.getAppContext().getString(R.string.back_to_car_driver));
        appInfo.setIcon(
                ConnectionManager.getInstance().getBrandIconDrawable().orElseGet(() -> getDefaultIconFallback()));
    }

    /**
     * The travel entry uses the app icon from CommonUtil, optimized when possible.
     */
    private AppInfo createTravelApp() {
        DraleRiaLog.debug("AppsCustomManager ", "addTravelServiceApp");
        Drawable appIcon = CommonUtil.getAppIconDrawable();
        return createInnerAppEntry(CarApplication.getAppContext().getString(R.string.travel_app_title),
            CommonUtil.getOptimizedDrawable(appIcon).orElse(appIcon),
            "com.huawei.draleria.travel", "com.huawei.draleria.externalapps.travel.life.view.TravelHomeActivity");
    }

    /**
     * Runs on the load thread as updateIconsTask, then tells the launcher model to rebind.
     */
    private void updateIcons() {
        updateAllApps(AppUpdateState.UPDATE_ICON);
        updateLauncherModel();
    }

    /**
     * The weather entry is available only on the flavor checked below and is otherwise empty.
     */
    private Optional<AppInfo> createWeatherApp() {
        if (!ProductFlavorChecker.isSuperHwMarketBuild()) {
            return Optional.empty();
        }
        DraleRiaLog.debug("AppsCustomManager ", "create weather app");
        Drawable drawable = CarApplication.getAppContext().getDrawable(R.drawable.weather_service_icon);
        return Optional.of(
                createInnerAppEntry(CarApplication.getAppContext().getString(R.string.weather_app_title),
                    CommonUtil.getOptimizedDrawable(drawable).orElse(drawable),
                    "com.huawei.draleria.weather", "com.huawei.draleria.externalapps.weather.WeatherDetailActivity"));
    }

    /**
     * Runs on the load thread as updateNamesTask, then tells the launcher model to rebind.
     */
    private void updateNames() {
        updateAllApps(AppUpdateState.UPDATE_NAME);
        updateLauncherModel();
    }

    /**
     * Every built-in entry gets type 1 and the INNER_APP state, which updateAllApps uses to route
     * refreshes to updateInnerApp.
     */
    private AppInfo createInnerAppEntry(String title, Drawable icon, String packageName, String clsName) {
        AppInfo appinfo = new AppInfo(title, icon, 1, packageName, clsName);
        appinfo.setBuilderState(ApplicationType.INNER_APP);
        return appinfo;
    }

    /**
     * Create the app entity from a {@link ResolveInfo} and its app type.
     *
     * @param resolveInfo app info obj
     * @param flags flag info
     * @return app info obj
     */
    public AppInfo createAppInfo(ResolveInfo resolveInfo, int flags) {
        // A null ResolveInfo gives null, which callers turn into an empty Optional or skip.
        if (resolveInfo == null) {
            return null;
        }
        ensureLauncherApps();
        // The contact type keeps the contact ResolveInfo in the entry but shows the label and icon
        // of the matching phone activity. The version name still comes from the resolved package.
        if (flags == 5) {
            ResolveInfo info = launcherApps.getPhoneActivityByContactAcitvity(resolveInfo);
            return new AppInfo(resolveInfo, launcherApps.getActivityLabel(info), launcherApps.getActivityIcon(info),
                flags, launcherApps.getVersionName(resolveInfo.activityInfo.packageName));
        }
        AppInfo appInfo = new AppInfo(resolveInfo, launcherApps.getActivityLabel(resolveInfo),
            launcherApps.getActivityIcon(resolveInfo), flags,
            launcherApps.getVersionName(resolveInfo.activityInfo.packageName));
        // Type 3, which scanAllApps labels new car media, also stores the voice-search metadata
        // value read from the app.
        if (flags == 3) {
            appInfo.setVoiceSearchMetaDataValue(launcherApps.getApplicationMetaData(
                    resolveInfo.activityInfo.packageName, "com.huawei.draleria.support.voicesearch"));
        }
        return appInfo;
    }

    /**
     * Add white list apps.
     */
    public synchronized void addWhiteListApps() {
        // Called both from scanAllApps on the load thread and from addDefaultApps. The instance
        // lock keeps two white-list passes from running at the same time.
        if (!initialized) {
            return;
        }
        List<BlockAndWhiteListInfo.AppInfo> appWhiteList = HagBlockWhiteManager.getInstance().getWhiteList();
        if (CommonUtil.isCollectionEmpty(appWhiteList)) {
            DraleRiaLog.warn("AppsCustomManager ", "appWhiteList IS EMPTY");
            return;
        }
        ensureLauncherApps();
        for (BlockAndWhiteListInfo.AppInfo whiteApp : appWhiteList) {
            // Null entries in the white list are skipped.
            if (whiteApp == null) {
                continue;
            }
            ResolveInfo resolveInfo = launcherApps.getLauncherActivity(whiteApp.getPkgName());
            // The white-list app type becomes the priority, and the entry is added as a trial app
            // rather than persisted.
            addResolvedApp(whiteApp.getAppType(), resolveInfo, false);
        }
    }

    /**
     * Obtain the {@link AppInfo} structure of an app based on the app package name.
     *
     * @param pkgName Application package name.
     * @param user Handle of user information.
     * @param update Indicate whether to update a list of resolveinfos from the list of application packages.
     * @return {@link AppInfo} structure of the specified application.
     */
    public Optional<AppInfo> getAppInfo(String pkgName, UserHandle user, boolean update) {
        // Checks sources in a fixed order: plugins first, then built-in packages, then apps
        // selected for the more-app list, then the more-app entry, and finally the general
        // type-ordered query.
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }
        // Plugin apps record their launcher activity when update is set, but their entry is built
        // by the plugin manager.
        if (PluginManager.getInstance().isPluginExist(pkgName)) {
            DraleRiaLog.debug("AppsCustomManager ", "isPluginApp: isUpdate " + update + " packageName " + pkgName);
            ensureLauncherApps();
            ResolveInfo resolveInfo = launcherApps.getLauncherActivity(pkgName);
            if (update) {
                appList.record(user, pkgName, resolveInfo);
            }
            return PluginManager.getInstance().createPluginAppInfo(pkgName);
        }

        // Inner app
        if (InnerAppConfig.innerAppPackages.contains(pkgName)) {
            // A built-in package that its builder rejects, for example weather on another flavor,
            // returns empty here without falling through to the general query.
            return createInnerApp(pkgName);
        }
        // More Apps
        if (MoreAppManager.getInstance().getSelectedApps().contains(pkgName)) {
            return Optional.ofNullable(createLauncherApp(pkgName, user, update));
        }
        // More Apps entry
        if ("com.huawei.draleria.moreapp".equals(pkgName)) {
            return Optional.of(createMoreAppEntry(user, update));
        }

        // Query and update other apps
        return queryAppInfo(pkgName, user, update);
    }

    /**
     * Start the app loading service.
     *
     * @param appList Cached application list.
     */
    public synchronized void init(AllAppsList appList) {
        // Init only happens once and needs a non-null list. Later calls just log a warning and
        // keep the first list and thread.
        if (!initialized && appList != null) {
            this.appList = appList;
            ensureLauncherApps();
            // All loading and refreshing happens on this thread, never on the caller's thread.
            HandlerThread handlerThread = new HandlerThread("Apps_load_thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            initialized = true;
            return;
        }
        DraleRiaLog.warn("AppsCustomManager ", "allAppsList is null or has been initialized.");
    }

    /**
     * Refresh more apps.
     */
    public void refreshMoreApps() {
        // Removes the more-app entry and then rebuilds the selected apps. It does nothing before
        // init.
        if (!initialized) {
            return;
        }
        // remove the more app entry itself
        appList.remove("com.huawei.draleria.moreapp", Process.myUserHandle());

        // other start on phone app
        Set<String> morePkgList = MoreAppManager.getInstance().getSelectedApps();
        // With nothing selected, only the more-app entry is removed.
        if (CommonUtil.isCollectionEmpty(morePkgList)) {
            return;
        }
        for (String pkgName : morePkgList) {
            if (MoreAppManager.getInstance().isSpecialApp(pkgName)) {
                // Special apps are queried again with update set and their entry is updated. An
                // empty query result is passed on as null.
                appList.update(queryAppInfo(pkgName, Process.myUserHandle(), true).orElse(null));
            } else {
                appList.remove(pkgName, Process.myUserHandle());
            }
        }
    }

    /**
     * Delete all apps of a package.
     *
     * @param packageName Application package name.
     * @param user Handle of user information.
     */
    public void removePackage(String packageName, UserHandle user) {
        // Removes the package's entries for the given user from the shared list.
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "removePackage: Not initialized");
            return;
        }
        DraleRiaLog.debug("AppsCustomManager ", "removePackage: ");
        appList.remove(packageName, user);
    }

    /**
     * Add apps to the loading to complete the callback.
     *
     * @param callback app addition callback
     */
    public void addLoadCallback(AppsLoadCallback callback) {
        // Null and already-registered callbacks are ignored, so each callback is notified at most
        // once per load.
        if (callback == null || loadCallbacks.contains(callback)) {
            return;
        }
        this.loadCallbacks.add(callback);
    }

    /**
     * Add the default apps: white list apps and start on phone apps.
     */
    public void addDefaultApps() {
        // Adds white-list apps and then the more-app entries. Both skip packages rejected by
        // isAppSupported.
        if (!initialized) {
            return;
        }
        createSettingsApp();

        // Add dynamic apps
        addWhiteListApps();

        // Add start on phone app
        addMoreApps();
    }

    /**
     * Start loading the apps, waiting for the auth service first if it is not ready.
     */
    public synchronized void requestLoadApps() {
        // Takes the instance lock so that the check and the post happen together.
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "Not initialized");
            return;
        }
        if (!ThirdAppAuthMgr.getInstance().isAuthServiceReady()) {
            // When auth is not ready, loading is deferred to a listener. Each early call registers
            // another listener, but the hasCallbacks check in postLoadRequest queues at most one
            // load while one is still pending.
            ThirdAppAuthMgr.getInstance().addInitCompletedListener(() -> runLoadRequest());
            return;
        }
        postLoadRequest();
    }

    /**
     * Write an application to an extended list.
     *
     * @param pkgName Application package name.
     * @param user Handle of user information.
     */
    public void addPackage(String pkgName, UserHandle user) {
        // Resolves the package through getAppInfo without recording it and adds the result. An
        // empty result is passed as null.
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "addPackage: Not initialized");
            return;
        }
        DraleRiaLog.debug("AppsCustomManager ", "addPackage: ");
        appList.add(getAppInfo(pkgName, user, false).orElse(null));
    }

    /**
     * Determines whether the specified application is supported.
     *
     * @param packageName Application package name.
     * @return Returns {@code True} if the app is supported.
     */
    public boolean isAppSupported(String packageName) {
        // The checks run in order. The map app is rejected on older ROMs, and the theme app needs
        // both DraleRia themes and the theme permission. Plugins are accepted before the version
        // check, so they never depend on it.
        if (CommonWrapperUtil.isOlderRom() && "com.sogou.map.android.maps".equals(packageName)) {
            DraleRiaLog.warn("AppsCustomManager ", "SogouMap doesn't support EMUI10.X");
            return false;
        }
        if ("com.huawei.android.thememanager".equals(packageName)
                && !(ThemeFileUtils.hasDraleriaThemes() && ThemeFileUtils.hasThemePermission())) {
            DraleRiaLog.warn("AppsCustomManager ", "not support theme app");
            return false;
        }

        if (PluginManager.getInstance().isPluginExist(packageName)) {
            DraleRiaLog.debug("AppsCustomManager ", "plugin: " + packageName + " support");
            return true;
        }

        if (!CommonUtil.isSupportDraleRiaVersion(packageName, true, 1)) {
            return false;
        }
        return true;
    }

    /**
     * Update the application name or icon. When the app is loading, the update request is processed after the app is
     * loaded.
     *
     * @param updateState Update status.
     */
    public synchronized void updateNamesOrIcons(AppUpdateState updateState) {
        // Refreshes before any load has started are skipped, because there are no entries to
        // refresh yet.
        if (!isLoadFinished() && !isLoading()) {
            DraleRiaLog.warn("AppsCustomManager ", "No update required because the app has not started to load");
            return;
        }
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "updateNamesOrIcons: Not initialized");
            return;
        }
        DraleRiaLog.debug("AppsCustomManager ", "update app name or icon." + updateState);
        if (AppUpdateState.UPDATE_ICON.equals(updateState)) {
            if (!handler.hasCallbacks(updateIconsTask)) {
                // A pending icon refresh is not queued twice. During a load, the task waits behind
                // loadAppsTask on the single thread.
                handler.post(updateIconsTask);
            }
        } else {
            if (!handler.hasCallbacks(updateNamesTask)) {
                handler.post(updateNamesTask);
            }
        }
    }

    /**
     * Update the name and icon of the specified app only.
     *
     * @param packageName Application package name.
     * @param user Handle of user information.
     */
    public void updatePackage(String packageName, UserHandle user) {
        // Like addPackage, but the lookup records the resolve info and the result updates the
        // existing entry.
        if (!initialized) {
            DraleRiaLog.warn("AppsCustomManager ", "updatePackage: Not initialized");
            return;
        }
        DraleRiaLog.debug("AppsCustomManager ", "updatePackage: ");
        appList.update(getAppInfo(packageName, user, true).orElse(null));
    }

    /**
     * A white-list type of -1 gives null, which ends queryAppInfo's loop with no entry.
     */
    private ResolveInfo queryLauncherActivity(int appType, String pkgName) {
        if (appType != -1) {
            return launcherApps.getLauncherActivity(pkgName);
        }
        return null;
    }

    private void addBackToCarApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    private void addAppGalleryApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    private void addWeatherApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    private void addTravelApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    private void addGalleryApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    private void addSettingsApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    private void addPluginApp(AppInfo appInfo) {
        appList.add(appInfo);
    }

    /**
     * Bundled default icon, used when there is no brand icon for the exit app.
     */
    private static Drawable getDefaultIcon() {
        return CarApplication.getAppContext().getDrawable(R.mipmap.apps_custom_manager_default_icon);
    }

    private void runLoadApps() {
        loadApps();
    }

    private void runUpdateNames() {
        updateNames();
    }

    private void runUpdateIcons() {
        updateIcons();
    }

    /**
     * Invoked by the auth-ready listener. It goes through the synchronized postLoadRequest, so
     * initialized is checked again when auth finishes.
     */
    private void runLoadRequest() {
        postLoadRequest();
    }

    private static Drawable getDefaultIconFallback() {
        return CarApplication.getAppContext().getDrawable(R.mipmap.apps_custom_manager_default_icon);
    }

    /**
     * Stores the resolve result, which may be null, in the list only when the caller asked for an
     * update.
     */
    private void recordApp(String pkgName, UserHandle user, boolean update, ResolveInfo res) {
        if (update) {
            appList.record(user, pkgName, res);
        }
    }

    /**
     * Written on the load thread and read here. The volatile field makes the latest value visible
     * to other threads.
     */
    public boolean isLoadFinished() {
        return loadFinished;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Whether the car launcher is customized by a theme package in the theme directory.
     *
     * @return true when the theme package of this app is present
     */
    public boolean isCustomizedLauncher() {
        // Looks for an entry named after this app's package in the theme path through
        // ZipFileCache.
        return ZipFileCache.get(ThemeFileUtils.getThemePath(), "com.huawei.draleria").isPresent();
    }

    /**
     * Whether a theme other than the default one has been applied.
     *
     * @return true when a theme type is stored
     */
    public boolean isCustomizedTheme() {
        // Any non-empty value stored under the ThemeType setting counts as a customized theme.
        return !TextUtils.isEmpty(DraleRiaSettings.getInstance().getString("ThemeType", ""));
    }

    /**
     * Remove the configuration completion callback.
     *
     * @param callback App loading completion callback.
     */
    public void removeLoadCallback(AppsLoadCallback callback) {
        // Null is ignored. Removing a callback that was never added has no effect on the list.
        if (callback != null) {
            this.loadCallbacks.remove(callback);
        }
    }
}
