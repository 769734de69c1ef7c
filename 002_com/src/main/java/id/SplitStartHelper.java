/*
 * Tracks the most recent map, media and common apps used in split screen. From these it picks the
 * package behind each dock slot and builds its launch intent and icon. Package types are 1 for
 * map, 2 for media and 3 for common, taken from resource lists. Each getter falls back through
 * recent value, drive-mode default and the first installed entry that is allowed for split screen.
 * setRecentPackage and removeRecentPackage update that state as apps open and close. A per-package
 * launch-type map, filled on a background thread, decides whether launchApp may stop a package.
 */
package id;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import mobile.app.MobileAppUtils;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.split.bean.ThirdAppLaunchType;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;
import com.huawei.draleria.systemui.dock.recentapps.RecentAppsCardMgr;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import app.media2.MediaUtils;
import app.mobile.MobileCommonManager;
import app.music.MusicApplicationHelper;
import app.navigation.NavigationUtils;
import app.briveno.ongoing.OnGoingFloatViewManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * 处理分屏状态下相关应用图标，Intent获取，以及应用类型的查询
 *
 */
public class SplitStartHelper {
    /**
     * Common packages, most recent first. moveToRecent reorders it and resolveCommonPackage reads
     * it. Being copy-on-write, iteration works on a snapshot even when another thread changes the
     * list.
     */
    private final List<String> mRecentPackages = new CopyOnWriteArrayList<>();
    /**
     * Holds the launch type for each package, filled by updateLaunchType on a background thread
     * and bounded by putLaunchType. Any entry makes isAppLaunchable return true, and an
     * EXIST_BEFORE_LAUNCH entry keeps launchApp from stopping the package.
     */
    private final ConcurrentHashMap<String, ThirdAppLaunchType> launchTypes = new ConcurrentHashMap<>();
    /**
     * These lists are loaded once from resources in the constructor. Arrays.asList gives
     * fixed-size lists, and this class only reads them with contains and streams.
     */
    private final List<String> mediaApps;
    private final List<String> mapApps;
    private final List<String> recentActivities;
    private final List<String> commonApps;
    /**
     * The last package seen for each category. Null and "" both mean none, because every reader
     * tests with TextUtils.isEmpty or checkAppExist.
     */
    private String recentMapApp;
    private String recentMediaApp;
    private String recentPackage;
    private String recentCommonApp;
    private String recentActivity;

    /**
     * Resources are read from the application context, so that context must exist by the first
     * call to getInstance.
     */
    private SplitStartHelper() {
        mediaApps = Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(R.array.media_apps));
        mapApps = Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(R.array.map_apps));
        recentActivities = Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(
                R.array.recent_package_activities));
        commonApps = Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(R.array.common_apps));
    }

    private boolean isMediaPackage(String media) {
        // Returns true only for a package that is both listed and installed. A listed package that
        // is not installed makes getMediaPackage move on to its next source.
        if (CommonUtil.isCollectionEmpty(mediaApps)) {
            return false;
        }
        return mediaApps.contains(media) && MobileAppUtils.checkAppExist(media);
    }

    /**
     * Resolves the current package for the category (1 map, 2 media, any other value common) and
     * stops it with CommonUtil.killApp, unless one of the guards below returns first.
     */
    private void launchApp(int packageType) {
        String packageName;
        AppInfo defaultApp = null;
        switch (packageType) {
            case 1:
                packageName = getMapPackage();
                defaultApp = CarDefaultAppManager.getInstance().getDefaultMapApp();
                break;
            case 2:
                packageName = getMediaPackage();
                defaultApp = CarDefaultAppManager.getInstance().getDefaultMediaApp();
                break;
            default:
                packageName = getCommonPackage();
                defaultApp = RecentAppsCardMgr.getInstance().getRecentTopAppInfo().orElse(null);
                break;
        }
        // In car mode, the package that is already the default app for its category is left
        // running.
        if (MobileCommonManager.isCarModeActive() && defaultApp != null
                && TextUtils.equals(packageName, defaultApp.getPackageName())) {
            return;
        }
        if (TextUtils.equals(packageName, "com.android.incallui")) {
            return;
        }
        // For maps, the package currently shown on the navigation card is left running.
        if (packageType == 1
                && TextUtils.equals(ExternalFeatureProxy2.getInstance().getNaviCardPkg(), packageName)) {
            return;
        }
        // Only packages recorded as running before launch are spared. Packages with no record, or
        // marked NONE or LAUNCH_BY_DRALERIA, are stopped.
        if (launchTypes.get(packageName) == ThirdAppLaunchType.EXIST_BEFORE_LAUNCH) {
            return;
        }
        CommonUtil.killApp(packageName);
    }

    private static void showMaskView(Drawable defaultVoiceIcon) {
        MaskViewManager.getInstance()
                .showMask(defaultVoiceIcon, null, MaskViewManager.LiveTime.MASK_TYPE_LONG_LIVE_TIME);
    }

    /**
     * Declared volatile so that, under the double-checked locking in getInstance, other threads
     * see a fully built helper and never a partly built one.
     */
    private static volatile SplitStartHelper instance;

    private static final Object lock = new Object();

    /**
     * 此方法为应用分屏图标、图标点击的逻辑处理
     *
     * @return 应用分屏图标、图标点击的实例
     */
    public static SplitStartHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SplitStartHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike getPackageType, this compares with the currently resolved common and media packages,
     * not with the resource lists. For example, a media app that is not the current media package
     * gives 1, and so does an empty name.
     */
    private int getTypeOfPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 1;
        }
        if (TextUtils.equals(getCommonPackage(), packageName)) {
            return 3;
        }
        return TextUtils.equals(getMediaPackage(), packageName) ? 2 : 1;
    }

    private Optional<Intent> buildLaunchIntent(String defaultPackage) {
        Intent intent;
        // The in-call UI package gets a call-log view intent instead of a launcher intent.
        if ("com.android.incallui".equals(defaultPackage)) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/calls");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = CarApplication.getAppContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(defaultPackage);
            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // then no intent is offered.
            if (intent == null) {
                return Optional.empty();
            }
            MobileAppUtils.setDeepLink(defaultPackage, intent);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces any flags the launch intent already had with exactly these two.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // For this one map package, when it is neither recorded nor running, a prebuilt intent
            // from MobileAppUtils takes the place of the launcher intent.
            if ("com.baidu.BaiduMap".equals(defaultPackage) && !isAppLaunchable(defaultPackage)) {
                intent = MobileAppUtils.createBaiduMapIntent();
            }
        }
        return Optional.of(intent);
    }

    /**
     * Keeps list order and returns the first package that is installed and allowed for split
     * screen. It returns "" for an empty list or when no package passes.
     */
    private String firstAvailablePackage(List<String> packages) {
        if (CommonUtil.isCollectionEmpty(packages)) {
            return "";
        }
        return packages.stream()
                /* 白名单拦截 */
                .filter(pkg -> MobileAppUtils.checkAppExist(pkg) && PhoneWhiteConfigManager.getInstance()
                        .isSplitScreenApp(pkg))
                .findFirst()
                .orElse("");
    }

    private void updateLaunchType(String packageName) {
        // A package already running before it was recorded is marked EXIST_BEFORE_LAUNCH, and an
        // existing LAUNCH_BY_DRALERIA mark is kept while it runs. A package that is not running is
        // marked LAUNCH_BY_DRALERIA, overwriting any earlier mark.
        if (CommonUtil.hasRunningTask(packageName)) {
            ThirdAppLaunchType launchType = launchTypes.get(packageName);
            if (launchType == null || launchType == ThirdAppLaunchType.NONE) {
                putLaunchType(packageName, ThirdAppLaunchType.EXIST_BEFORE_LAUNCH);
            }
        } else {
            putLaunchType(packageName, ThirdAppLaunchType.LAUNCH_BY_DRALERIA);
        }
    }

    /**
     * An existing key is always overwritten. When a new key arrives with 30 already stored, the
     * first common-type package in key-set order that is not recentCommonApp is evicted. If no
     * package qualifies, the map grows past 30.
     */
    private void putLaunchType(String packageName, ThirdAppLaunchType launchType) {
        /* 若集合已存在该key，不需要判断是否超过上限不需要管理 */
        if (launchTypes.containsKey(packageName) || launchTypes.size() < 30) {
            launchTypes.put(packageName, launchType);
            return;
        }
        /* 超过上限时移除一个非最近使用的通用应用 */
        for (String pkg : launchTypes.keySet()) {
            if (!pkg.equals(recentCommonApp) && getPackageType(pkg) == 3) {
                launchTypes.remove(pkg);
                break;
            }
        }
        launchTypes.put(packageName, launchType);
    }

    /**
     * For example, adding c to [a,b,c] gives [c,a,b], and a new d then gives [d,c,a,b]. The list
     * has no size bound.
     */
    private void moveToRecent(String packageName) {
        int index = mRecentPackages.indexOf(packageName);
        // 如果在首位，直接返回，不需要重复排序
        if (index == 0) {
            return;
        }
        if (index == -1) {
            mRecentPackages.add(0, packageName);
        } else {
            mRecentPackages.remove(index);
            mRecentPackages.add(0, packageName);
        }
    }

    /**
     * Installed packages are filtered here, then firstAvailablePackage also applies the
     * split-screen allow-list. Common type has no list, so it returns "".
     */
    private String getFirstAvailableApp(int packageType) {
        List<String> availableApps;
        switch (packageType) {
            case 1:
                availableApps = mapApps.stream()
                        .filter(MobileAppUtils::checkAppExist)
                        .collect(Collectors.toList());
                break;
            case 2:
                availableApps = mediaApps.stream()
                        .filter(MobileAppUtils::checkAppExist)
                        .collect(Collectors.toList());
                break;
            default:
                return "";
        }
        return firstAvailablePackage(availableApps);
    }

    /**
     * 判断应用是否已记录启动类型或正在运行
     *
     * @param packageName 应用包名
     * @return 是否已记录或正在运行
     */
    public boolean isAppLaunchable(String packageName) {
        if (TextUtils.isEmpty(packageName) || launchTypes == null) {
            return false;
        }
        if (launchTypes.containsKey(packageName)) {
            return true;
        }
        return CommonUtil.hasRunningTask(packageName);
    }

    /**
     * 处理地图和通用应用
     */
    public void launchDefaultApps() {
        // Only the map and common slots are handled; the media slot is left as it is.
        launchApp(1);
        launchApp(3);
    }

    /**
     * 重置状态
     */
    public void reset() {
        recentPackage = null;
        recentMapApp = null;
        recentCommonApp = null;
        recentMediaApp = null;
        recentActivity = null;
        launchTypes.clear();
        instance = null;
    }

    /**
     * 收到应用关闭后，通知更新相应应用
     *
     * @param pkgName 应用包名
     */
    public void removeRecentPackage(String pkgName) {
        // The category comes from the resource lists, so an empty name counts as map. This method
        // and setRecentPackage share the multi-location pairing: stopping happens only if a map
        // was recorded.
        switch (getPackageType(pkgName)) {
            case 1:
                if (!TextUtils.isEmpty(recentMapApp)) {
                    DraleRiaLog.info("SplitStartHelper ", "recentMapApp change into null and cruise stopMultiLocation");
                    DraleRiaCruiseManager.getInstance()
                            .stopMultiLocation();
                }
                recentMapApp = "";
                break;
            case 2:
                recentMediaApp = "";
                break;
            case 3:
                mRecentPackages.remove(pkgName);
                // resolveCommonPackage(false) skips the cached value, so the removed package
                // cannot be returned. The fallback it chooses is stored as the new recent common
                // app.
                recentCommonApp = resolveCommonPackage(false);
                break;
            default:
                DraleRiaLog.warn("SplitStartHelper ", "get unknown Type=" + getPackageType(pkgName));
                break;
        }
    }

    /**
     * 后台异线程获取应用类型
     *
     * @param packageName 应用包名
     */
    public void updateLaunchTypeAsync(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Runs off the caller's thread. launchTypes is a concurrent map, so writes from this task
        // and reads elsewhere can overlap.
        TaskExecutor.getInstance()
                .submit(() -> this.updateLaunchType(packageName));
    }

    /**
     * 设置最近的媒体应用
     *
     * @param mediaPackage 最近的媒体应用
     */
    public void setRecentMediaPackage(String mediaPackage) {
        if (TextUtils.isEmpty(mediaPackage)) {
            return;
        }
        // A package not in the media list is ignored but still logged, together with the unchanged
        // recent value.
        if (mediaApps.contains(mediaPackage)) {
            recentMediaApp = mediaPackage;
            MobileCommonManager.setDriveModeDefaultMedia(mediaPackage);
        }
        DraleRiaLog.info("SplitStartHelper ", "setRecentMediaPackage mRecentMediaApp:" + recentMediaApp);
    }

    /**
     * setRecentPackage
     *
     * @param packageName 待更新应用
     */
    public void setRecentPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        recentPackage = packageName;
        // Checks run in order: map list, then media list, else common. A package in both lists is
        // treated as a map.
        if (mapApps.contains(packageName)) {
            /* 地图包名为空时，代表是第一次获取成功 */
            if (TextUtils.isEmpty(recentMapApp)) {
                DraleRiaLog.info("SplitStartHelper ", "recentMapApp obtain value and cruise startMultiLocation");
                DraleRiaCruiseManager.getInstance()
                        .startMultiLocation();
            }
            recentMapApp = packageName;
            MobileCommonManager.setDriveModeDefaultNavigation(packageName);
            NavigationUtils.setDefaultNavigationPackage(recentMapApp);
            OnGoingFloatViewManager.getInstance().hideFloatView();
        } else if (mediaApps.contains(packageName)) {
            recentMediaApp = packageName;
            MobileCommonManager.setDriveModeDefaultMedia(packageName);
        } else {
            recentCommonApp = packageName;
            MobileCommonManager.setDriveModeDefaultCommon(packageName);
            // Only common packages enter the recent list that resolveCommonPackage falls back on.
            moveToRecent(packageName);
        }
        DraleRiaLog.info("SplitStartHelper ", "setRecentPackage mRecentPackage:" + recentPackage + " mRecentMapApp:"
                + recentMapApp + " mRecentMediaApp:" + recentMediaApp + " mRecentCommonApp:" + recentCommonApp);
    }

    /**
     * setRecentPackageActivity
     *
     * @param activity 待更新Activity
     */
    public void setRecentPackageActivity(String activity) {
        if (TextUtils.isEmpty(activity)) {
            DraleRiaLog.info("SplitStartHelper ", "empty recentActivity");
            return;
        }
        recentActivity = activity;
        // Only listed activities refresh card presenter 1. The card gets the package that
        // setRecentPackage stored last, so that call should come first.
        if (recentActivities != null && recentActivities.contains(activity)) {
            DraleRiaLog.info("SplitStartHelper ", "setRecentPackageActivity::recentActivity: " + activity);
            CardPresenter.getInstance().getPresenter(1)
                    .updateCard(recentPackage);
        }
    }

    /**
     * Only the package and activity are cleared. The per-category recents remain, and
     * getRecentIntent then returns empty through getIntentForPackage.
     */
    public void resetRecentPackage() {
        recentPackage = "";
        recentActivity = "";
    }

    public Optional<Drawable> getCommonIcon() {
        // getCommonPackage runs twice here, and each run may resolve again and clear the cached
        // common app.
        if (TextUtils.isEmpty(getCommonPackage())) {
            DraleRiaLog.info("SplitStartHelper ", "getCommonIconByPackageName packageName is null.");
            return Optional.empty();
        }
        return MobileAppUtils.getAppIcon(this.getCommonPackage());
    }

    /**
     * getCommonIntent
     *
     * @return Optional<Intent> Intent
     */
    public Optional<Intent> getCommonIntent() {
        return buildLaunchIntent(this.getCommonPackage());
    }

    /**
     * getMapPackage
     *
     * @return String 地图包名
     */
    public String getMapPackage() {
        /* 优先使用最近的地图应用 */
        if (!TextUtils.isEmpty(recentMapApp) && MobileAppUtils.checkAppExist(recentMapApp)) {
            return recentMapApp;
        }
        String mapPackage = MobileCommonManager.getDriveModeDefaultNavigation();
        if (!TextUtils.isEmpty(mapPackage) && MobileAppUtils.checkAppExist(mapPackage)) {
            return mapPackage;
        }
        String firstAvailablePackage = getFirstAvailableApp(1);
        if (!TextUtils.isEmpty(firstAvailablePackage)) {
            return firstAvailablePackage;
        }
        return "";
    }

    /**
     * getMediaPackage
     *
     * @return String String
     */
    public String getMediaPackage() {
        /* 优先使用最近的媒体应用 */
        if (!TextUtils.isEmpty(recentMediaApp) && MobileAppUtils.checkAppExist(recentMediaApp)) {
            return recentMediaApp;
        }
        String defaultMediaPackageName = MobileCommonManager.getDefaultMediaPackageName();
        if (isMediaPackage(defaultMediaPackageName)) {
            return defaultMediaPackageName;
        }
        String mediaPackageName = MediaUtils.getStoredMediaPackage();
        if (isMediaPackage(mediaPackageName)) {
            return mediaPackageName;
        }
        mediaPackageName = MusicApplicationHelper.getTopMediaPackage();
        if (isMediaPackage(mediaPackageName)) {
            return mediaPackageName;
        }
        String firstAvailablePackage = getFirstAvailableApp(2);
        if (!TextUtils.isEmpty(firstAvailablePackage)) {
            return firstAvailablePackage;
        }
        return "";
    }

    /**
     * getAppIcon
     *
     * @return Optional<Drawable> Drawable
     */
    public Optional<Drawable> getAppIcon() {
        // Returns the icon of this application's own package, which onVoiceClose shows as the
        // mask.
        return MobileAppUtils.getAppIcon(CarApplication.getAppContext().getPackageName());
    }

    /**
     * getIntentForPackage
     *
     * @param recentPackage 最近的应用程序包
     * @return Intent
     */
    public Optional<Intent> getIntentForPackage(String recentPackage) {
        if (TextUtils.isEmpty(recentPackage)) {
            DraleRiaLog.warn("SplitStartHelper ", "recentPackage:" + recentPackage);
            return Optional.empty();
        }
        if (!MobileAppUtils.checkAppExist(recentPackage)) {
            DraleRiaLog.warn("SplitStartHelper ", "recentPackage:" + recentPackage + " isAppExist");
            return Optional.empty();
        }
        DraleRiaLog.info("SplitStartHelper ", "getIntentWithPackageName:" + recentPackage);
        return buildLaunchIntent(recentPackage);
    }

    public Optional<Drawable> getMapIcon() {
        if (TextUtils.isEmpty(this.getMapPackage())) {
            DraleRiaLog.info("SplitStartHelper ", "getMapIconByPackageName packageName is null.");
            return Optional.empty();
        }
        return MobileAppUtils.getAppIcon(this.getMapPackage());
    }

    /**
     * getMapIntent
     *
     * @return Optional<Intent> Intent
     */
    public Optional<Intent> getMapIntent() {
        // Calling this records the map as the recent package, which may start multi-location,
        // before the intent is built. The steps below match buildLaunchIntent, with the package
        // manager taken from the application instance.
        final String dockMapPackage = this.getMapPackage();
        DraleRiaLog.info("SplitStartHelper ", "getMapIntent dockMapPackage:" + dockMapPackage);
        if (TextUtils.isEmpty(dockMapPackage)) {
            DraleRiaLog.info("SplitStartHelper ", "dockMapPackage " + "empty");
            return Optional.empty();
        }
        this.setRecentPackage(dockMapPackage);
        Intent launchIntent = CarApplication.getInstance()
                .getPackageManager()
                .getLaunchIntentForPackage(dockMapPackage);
        if (launchIntent == null) {
            return Optional.empty();
        }
        MobileAppUtils.setDeepLink(dockMapPackage, launchIntent);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if ("com.baidu.BaiduMap".equals(dockMapPackage) && !isAppLaunchable(dockMapPackage)) {
            launchIntent = MobileAppUtils.createBaiduMapIntent();
        }
        return Optional.of(launchIntent);
    }

    public Optional<Drawable> getMediaIcon() {
        String mediaPackage = this.getMediaPackage();
        DraleRiaLog.info("SplitStartHelper ", "getDockMediaPackageName():" + mediaPackage);
        if (TextUtils.isEmpty(mediaPackage)) {
            DraleRiaLog.info("SplitStartHelper ", "getMediaIconByPackageName is null.");
            return Optional.empty();
        }
        return MobileAppUtils.getAppIcon(mediaPackage);
    }

    /**
     * getMediaIntent
     *
     * @return Optional<Intent> Intent
     */
    public Optional<Intent> getMediaIntent() {
        return buildLaunchIntent(this.getMediaPackage());
    }

    /**
     * getPackageType
     *
     * @param packageName 应用包名
     * @return int 应用类型
     */
    public int getPackageType(String packageName) {
        // An empty name counts as map. Any package in neither list counts as common, including
        // packages that are not installed.
        if (TextUtils.isEmpty(packageName)) {
            return 1;
        }
        if (!mapApps.contains(packageName)) {
            return mediaApps.contains(packageName) ? 2 : 3;
        }
        return 1;
    }

    /**
     * getRecentIntent
     *
     * @return Optional<Intent> Intent
     */
    public Optional<Intent> getRecentIntent() {
        Intent intent = new Intent();
        // The in-call UI goes through the common intent, which leads to the call-log view whenever
        // it resolves to that package.
        if ("com.android.incallui".equals(recentPackage)) {
            return getCommonIntent();
        }
        // When both package and activity are known, an explicit component intent reopens that
        // exact activity. Otherwise the package's launcher intent is used.
        if (!TextUtils.isEmpty(recentPackage) && !TextUtils.isEmpty(recentActivity)) {
            DraleRiaLog.info("SplitStartHelper ", "null mRecentPackageActivity");
            intent.setClassName(recentPackage, recentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return Optional.of(intent);
        }
        return this.getIntentForPackage(recentPackage);
    }

    /**
     * 收到语音关闭应用消息后，若关闭的是最近应用则显示遮罩
     *
     * @param packageName 应用包名
     */
    public void onVoiceClose(String packageName) {
        DraleRiaLog.info("SplitStartHelper ",
                "receive voice close app : " + packageName + " recent package : " + recentPackage);
        // The mask is shown only while the mobile app is in the foreground and the closed package
        // is the current recent package.
        if (!MobileLifecycleManager.getInstance()
                .isMobileAppInForeground()) {
            return;
        }
        if (TextUtils.equals(packageName, recentPackage)) {
            getAppIcon().ifPresent(SplitStartHelper::showMaskView);
        }
    }

    /**
     * getCommonPackage
     *
     * @return String
     */
    public String getCommonPackage() {
        return resolveCommonPackage(true);
    }

    /**
     * With isCache, the cached recent common app is returned while it is installed. Otherwise the
     * cache is cleared and the fallbacks are tried in order: recent list, drive-mode default,
     * in-call UI, then "". For example, with recent list [x,y] where x is not allowed, y is
     * returned and the cache stays "".
     */
    private String resolveCommonPackage(boolean isCache) {
        /* 优先使用最近的包 */
        if (isCache && MobileAppUtils.checkAppExist(recentCommonApp)) {
            return recentCommonApp;
        }

        /* 否则从最近列表中取首个可用应用 */
        recentCommonApp = "";
        String pkg = firstAvailablePackage(mRecentPackages);

        if (!TextUtils.isEmpty(pkg)) {
            return pkg;
        }
        pkg = MobileCommonManager.getDriveModeDefaultCommon();
        if (MobileAppUtils.checkAppExist(pkg)) {
            return pkg;
        }
        if (MobileAppUtils.checkAppExist("com.android.incallui")) {
            return "com.android.incallui";
        }
        return "";
    }

    /**
     * getRecentPackage
     *
     * @return String
     */
    public String getRecentPackage() {
        return recentPackage;
    }

    /**
     * getRecentActivity
     *
     * @return String
     */
    public String getRecentActivity() {
        return recentActivity;
    }

    /**
     * getRecentPackageType
     *
     * @return int
     */
    public int getRecentPackageType() {
        // Goes through getTypeOfPackage, so the result compares with the resolved packages and not
        // with the resource lists.
        return getTypeOfPackage(recentPackage);
    }
}
