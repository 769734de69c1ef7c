/*
 * Tracks which phone apps are shown as "more apps" on the car display, along with their launcher
 * entries and per-app display scale, and keeps them current as packages, language, theme and
 * connected devices change. It is a lazily created singleton: init() decides support from DpiUtils
 * enlargement support and a non-empty phone app list, then registers its callbacks, and destroy()
 * removes them and resets the flags so the next init() starts over. mAppInfoMap caches launcher
 * AppInfo objects; loadAppsIfNeeded fills it once, and the package callbacks keep it updated.
 * MoreAppDataHelper holds the per-device selections and scales. A selection change runs through
 * updateSelectedApps: it writes scales into DpiUtils and pushes them, stops affected apps through
 * refreshAppOnDisplay, updates launcher entries and enqueues a model update, while registered
 * listeners hear of adds, removals, changes and full refreshes.
 */
package app.dpi;

import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo.PhoneAppInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.hicar.externalapps.moreapp.MoreAppChangedListener;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.app.model.PackageUpdatedTask;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.extraapp.view.DownloadAppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.config.ConfigurationStatusManager;
import app.devices.DeviceConnectionCallback;
import app.display6.CarDisplayUtils;
import app.floatmenu.FloatWindowMediator;
import app.veltelio.VelteLioManager;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import moreapp.MoreAppDataHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 更多应用管理类
 */
public class MoreAppManager implements LauncherAppsCompat.OnAppsChangedCallbackCompat, ConfigurationCallbacks,
        ThemeCallBack {
    private static final String TAG = "MoreAppManager ";

    /**
     * Created by the synchronized getInstance and cleared by release after destroy(), so a later
     * getInstance builds a fresh, uninitialized manager.
     */
    private static MoreAppManager sInstance;

    /**
     * AppInfo cache keyed by package name; it is cleared and rebuilt by loadAppsIfNeeded only
     * while mIsLoaded is false, and is also written by addApp, updateApp and onPackageRemoved.
     */
    private final Map<String, AppInfo> mAppInfoMap = new ConcurrentHashMap<>(10);

    /**
     * Copy-on-write set, so a listener that adds or removes listeners while being notified does
     * not disturb the loop; destroy() empties it.
     */
    private final Set<MoreAppChangedListener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Gate for loadAppsIfNeeded; destroy() clears it so the next read of the cache rebuilds it
     * from the phone app list.
     */
    private final AtomicBoolean mIsLoaded = new AtomicBoolean(false);

    /**
     * Set in init from VelteLioManager.isSupportVelteLio and cleared in destroy; it is the first
     * condition checked by isAppSelectedForDisplay.
     */
    private final AtomicBoolean mIsMoreAppEnabled = new AtomicBoolean(false);

    /**
     * Makes init() run its body once until destroy(); addPendingApp only acts while this is false.
     */
    private boolean mIsInitialized;

    /**
     * Computed once per init(); while false, getSelectedApps returns an empty set and
     * isMoreAppEnabledFor returns false for every package.
     */
    private boolean mIsSupported;

    /**
     * Registered with ConnectionManager only on the supported path of init(), and removed in
     * destroy().
     */
    private final DeviceConnectionCallback mDeviceListener = new DeviceConnectionCallback() {
        @Override
        public void onDeviceStatusChanged(DeviceInfo deviceInfo) {
            // Only status value 1 triggers a report of every package scale currently held by
            // DpiUtils.
            if (deviceInfo.getStatus() == 1) {
                reportAllScreenInfo();
            }
        }

        @Override
        public void onDeviceRemove(DeviceInfo deviceInfo) {
            if (deviceInfo == null) {
                return;
            }
            // Drops stored data keyed by the removed device's id.
            if (mDataHelper != null) {
                mDataHelper.deleteCarDevice(deviceInfo.getDeviceId());
            }
        }
    };

    /**
     * Stays empty until init() finds a current device; it is the device key for every helper write
     * (selections, scales, added packages).
     */
    private String mDeviceId = "";

    /**
     * Null until init() runs on the supported path and again after destroy(); while null,
     * createAppInfo and createAppInfoFromBean return empty and the locale and theme callbacks do
     * nothing.
     */
    private LauncherAppsCompat mLauncherApps;

    /**
     * Only written and read through setDuringRestart and isDuringRestart; this class itself does
     * not branch on it.
     */
    private AtomicBoolean mIsDuringRestart = new AtomicBoolean(false);

    /**
     * Created eagerly, yet every use is null-checked (except saveIconScale, which is only posted
     * after a null check).
     */
    private MoreAppDataHelper mDataHelper = new MoreAppDataHelper();

    private MoreAppManager() {
    }

    /**
     * Returns false for an empty name without consulting ThirdAppAuthMgr; a true result makes
     * updateLauncherApp update the entry instead of adding or removing it.
     */
    private boolean hasIconAccessPermission(String packageName) {
        return !TextUtils.isEmpty(packageName) && ThirdAppAuthMgr.getInstance().isPermittedStrict(packageName, null,
            ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    /**
     * Posts the add to the main thread only when the user has not deliberately unselected the
     * package.
     */
    private void addAppIfAbsent(String packageName, Set<String> unselectedApps) {
        if (!unselectedApps.contains(packageName)) {
            TaskExecutor.runOnMainThread(() -> addAppSafely(packageName));
        }
    }

    /**
     * Runs on the background handler posted from onPackageChanged; when the helper has no
     * unselected set, nothing is added.
     */
    private void checkPackageChanged(String packageName) {
        if (mDataHelper == null) {
            DraleRiaLog.warn(TAG, "onPackageChanged mDataHelper is null");
            return;
        }
        mDataHelper.getUnselectedApps().ifPresent(unselectedApps -> addAppIfAbsent(packageName, unselectedApps));
    }

    /**
     * Formats with Locale.ENGLISH so %f always uses a dot separator, and packs the package and
     * scale into one field, e.g. "a.b" and 1.25 give "a.b,1.25"; a null Float becomes "null".
     */
    private static void reportScreenInfo(int width, int height, float density, String packagName, Float dpi) {
        String notifyData = String.format(Locale.ENGLISH,
                "{\"carid\":\"%s\",\"connectsessionid\":%d,\"screenwidth\":%d,\"screenheight\":%d,"
                        + "\"screendpi\":%f,\"moreappdpi\":\"%s\"}",
                CarSessionManager.getInstance().getModuleId(),
                CarSessionManager.getInstance().getTimestamp(), width, height, density,
                packagName + "," + String.valueOf(dpi));
        BdReporter.reportE(CarApplication.getAppContext(), 177, notifyData);
    }

    /**
     * Applies the scale stored for this package and stops the app so it picks the scale up; the
     * caller pushes the scales afterwards.
     */
    private void refreshAppIcon(String pkgName) {
        DpiUtils.putPhonePkg(pkgName, getAppScale(pkgName));
        refreshAppOnDisplay(pkgName);
    }

    /**
     * Writes scale 1.0, the same value getAppScale returns for an empty name, and stops the app;
     * the caller pushes afterwards.
     */
    private void resetAppIconScale(String pkgName) {
        DpiUtils.putPhonePkg(pkgName, 1.0F);
        refreshAppOnDisplay(pkgName);
    }

    /**
     * The content string is a format string filled with the app name; the right button carries an
     * extra "emphasize" type.
     */
    private Bundle createConfirmDialogBundle(String appName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        String dialogContent = CarApplication.getAppContext().getString(R.string.more_app_manager_dialog_content);
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
            String.format(Locale.getDefault(), dialogContent, appName));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.more_app_manager_string));
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.more_app_manager_string_3));
        bundle.putString("draleria.moreapp.bundle.DIALOG_RIGHT_BUTTON_TYPE",
            "emphasize");
        return bundle;
    }

    /**
     * Unlike the confirm dialog, this one has only a content text and a left button.
     */
    private Bundle createNavigatingDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
            CarApplication.getAppContext().getString(R.string.more_app_manager_string_4));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
            CarApplication.getAppContext().getString(R.string.more_app_manager_string_2));
        return bundle;
    }

    public static synchronized MoreAppManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoreAppManager();
        }
        return sInstance;
    }

    /**
     * Changes nothing when the launcher model is not available; callers pass op -1 with an empty
     * package after selection changes, and op 2 on theme changes.
     */
    private void notifyModelChanged(int op, UserHandle user, String packageName) {
        LauncherModel model = LauncherAppState.getInstance().getModel();
        if (model == null) {
            return;
        }
        model.enqueueModelUpdateTask(new PackageUpdatedTask(op, user, packageName));
    }

    public void resetDataHelper() {
        if (mDataHelper != null) {
            mDataHelper.reload();
        }
    }

    /**
     * 更多应用是否开启显示
     *
     * @param packageName 应用包名
     * @return 开启/不开启
     */
    public boolean isAppSelectedForDisplay(String packageName) {
        // True only when all three hold: the global flag is set, the package is in the selected
        // set (which needs mIsSupported), and the helper's bean exists and reports
        // isSupportVelteLio.
        return mIsMoreAppEnabled.get() && isMoreAppEnabledFor(packageName)
                && getAppBean(packageName).filter(PhoneAppInfo::isSupportVelteLio).isPresent();
    }

    /**
     * 判断是否是特殊应用(地图等)
     *
     * @param packageName 应用包名
     * @return 是/否
     */
    public boolean isSpecialApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return MoreAppDataHelper.isMapApp(packageName);
    }

    /**
     * 判断应用是否正在导航
     *
     * @param packageName 应用包名
     * @return 是/否
     */
    public boolean isNavigatingApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // A null navigation package name never equals a non-empty packageName, so the result is
        // false when nothing is navigating.
        boolean isMapNavigating = TextUtils.equals(CarMapController.getInstance().getNavPackageName(),
            packageName);
        DraleRiaLog.info(TAG, "isNavigating = " + isMapNavigating);
        return isMapNavigating;
    }

    /**
     * 判断应用是否在已选择的更多应用中
     *
     * @param packageName 应用包名
     * @return 是/否
     */
    public boolean isMoreAppEnabledFor(String packageName) {
        if (!mIsSupported) {
            return false;
        }
        return !TextUtils.isEmpty(packageName) && getSelectedApps().contains(packageName);
    }

    /**
     * When no AppInfo can be built, nothing is cached and no listener is called. Map apps are
     * cached and announced to listeners but skip addMoreApp, so they are not selected, scaled or
     * given launcher updates here.
     */
    private void addApp(String packageName) {
        Optional<AppInfo> appInfo = createAppInfo(packageName);
        AppInfo appInfoData = appInfo.orElse(null);
        if (appInfoData == null) {
            DraleRiaLog.warn(TAG, "app not found. pkgName : " + packageName);
            return;
        }
        mAppInfoMap.put(packageName, appInfoData);
        if (!MoreAppDataHelper.isMapApp(packageName)) {
            addMoreApp(packageName);
        }
        for (MoreAppChangedListener listener : mListeners) {
            listener.onMoreAppAdd(packageName);
        }
    }

    /**
     * Only packages the helper knows are refreshed; when rebuilding fails the previous cache entry
     * is kept as is.
     */
    private void updateApp(String packageName) {
        if (!isAppInList(packageName)) {
            return;
        }
        Optional<AppInfo> appInfo = createAppInfo(packageName);
        AppInfo appInfoData = appInfo.orElse(null);
        if (appInfoData == null) {
            DraleRiaLog.warn(TAG, "app not found. pkgName : " + packageName);
            return;
        }
        mAppInfoMap.put(packageName, appInfoData);
    }

    /**
     * 释放更多应用管理实例
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    /**
     * 刷新地图卡片，手动更新一次卡片
     *
     * @param packageName 地图包名
     */
    private void refreshMapCard(String packageName) {
        // Runs when there is no default map app or when this package is the default; any other map
        // package is ignored.
        AppInfo defaultMap = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (defaultMap != null && !TextUtils.equals(packageName, defaultMap.getPackageName())) {
            DraleRiaLog.warn(TAG, "isn't default map app changed");
            return;
        }

        List<AbstractDrasaFenDataClient> clientList = CardDataCenter.getInstance().getClientsByPkg(packageName);
        // With no card clients for the map package, the clients of "com.huawei.draleria.nav" are
        // used, and that name is then matched against each client below.
        if (CommonUtil.isCollectionEmpty(clientList)) {
            // packageName is reassigned here, so the log and the client match below use the
            // fallback name.
            packageName = "com.huawei.draleria.nav";
            clientList = CardDataCenter.getInstance().getClientsByPkg(packageName);
        }
        if (CommonUtil.isCollectionEmpty(clientList)) {
            DraleRiaLog.warn(TAG, "can not find client. packageName : " + packageName);
            return;
        }
        DraleRiaLog.info(TAG, "pkgName: " + packageName + ", client size:" + clientList.size());
        for (AbstractDrasaFenDataClient client : clientList) {
            if (client == null) {
                continue;
            }
            // Only the first client whose package matches is updated, because of the break; its
            // card layout gets cardClickAction set to false before updateCard.
            if (TextUtils.equals(client.getPackageName(), packageName)) {
                Bundle rawData = client.getCardData();
                Bundle cardLayout = BundleUtils2.getBundle(rawData, "cardLayout");
                cardLayout.putBoolean("cardClickAction", false);
                rawData.putBundle("cardLayout", cardLayout);
                CardDataCenter.getInstance().updateCard(client.getCardId(), packageName, rawData);
                break;
            }
        }
    }

    /**
     * Does nothing for a package that is already selected. Otherwise it records the package for
     * this device, applies its scale, stops the app and pushes the scales before telling the
     * launcher, so that the relaunch sees the new scale.
     */
    private void addMoreApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (getSelectedApps().contains(packageName)) {
            DraleRiaLog.warn(TAG, " select more app data not changed");
            return;
        }
        if (mDataHelper != null) {
            mDataHelper.addCarDevice(packageName, mDeviceId);
        }
        DpiUtils.putPhonePkg(packageName, getAppScale(packageName));
        refreshAppOnDisplay(packageName);
        DpiUtils.pushPhonePkgs();
        // 通知桌面，刷新app
        updateLauncherApp(packageName, true);
        notifyModelChanged(-1, Process.myUserHandle(), "");
    }

    /**
     * The op is chosen in priority order: icon access permission means 2 (update), then an add
     * request means 1 (add), and anything else means 3 (remove). For example, deselecting a
     * package without the permission yields op 3 and removePackage. Custom map apps then also get
     * a manual map card refresh.
     */
    private void updateLauncherApp(String packageName, boolean needAdded) {
        int op;
        if (hasIconAccessPermission(packageName)) {
            op = 2;
        } else if (needAdded) {
            op = 1;
        } else {
            op = 3;
        }
        UserHandle user = Process.myUserHandle();
        switch (op) {
            case 1:
                AppsCustomManager.getInstance().addPackage(packageName, user);
                break;
            case 2:
                AppsCustomManager.getInstance().updatePackage(packageName, user);
                break;
            case 3:
                AppsCustomManager.getInstance().removePackage(packageName, user);
                break;
            default:
                break;
        }

        if (MapConstant.isCustMapApp(packageName)) {
            refreshMapCard(packageName);
        }
    }

    /**
     * Both conditions are needed: DPI enlargement support and at least one phone app known to the
     * helper.
     */
    private boolean isSupportMoreApp() {
        boolean isSupport = DpiUtils.isEnlargeSupported();
        boolean isMoreAppListEmpty = CommonUtil.isCollectionEmpty(getPhoneAppList());
        DraleRiaLog.info(TAG, "isSupport : " + isSupport + ", isMoreAppListEmpty : " + isMoreAppListEmpty);
        return isSupport && !isMoreAppListEmpty;
    }

    /**
     * With a null bean, the theme's default icon is returned (optimized if possible). With a bean,
     * its icon name is resolved as a drawable resource; an id of 0 or -1, or a missing resource,
     * returns empty with no fallback to the default.
     */
    private Optional<Drawable> getIconDrawable(PhoneAppInfo appBean) {
        int iconId = ThemeConfigManager.getInstance().isDarkMode() ? R.drawable.more_app_manager_icon_id : R.drawable.more_app_manager_icon_id_2;
        Drawable defaultIcon = CarApplication.getAppContext().getDrawable(iconId);
        if (appBean == null) {
            return Optional.ofNullable(CommonUtil.getOptimizedDrawable(defaultIcon).orElse(defaultIcon));
        }
        try {
            int id = CommonUtil.getResourceId(appBean.getAppIcon(), "drawable");
            if (id == -1 || id == 0) {
                return Optional.empty();
            }
            Drawable appIcon = CarApplication.getAppContext().getDrawable(id);
            return Optional.ofNullable(CommonUtil.getOptimizedDrawable(appIcon).orElse(appIcon));
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "getIconDrawable, NotFoundException");
        }
        return Optional.empty();
    }

    /**
     * 设置是否处于重启过程中
     *
     * @param isDuringRestart 是否处于重启过程中的状态
     */
    public void setDuringRestart(boolean isDuringRestart) {
        DraleRiaLog.info(TAG, "setIsDuringRestartApp: " + isDuringRestart);
        mIsDuringRestart.set(isDuringRestart);
    }

    public boolean isDuringRestart() {
        return mIsDuringRestart.get();
    }

    public boolean isSupported() {
        return mIsSupported;
    }

    /**
     * Loads the cache first if needed, then returns a new list holding the same AppInfo objects as
     * the map.
     */
    private List<AppInfo> getAllAppInfos() {
        loadAppsIfNeeded();
        return new ArrayList<>(mAppInfoMap.values());
    }

    private Optional<PhoneAppInfo> getAppBean(String packageName) {
        if (mDataHelper != null) {
            return mDataHelper.getAppInfo(packageName);
        }
        return Optional.empty();
    }

    /**
     * Synchronized so that concurrent first callers build the cache once; clearing first also
     * discards any entry addApp put in before the first load.
     */
    private synchronized void loadAppsIfNeeded() {
        if (mIsLoaded.get()) {
            return;
        }
        mAppInfoMap.clear();
        List<PhoneAppInfo> phoneAppList = getPhoneAppList();
        DraleRiaLog.info(TAG, " phoneAppList size:" + phoneAppList.size());
        for (PhoneAppInfo appBean : phoneAppList) {
            String packageName = appBean.getPkgName();
            Optional<AppInfo> appInfo = createAppInfo(packageName);
            AppInfo appInfoData = appInfo.orElse(null);
            if (appInfoData != null) {
                mAppInfoMap.put(packageName, appInfoData);
            }
        }
        // Set only after the loop completes, so an exception while building leaves the cache
        // marked as unloaded.
        mIsLoaded.getAndSet(true);
    }

    /**
     * 创建更多应用
     *
     * @param appBean 应用信息
     * @return 应用信息
     */
    public Optional<AppInfo> createAppInfoFromBean(PhoneAppInfo appBean) {
        // Unlike createAppInfo, a bean without a launcher activity, or one failing the white rule,
        // still yields a DownloadAppInfo with its name and bean icon (the icon may be null). Empty
        // comes only from a null bean or launcher, an empty name, an unsupported app, or a null
        // AppInfo.
        if (appBean == null || mLauncherApps == null) {
            return Optional.empty();
        }
        String packageName = appBean.getPkgName();
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        if (!AppsCustomManager.getInstance().isAppSupported(packageName)) {
            return Optional.empty();
        }

        ResolveInfo info = mLauncherApps.getLauncherActivity(packageName);
        if (info != null && HagBlockWhiteManager.getInstance().isMatchWhiteRule(appBean,
            ThirdPermissionEnum.ICON_ACCESS_PERMISSION.getValue())) {
            AppInfo appInfo = AppsCustomManager.getInstance().createAppInfo(info, getAppPriority(packageName));
            if (appInfo == null) {
                return Optional.empty();
            }
            appInfo.setIsStartOnPhone(true);
            return Optional.of(appInfo);
        }
        return Optional.of(new DownloadAppInfo(appBean.getAppName(), packageName,
            getIconDrawable(appBean).orElse(null)));
    }

    /**
     * The strict variant: empty when there is no launcher activity or the phone app white rule
     * fails; a built AppInfo is always marked to start on the phone.
     */
    public Optional<AppInfo> createAppInfo(String packageName) {
        if (TextUtils.isEmpty(packageName) || mLauncherApps == null) {
            return Optional.empty();
        }
        if (!AppsCustomManager.getInstance().isAppSupported(packageName)) {
            return Optional.empty();
        }

        ResolveInfo info = mLauncherApps.getLauncherActivity(packageName);
        if (info == null) {
            return Optional.empty();
        }
        if (!HagBlockWhiteManager.getInstance().isPhoneAppMatchWhiteRule(packageName,
            ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
            DraleRiaLog.warn(TAG, "app match fail.pkgName=" + packageName);
            return Optional.empty();
        }
        AppInfo appInfo = AppsCustomManager.getInstance().createAppInfo(info, getAppPriority(packageName));
        if (appInfo == null) {
            return Optional.empty();
        }
        appInfo.setIsStartOnPhone(true);
        return Optional.of(appInfo);
    }

    public List<PhoneAppInfo> getPhoneAppList() {
        if (mDataHelper != null) {
            return mDataHelper.getAllAppInfos();
        }
        return new ArrayList<>(0);
    }

    /**
     * 根据包名尝试查询对应的优先级
     *
     * @param packageName 包名
     * @return 优先级
     */
    public int getAppPriority(String packageName) {
        // Returns -1 for an empty name or an unknown package; otherwise the bean's app type.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        Optional<PhoneAppInfo> appBean = getAppBean(packageName);
        return appBean.map(PhoneAppInfo::getAppType).orElse(-1);
    }

    /**
     * While unsupported, returns a new empty set instead of consulting the helper.
     */
    public Set<String> getSelectedApps() {
        if (mIsSupported && mDataHelper != null) {
            return mDataHelper.getSelectedPackages();
        }
        return new HashSet<>(0);
    }

    private boolean isAppInList(String packageName) {
        return !TextUtils.isEmpty(packageName) && getAppBean(packageName).isPresent();
    }

    /**
     * mIsInitialized is set before the support check, so an unsupported result is not retried
     * until destroy(); on that path no callbacks are registered and mLauncherApps stays null.
     */
    public void init() {
        DraleRiaLog.info(TAG, "init");
        if (mIsInitialized) {
            return;
        }
        mIsInitialized = true;
        mIsSupported = isSupportMoreApp();
        mIsMoreAppEnabled.set(VelteLioManager.isSupportVelteLio());
        if (!mIsSupported) {
            DraleRiaLog.warn(TAG, "more app not show");
            return;
        }
        // 注册设备连接断开状态监听
        ConnectionManager.getInstance().addCallback(mDeviceListener);

        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            mDeviceId = currentDevice.getDeviceId();
        }

        // 监听主题的变化
        ThemeConfigManager.getInstance().addThemeCallback(this);

        // Must be assigned before registering for app changes, because those callbacks and
        // createAppInfo depend on it.
        mLauncherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // 实时监听app安装卸载事件。应用信息发生变化时回调
        mLauncherApps.addOnAppsChangedCallback(this, null);

        // 注册车机语言监听的回调函数，用于刷新更多应用列表
        ConfigurationStatusManager.getInstance().registerCallback(this);
        if (mDataHelper != null) {
            // Uses the device id found above, which stays empty when no device is connected.
            mDataHelper.initMoreDpi(mDeviceId);
        }
    }

    /**
     * Undoes init() whether or not it registered anything, resets DPI state and clears
     * mIsInitialized so init() can run again.
     */
    public void destroy() {
        mIsLoaded.getAndSet(false);
        mIsMoreAppEnabled.set(false);
        // 移除状态监听
        ConnectionManager.getInstance().removeCallback(mDeviceListener);

        // 移除手机应用监听
        if (mLauncherApps != null) {
            mLauncherApps.removeOnAppsChangedCallback(this);
            mLauncherApps = null;
        }

        mListeners.clear();

        // 移除主题和车机语言监听
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        DialogWindowManager.getInstance().unregisterCallback("AlreadyAdaptedDraleRiaTag");
        DpiUtils.resetDpi();
        mIsInitialized = false;
    }

    /**
     * Persistence is posted to the background handler, while the in-memory scale is written and
     * pushed immediately, even when there is no helper.
     */
    public void setIconScale(String packageName, float scale) {
        if (mDataHelper != null) {
            // 数据存储在后台线程执行
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> saveIconScale(packageName, scale));
        }
        DpiUtils.putPhonePkg(packageName, scale);
        DpiUtils.pushPhonePkgs();
    }

    /**
     * mDeviceId is read when the posted task runs, not when it was posted.
     */
    private void saveIconScale(String packageName, float scale) {
        mDataHelper.updateDpi(packageName, mDeviceId, scale);
    }

    /**
     * A null set is ignored. A new set whose hash code equals the current one is treated as
     * unchanged, and nothing is stored.
     */
    public void updateSelectedApps(Set<String> selectedApps) {
        if (selectedApps == null) {
            return;
        }
        Set<String> lastApps = getSelectedApps();
        if (selectedApps.hashCode() == lastApps.hashCode()) {
            DraleRiaLog.warn(TAG, "select more app data not changed");
            return;
        }
        Set<String> addedApps = new HashSet<>(selectedApps);
        TaskExecutor.runOnMainThread(() -> updateMapRoute(lastApps, addedApps));
        if (mDataHelper != null) {
            mDataHelper.updateSelectedApps(selectedApps, mDeviceId);
        }

        // Worked case: current {A,B} and new {B,C} give added {C} (stored scale, stopped) and
        // removed {A} (scale 1.0, stopped). Scales are pushed once, C gets an add or update, A
        // gets a remove or update, and then one model update is enqueued.
        addedApps.removeAll(lastApps);
        addedApps.forEach(this::refreshAppIcon);
        lastApps.removeAll(selectedApps);
        lastApps.forEach(this::resetAppIconScale);

        DpiUtils.pushPhonePkgs();
        // 通知桌面，刷新app
        for (String pkg : addedApps) {
            updateLauncherApp(pkg, true);
        }
        for (String pkg : lastApps) {
            updateLauncherApp(pkg, false);
        }
        notifyModelChanged(-1, Process.myUserHandle(), "");
    }

    /**
     * 未初始化时删除应用对应的数据
     *
     * @param packageName 应用包名
     */
    public void addPendingApp(String packageName) {
        // Only acts before init() or after destroy(); it passes the package name to
        // deleteCarDevice.
        if (mIsInitialized || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (mDataHelper != null) {
            mDataHelper.deleteCarDevice(packageName);
        }
    }

    private void addAppSafely(String packageName) {
        addApp(packageName);
    }

    private static void updateMapRoute(Set<String> lastApps, Set<String> selectedApps) {
        CarMapController.getInstance().updateCruiseByConfig(lastApps, selectedApps);
    }

    /**
     * The floating menu is always hidden, even for an empty name. This app's own package hides
     * every third-party app. A back exit with animation ready records LONG_CLICK_EXIT instead of
     * stopping the app.
     */
    public void exitApp(boolean isBack, String packageName) {
        DraleRiaLog.info(TAG, "exitApp");
        FloatWindowMediator.getInstance().postHideFloatMenu();

        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if ("com.huawei.draleria".equals(packageName)) {
            ThirdPartyAppStatusManager.getInstance().hideAllApps();
            return;
        }
        if (AnimManager.getInstance().isAnimReady() && isBack) {
            AnimManager.getInstance().recordLaunchMode(LaunchMode.LONG_CLICK_EXIT, packageName);
        } else {
            refreshAppOnDisplay(packageName);
        }
    }

    /**
     * 结束应用；应用有任务但不在车机投屏显示上运行时跳过
     *
     * @param packageName 应用的包名
     */
    public void refreshAppOnDisplay(String packageName) {
        // Skips the kill only when the app has a task but none on the casting display; an app with
        // no task at all is still killed.
        if (CommonUtil.getTaskIdByPkg(packageName) != -1
                && !CommonUtil.getTaskInfoByPkg(CarDisplayUtils.getCastingDisplayId(),
                packageName).isPresent()) {
            DraleRiaLog.warn(TAG, "app isn't running on car display");
            return;
        }
        CommonUtil.killApp(packageName);
    }

    /**
     * A package unknown to the helper passes null to DpiUtils.getDpiScale.
     */
    public float getAppScale(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 1.0F;
        }
        return DpiUtils.getDpiScale(getAppBean(packageName).orElse(null));
    }

    public Drawable getDefaultIcon() {
        int id = ThemeConfigManager.getInstance().isDarkMode() ? R.drawable.drawable_more_app_manager_1593 : R.drawable.drawable_more_app_manager_1594;
        return CarApplication.getAppContext().getDrawable(id);
    }

    public void reportAppLaunch(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Same locale and header fields as reportScreenInfo, but carrying the launched package
        // instead of the scale field.
        String notifyData = String.format(Locale.ENGLISH,
                "{\"carid\":\"%s\",\"connectsessionid\":%d,\"screenwidth\":%d,\"screenheight\":%d,"
                        + "\"screendpi\":%f,\"package\":\"%s\"}",
                CarSessionManager.getInstance().getModuleId(), CarSessionManager.getInstance().getTimestamp(),
                CarDisplayUtils.getRawWidth(), CarDisplayUtils.getRawHeight(), CarDisplayUtils.getCarDisplayDensity(),
                packageName);
        BdReporter.reportE(CarApplication.getAppContext(), 178, notifyData);
    }

    public void reportAllScreenInfo() {
        Map<String, Float> allDpiScale = DpiUtils.getPhonePkgs();
        if (allDpiScale == null || allDpiScale.isEmpty()) {
            return;
        }
        // Display metrics are read once and shared by every package's report.
        final int width = CarDisplayUtils.getRawWidth();
        final int height = CarDisplayUtils.getRawHeight();
        final float density = CarDisplayUtils.getCarDisplayDensity();
        allDpiScale.forEach(
                (packageName, dpiScale) -> reportScreenInfo(width, height, density, packageName, dpiScale));
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Optional<PhoneAppInfo> phoneAppInfo = getAppBean(packageName);
        if (phoneAppInfo
            .filter(appBean -> HagBlockWhiteManager.getInstance().isMatchWhiteRule(appBean,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION.getValue()))
            .isPresent()) {
            addApp(packageName);
        } else {
            DraleRiaLog.warn(TAG, "app not permission: " + packageName);
        }
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        if (!isAppInList(packageName)) {
            return;
        }
        mAppInfoMap.remove(packageName);
        if (mDataHelper != null) {
            mDataHelper.deleteCarDevice(packageName);
        }
        if (isMoreAppEnabledFor(packageName)) {
            FloatWindowMediator.getInstance().postHideFloatMenu();
            DpiUtils.putPhonePkg(packageName, 1.0F);
            DpiUtils.pushPhonePkgs();
        }
        for (MoreAppChangedListener listener : mListeners) {
            listener.onMoreAppRemove(packageName);
        }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "onPackageChanged pkgName is empty");
            return;
        }
        // 应用权限和ICON变化
        updateApp(packageName);

        Optional<PhoneAppInfo> phoneAppInfo = getAppBean(packageName);
        PhoneAppInfo bean = phoneAppInfo.orElse(null);
        if (bean == null) {
            DraleRiaLog.warn(TAG, "onPackageChanged bean is null");
            return;
        }
        for (MoreAppChangedListener listener : mListeners) {
            listener.onMoreAppChange(bean);
        }
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> checkPackageChanged(packageName));
    }

    /**
     * Null listeners are ignored; the set itself drops duplicates.
     */
    public void addListener(MoreAppChangedListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    public void removeListener(MoreAppChangedListener listenser) {
        if (listenser == null) {
            return;
        }
        mListeners.remove(listenser);
    }

    public void showNavigatingDialog() {
        DialogWindowManager.getInstance().showViewWithBundle("isNavigatingTag", createNavigatingDialogBundle());
    }

    /**
     * Registers the callback under the same tag that destroy() unregisters.
     */
    public void showConfirmDialog(DialogWindowManager.DialogCallback callback, String appName) {
        DialogWindowManager.getInstance().registerCallback(callback, "AlreadyAdaptedDraleRiaTag");
        DialogWindowManager.getInstance().showViewWithBundle("AlreadyAdaptedDraleRiaTag",
            createConfirmDialogBundle(appName));
    }

    @Override
    public void onLocalChanged() {
        if (mLauncherApps == null) {
            return;
        }
        List<AppInfo> appInfos = getAllAppInfos();
        for (AppInfo appInfo : appInfos) {
            appInfo.setmName(mLauncherApps.getActivityLabel(appInfo.getResolveInfo()));
        }
        for (MoreAppChangedListener listener : mListeners) {
            listener.onAllMoreAppRefresh();
        }
    }

    @Override
    public String getCurrentName() {
        // Identifies this callback to the configuration manager by class name.
        return MoreAppManager.class.getName();
    }

    @Override
    public void onPhoneThemeChanged() {
        if (mLauncherApps == null) {
            return;
        }
        List<AppInfo> appInfos = getAllAppInfos();
        for (AppInfo appInfo : appInfos) {
            appInfo.setIcon(mLauncherApps.getActivityIcon(appInfo.getResolveInfo()));
        }
        for (MoreAppChangedListener listener : mListeners) {
            listener.onAllMoreAppRefresh();
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        // The isDarkMode value is not used; every mode change enqueues the same op 2 update for a
        // fixed package name.
        notifyModelChanged(2, Process.myUserHandle(), "com.huawei.draleria.moreapp");
    }
}
