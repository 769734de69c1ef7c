/*
 * Tracks, for each third-party navigation package, whether cruise mode is on, and drives requests
 * to turn it on or off. Opening and closing go through CruiseUtils.sendCruiseCallback; each reply
 * comes back as a Bundle that updates the per-package state, reports timing to BdReporter and
 * notifies the single CruiseStateListener on the main thread. Navigation apps also push their own
 * reports through cruiseMessageReport, which is routed by "mapRequestMethod". Whether a request
 * may be sent depends on the shared cruiseBlocked, cruiseForced and cruiseSwitchOn flags; the last
 * is kept current by a local broadcast receiver. registerCruiseReceiver must run before app
 * reports or switch changes arrive.
 */
package com.huawei.draleria.client.view.navigation.cruise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import capability.CapabilityCenter;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityClientItf;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.client.IReportCallback;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;

import app.mobile.SettingsHelper;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @brief 巡航模式请求控制类
 */
public class CruiseManager implements IReportCallback {
    private static final String TAG = "CruiseManager";

    /**
     * Lazily created by getInstance and dropped by releaseInstance, both synchronized on the class
     * so they cannot interleave.
     */
    private static CruiseManager instance;

    /**
     * Package name to cruise on/off; a concurrent map, so the loops in closeCruiseForAllThirdApps
     * and hasActiveCruise can iterate while result callbacks update entries.
     */
    private Map<String, Boolean> cruiseStates = new ConcurrentHashMap<>(8);

    /**
     * Package name to the string from CommonWrapperUtil.getAppVersionName, passed to BdReporter as
     * the app name; only non-empty values are stored.
     */
    private Map<String, String> appNameCache = new ConcurrentHashMap<>(8);

    /**
     * Guards the local broadcast receiver against double registration; the capability callback is
     * not guarded by it.
     */
    private boolean receiverRegistered = false;

    /**
     * Built once per manager and holds it only weakly, so the same receiver object can be
     * registered and unregistered repeatedly.
     */
    private CruiseSwitchReceiver switchReceiver = new CruiseSwitchReceiver(this);

    /**
     * When true, requests may be sent even if the settings switch is off, unless cruiseBlocked is
     * also true.
     */
    private boolean cruiseForced = false;

    /**
     * Overrides both cruiseForced and the switch in isCruiseEnabledFor; cleared when the switch
     * turns on or on reset.
     */
    private boolean cruiseBlocked = false;

    /**
     * Plain flag set and read by callers; nothing in this class consults it.
     */
    private boolean cruiseModeOn = false;

    /**
     * Read from settings once, when the manager is constructed; afterwards only
     * CruiseSwitchReceiver.handleIntent updates it.
     */
    private boolean cruiseSwitchOn = SettingsHelper.getBoolean(
            CarApplication.getAppContext().getString(R.string.settings_key_cruise), false);

    /**
     * One listener at a time; a new setStateListener replaces the previous one, and every notify
     * path null-checks it.
     */
    private CruiseStateListener stateListener;

    /**
     * 巡航模式状态监听者
     */
    public interface CruiseStateListener {
        default void onReceiveOnCruiseSuccess(String packageName) {
        }

        default void onReceiveOnCruiseFailed(String packageName) {
        }

        default void onReceiveCloseCruiseSuccess(String packageName) {
        }

        default void onReceiveCloseCruiseFailed(String packageName) {
        }

        default void onReceiveOnCruiseMessage(String packageName) {
        }

        default void onReceiveOffCruiseMessage(String packageName) {
        }

        default void onReceiveCruiseData(String packageName, Bundle reportDataBundle) {
        }

        default void onCruiseEnableChanged(boolean isEnabled) {
        }
    }

    /**
     * 巡航上报协议枚举类
     */
    private enum CruiseBdType {
        /**
         * Only getValue is used, never the ordinal, so the declaration order does not have to
         * match the numeric codes sent to BdReporter.
         */
        CRUISE_CLOSE_BY_DRALERIA(1),
        CRUISE_DATA_REPORT(4),
        CRUISE_START_BY_MAP(2),
        CRUISE_CLOSE_BY_MAP(3),
        CRUISE_START_BY_DRALERIA(0);

        private int mValue;

        CruiseBdType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private CruiseManager() {
    }

    /**
     * 获取CruiseManager实例
     *
     * @return CruiseManager实例
     */
    public static synchronized CruiseManager getInstance() {
        if (instance == null) {
            instance = new CruiseManager();
        }
        return instance;
    }

    /**
     * 释放CruiseManager实例
     */
    public static synchronized void releaseInstance() {
        // 退出巡航模
        if (instance != null) {
            // resetCruise clears the listener and unregisters callbacks before it sends the close
            // requests, so replies to those requests update state but reach no listener.
            instance.resetCruise();
            instance = null;
        }
    }

    public boolean isCruiseModeOn() {
        return cruiseModeOn;
    }

    public void setCruiseModeOn(boolean cruiseOn) {
        cruiseModeOn = cruiseOn;
    }

    public boolean isCruiseStarted(String packageName) {
        // Unknown packages count as not cruising.
        return cruiseStates.getOrDefault(packageName, false);
    }

    /**
     * 清空、重置巡航状态
     */
    private void resetCruise() {
        // Order matters: the listener and both callbacks are removed first, then every package
        // still marked on is asked to close and the map is emptied, and finally both override
        // flags return to false.
        clearStateListener();
        unregisterCruiseReceiver();
        // 关闭所有三方导航巡航模式
        closeCruiseForAllThirdApps();
        setCruiseForced(false);
        setCruiseBlocked(false);
    }

    public void setStateListener(CruiseStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 清除回调
     */
    public void clearStateListener() {
        this.stateListener = null;
    }

    /**
     * 设置忽略启动巡航请求,接收到请求不开启巡航模式
     *
     * @param forceBlock true：禁止开启巡航模式，false：不禁止开启巡航模式
     */
    public void setCruiseBlocked(boolean forceBlock) {
        this.cruiseBlocked = forceBlock;
    }

    /**
     * 设置是否强制开启巡航模，强制开启后将忽略巡航模开关的状态
     *
     * @param forceOpen 是否强制开启
     */
    public void setCruiseForced(boolean forceOpen) {
        this.cruiseForced = forceOpen;
    }

    public void openCruise(String packageName) {
        // Respects the settings switch; sendCruiseOpenEvent with ignoreOff true skips the switch
        // check but still honours the capability check.
        sendCruiseOpenEvent(packageName, false);
    }

    public void closeCruise(String packageName) {
        requestCloseCruise(packageName, false);
    }

    /**
     * 注册巡航上报监听，处理巡航模的开启和关闭流程
     */
    public void registerCruiseReceiver() {
        // Runs on every call, even when the broadcast receiver is already registered, so the
        // report callback can be re-registered without repeating the broadcast registration.
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY)
                .ifPresent(capabilityClientItf -> registerCapabilityCallback(capabilityClientItf));
        if (receiverRegistered) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        // Only this action is handled by CruiseSwitchReceiver; any other action is logged and
        // ignored.
        intentFilter.addAction("com.huawei.draleria.LOCAL_ACTION_CRUISE_SETTING_SWITCH_STATUS");
        // 注册广播接收者，用于监听巡航开关设置状态的变化
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(switchReceiver,
                intentFilter);
        DraleRiaLog.debug(TAG, "registerCruiseReceiver done");
        receiverRegistered = true;
    }

    /**
     * 取消注册广播接收器
     */
    public void unregisterCruiseReceiver() {
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY)
                .ifPresent(capabilityClientItf -> unregisterCapabilityCallback(capabilityClientItf));
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(switchReceiver);
            DraleRiaLog.debug(TAG, "unregisterCruiseReceiver done");
            receiverRegistered = false;
        }
    }

    /**
     * 发送开启巡航模式的请求
     *
     * @param packageName 应用包名
     * @param ignoreOff 忽略巡航开关设置
     */
    public void sendCruiseOpenEvent(String packageName, boolean ignoreOff) {
        // Nothing is sent, and no state changes, for an empty package, an app without cruise
        // capability, or when isCruiseEnabledFor says no (unless ignoreOff).
        if (!isCruiseAllowed(packageName, ignoreOff)) {
            return;
        }

        // 记录开始时间
        long startTime = System.currentTimeMillis();
        // The lambda receives the reply Bundle and passes it on to onCruiseOpenResult.
        JobTaskData taskData = new JobTaskData(20000, (result -> {
            onCruiseOpenResult(packageName, startTime, result);
        }), null);
        DraleRiaLog.debug(TAG, "send cruise open event to " + packageName);
        CruiseUtils.sendCruiseCallback(packageName, "onCruiseMode", taskData, false);
    }

    /**
     * 请求导航关闭巡航模式
     *
     * @param packageName 导航包名
     * @param ignoreOff 忽略巡航开关设置
     */
    public void requestCloseCruise(String packageName, boolean ignoreOff) {
        // Same gate as opening, so with ignoreOff false a close is also refused while cruising is
        // blocked or the switch is off.
        if (!isCruiseAllowed(packageName, ignoreOff)) {
            return;
        }

        // 如果发过请求了，则跳过
        if (!cruiseStates.getOrDefault(packageName, false)) {
            DraleRiaLog.debug(TAG, "cruise close event has sent");
            return;
        }

        DraleRiaLog.debug(TAG, "send cruise close event to " + packageName);
        sendOffCruiseRequest(packageName);
    }

    /**
     * 车机主动退出巡航模式，不需要向三方导航请求
     *
     * @param packageName 导航包名
     */
    public void markCruiseClosed(String packageName) {
        // Changes local state only, with no request to the app; a true-to-false change still sends
        // the state broadcast from updateCruiseState.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        updateCruiseState(packageName, false);
    }

    /**
     * 判断能否进入巡航模
     * 巡航模开关打开，或者是强制开启巡航模，并且没有被禁止才能进入巡航模
     *
     * @param appPkgName 触发巡航模的应用
     * @return true：可以进入巡航模；false：不可以进入巡航模
     */
    public boolean isCruiseAllowedFor(String appPkgName) {
        // Same checks as isCruiseAllowed with ignoreOff false; it never bypasses the switch.
        if (TextUtils.isEmpty(appPkgName) || !CruiseUtils.hasCruiseCapability(appPkgName, false)) {
            return false;
        }
        return isCruiseEnabledFor(appPkgName);
    }

    /**
     * 判断符合巡航模开启的前提条件，符合时才允许开启和关闭巡航
     *
     * @param appPkgName 触发巡航模的应用
     * @param ignoreOff 忽略巡航开关设置
     * @return true：可以进入巡航模；false：不可以进入巡航模
     */
    private boolean isCruiseAllowed(String appPkgName, boolean ignoreOff) {
        if (TextUtils.isEmpty(appPkgName) || !CruiseUtils.hasCruiseCapability(appPkgName, false)) {
            return false;
        }
        if (ignoreOff) {
            return true;
        }
        return isCruiseEnabledFor(appPkgName);
    }

    private void registerCapabilityCallback(CapabilityClientItf capabilityClientItf) {
        capabilityClientItf.registerReportCallback(this);
    }

    private void unregisterCapabilityCallback(CapabilityClientItf capabilityClientItf) {
        capabilityClientItf.unregisterReportCallback(this);
    }

    private boolean isCruiseEnabledFor(String appPkgName) {
        // Example: blocked false, forced false, switch true gives true; blocked true gives false
        // whatever the other two flags are.
        if (cruiseBlocked) {
            return false;
        }
        return cruiseForced || cruiseSwitchOn;
    }

    /**
     * 发送开启巡航模式的回调
     *
     * @param packageName 开启巡航的包名
     * @param startTime 发送请求的时间
     * @param taskData 回调结果
     */
    private void onCruiseOpenResult(String packageName, long startTime, Bundle taskData) {
        // A reply without "errorCode" reads as -1, so it is handled as a failure.
        int errorCode = taskData.getInt("errorCode", -1);
        BdReporter.reportCruiseModeInterfaceCall(
                CruiseBdType.CRUISE_START_BY_DRALERIA.getValue(),
                packageName,
                getAppName(packageName),
                System.currentTimeMillis() - startTime,
                errorCode);
        DraleRiaLog.debug(TAG, "cruise open result:" + errorCode);
        // State is updated first, on the calling thread, so a listener woken on the main thread
        // already sees the new value through isCruiseStarted.
        if (errorCode == 0) {
            updateCruiseState(packageName, true);
            TaskExecutor.runOnMainThread(() -> dispatchOpenSuccess(packageName));
        } else {
            updateCruiseState(packageName, false);
            TaskExecutor.runOnMainThread(() -> dispatchOpenFailed(packageName));
        }
    }

    private void dispatchOpenSuccess(String packageName) {
        notifyOpenCruiseSuccess(packageName);
    }

    private void notifyOpenCruiseSuccess(String packageName) {
        if (stateListener != null) {
            stateListener.onReceiveOnCruiseSuccess(packageName);
        }
    }

    private void dispatchOpenFailed(String packageName) {
        notifyOpenCruiseFailed(packageName);
    }

    private void notifyOpenCruiseFailed(String packageName) {
        if (stateListener != null) {
            stateListener.onReceiveOnCruiseFailed(packageName);
        }
    }

    /**
     * 发送退出巡航模式的请求
     *
     * @param packageName 退出巡航模式的包名
     */
    private void sendOffCruiseRequest(String packageName) {
        // Shared by requestCloseCruise and closeCruiseForAllThirdApps; it does no state or
        // permission checks of its own.
        long startTime = System.currentTimeMillis();
        JobTaskData taskData = new JobTaskData(20000, (result -> {
            onCruiseCloseResult(packageName, startTime, result);
        }), null);
        CruiseUtils.sendCruiseCallback(packageName, "offCruiseMode", taskData, false);
    }

    /**
     * 请求关闭导航巡航模式的回调
     *
     * @param packageName 关闭巡航模式的包名
     * @param startTime 发送请求的时间
     * @param taskData 回调结果
     */
    private void onCruiseCloseResult(String packageName, long startTime, Bundle taskData) {
        int errorCode = taskData.getInt("errorCode", -1);
        // The package is marked off whatever the error code is, so a failed close still leaves it
        // recorded as not cruising; only the listener callback differs.
        updateCruiseState(packageName, false);
        BdReporter.reportCruiseModeInterfaceCall(
                CruiseBdType.CRUISE_CLOSE_BY_DRALERIA.getValue(),
                packageName,
                getAppName(packageName),
                System.currentTimeMillis() - startTime,
                errorCode);
        DraleRiaLog.debug(TAG, "cruise close result:" + errorCode);
        if (errorCode == 0) {
            // Success is posted to the main handler. A failure is posted to the main handler as
            // well.
            TaskExecutor.getInstance().getMainHandler().post(() -> dispatchCloseSuccess(packageName));
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> notifyCloseCruiseFailed(packageName));
        }
    }

    private void dispatchCloseSuccess(String packageName) {
        notifyCloseCruiseSuccess(packageName);
    }

    private void notifyCloseCruiseSuccess(String packageName) {
        if (stateListener != null) {
            stateListener.onReceiveCloseCruiseSuccess(packageName);
        }
    }

    private void notifyCloseCruiseFailed(String packageName) {
        if (stateListener != null) {
            stateListener.onReceiveCloseCruiseFailed(packageName);
        }
    }

    private void updateCruiseState(String reportPackage, boolean cruiseOn) {
        // A package seen for the first time counts as a change even when set to false. Example: an
        // absent package set to false broadcasts, and a second false for it does not.
        boolean cruiseStateChanged = !cruiseStates.containsKey(reportPackage)
                || cruiseStates.getOrDefault(reportPackage, false) != cruiseOn;
        cruiseStates.put(reportPackage, cruiseOn);
        if (cruiseStateChanged) {
            // Broadcast locally with only the package name; receivers must call isCruiseStarted to
            // learn the new value.
            Intent updateIntent = new Intent("com.huawei.draleria.launcher.ACTION_APP_CRUISE_STATE");
            updateIntent.putExtra("appPackageName", reportPackage);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(updateIntent);
        }
    }

    /**
     * 向三方地图app发送退出巡航的请求
     */
    public void closeCruiseForAllThirdApps() {
        for (Map.Entry<String, Boolean> modeEntry : cruiseStates.entrySet()) {
            String packageName = modeEntry.getKey();
            boolean modeState = modeEntry.getValue();
            // 如果当前导航处于巡航状态，则发送退出巡航的请求
            if (!TextUtils.isEmpty(packageName) && modeState) {
                DraleRiaLog.debug(TAG, "closeCruiseForAllThirdMap to " + packageName);
                sendOffCruiseRequest(packageName);
            }
        }
        // Cleared right after the requests go out, not when the replies arrive; each later
        // onCruiseCloseResult re-adds its package as false, and that counts as a change and
        // broadcasts again.
        cruiseStates.clear();
    }

    /**
     * 判断导航是否处于巡航状态
     *
     * @return true:导航处于巡航状态;false:导航处于非巡航状态
     */
    public boolean hasActiveCruise() {
        // True as soon as any package is on; false for an empty map.
        for (Map.Entry<String, Boolean> modeEntry : cruiseStates.entrySet()) {
            boolean modeState = modeEntry.getValue();
            if (modeState) {
                return true;
            }
        }
        return false;
    }

    /**
     * handle message report
     *
     * @param bundle info of message report
     */
    @Override
    public void cruiseMessageReport(Bundle bundle) {
        // Entry point for reports pushed by navigation apps through the capability client
        // registered in registerCruiseReceiver.
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "CruiseReceive paramsBundle is null");
            return;
        }
        String reportDataPkg = BundleUtils2.getString(bundle, "DraleRia_NAV_PKG_NAME");
        if (TextUtils.isEmpty(reportDataPkg)) {
            DraleRiaLog.warn(TAG, "CruiseReceive reportDataPkg is empty");
            return;
        }
        handleCruiseReport(reportDataPkg, bundle);
    }

    private String getAppName(String appPkg) {
        // A missing or empty result is not cached, so the lookup is retried each time and null or
        // empty may be passed to the reporter.
        String appName = appNameCache.getOrDefault(appPkg, null);
        if (appName == null) {
            appName = CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), appPkg);
            if (!TextUtils.isEmpty(appName)) {
                appNameCache.put(appPkg, appName);
            }
        }
        return appName;
    }

    private void handleCruiseReport(String appPkg, Bundle reportData) {
        String mapRequestMethod = BundleUtils2.getString(reportData, "mapRequestMethod");
        DraleRiaLog.debug(TAG, "handleCruiseReport mapRequestMethod:" + mapRequestMethod);

        if (TextUtils.isEmpty(mapRequestMethod)) {
            DraleRiaLog.warn(TAG, "mapRequestMethod is Empty");
            return;
        }
        // Method names match the ones sent in sendCruiseCallback; unknown names are only logged.
        switch (mapRequestMethod) {
            case "onCruiseMode":
                handleOnCruiseMessage(appPkg, reportData);
                break;
            case "offCruiseMode":
                handleOffCruiseMessage(appPkg, reportData);
                break;
            case "reportCruiseData":
                handleCruiseData(appPkg, reportData);
                break;
            default:
                DraleRiaLog.debug(TAG, "no handle");
                break;
        }
    }

    private void handleCruiseData(String appPkg, Bundle reportData) {
        Bundle extraData = reportData.getBundle("reportData");
        // Without a nested "reportData" bundle, neither the listener nor the reporter is called.
        if (extraData != null) {
            if (stateListener != null) {
                stateListener.onReceiveCruiseData(appPkg, extraData);
            }
            BdReporter.reportCruiseModeInterfaceCall(
                    CruiseBdType.CRUISE_DATA_REPORT.getValue(),
                    appPkg,
                    getAppName(appPkg),
                    getCruiseDuration(reportData),
                    0);
        }
    }

    private void handleOnCruiseMessage(String appPkg, Bundle reportData) {
        DraleRiaLog.debug(TAG, "receive cruise event：on cruise mode reportDataPkg=" + appPkg);
        // App-initiated start: state is set and the listener is called on the reporting thread,
        // not posted to the main thread as request replies are.
        updateCruiseState(appPkg, true);
        if (stateListener != null) {
            stateListener.onReceiveOnCruiseMessage(appPkg);
        }
        BdReporter.reportCruiseModeInterfaceCall(
                CruiseBdType.CRUISE_START_BY_MAP.getValue(),
                appPkg,
                getAppName(appPkg),
                getCruiseDuration(reportData),
                0);
    }

    private void handleOffCruiseMessage(String appPkg, Bundle reportData) {
        DraleRiaLog.debug(TAG, "receive cruise event：off cruise mode reportDataPkg=" + appPkg);
        // App-initiated stop follows the same path as a start, reported with the close-by-map
        // code.
        updateCruiseState(appPkg, false);
        if (stateListener != null) {
            stateListener.onReceiveOffCruiseMessage(appPkg);
        }
        BdReporter.reportCruiseModeInterfaceCall(
                CruiseBdType.CRUISE_CLOSE_BY_MAP.getValue(),
                appPkg,
                getAppName(appPkg),
                getCruiseDuration(reportData),
                0);
    }

    // 距上报动作开始时间的时长，无开始时间时返回0
    private long getCruiseDuration(Bundle reportData) {
        long startTime = BundleUtils2.getLong(reportData, "cruise_report_action_start_time", 0L);
        // Example: a start time of 1000 and a current time of 4000 give 3000; a missing key reads
        // as 0 and gives 0.
        return startTime != 0L ? System.currentTimeMillis() - startTime : startTime;
    }

    /**
     * 刷新已缓存的应用名称
     *
     * @param appPkg 应用包名
     * @param isDelete 是否直接移除缓存
     */
    public void refreshAppName(String appPkg, boolean isDelete) {
        if (TextUtils.isEmpty(appPkg)) {
            return;
        }
        String cachedName = appNameCache.getOrDefault(appPkg, null);
        // Only packages already cached are refreshed; an uncached package is not looked up here.
        if (cachedName == null) {
            return;
        }
        if (isDelete) {
            appNameCache.remove(appPkg);
            return;
        }
        String versionName = CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), appPkg);
        // An empty version name drops the entry, so the next getAppName looks it up again.
        if (!TextUtils.isEmpty(versionName)) {
            appNameCache.put(appPkg, versionName);
        } else {
            appNameCache.remove(appPkg);
        }
    }

    private static class CruiseSwitchReceiver extends BroadcastReceiver {
        /**
         * Weak, so a registered receiver does not keep a released manager alive; a cleared
         * reference is logged and the intent is ignored.
         */
        private WeakReference<CruiseManager> managerRef;

        private CruiseSwitchReceiver(CruiseManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rejects intents with no action before the reference is read.
            if (!IntentWrapperUtils.hasAction(intent) || managerRef == null) {
                DraleRiaLog.warn(TAG, "onReceive: intent or action or mCruiseManagerReference is null!");
                return;
            }
            CruiseManager manager = managerRef.get();
            if (manager == null) {
                DraleRiaLog.warn(TAG, "cruiseManager is null!");
                return;
            }
            String action = intent.getAction();
            if ("com.huawei.draleria.LOCAL_ACTION_CRUISE_SETTING_SWITCH_STATUS".equals(action)) {
                handleIntent(manager, intent);
            } else {
                DraleRiaLog.warn(TAG, "CruiseReceive receive invalid action:" + action);
            }
        }

        private void handleIntent(@NonNull CruiseManager manager, @NonNull Intent intent) {
            boolean isCruiseSwitchOnPrevious = manager.cruiseSwitchOn;
            // A missing "cruise_is_enable" extra reads as on.
            boolean isCruiseSwitchOnNow = IntentWrapperUtils.getBooleanExtra(intent,
                    "cruise_is_enable", true);
            DraleRiaLog.debug(TAG, "CruiseReceive isCruiseSwitchOnOld: " + isCruiseSwitchOnPrevious
                    + ", isCruiseSwitchOnNow: " + isCruiseSwitchOnNow);
            // The listener is told only when the value really changes. Turning the switch on also
            // lifts any block; turning it off leaves cruiseBlocked as it is.
            if (isCruiseSwitchOnNow != isCruiseSwitchOnPrevious) {
                // 巡航模开启时，去除巡航模屏蔽状态
                if (isCruiseSwitchOnNow) {
                    manager.setCruiseBlocked(false);
                }
                // 回调巡航开关状态的变化
                if (manager.stateListener != null) {
                    manager.stateListener.onCruiseEnableChanged(isCruiseSwitchOnNow);
                }
            }
            // Stored even when unchanged, and only after the listener has run, so during
            // onCruiseEnableChanged the manager still holds the previous value.
            manager.cruiseSwitchOn = isCruiseSwitchOnNow;
        }
    }
}
