package com.huawei.draleria.common.auth;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.cardsettings.CardSettingsManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.constant.ProductFlavor;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;

/**
 * Authorized management.
 *
 */
public class ThirdAppAuthMgr implements IModeSwitchListener {
    /**
     * Lazily created singleton; getInstance is synchronized on the class.
     */
    private static ThirdAppAuthMgr sThirdAppAuthMgr;

    /**
     * Set once HMS reports success and cleared only by resetAuth. While it is true, initAuth does
     * nothing.
     */
    private volatile boolean mHmsAuthSuccess = false;

    /**
     * Set when the 3 s timeout fires before any success.
     */
    private volatile boolean mHmsAuthTimeout = false;

    private static final Object HMS_AUTH_COMPLETED_CALLBACK_LOCK = new Object();
    private static final Object AUTH_READY_LISTENERS_LOCK = new Object();

    private boolean mDebugMode;

    /**
     * The "ready" state is separate from HMS init. It becomes true on car connect or driving start
     * once init has completed, and false on driving stop.
     */
    private AtomicBoolean mAuthManagerInited = new AtomicBoolean(false);

    /**
     * Blocks a second HMS init while one is pending. Only notifyInitCompleted clears it.
     */
    private AtomicBoolean mIsInitializing = new AtomicBoolean(false);

    private AtomicBoolean mIsDriving = new AtomicBoolean(false);

    private final IModeSwitchCallbacks mModeSwitchCallback = new AuthModeSwitchCallbacks();

    /**
     * Init listeners wait here until HMS success, timeout or debug mode. Guarded by
     * HMS_AUTH_COMPLETED_CALLBACK_LOCK.
     */
    private List<OnAuthManagerCompleted> mInitialCompletedListeners = new ArrayList<>(5);

    /**
     * Ready listeners wait here until the ready state is set to true. Guarded by
     * AUTH_READY_LISTENERS_LOCK.
     */
    private List<OnAuthManagerCompleted> mReadyCompletedListeners = new ArrayList<>(5);

    /**
     * Listener for Auth manager init completed
     *
     */
    public interface OnAuthManagerCompleted {
        /**
         * Callback for Auth manager init completed
         */
        void onCompleted();
    }

    /**
     * Use checkPermission to check method
     *
     * @param pkgName target package name
     * @param callPkg caller pkg name
     * @param permission draleRia permission enum
     * @return true if current package has inputted permission
     */
    public boolean isPermittedStrict(String pkgName, String callPkg,
        ThirdPermissionEnum permission) {
        // Strict mode lets a system app pass the local white list without a key match.
        return checkPermission(pkgName, callPkg, permission, true);
    }

    /**
     * Use checkPermission to check method
     *
     * @param pkgName target package name
     * @param callPkg caller pkg name
     * @param permission draleria permission enum
     * @return true if current package has inputted permission
     */
    public boolean isPermittedLenient(String pkgName, String callPkg,
        ThirdPermissionEnum permission) {
        // Lenient mode requires the configured signature key for every package, system apps
        // included.
        return checkPermission(pkgName, callPkg, permission, false);
    }

    public boolean isAuthServiceReady() {
        return mAuthManagerInited.get();
    }

    /**
     * Get current driving scene
     *
     * @return true if current scene is drivingMode
     */
    public boolean isDrivingScene() {
        return mIsDriving.get();
    }

    /**
     * Private constructor of singleton class.
     */
    private ThirdAppAuthMgr() {
        // Debug mode needs this flavor value and draleria.config.app.disable_debug not set to true.
        // In debug mode every check passes and init completes at once.
        if ("superHwMarketPlugin".equals(ProductFlavor.BETA.getValue())) {
            mDebugMode = !SystemPropertiesEx.getBoolean("draleria.config.app.disable_debug", false);
        } else {
            mDebugMode = false;
        }
    }

    /**
     * Get the instance of ThirdAppAuthMgr.
     *
     * @return ThirdAppAuthMgr instance.
     */
    public static synchronized ThirdAppAuthMgr getInstance() {
        if (sThirdAppAuthMgr == null) {
            sThirdAppAuthMgr = new ThirdAppAuthMgr();
        }
        return sThirdAppAuthMgr;
    }

    /**
     * Init Auth input config
     */
    public void loadAuthConfig() {
        // The local white list is loaded first, so it is already in place when debug mode releases
        // init listeners inside initAuth.
        BaseAppInfo2.getInstance().loadAppConfig();
        initAuth();
        HagBlockWhiteManager.getInstance().loadAppConfig();
    }

    /**
     * Init auth
     */
    public synchronized void initAuth() {
        if (mDebugMode) {
            DraleRiaLog.info("ThirdAppAuthMgr ", "is debug mode");
            notifyInitCompleted();
            return;
        }
        // Calls while HMS init or its timeout is pending are ignored.
        if (mIsInitializing.get()) {
            DraleRiaLog.info("ThirdAppAuthMgr ", "auth manager is initializing");
            return;
        }
        // After a timeout without success, a later call starts HMS init again.
        if (mHmsAuthSuccess) {
            DraleRiaLog.info("ThirdAppAuthMgr ", "HMS had init success!");
            return;
        }
        mIsInitializing.set(true);
        initHmsAuth();
    }

    /**
     * Get car bounding app status
     *
     * @param carType car type
     * @param appInfo app to check
     * @return ture if current app bounding with car type
     */
    public boolean shouldFilterApp(String carType, AppInfo appInfo) {
        if (TextUtils.isEmpty(carType) || appInfo == null) {
            return false;
        }
        String[] filterInfo = appInfo.getFilterCarType();
        // Returns true only when at least one non-empty car type is listed and none equals
        // carType. Example: [A, B] filters for "C" and keeps for "B"; ["", ""] keeps.
        if (filterInfo.length <= 0) {
            return false;
        }
        // If not empty, then determine whether the car type is in the filter
        boolean isFilterCarType = false;
        for (String carName : filterInfo) {
            if (TextUtils.isEmpty(carName)) {
                continue;
            }
            // A matching car type means the app is not filtered
            if (carType.equals(carName)) {
                return false;
            }
            isFilterCarType = true;
        }
        DraleRiaLog.info("ThirdAppAuthMgr ", "filterCarType is " + isFilterCarType);

        return isFilterCarType;
    }

    /**
     * Set driving scene
     *
     * @param isDriving Indicate current state is driving scene
     */
    public void setDrivingScene(boolean isDriving) {
        mIsDriving.set(isDriving);
    }

    /**
     * Check uid permission
     *
     * @param uid uid no
     * @param permission Draleria input permission type
     * @return true if permission is allowed
     */
    public boolean checkUidPermission(int uid, ThirdPermissionEnum permission) {
        PackageManager mPackageManager = CarApplication.getAppContext().getPackageManager();
        if (mPackageManager == null) {
            DraleRiaLog.warn("ThirdAppAuthMgr ", "cant find PackageManager ");
            return false;
        }
        String[] pkgNames = mPackageManager.getPackagesForUid(uid);
        if (pkgNames == null || pkgNames.length == 0) {
            DraleRiaLog.warn("ThirdAppAuthMgr ", "cant find pkg names");
            return false;
        }
        // The uid passes if any package sharing it passes the strict check. No caller package is
        // passed.
        for (String pkg : pkgNames) {
            if (isPermittedStrict(pkg, null, permission)) {
                return true;
            }
        }
        DraleRiaLog.warn("ThirdAppAuthMgr ", "uid " + uid + " not have permission!");
        return false;
    }

    /**
     * Get driving scene call back
     *
     * @return IModeSwitchCallbacks
     */
    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return mModeSwitchCallback;
    }

    /**
     * Set auth Init state
     *
     * @param completed Auth init result
     */
    public void setAuthServiceState(boolean completed) {
        DraleRiaLog.info("ThirdAppAuthMgr ", "setAuthServiceInitState, completed:" + completed);
        // Setting false keeps any cached ready listeners until the next true.
        mAuthManagerInited.set(completed);
        // If true, we need to notify waiting listener
        if (completed) {
            notifyReadyCompletedListeners();
        }
    }

    /**
     * Add auth Ready listener
     *
     * @param completedListener auth ready listener
     */
    public void addAuthReadyListener(OnAuthManagerCompleted completedListener) {
        if (completedListener == null) {
            return;
        }
        // If current auth is ready, we should notify listener now, else we need to cache the
        // listener
        if (!mAuthManagerInited.get()) {
            synchronized (AUTH_READY_LISTENERS_LOCK) {
                if (!mAuthManagerInited.get()) {
                    // The same listener is queued only once.
                    if (!mReadyCompletedListeners.contains(completedListener)) {
                        mReadyCompletedListeners.add(completedListener);
                    }
                    return;
                }
            }
        }
        // Once ready, the listener is posted to the main thread and never called on the
        // caller's thread.
        TaskExecutor.getInstance().getMainHandler().post(
            () -> notifyReadyDelayed(completedListener));
    }

    /**
     * Add auth Init listener
     *
     * @param listener auth init completed listener
     */
    public void addInitCompletedListener(OnAuthManagerCompleted listener) {
        if (listener == null) {
            return;
        }
        // If hms auth had init success, timed out or it is debug mode, we need call notifyCompleted
        // immediately, else we need to cache the listener
        boolean canInvokeListenerNow = (mHmsAuthSuccess || mHmsAuthTimeout || mDebugMode);
        // Unlike ready listeners, duplicates are not filtered here. A listener added twice before
        // completion is notified twice.
        if (!canInvokeListenerNow) {
            synchronized (HMS_AUTH_COMPLETED_CALLBACK_LOCK) {
                if (!(mHmsAuthSuccess || mHmsAuthTimeout || mDebugMode)) {
                    mInitialCompletedListeners.add(listener);
                    return;
                }
            }
        }
        TaskExecutor.getInstance().getMainHandler().post(
            () -> notifyCompletedLater(listener));
    }

    /**
     * Check pkg permission
     *
     * @param pkgName Target package name to check
     * @param callPkg caller pkg name
     * @param permission draleria input permission type
     * @return true if permission is allowed
     */
    private boolean checkPermission(String pkgName, String callPkg, ThirdPermissionEnum permission,
        boolean useStrictMode) {
        // Debug mode skips the card check and the block list as well.
        if (mDebugMode) {
            DraleRiaLog.info("ThirdAppAuthMgr ", "is debug mode! return true");
            return true;
        }
        DraleRiaLog.info("ThirdAppAuthMgr ", "checkPermissionJudgeSysApp:" + pkgName);
        // Card access also requires the card to be enabled
        if (permission == ThirdPermissionEnum.CARD_ACCESS_PERMISSION) {
            if (!CardSettingsManager.getInstance().isEnabled(pkgName)) {
                DraleRiaLog.warn("ThirdAppAuthMgr ", "isn't allow card show");
                return false;
            }
        }
        Optional<Boolean> isBlock = HagBlockWhiteManager.getInstance().checkPermission(pkgName,
            permission);
        // A present result from the block/white manager is final and overrides both the white list
        // and HMS. Empty means no rule applies.
        if (isBlock.isPresent()) {
            return isBlock.get();
        }
        boolean isHasPermission;
        // After HMS success, either the local white list or HMS may grant. Before success or after
        // a timeout, only the local white list decides.
        if (mHmsAuthSuccess) {
            DraleRiaLog.info("ThirdAppAuthMgr ", "auth is hms mode");
            isHasPermission = (BaseAppInfo2.getInstance()
                .isAppAllowed(pkgName, permission, useStrictMode)
                || HwKitAssistantManager.getInstance()
                .checkAuthByPackage(callPkg, pkgName, permission, useStrictMode));
        } else {
            DraleRiaLog.info("ThirdAppAuthMgr ", "auth is white list mode");
            isHasPermission = BaseAppInfo2.getInstance()
                .isAppAllowed(pkgName, permission, useStrictMode);
        }
        DraleRiaLog.info("ThirdAppAuthMgr ", "checkPermissionJudgeSysApp::isSuccess: " + isHasPermission);
        return isHasPermission;
    }

    /**
     * Filter launch apps
     *
     * @param currentPhoneModel current used phoneModel
     * @param launchAppList obtain all app lists
     */
    public void filterLauncherApps(String currentPhoneModel, List<AppInfo> launchAppList) {
        // Filters the list in place. A null or empty model or list leaves it unchanged.
        if (!TextUtils.isEmpty(currentPhoneModel) && !CommonUtil.isCollectionEmpty(launchAppList)) {
            Iterator<AppInfo> iterator = launchAppList.iterator();
            while (iterator.hasNext()) {
                if (shouldFilterApp(currentPhoneModel, iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reset auth
     */
    public void resetAuth() {
        HagBlockWhiteManager.destroyInstance();
        HwKitAssistantManager.getInstance().release();
        BaseAppInfo2.getInstance().clearConfig();
        // Clearing both flags lets the next initAuth run HMS init again. Debug mode stays off
        // after a reset even if the property would enable it.
        mHmsAuthSuccess = false;
        mHmsAuthTimeout = false;
        mDebugMode = false;
    }

    private void initHmsAuth() {
        // The callback is set before init() so a result reported from inside init still reaches
        // onHmsInitResult.
        HwKitAssistantManager.getInstance().setInitCompletedCallBack(
            result -> onHmsInitResult(result));
        HwKitAssistantManager.getInstance().init();
        // If HMS Init fail or timeout, we need to use local white list's result
        int INIT_TIMEOUT_DELAY = 3000;
        // The timeout is always posted and is ignored if success came first. After 3000 ms without
        // success, listeners are released and checks run in white list mode.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(
            () -> onHmsInitTimeout(), INIT_TIMEOUT_DELAY);
    }

    private void onHmsInitResult(int result) {
        // A non-zero result only logs. Listeners then wait for the timeout, and mIsInitializing
        // stays set until it fires.
        if (result == 0) {
            DraleRiaLog.info("ThirdAppAuthMgr ", "init HMS auth manager success!");
            mHmsAuthSuccess = true;
            notifyInitCompleted();
        } else {
            DraleRiaLog.info("ThirdAppAuthMgr ", "init HMS auth manager failed!");
        }
    }

    private void onHmsInitTimeout() {
        // Init Hms auth success, we don't need to handle other code
        if (mHmsAuthSuccess) {
            // Listeners were already notified on success, and mHmsAuthTimeout stays false.
            return;
        }
        mHmsAuthTimeout = true;
        notifyInitCompleted();
    }

    // Notify listeners whenever got result or request timeout
    private void notifyInitCompleted() {
        synchronized (HMS_AUTH_COMPLETED_CALLBACK_LOCK) {
            // Posting and clearing under the lock means each queued listener fires once per init
            // round, on the main thread.
            for (OnAuthManagerCompleted listener : mInitialCompletedListeners) {
                TaskExecutor.getInstance().getMainHandler().post(() -> notifyCompletedDelayed(listener));
            }
            mInitialCompletedListeners.clear();
        }
        // Cleared after notification, so a later initAuth can start a new round.
        mIsInitializing.set(false);
    }

    private void notifyReadyCompletedListeners() {
        synchronized (AUTH_READY_LISTENERS_LOCK) {
            for (OnAuthManagerCompleted listener : mReadyCompletedListeners) {
                TaskExecutor.getInstance().getMainHandler().post(() -> notifyCompletedAsync(listener));
            }
            mReadyCompletedListeners.clear();
        }
    }

    /**
     * These four helpers are identical. Each is posted to the main handler, so onCompleted always
     * runs on the main thread.
     */
    private static void notifyCompletedDelayed(OnAuthManagerCompleted listener) {
        listener.onCompleted();
    }

    private static void notifyReadyDelayed(OnAuthManagerCompleted listener) {
        listener.onCompleted();
    }
    private static void notifyCompletedLater(OnAuthManagerCompleted listener) {
        listener.onCompleted();
    }
    private static void notifyCompletedAsync(OnAuthManagerCompleted listener) {
        listener.onCompleted();
    }

    /**
     * Disconnect does not clear the ready state; only driving stop does.
     */
    private static class AuthModeSwitchCallbacks implements IModeSwitchCallbacks {
        @Override
        public void onSwitchToCar() {
        }

        @Override
        public void onSwitchBackToPhone() {
        }

        @Override
        public void onCarConnected() {
            // Waiting for init means the ready state is never set before HMS success, timeout or
            // debug mode.
            ThirdAppAuthMgr.getInstance().addInitCompletedListener(
                () -> notifyAuthReadyOnConnect());
        }

        @Override
        public void onCarDisconnected() {
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            ThirdAppAuthMgr.getInstance().addInitCompletedListener(
                () -> notifyAuthReadyOnDriving());
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            ThirdAppAuthMgr.getInstance().setAuthServiceState(false);
        }

        @Override
        public void onBothExit() {
        }

        private static void notifyAuthReadyOnDriving() {
            ThirdAppAuthMgr.getInstance().setAuthServiceState(true);
        }

        private static void notifyAuthReadyOnConnect() {
            ThirdAppAuthMgr.getInstance().setAuthServiceState(true);
        }
    }
}
