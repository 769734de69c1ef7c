/*
 * Runs cruise mode for the default car map app: it decides from vehicle speed samples when to
 * switch into cruise, opens or closes cruise, and turns cruise reports from the map into listener
 * callbacks and BdReporter events. A map without cruise capability is driven by launching its
 * intent directly. A capable map gets a command through CruiseUtils.sendCruiseCallback, and the
 * reply comes back in a JobTaskData callback (handleOpenResult or handleCloseResult). Reports sent
 * by the map arrive through cruiseMessageReport once this instance is registered with the
 * capability client, and handleCruiseReport dispatches them. Each instance shares with its callers
 * a version-name cache, one listener and a lazily built switch controller. The speed callback and
 * the launch helpers are static and keep their state in DraleRiaCruiseManager and
 * CarMapController.
 */
package com.huawei.draleria.externalapps.nav.cruise;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityClientItf;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.client.IReportCallback;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.mobile.manager.ISpeedCallback;
import com.huawei.draleria.settings.carsetting.home.handler.ISwitchController;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.status.ThirdPartyAppStatusManager;

import app.display6.CarDisplayUtils;

import switches.CruiseSwitchController;

import app.dpi.MoreAppManager;

import mobile.app.MobileAppUtils;

import capability.CapabilityCenter;
import com.huawei.hicar.common.CommonUtil;

/** Car Cruise Manager.
 */
// 巡航功能主管理类，处理巡航的开关、跳转和消息上报
public class CarCruiseManager implements IReportCallback {

    /**
     * Only one listener is held, and each setCruiseStateListener call replaces it. While it is
     * null, every notify method and every report handler skips the callback but still reports to
     * BdReporter.
     */
    private CruiseStateListener cruiseStateListener;

    // 巡航开关控制器
    private ISwitchController switchController;

    /**
     * Static, so every instance returned by create() and every caller of getSpeedCallback shares
     * this one callback. It counts how many samples in a row exceed 30 km/h and jumps into cruise
     * once enough have been seen.
     */
    private static ISpeedCallback speedCallback = new ISpeedCallback() {
        @Override
        public void onSpeedSuccess(float speed) {
            // Cruise cannot run with the current default map, so location sampling is stopped
            // rather than left running for nothing.
            if (!isCruiseSupported()) {
                DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
                return;
            }
            // Either a map started to navigate or a navigating package ends detection instead of
            // just skipping this sample.
            if (!TextUtils.isEmpty(CarMapController.getInstance().getNavStartPackageName())
                || !TextUtils.isEmpty(CarMapController.getInstance().getNavPackageName())) {
                DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
                return;
            }
            // The count is read before this sample is added. The jump therefore fires on the
            // sample that already finds six or more over-speed samples recorded.
            int count = DraleRiaCruiseManager.getInstance().getSpeedOverCount();
            // Worked example: 10 m/s gives 36 km/h, which counts as over speed, while 8.3 m/s
            // gives about 29.9 km/h, which does not.
            float carSpeed = speed * 3.6f; // 3.6f: [m/s] -> [Km/h]
            // 车速不超过30km/h时不切换到巡航界面
            if (Float.compare(carSpeed, 30.0f) <= 0) {
                // Any sample at or below 30 km/h, including exactly 30.0, restarts the streak. It
                // is reset only when something was counted, so a run of slow samples does not
                // reset again and again.
                if (count > 0) {
                    DraleRiaCruiseManager.getInstance().resetSpeedOverCount(false);
                }
                return;
            }
            DraleRiaLog.info("CarCruiseManager ", "onSpeedSuccess::CarSpeed: " + (int) carSpeed + " Count: " + count);
            // 车速超过30km/h的次数达到6次后跳转巡航
            if (count >= 6) {
                // With a count of 6 or more, the next over-speed sample starts cruise instead of
                // adding to the count.
                jumpToCarCruiseOnSpeed();
            } else {
                DraleRiaCruiseManager.getInstance().increaseSpeedOverCount(true);
            }
        }

        @Override
        public void onSpeedFail(int errorCode) {
            DraleRiaLog.error("CarCruiseManager ", "onSpeedFail errorCode=" + errorCode);
        }
    };

    /**
     * Caches each package's versionName for BdReporter calls so the PackageManager is not queried
     * on every report. ConcurrentHashMap allows access from the main handler and from result
     * callbacks.
     */
    private Map<String, String> versionNames = new ConcurrentHashMap<>(8);

    private CarCruiseManager() {
    }

    /**
     * Speed-triggered entry into cruise. It requires a default map app that is installed and for
     * which CruiseUtils can build a cruise intent, and it returns quietly at the first missing
     * piece.
     */
    private static void jumpToCarCruise() {
        AppInfo appInfoBean = CarDefaultAppManager.getInstance()
            .getDefaultMapApp();
        if (appInfoBean == null) {
            return;
        }
        String pkgName = appInfoBean.getPackageName();
        if (!MobileAppUtils.checkAppExist(pkgName)) {
            DraleRiaLog.error("CarCruiseManager ", "jumpToCarCruise::not exist pkgName: "
                + pkgName);
            return;
        }
        // buildCruiseIntent returns an Optional, and an empty result ends the jump before any
        // state is changed.
        Intent intent = CruiseUtils.buildCruiseIntent(pkgName).orElse(null);
        if (intent == null) {
            DraleRiaLog.error("CarCruiseManager ", "jumpToCarCruise::intent null");
            return;
        }
        DraleRiaLog.info("CarCruiseManager ", "jumpToCarCruise");
        // Marked as a voice start, though startCruise overwrites this extra with false when it
        // takes its delayed branch.
        intent.putExtra("IS_START_FROM_VOICE", true);
        // Runs before startCruise, so the notification counter still goes up even if startCruise
        // returns early on its own checks.
        showCruiseNotificationIfNeeded();
        startCruise(pkgName, intent);
        // The jumping flag is set and sampling stopped after the launch. The speed callback then
        // cannot trigger a second jump from later samples.
        DraleRiaCruiseManager.getInstance().setJumpingToCruise(true);
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
    }

    /**
     * Ends cruise locally: the cruise flag is cleared first, the loading view is dropped only when
     * asked, the map window is reset, and the map's intent is started last so it opens over the
     * cleaned-up state.
     */
    private static void finishCruise(String pkgName, Intent mapIntent, boolean removeLoading) {
        CarMapController.getInstance().updateCruiseState(pkgName, false);
        if (removeLoading) {
            ThirdPartyAppStatusManager.getInstance().showLoading(false);
        }
        resetMapState(pkgName);
        CarDisplayUtils.startActivitySafely(CarDisplayUtils.getCarDisplayContext().orElse(null), mapIntent);
    }

    /**
     * The cruise state is set to true before any minimizing. Minimizing happens when this package
     * is navigating or the caller asks for it. The navigation package is cleared only when it is
     * this package and the map last started to navigate is not.
     */
    private static void launchCruise(String pkgName, Intent mapIntent, boolean removeLoading, boolean minimizeMap) {
        // An empty package name makes this a no-op, before any loading or cruise state is touched.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (removeLoading) {
            ThirdPartyAppStatusManager.getInstance().showLoading(false);
        }
        // The cruise flag is set before any minimizing, so code that checks isCruising during the
        // minimize already sees cruise as active.
        CarMapController.getInstance().updateCruiseState(pkgName, true);
        // The map window is minimized when this package is the one navigating or when the caller
        // asked for it, for example the delayed branch of startCruise.
        if (TextUtils.equals(CarMapController.getInstance().getNavPackageName(), pkgName) || minimizeMap) {
            // The free-form card is hidden only when it is showing this same package. A card
            // showing another map is left alone.
            if (pkgName.equals(MapFreeFormCardManager.getInstance().getCurrentPkg())) {
                MapFreeFormCardManager.getInstance().hideFreeWindow();
            }
            CommonUtil.minimizeMapApp(pkgName);
            // Worked case: if the navigating package is this package and the last package that
            // started navigation is a different one, the navigating name is cleared. If both names
            // equal this package, it is kept.
            if (TextUtils.equals(CarMapController.getInstance().getNavPackageName(), pkgName)
                && !TextUtils.equals(CarMapController.getInstance().getNavStartPackageName(), pkgName)) {
                CarMapController.getInstance().setNavigationPackageName("");
            }
        }
        CarDisplayUtils.startActivitySafely(CarDisplayUtils.getCarDisplayContext().orElse(null), mapIntent);
    }

    /**
     * startTime was captured in requestCloseCruise, so the reported duration covers the whole
     * round trip to the map. A missing errorCode reads as -1 and is treated as failure.
     */
    private void handleCloseResult(String pkgName, long startTime, Bundle reportData) {
        int errorCode = reportData.getInt("errorCode", -1);
        BdReporter.reportCruiseModeInterfaceCall(CruiseBdType.CRUISE_CLOSE_BY_DRALERIA.getValue(),
            pkgName, getVersionName(pkgName), System.currentTimeMillis() - startTime, errorCode);
        DraleRiaLog.info("CarCruiseManager ", "cruise close result:" + errorCode);
        if (errorCode == 0) {
            // Success is posted to the main handler, while failure notifies the listener directly
            // on whatever thread delivered the result.
            TaskExecutor.getInstance().getMainHandler().post(() -> onCloseCruiseSuccess(pkgName));
        } else {
            notifyCloseCruiseFailed(pkgName);
        }
    }

    /**
     * Mirror of handleCloseResult for the open command: it reports CRUISE_START_BY_DRALERIA with
     * the elapsed time, then notifies success on the main thread or failure directly.
     */
    private void handleOpenResult(String pkgName, long startTime, Bundle reportData) {
        int errorCode = reportData.getInt("errorCode",
            -1);
        BdReporter.reportCruiseModeInterfaceCall(CruiseBdType.CRUISE_START_BY_DRALERIA.getValue(), pkgName,
            getVersionName(pkgName), System.currentTimeMillis() - startTime, errorCode);
        DraleRiaLog.info("CarCruiseManager ", "cruise open result:" + errorCode);
        if (errorCode == 0) {
            TaskExecutor.getInstance().getMainHandler().post(() -> onOpenCruiseSuccess(pkgName));
        } else {
            notifyOnCruiseFailed(pkgName);
        }
    }

    // 通知监听者关闭巡航失败
    private void notifyCloseCruiseFailed(String pkgName) {
        if (cruiseStateListener != null) {
            cruiseStateListener.onReceiveCloseCruiseFailed(pkgName);
        }
    }

    // 通知监听者关闭巡航成功
    private void notifyCloseCruiseSuccess(String pkgName) {
        if (cruiseStateListener != null) {
            cruiseStateListener.onReceiveCloseCruiseSuccess(pkgName);
        }
    }

    // 通知监听者开启巡航失败
    private void notifyOnCruiseFailed(String pkgName) {
        if (cruiseStateListener != null) {
            cruiseStateListener.onReceiveOnCruiseFailed(pkgName);
        }
    }

    // 通知监听者开启巡航成功
    private void notifyOnCruiseSuccess(String pkgName) {
        if (cruiseStateListener != null) {
            cruiseStateListener.onReceiveOnCruiseSuccess(pkgName);
        }
    }

    private void onCloseCruiseSuccess(String pkgName) {
        notifyCloseCruiseSuccess(pkgName);
    }

    private void onOpenCruiseSuccess(String pkgName) {
        notifyOnCruiseSuccess(pkgName);
    }

    /**
     * The start time is taken before sending and captured by the lambda, so the result handler can
     * compute the latency.
     */
    private void requestCloseCruise(String pkgName) {
        long startTime = System.currentTimeMillis();
        JobTaskData onceTaskData = new JobTaskData(20000,
            reportData -> handleCloseResult(pkgName, startTime, reportData), null);
        // For closing, false is always passed where sendCruiseOpenMessage passes its minimizeMap
        // argument.
        CruiseUtils.sendCruiseCallback(pkgName, "offCruiseMode", onceTaskData, false);
    }

    /**
     * start cruise by third party map.
     *
     * @param pkgName intent mapPkgName
     * @param mapIntent mapIntent
     */
    public static void startCruise(String pkgName, Intent mapIntent) {
        // Three gates come before any window work: the app must exist, the intent must be
        // non-null, and cruise must be supported for the default map.
        if (!MobileAppUtils.checkAppExist(pkgName)) {
            DraleRiaLog.error("CarCruiseManager ", "startCruise::not exist pkgName: " + pkgName);
            return;
        }
        if (mapIntent == null) {
            DraleRiaLog.error("CarCruiseManager ", "startCruise::null intent");
            return;
        }
        if (!isCruiseSupported()) {
            return;
        }
        boolean isFreeFormShow = MapFreeFormCardManager.getInstance().isCardModeWorking();
        boolean isAdaptedBaiduMapPkg = TextUtils.equals(pkgName, "com.baidu.BaiduMap")
            && MapConstant.isAdaptedMapApp(pkgName);
        boolean isMoreAmapPkg = TextUtils.equals(pkgName, "com.autonavi.minimap")
            && MoreAppManager.getInstance().isMoreAppEnabledFor(pkgName);
        // Only the two hard-coded packages, each under its own extra condition, can ask
        // launchCruise to minimize the map when that package is not the navigating one.
        boolean minimizeMap = isAdaptedBaiduMapPkg || isMoreAmapPkg;
        DraleRiaLog.info("CarCruiseManager ", "isFreeFormVisible:" + isFreeFormShow +
            ", isAdaptedBaiduMapApp:" + isAdaptedBaiduMapPkg + ", isMoreAmapApp:" + isMoreAmapPkg);
        // Worked case: a qualifying package, no free-form card working, and the dock in CAR_NAV.
        // Navigation must be exited first, so the launch is deferred. In every other case cruise
        // launches at once.
        if (minimizeMap && !isFreeFormShow
            && DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_NAV) {
            // The intent is no longer flagged as a voice start on this path, even if the caller
            // set it to true.
            mapIntent.putExtra("IS_START_FROM_VOICE", false);
            MapFreeFormCardManager.getInstance().setStateReady(false);
            // Exiting navigation is handed to the main thread. The launch is then posted 100 ms
            // later on the main handler, so it runs after the exit on the same thread.
            TaskExecutor.runOnMainThread(() -> CarCruiseManager.exitCurrentNavigationOnMain());
            TaskExecutor.getInstance().getMainHandler()
                .postDelayed(() -> launchCruiseDelayed(pkgName, mapIntent, minimizeMap), 100L);
        } else {
            // The immediate path passes false for removeLoading, so the loading view is not
            // touched here.
            launchCruise(pkgName, mapIntent, false, minimizeMap);
        }
    }

    private static void launchCruiseDelayed(String pkgName, Intent mapIntent, boolean minimizeMap) {
        launchCruise(pkgName, mapIntent, true, minimizeMap);
    }

    private static void exitCurrentNavigationOnMain() {
        CarMapController.getInstance().exitNavigation();
    }

    /**
     * Keeps a counter in DraleRiaSettings, so it survives across calls. Worked example: with
     * stored values 0, 1 and 2 the flag is set and the value becomes 1, 2 and 3. From 3 on nothing
     * changes.
     */
    private static void showCruiseNotificationIfNeeded() {
        int showCruiseNotificationTimes = DraleRiaSettings.getInstance().getInt("show_cruise_notification_times", 0);
        DraleRiaLog.info("CarCruiseManager ", "showCruiseNotificationTimes:" + showCruiseNotificationTimes);
        if (showCruiseNotificationTimes < 3) { // 3: 最多提示几次
            DraleRiaSettings.getInstance().putInt("show_cruise_notification_times", showCruiseNotificationTimes + 1);
            DraleRiaCruiseManager.getInstance().setNavFlagValue(true);
        }
    }

    /**
     * end current cruise by DraleRia Map.
     *
     * @param pkgName cruising pkg
     * @param mapIntent mapIntent
     */
    public static void endCruise(String pkgName, Intent mapIntent) {
        // Mirror of startCruise for leaving cruise, but it needs only a non-empty package name.
        // mapIntent may be null and is then passed on unchanged to finishCruise.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.error("CarCruiseManager ", "endCruise::null pkgName");
            return;
        }
        boolean isFreeFormShow = MapFreeFormCardManager.getInstance().isCardModeWorking();
        DraleRiaLog.info("CarCruiseManager ", "endCruise::pkgName:" + pkgName + ", isFreeFormVisible:" + isFreeFormShow);
        // With a free-form card working, or the dock not in CAR_NAV, no navigation has to be
        // exited, so cruise is finished at once without touching the loading view.
        if (isFreeFormShow || DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_NAV) {
            finishCruise(pkgName, mapIntent, false);
            return;
        }
        // The extra is written and the card state reset only when an intent exists to carry it.
        if (mapIntent != null) {
            mapIntent.putExtra("IS_START_FROM_VOICE", false);
            MapFreeFormCardManager.getInstance().setStateReady(false);
        }
        // On the main thread, navigation is exited synchronously and finishCruise follows 100 ms
        // later. On any other thread, the exit is queued to the main thread while finishCruise
        // runs right away on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CarMapController.getInstance().exitNavigation();
            TaskExecutor.getInstance().getMainHandler().postDelayed(() -> finishCruiseDelayed(pkgName, mapIntent), 100L);
        } else {
            TaskExecutor.runOnMainThread(() -> CarCruiseManager.hideLoadingOnMain());
            finishCruise(pkgName, mapIntent, true);
        }
    }

    private static void finishCruiseDelayed(String pkgName, Intent mapIntent) {
        finishCruise(pkgName, mapIntent, true);
    }

    /**
     * Calls exitNavigation on CarMapController. It is used by the non-main-thread branch of
     * endCruise.
     */
    private static void hideLoadingOnMain() {
        CarMapController.getInstance().exitNavigation();
    }

    /**
     * Only packages that MapConstant lists as adapted are minimized. The free-form card is hidden
     * first, and only when it shows this package.
     */
    private static void resetMapState(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (MapConstant.isAdaptedMapApp(pkgName)) {
            if (TextUtils.equals(pkgName, MapFreeFormCardManager.getInstance().getCurrentPkg())) {
                MapFreeFormCardManager.getInstance().hideFreeWindow();
            }
            CommonUtil.minimizeMapApp(pkgName);
        }
    }

    /**
     * Returns 0 when the map sent no start time. Worked example: a start of 1000 with the current
     * time at 6000 gives 5000 ms.
     */
    private long getCruiseDuration(Bundle reportData) {
        long startTime = BundleUtils2.getLong(reportData, "cruise_report_action_start_time", 0L);
        return startTime != 0 ? (System.currentTimeMillis() - startTime) : startTime;
    }

    /**
     * A found version is cached. An unknown package yields an empty string that is not cached, so
     * the next call queries the PackageManager again.
     */
    private String fetchVersionName(String pkgName) {
        String versionName;
        try {
            versionName = CarApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0).versionName;
            versionNames.put(pkgName, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Reads the cache first and falls back to a PackageManager lookup only on a miss.
     */
    private String getVersionName(String pkgName) {
        String versionName = versionNames.getOrDefault(pkgName, null);
        return versionName == null ? fetchVersionName(pkgName) : versionName;
    }

    // 处理地图上报的巡航消息
    private void handleCruiseReport(String reportDataPkg, Bundle extras) {
        // The method name sent by the map picks the handler. Unknown names are logged and dropped.
        String requestCmd = BundleUtils2.getString(extras, "mapRequestMethod");
        if (TextUtils.isEmpty(requestCmd)) {
            DraleRiaLog.error("CarCruiseManager ", "mapRequestMethod is null");
            return;
        }
        DraleRiaLog.info("CarCruiseManager ", "handleCruiseReport mapRequestMethod:" + requestCmd);
        switch (requestCmd) {
            case "reportCruiseData":
                handleCruiseDataReport(reportDataPkg, extras);
                break;
            case "offCruiseMode":
                handleOffCruiseEvent(reportDataPkg, extras);
                break;
            case "onCruiseMode":
                handleOnCruiseEvent(reportDataPkg, extras);
                break;
            default:
                DraleRiaLog.info("CarCruiseManager ", "no handle");
                break;
        }
    }

    /**
     * An empty data bundle produces no callback and no report. Data reports always log error code
     * 0 and the duration measured from the map's start time.
     */
    private void handleCruiseDataReport(String pkgName, Bundle extras) {
        Bundle reportData = BundleUtils2.getBundle(extras, "reportData");
        if (!reportData.isEmpty()) {
            if (cruiseStateListener != null) {
                cruiseStateListener.onReceiveCruiseData(pkgName, reportData);
            }
            BdReporter.reportCruiseModeInterfaceCall(CruiseBdType.CRUISE_DATA_REPORT.getValue(), pkgName,
                getVersionName(pkgName), getCruiseDuration(extras), 0);
        }
    }

    /**
     * A close started by the map always logs error code 0, with the duration taken from the map's
     * own start time in extras.
     */
    private void handleOffCruiseEvent(String pkgName, Bundle extras) {
        DraleRiaLog.info("CarCruiseManager ", "receive cruise event：off cruise mode reportDataPkg=" + pkgName);
        if (cruiseStateListener != null) {
            cruiseStateListener.onReceiveOffCruiseMessage(pkgName);
        }
        BdReporter.reportCruiseModeInterfaceCall(CruiseBdType.CRUISE_CLOSE_BY_MAP.getValue(), pkgName,
            getVersionName(pkgName), getCruiseDuration(extras), 0);
    }

    /**
     * The counterpart for an open started by the map, reported as CRUISE_START_BY_MAP.
     */
    private void handleOnCruiseEvent(String pkgName, Bundle extra) {
        DraleRiaLog.info("CarCruiseManager ", "receive cruise event：on cruise mode reportDataPkg=" + pkgName);
        if (cruiseStateListener != null) {
            cruiseStateListener.onReceiveOnCruiseMessage(pkgName);
        }
        BdReporter.reportCruiseModeInterfaceCall(CruiseBdType.CRUISE_START_BY_MAP.getValue(), pkgName,
            getVersionName(pkgName), getCruiseDuration(extra), 0);
    }

    /**
     * Is the baidu map cruising.
     *
     * @param pkgName the baidu map pkg name.
     * @return true if the baidu map is cruising.
     */
    public static boolean isBaiduMapCruising(String pkgName) {
        // True only for the single hard-coded package name, and only while CarMapController marks
        // it as cruising.
        return TextUtils.equals(pkgName, "com.baidu.BaiduMap") && CarMapController.getInstance().isCruising(pkgName);
    }

    // 判断当前使用的默认导航地图是否支持巡航
    private static boolean isCurrentMapSupported() {
        // Only the two hard-coded map package names count as supported. Every other default map,
        // or no default map at all, yields false.
        AppInfo appBean = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (appBean == null) {
            DraleRiaLog.error("CarCruiseManager ", "isCurrentMapSupport::appInfo null");
            return false;
        }
        String pkgName = appBean.getPackageName();
        return (TextUtils.equals(pkgName, "com.baidu.BaiduMap")
            || TextUtils.equals(pkgName, "com.autonavi.minimap"));
    }

    // 判断当前是否支持巡航
    public static boolean isCruiseSupported() {
        // 车机不支持巡航模式，不拉起
        if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
            // Floating windows are required. Without them every other check is skipped and cruise
            // is never offered.
            return false;
        }
        // 默认地图应用信息
        AppInfo appBean = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (appBean == null) {
            return false;
        }
        String pkgName = appBean.getPackageName();
        if (!MobileAppUtils.checkAppExist(pkgName)) {
            return false;
        }
        // A package that is already cruising blocks a new start unless the More-app feature is
        // enabled for it.
        if (!MoreAppManager.getInstance().isMoreAppEnabledFor(pkgName) && CarMapController.getInstance().isCruising(pkgName)) {
            return false;
        }
        return isCurrentMapSupported();
    }

    /**
     * open or close map cruise.
     *
     * @param destinationPackageName packageName
     * @param isOpenCruise true open
     */
    public void openOrCloseCruise(String destinationPackageName, boolean isOpenCruise) {
        // Toggles cruise for a given package. It does nothing when the wanted state already
        // matches what CarMapController reports.
        if (TextUtils.isEmpty(destinationPackageName)) {
            DraleRiaLog.error("CarCruiseManager ", "openOrCloseCruise: packageName is null.");
            return;
        }

        boolean isCruising = CarMapController.getInstance().isCruising(destinationPackageName);
        DraleRiaLog.info("CarCruiseManager ", "openOrCloseCruise: isCruising = " + isCruising);
        if (isCruising == isOpenCruise) {
            DraleRiaLog.error("CarCruiseManager ", "openOrCloseCruise: not change");
            return;
        }
        // The current state is passed on, so a cruising package gets a close and an idle one gets
        // an open. The map window is never minimized from here.
        sendCruiseChange(destinationPackageName, isCruising, false);
    }

    @Override
    public void cruiseMessageReport(Bundle extras) {
        // Entry point for reports from the capability client. A null bundle, a missing package
        // name, or a package that fails the cruise capability check is dropped before any
        // dispatch.
        if (null == extras) {
            DraleRiaLog.error("CarCruiseManager ", "cruiseMessageReport with empty extras");
            return;
        }
        String reportDataPkg = BundleUtils2.getString(extras, "DraleRia_NAV_PKG_NAME");
        if (TextUtils.isEmpty(reportDataPkg)) {
            DraleRiaLog.error("CarCruiseManager ", "cruiseMessageReport reportDataPkg is empty");
            return;
        }
        if (!CruiseUtils.hasCruiseCapability(reportDataPkg, true)) {
            DraleRiaLog.info("CarCruiseManager ", "cruiseMessageReport, not support the cruise mode");
            return;
        }
        handleCruiseReport(reportDataPkg, extras);
    }

    public void registerCapabilityCallback() {
        // When no ATOM_CAPABILITY client is available, nothing is registered and map reports will
        // not reach cruiseMessageReport.
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY).ifPresent(itf -> registerTo(itf));
    }

    public void setCruiseStateListener(CruiseStateListener cruiseStateListener) {
        this.cruiseStateListener = cruiseStateListener;
    }

    // 根据当前巡航状态发送关闭或开启巡航消息
    public void sendCruiseChange(String packageName, boolean isCruising, boolean minimizeMap) {
        // Either branch stops speed sampling afterwards. Only the close branch sets the jumping
        // flag.
        DraleRiaLog.info("CarCruiseManager ", "sendCruiseChange, pkgName: " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (isCruising) {
            sendCruiseCloseMessage(packageName);
            DraleRiaCruiseManager.getInstance().setJumpingToCruise(true);
        } else {
            sendCruiseOpenMessage(packageName, minimizeMap);
        }
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
    }

    /**
     * Send cruise close message TO App.
     */
    public void sendCruiseCloseMessage(String packageName) {
        // A map without cruise capability is closed locally. A copy of its launch intent is
        // started through endCruise with NEW_TASK and CLEAR_TOP, so the app's stored intent is not
        // changed.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!CruiseUtils.hasCruiseCapability(packageName, true)) {
            AppInfo appInfoBean = CarDefaultAppManager.getInstance().getAppByPackageName(packageName).orElse(null);
            if (appInfoBean == null) {
                return;
            }
            Intent intent = appInfoBean.getIntent().orElse(null);
            if (intent == null) {
                return;
            }
            Intent mapIntent = new Intent(intent);
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mapIntent.putExtra("IS_START_FROM_VOICE", true);
            CarCruiseManager.endCruise(packageName, mapIntent);
            DraleRiaLog.info("CarCruiseManager ", "sendCruiseCloseMessageToThirdMap::endCruiseToEmptyState");
            return;
        }
        // A map with cruise capability is sent the close command only while a car display context
        // exists. Otherwise the call does nothing.
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return;
        }
        DraleRiaLog.info("CarCruiseManager ", "send cruise close event to " + packageName);
        requestCloseCruise(packageName);
    }

    /**
     * Send cruise open message TO App.
     */
    public void sendCruiseOpenMessage(String packageName, boolean minimizeMap) {
        // A map without cruise capability is opened through its built cruise intent and
        // startCruise, after which the map state is refreshed. A map with capability gets an
        // onCruiseMode command instead.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!CruiseUtils.hasCruiseCapability(packageName, true)) {
            Intent mapIntent = CruiseUtils.buildCruiseIntent(packageName).orElse(null);
            if (mapIntent == null) {
                return;
            }
            mapIntent.putExtra("IS_START_FROM_VOICE", true);
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // IntentExEx.addHwFlags adds 16 to the intent's flags before it is launched.
            IntentExEx.addHwFlags(mapIntent, 16);
            startCruise(packageName, mapIntent);
            CarMapController.getInstance().refreshMapState();
            return;
        }
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return;
        }
        // The start time is captured for handleOpenResult's latency report, as in
        // requestCloseCruise.
        long startTime = System.currentTimeMillis();
        JobTaskData onceTaskData = new JobTaskData(20000,
            reportData -> handleOpenResult(packageName, startTime, reportData), null);
        DraleRiaLog.info("CarCruiseManager ", "send cruise open event to " + packageName);
        // minimizeMap is forwarded to the map as part of the open command.
        CruiseUtils.sendCruiseCallback(packageName, "onCruiseMode", onceTaskData, minimizeMap);
    }

    /**
     * Set the cruise switch state.
     */
    public void setSwitchChecked(boolean isSwitchOn) {
        // The controller is created on first use, either here or in isSwitchChecked, and both
        // methods then share that instance.
        if (switchController == null) {
            switchController = new CruiseSwitchController();
        }
        switchController.doSwitchOperation(AppContext.getAppContext(), isSwitchOn);
    }

    public void unregisterCapabilityCallback() {
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY).ifPresent(itf -> unregisterFrom(itf));
    }

    /**
     * Update versionName.
     *
     * @param activityPkg package name
     * @param remove true to remove the cached version name
     */
    public void updateVersionName(String activityPkg, boolean remove) {
        // Acts only on packages that are already cached. It either drops the entry or refreshes
        // it, and an empty refreshed version removes it, so getVersionName will look it up again
        // later.
        if (TextUtils.isEmpty(activityPkg)) {
            return;
        }
        String str = versionNames.getOrDefault(activityPkg, null);
        if (str == null) {
            return;
        }
        if (remove) {
            versionNames.remove(activityPkg);
        } else {
            String version = fetchVersionName(activityPkg);
            if (TextUtils.isEmpty(version)) {
                versionNames.remove(activityPkg);
            } else {
                versionNames.put(activityPkg, version);
            }
        }
    }

    /**
     * Whether the cruise switch is checked.
     *
     * @return true if checked
     */
    public boolean isSwitchChecked() {
        if (switchController == null) {
            switchController = new CruiseSwitchController();
        }
        return switchController.isChecked();
    }

    /**
     * Registers this instance, so cruiseMessageReport receives reports from the given client.
     */
    private void registerTo(CapabilityClientItf itf) {
        itf.registerReportCallback(this);
    }

    private void unregisterFrom(CapabilityClientItf itf) {
        itf.unregisterReportCallback(this);
    }

    /**
     * Package-level entry used by the speed callback to start the jump into cruise.
     */
    static void jumpToCarCruiseOnSpeed() {
        CarCruiseManager.jumpToCarCruise();
    }

    /**
     * Returns a new instance on each call. Listener, cache and switch controller are per instance,
     * while speedCallback is shared by all.
     */
    public static CarCruiseManager create() {
        return new CarCruiseManager();
    }

    public static ISpeedCallback getSpeedCallback() {
        return speedCallback;
    }

    // 巡航状态监听接口
    public interface CruiseStateListener {
        /**
         * 收到巡航关闭失败
         *
         * @param appPkg 正在巡航的包名
         */
        default void onReceiveCloseCruiseFailed(String appPkg) {
        }

        /**
         * 收到巡航关闭成功
         *
         * @param appPkg 正在巡航的包名
         */
        default void onReceiveCloseCruiseSuccess(String appPkg) {
        }

        /**
         * 收到巡航期间返回的地图数据
         *
         * @param appPkg 正在巡航的包名
         * @param extras 巡航数据
         */
        default void onReceiveCruiseData(String appPkg, Bundle extras) {
        }

        /**
         * 收到地图通知关闭巡航的消息
         *
         * @param appPkg 正在巡航的包名
         */
        default void onReceiveOffCruiseMessage(String appPkg) {
        }

        /**
         * 收到巡航开启失败
         *
         * @param appPkg 正在巡航的包名
         */
        default void onReceiveOnCruiseFailed(String appPkg) {
        }

        /**
         * 收到地图通知开启巡航的消息
         *
         * @param appPkg 正在巡航的包名
         */
        default void onReceiveOnCruiseMessage(String appPkg) {
        }

        /**
         * 收到巡航开启成功
         *
         * @param appPkg 正在巡航的包名
         */
        default void onReceiveOnCruiseSuccess(String appPkg) {
        }
    }

    /**
     * Event types passed as the first argument to BdReporter.reportCruiseModeInterfaceCall. They
     * separate start and close by who started them, plus data reports.
     */
    private enum CruiseBdType {
        CRUISE_START_BY_DRALERIA(0),
        CRUISE_CLOSE_BY_DRALERIA(1),
        CRUISE_START_BY_MAP(2),
        CRUISE_CLOSE_BY_MAP(3),
        CRUISE_DATA_REPORT(4);

        private int mValue;

        CruiseBdType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
