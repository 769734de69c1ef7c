/*
 * Coordinates map card windows, the current navigation app and the current cruising app for map
 * apps shown on the car screen. Carlink mode (startCarLink/stopCarLink) and nav client mode
 * (startNavClientMode/stopNavClientMode) each register listeners and card clients, and
 * releaseResources frees the shared state only once both modes are off. Nav state changes enter
 * through changeNavState and run on the background handler, where startNavigation or
 * stopNavigation update the package fields, queue a card refresh, drive the package's card window,
 * report to the device channel and notify listeners on the main thread. Cruise changes go through
 * updateCruiseState, which keeps one cruising package at a time and, for adapted apps, fans on/off
 * messages out to listeners, the nav client card manager and the card window. Card windows are
 * built lazily per available map app by getCardWindow and destroyed when an app changes,
 * disconnects or is uninstalled.
 */
package com.huawei.draleria.externalapps.nav.client;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cardata.CarDataChannelManager;
import app.display6.CarDisplayUtils;
import app.mapcard.client.DriveModeStateCardClient;
import app.mapcard.client.MapCardShowClient;
import app.mapcard.client.NavMetaDataCardClient;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import carconfig.AppVersionList;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.externalapps.nav.client.mapcard.AbstractMapCardClient;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseManager;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.draleria.externalapps.nav.mapcardwindow.AbstractMapCardWindow;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.launcher.launchercomponent.ILauncherStyleSwitchListener;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import com.huawei.hicar.common.CommonUtil;
import app.exception.CarChannelNotFoundException;

/**
 * 地图卡片及导航、巡航状态控制
 */
public class CarMapController implements DrasaFenListener, ILauncherStyleSwitchListener,
        CarCruiseManager.CruiseStateListener, LauncherModel.Callbacks {
    private static final String TAG = "CarMapController ";

    /**
     * Created in startCarLink and nulled in stopCarLink; the public cruise methods that use it do
     * nothing while it is null.
     */
    private CarCruiseManager mCarCruiseManager;

    /**
     * Exists only during carlink mode, so isCardCreatable returns false and notifyCardWindowShow
     * does nothing outside it.
     */
    private MapCardShowClient mCardShowClient;

    /**
     * Built per carlink session and registered as a config-manager callback; while it is null,
     * getMapAppLabel returns "" and isMapAppConfigured returns false.
     */
    private MapWindowBlockController mAppInfoConfigCache;

    /**
     * One card window per package, filled lazily by getCardWindow; entries are destroyed when
     * removed, and the map is concurrent because listener callbacks remove entries while
     * background tasks add them.
     */
    private Map<String, AbstractMapCardWindow> mMapWindowManger = new ConcurrentHashMap<>(1);

    /**
     * Copy-on-write lists let notification loops run while listeners are added or removed on other
     * threads.
     */
    private List<NavStateChangeListener> mNavStateChangeListenerList = new CopyOnWriteArrayList<>();

    private List<CruiseStateChangeListener> mCruiseStateChangeListenerList = new CopyOnWriteArrayList<>();

    /**
     * Card clients for carlink mode, added and initialized in startCarLink and destroyed and
     * cleared in stopCarLink; callers get copies through getActiveClients.
     */
    private List<AbstractMapCardClient> mMapCardClientList = new ArrayList<>(1);

    /**
     * Card clients for nav client mode, managed the same way by startNavClientMode and
     * stopNavClientMode.
     */
    private List<AbstractMapCardClient> mNavClientList = new ArrayList<>(1);

    /**
     * addMapPackageName clears it before each add, so it holds at most one cruising package.
     */
    private Set<String> mCruisePackageNameSet = new CopyOnWriteArraySet<>();

    /**
     * Car map apps that passed the icon permission check, loaded by loadCarMapApps only while the
     * list is empty and cleared by releaseResources.
     */
    private List<String> mNavPackageNames = new CopyOnWriteArrayList<>();

    // 当前导航的 app
    private volatile String mNavPackageName = "";

    // 开始导航的 app
    private volatile String mNavStartPackageName = "";

    /**
     * Set by startNavigation and cleared only in releaseResources, not in stopNavigation. A later
     * DRALERIA_STOP report therefore still carries the last navigating package.
     */
    private volatile String mDeviceNavPackageName = "";

    /**
     * Kept as one instance so hasCallbacks and removeCallbacks can find the queued refresh; a
     * fresh lambda per call would never match the queued one.
     */
    private Runnable mRefreshMapCardRunnable;

    /**
     * Both mode flags are read and written only inside synchronized methods; each start method
     * returns early while its flag is set.
     */
    private boolean mCarLinkMode;
    private boolean mNavClientMode;

    private CarMapController() {
        // Built once here so every queue, check and removal uses the same Runnable object.
        mRefreshMapCardRunnable = this::runRefreshTask;
    }

    /**
     * getSingleton
     *
     * @return {@link CarMapController}
     */
    public static synchronized CarMapController getInstance() {
        // The holder class creates the instance the first time SingletonHolder is touched.
        return SingletonHolder.getInstance();
    }

    public void addCruiseStateListener(@Nullable CruiseStateChangeListener listener) {
        // Null and already-registered listeners are ignored, so a listener is never called twice
        // per event.
        if (listener != null && !mCruiseStateChangeListenerList.contains(listener)) {
            mCruiseStateChangeListenerList.add(listener);
        }
    }

    public void addNavStateListener(@Nullable NavStateChangeListener listener) {
        if (listener != null && !mNavStateChangeListenerList.contains(listener)) {
            mNavStateChangeListenerList.add(listener);
            // A new listener gets the current state on the main thread, but only while an app is
            // navigating; nothing is sent when idle.
            TaskExecutor.runOnMainThread(() -> notifyNavStateToListener(listener));
        }
    }

    public boolean canShowCarCard2(String packageName) {
        // getCardWindow creates and caches a window for an available map app, so this check can
        // add a window; it returns false for apps that are not available.
        Optional<AbstractMapCardWindow> cardWindow = getCardWindow(packageName);
        if (!cardWindow.isPresent()) {
            return false;
        }
        return cardWindow.get().canShowCarCard();
    }

    public boolean canShowIdleCard2(String packageName) {
        Optional<AbstractMapCardWindow> cardWindow = getCardWindow(packageName);
        if (!cardWindow.isPresent()) {
            return false;
        }
        return cardWindow.get().canShowIdleCard();
    }

    public void removeCruiseStateListener(@Nullable CruiseStateChangeListener listener) {
        // Null or unknown listeners are ignored.
        if (listener != null && mCruiseStateChangeListenerList.contains(listener)) {
            mCruiseStateChangeListenerList.remove(listener);
        }
    }

    public void updateNavStateFromBundle(String packageName, Bundle navData) {
        int swtichVersion = CommonUtil.getSupportCardWindowVersion(packageName);
        // Only apps whose card-window version is at least 200 may drive navigation state through a
        // bundle; older versions are dropped here.
        if (swtichVersion < 200) {
            return;
        }
        // The "Navigation" value is passed through: 1 starts navigation, any other value stops it
        // (see handleNavStateChange).
        changeNavState(packageName, BundleUtils2.getInt(navData, "Navigation"), false);
    }

    public void changeNavState(@NonNull String packageName, int navState, boolean isNoRemind) {
        // An empty package is ignored before any logging or posting.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        DraleRiaLog.debug(TAG, "change navigation state.package:" + packageName + " navStateType=" + navState);

        // Posting to the background handler runs each start or stop in the order received, off the
        // caller's thread.
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> handleNavStateChange(navState, packageName, isNoRemind));
    }

    public void removeNavStateListener(@Nullable NavStateChangeListener listener) {
        if (listener != null && mNavStateChangeListenerList.contains(listener)) {
            mNavStateChangeListenerList.remove(listener);
        }
    }

    // 更新巡航状态
    public void updateCruiseOption(String packageName, boolean status, boolean isNoRemind) {
        // Does nothing outside carlink mode.
        if (mCarCruiseManager != null) {
            mCarCruiseManager.sendCruiseChange(packageName, status, isNoRemind);
        }
    }

    public void reportNavStopIfIdle() {
        // Reports a stop only when no app is navigating; the report still carries
        // mDeviceNavPackageName, which may hold the last navigating app.
        if (!TextUtils.isEmpty(mNavPackageName)) {
            return;
        }
        reportNavStateToDevice("DRALERIA_STOP");
    }

    public void notifyCardWindowShow(String packageName) {
        // Does nothing when the show client has not been created by startCarLink.
        if (mCardShowClient != null) {
            mCardShowClient.onCardWindowShow(packageName);
        }
    }

    /**
     * 启动 carlink
     */
    public synchronized void startCarLink() {
        // Synchronized with the flag check, so a second call while carlink is on has no effect.
        if (mCarLinkMode) {
            return;
        }
        DraleRiaLog.debug(TAG, "startCarLink");
        // Cruise state from an earlier session is dropped before the new listeners can report any.
        if (mCruisePackageNameSet != null) {
            mCruisePackageNameSet.clear();
        }
        LauncherAppState.getInstance().addCallbacks(this);
        CardDataCenter.getInstance().addCardListener(this);
        MapFreeFormCardManager.getInstance().addStyleSwitchListener(this);
        mAppInfoConfigCache = new MapWindowBlockController();
        DraleRiaAppConfigsManager.getInstance().addNotifyCallBack(mAppInfoConfigCache);

        mCardShowClient = new MapCardShowClient();
        mCardShowClient.initClient();

        // stopCarLink clears this list, so each session starts with exactly one client here.
        mMapCardClientList.add(new NavMetaDataCardClient());
        mMapCardClientList.forEach(CarMapController::initCardClient);
        // The capability callback is registered before this controller becomes the cruise
        // listener; stopCarLink undoes both in the same order.
        mCarCruiseManager = CarCruiseManager.create();
        mCarCruiseManager.registerCapabilityCallback();
        mCarCruiseManager.setCruiseStateListener(this);
        // Set last, after every registration has run.
        mCarLinkMode = true;
    }

    /**
     * exit navigation
     *
     * @param packageName packageName
     */
    public void exitNavigation(@NonNull String packageName) {
        // Only the package's card window is told to stop; mNavPackageName is not changed here.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DraleRiaLog.debug(TAG, "exit navigation.package:" + packageName);
        getCardWindow(packageName).ifPresent(CarMapController::stopNavigatingWindow);
    }

    /**
     * 启动 navigate 模式
     */
    public synchronized void startNavClientMode() {
        // Unlike carlink mode, this mode registers only as a card listener, not with the launcher,
        // style switch or config manager.
        if (mNavClientMode) {
            return;
        }
        mNavClientMode = true;
        CardDataCenter.getInstance().addCardListener(this);
        mNavClientList.add(new DriveModeStateCardClient());
        mNavClientList.forEach(CarMapController::initNavClient);
    }

    public String getMapAppLabel(String packageName) {
        // Returns the tips of the version block matched for the package, or "" when there is no
        // cache or no match.
        if (mAppInfoConfigCache == null) {
            return "";
        }
        Optional<AppVersionList.VersionInfo> mapItem = mAppInfoConfigCache.getMatchedVersionBlock(packageName);
        return mapItem.isPresent() ? mapItem.get().getTips() : "";
    }

    public void reportDraleRiaCyvoLix(String packageName) {
        // The package is only checked for emptiness; the report uses mDeviceNavPackageName, not
        // the argument.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        reportNavStateToDevice("DRALERIA");
    }

    /**
     * stop carlink
     */
    public synchronized void stopCarLink() {
        // Has no early return on mCarLinkMode; the null checks on the owned objects let it run
        // again after an earlier stop.
        mMapCardClientList.forEach(CarMapController::destroyCardClient);
        mMapCardClientList.clear();
        if (mCardShowClient != null) {
            mCardShowClient.destroy();
            mCardShowClient = null;
        }
        if (mCarCruiseManager != null) {
            mCarCruiseManager.unregisterCapabilityCallback();
            mCarCruiseManager.setCruiseStateListener(null);
            mCarCruiseManager = null;
        }
        // Cleared before releaseResources, which frees shared state only when both mode flags are
        // false.
        mCarLinkMode = false;
        LauncherAppState.getInstance().removeCallbacks(this);
        MapFreeFormCardManager.removeStyleListener(this);
        if (mAppInfoConfigCache != null) {
            DraleRiaAppConfigsManager.getInstance().removeNotifyCallBack(mAppInfoConfigCache);
            mAppInfoConfigCache = null;
        }
        mCruisePackageNameSet.clear();
        // Stops multi-location whether or not a navigation was running.
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
        releaseResources();
    }

    /**
     * 获取当前 active client
     *
     * @return {@link List<AbstractMapCardClient>}
     */
    public synchronized List<AbstractMapCardClient> getActiveClients() {
        // Carlink wins when both modes are on; the copies let callers iterate without holding the
        // lock, and an empty list is returned when neither mode is on.
        if (mCarLinkMode) {
            return new ArrayList<>(mMapCardClientList);
        } else if (mNavClientMode) {
            return new ArrayList<>(mNavClientList);
        }
        return new ArrayList<>(1);
    }

    public void stopCruise() {
        if (mCruisePackageNameSet == null) {
            DraleRiaLog.warn(TAG, "stopCruise::CruisePackageNameSet null");
            return;
        }
        // Asks every cruising package to exit cruise mode; the set itself is not changed here.
        DraleRiaLog.debug(TAG, "stopCruise");
        mCruisePackageNameSet.forEach(CruiseUtils::exitCruiseMode);
    }

    /**
     * stop navigate client
     */
    public synchronized void stopNavClientMode() {
        // Returns early when the mode is off, so destroy runs once per start.
        if (!mNavClientMode) {
            return;
        }
        if (mNavClientList != null) {
            mNavClientList.forEach(CarMapController::destroyNavClient);
            mNavClientList.clear();
        }
        mNavClientMode = false;
        // Frees shared state only if carlink mode is also off.
        releaseResources();
    }

    public boolean isMapAppConfigured(String packgeName) {
        // Returns the result of the window-block check, and false while the config cache is null.
        if (mAppInfoConfigCache != null) {
            return mAppInfoConfigCache.isMapWindowBlocked(packgeName);
        }
        return false;
    }

    public void updateCruiseStateForApp(String packageName, boolean isCruise) {
        // Passes the flag on to the cruise manager; does nothing outside carlink mode.
        if (mCarCruiseManager != null) {
            mCarCruiseManager.updateVersionName(packageName, isCruise);
        }
    }

    public void updateClientData(Bundle data) {
        // clientType is only logged; every non-empty bundle queues the same full refresh.
        if (BundleUtils2.isEmpty(data)) {
            return;
        }
        DraleRiaLog.debug(TAG, "update client data type " + BundleUtils2.getInt(data, "clientType"));
        // Coalesces refreshes: three calls before the handler runs queue a single refreshMapCards
        // run.
        if (TaskExecutor.getInstance().getBackgroundHandler().hasCallbacks(mRefreshMapCardRunnable)) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().post(mRefreshMapCardRunnable);
    }

    public boolean isCruising(String packageName) {
        // Returns true only for the package currently held in the cruise set.
        if (mCruisePackageNameSet == null) {
            DraleRiaLog.warn(TAG, "isCruiseState::CruisePackageNameList null");
            return false;
        }
        return mCruisePackageNameSet.contains(packageName);
    }

    /**
     * Whether need update cruise package name
     *
     * @param oldCruiseList   old cruise list
     * @param deltaCruiseList new cruise list
     */
    public void updateCruiseByConfig(Set<String> oldCruiseList, Set<String> deltaCruiseList) {
        // For each configured car map app, ends its cruise when its membership differs between the
        // two sets. Example: old = {A}, delta = {} and A cruising gives true != false, so A's
        // cruise ends; A in both sets or in neither is skipped.
        String[] carAppMapApps = CarApplication.getAppContext().getResources()
                .getStringArray(R.array.car_app_map_apps);
        // Nothing is checked when the resource array is empty.
        if (carAppMapApps == null || carAppMapApps.length == 0) {
            return;
        }
        for (String packageName : carAppMapApps) {
            if (isPackageInSet(oldCruiseList, packageName)
                != isPackageInSet(deltaCruiseList, packageName)
                && !TextUtils.isEmpty(packageName)
                && isCruising(packageName)) {
                updateCruiseState(packageName, false);
            }
        }
    }


    /**
     * update cruise state and package name
     *
     * @param packageName packageName
     * @param isCruise    status
     */
    public void updateCruiseState(@Nullable String packageName, boolean isCruise) {
        // Empty names are rejected before the cruise set is touched.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "updateCruiseState::pkgName null");
            return;
        }
        DraleRiaLog.debug(TAG, "updateCruiseState::pkgName: " + packageName + " isCruise: " + isCruise);
        if (isCruise) {
            // Adding a new package stops any other cruising package first (see addMapPackageName).
            addMapPackageName(packageName);
        } else {
            removeMapPackageName(packageName);
        }
        // 判断巡航类型适配卡片则分发
        if (MapConstant.isAdaptedMapApp(packageName)) {
            dispatchCruiseMessage(packageName, isCruise);
        }
    }

    /**
     * it will try to stop old map navigation if necessary
     *
     * @param newNavPackageName new map package
     * @param oldNavPackageName old map package
     * @return true if no error is happended
     */
    public boolean checkNavSwitch(@NonNull String newNavPackageName, @Nullable String oldNavPackageName) {
        // Returns false for an empty name and for the package named in the literal below; for any
        // other new package it returns true.
        if (TextUtils.isEmpty(newNavPackageName)) {
            DraleRiaLog.warn(TAG, "empty pkg name");
            return false;
        }
        if ("com.huawei.draleria.nav".equals(newNavPackageName)) {
            // That package only marks the nav client card as navigating, and only once the manager
            // is initialized; no old app is stopped.
            if (NavClientCardMgr.getInstance().isInitialized()) {
                NavClientCardMgr.getInstance().markNavigating();
            }
            return false;
        }
        // Example: new = B, old = A stops A's window navigation; new = A, old = A, or an empty old
        // name, stops nothing.
        if (!TextUtils.isEmpty(oldNavPackageName)) {
            if (!TextUtils.equals(newNavPackageName, oldNavPackageName)
                    && !"com.huawei.draleria.nav".equals(oldNavPackageName)) {
                DraleRiaLog.debug(TAG, "stop old map app navigation");
                exitNavigation(oldNavPackageName);
            }
        }
        return true;
    }

    @Override
    public void appChanged(String packageName) {
        // The old window is destroyed first, and the posted task has getCardWindow build a fresh
        // one for the changed app.
        removeCardWindow(packageName);
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> updateCreateCardForApp(packageName));
    }

    @Override
    public void appDisconnect(String packageName, int[] uids) {
        // A disconnecting navigating app gets a posted stop with isNoRemind true, so
        // handleNavStateChange restores mNavStartPackageName to it after the stop clears it.
        if (TextUtils.equals(packageName, mNavPackageName)) {
            CarMapController.getInstance().changeNavState(mNavPackageName, 0, true);
        }
        // 移除卡片
        removeCardWindow(packageName);
        // 判断是否需要重新创建卡片
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> updateCardOnDisconnect(packageName));
    }

    @Override
    public boolean isNeedCardData() {
        // Always asks for card data.
        return true;
    }

    @Override
    public void onReceiveCruiseData(String packageName, Bundle data) {
        // Received cruise data goes to the nav client card when its manager is initialized, then
        // the window is told cruise is on.
        if (NavClientCardMgr.getInstance().isInitialized()) {
            NavClientCardMgr.getInstance().showCard(packageName, data, true, true);
        }
        getCardWindow(packageName).ifPresent(CarMapController::notifyCruiseDataReceived);
    }

    @Override
    public void onReceiveOffCruiseMessage(String packageName) {
        DraleRiaLog.debug(TAG, "onReceiveOffCruiseMessage: pkgName: " + packageName);
        // Listeners are told first, then the nav client card, then the card window;
        // onReceiveOnCruiseMessage keeps the same order.
        notifyCruiseStateChanged(false, packageName);
        if (NavClientCardMgr.getInstance().isInitialized()) {
            NavClientCardMgr.getInstance().showCard(packageName, null, false, true);
        }
        getCardWindow(packageName).ifPresent(CarMapController::notifyCruiseOffWindow);
    }

    @Override
    public void onReceiveOnCruiseMessage(String packageName) {
        DraleRiaLog.debug(TAG, "onReceiveOnCruiseMessage: pkgName: " + packageName);
        notifyCruiseStateChanged(true, packageName);
        if (NavClientCardMgr.getInstance().isInitialized()) {
            NavClientCardMgr.getInstance().showCard(packageName, null, true, true);
        }
        getCardWindow(packageName).ifPresent(CarMapController::notifyCruiseOnWindow);
    }

    @Override
    public void onUpdateCard(int id, AbstractDrasaFenDataClient drasaFenDataClient) {
    }

    @Override
    public void onCreateCard(int id, String packageName,
            @Nullable AbstractDrasaFenDataClient drasaFenDataClient) {
        // Getting the window creates it if absent, so a created card always finds a window for an
        // available map app.
        getCardWindow(packageName)
                .ifPresent(abstractCarCardWindow -> createCardOnWindow(drasaFenDataClient, abstractCarCardWindow));
    }

    @Override
    public void onRemoveCard(int id, String packageName) {
        // Creates a window if none exists even though a card is being removed.
        getCardWindow(packageName).ifPresent(abstractCarCardWindow -> removeCardFromWindow(id, abstractCarCardWindow));
    }

    @Override
    public void onStyleSwitch(int style) {
        // A style switch only queues the coalesced refresh; type 5 is logged and not otherwise
        // used.
        Bundle bundle = new Bundle();
        bundle.putInt("clientType", 5);
        updateClientData(bundle);
    }

    @Override
    public void appUninstall(String packageName) {
        // Destroys the package's window if one exists; cruise and nav fields are left as they are.
        removeCardWindow(packageName);
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> appInfoList) {
        // A null list is ignored; each entry is then checked in handleAppRemoved.
        if (appInfoList == null) {
            return;
        }
        appInfoList.forEach(this::handleAppRemoved);
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> appInfoList) {
        // A null list is ignored; each entry is checked in handleAppAddedOrUpdated.
        if (appInfoList == null) {
            return;
        }
        appInfoList.forEach(this::handleAppAddedOrUpdated);
    }

    public void setDeviceNavPackageName(String packageName) {
        // Writes mNavStartPackageName; mDeviceNavPackageName is left unchanged.
        mNavStartPackageName = packageName;
    }

    public void exitNavigation() {
        // With nothing navigating this passes "", which exitNavigation ignores.
        exitNavigation(mNavPackageName);
    }

    public String getNavPackageName() {
        return mNavPackageName;
    }

    public void setNavigationPackageName(String packageName) {
        // Sets the field directly, skipping the refresh, device report and listener notice that
        // startNavigation performs.
        mNavPackageName = packageName;
    }

    public boolean isNavigating(String packageName) {
        // An empty name never counts as navigating, even while mNavPackageName is "".
        return !TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, mNavPackageName);
    }

    /**
     * Whether the car link is up, so that the car card can be shown.
     *
     * @return true while carlink mode is on
     */
    public synchronized boolean isNavigationReady() {
        return mCarLinkMode;
    }

    /**
     * Queues a refresh of every map card.
     */
    public void refreshMapState() {
        Bundle data = new Bundle();
        data.putInt("clientType", 3);
        updateClientData(data);
    }

    /**
     * Forget the current navigation app, e.g. after it has been removed from the phone.
     */
    public void clearMapApp() {
        // mDeviceNavPackageName keeps its value and no listener is notified.
        mNavPackageName = "";
        mNavStartPackageName = "";
    }

    /**
     * get nav start package name
     *
     * @return nav start package name
     */
    public String getNavStartPackageName() {
        return mNavStartPackageName;
    }

    public boolean isCardCreatable(String packageName) {
        // False whenever carlink mode is off, since the show client is then null.
        return mCardShowClient != null && mCardShowClient.canCreateCard(packageName);
    }

    public boolean isVersionSupported(String packageName) {
        // Uses the same threshold of 200 as updateNavStateFromBundle.
        return CommonUtil.getSupportCardWindowVersion(packageName) >= 200;
    }

    public boolean isCarModeActive() {
        // Car mode is judged only by whether the car display is in landscape.
        return CarDisplayUtils.isLandscape();
    }

    private static void createCardOnWindow(AbstractDrasaFenDataClient drasaFenDataClient,
            AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.onCreateCard(drasaFenDataClient);
    }

    private static void notifyCruiseDataReceived(AbstractMapCardWindow abstractCarCardWindow) {
        // Receiving cruise data is treated the same as a cruise-on message for the window.
        abstractCarCardWindow.onCruiseStateChange(true);
    }

    private static void notifyCruiseOffWindow(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.onCruiseStateChange(false);
    }

    private static void notifyCruiseOnWindow(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.onCruiseStateChange(true);
    }

    private static void removeCardFromWindow(int id, AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.onRemoveCard(id);
    }

    /**
     * The init and destroy helpers for the two client lists call the same methods and differ only
     * in name.
     */
    private static void initCardClient(AbstractMapCardClient abstractMapCardClient) {
        abstractMapCardClient.initClient();
    }

    private static void initNavClient(AbstractMapCardClient abstractMapCardClient) {
        abstractMapCardClient.initClient();
    }

    private static void addDefaultAppInfo(AppInfo appInfo) {
        // Makes the navigating map app the default app.
        CarDefaultAppManager.getInstance().setDefaultApp(appInfo);
    }

    private static void stopThirdNavigation(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.thirdStopNavigationTask();
    }

    private static void startThirdNavigation(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.thirdStartNavigationTask();
    }

    private static void destroyCardClient(AbstractMapCardClient abstractMapCardClient) {
        abstractMapCardClient.destroy();
    }

    private static void destroyNavClient(AbstractMapCardClient abstractMapCardClient) {
        abstractMapCardClient.destroy();
    }

    private void addMapPackageName(@Nullable String packageName) {
        // Empty names are rejected before the set is touched.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "addMapPackageName::pkgName null");
            return;
        }
        // A new package makes every other cruising app get killed before it takes their place.
        // Example: set = {A}, add B kills A and leaves {B}; adding A again to {A} only logs a
        // warning.
        if (mCruisePackageNameSet != null && !mCruisePackageNameSet.contains(packageName)) {
            mCruisePackageNameSet.forEach(CarMapController::stopCruiseForPackage);
            mCruisePackageNameSet.clear();
            mCruisePackageNameSet.add(packageName);
        } else {
            DraleRiaLog.warn(TAG,
                    "addMapPackageName::CruisePackageNameSet null or contain pkgName: " + packageName);
        }
    }

    private void loadCarMapApps() {
        // Runs the launcher query only while the cache is empty; an empty result leaves it empty,
        // so the next refresh queries again.
        if (!CommonWrapperUtil.isListEmpty(mNavPackageNames)) {
            return;
        }
        List<ResolveInfo> carMapApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getCarMapActivityList();
        for (ResolveInfo info : carMapApps) {
            String packageName = info.activityInfo.packageName;
            // Apps without icon access permission are skipped and never get a card refresh on this
            // path.
            if (!ThirdAppAuthMgr.getInstance()
                    .isPermittedStrict(packageName, null, ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
                continue;
            }
            mNavPackageNames.add(packageName);
        }
    }

    private static void stopCruiseForPackage(String pkgName) {
        // Ending another app's cruise kills that app.
        CommonUtil.killApp(pkgName);
    }

    private void notifyCruiseStateChanged(boolean isStartCruise, String packageName) {
        // Runs on the caller's thread, unlike nav notices, which go to the main thread.
        for (CruiseStateChangeListener listener : mCruiseStateChangeListenerList) {
            listener.onChangeCruiseState(isStartCruise, packageName);
        }
    }

    private void removeMapPackageName(@Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "removeMapPackageName::pkgName null");
            return;
        }
        // Removing an absent package only logs a warning.
        if (mCruisePackageNameSet != null && mCruisePackageNameSet.contains(packageName)) {
            mCruisePackageNameSet.remove(packageName);
        } else {
            DraleRiaLog.warn(TAG,
                    "removeMapPackageName::CruisePackageNameSet null or "
                            + "CruisePackageNameSet not contain pkgName: " + packageName);
        }
    }

    private void refreshMapCards() {
        // Default map apps are refreshed when there are any; the launcher-based list is used only
        // when there are none.
        final List<AppInfo> mapApps = CarDefaultAppManager.getInstance().getMapApps();
        if (!CommonWrapperUtil.isListEmpty(mapApps)) {
            for (AppInfo appInfo : mapApps) {
                getCardWindow(appInfo.getPackageName()).ifPresent(CarMapController::applyCreateCardOnAdd);
            }
            return;
        }
        loadCarMapApps();
        if (CommonWrapperUtil.isListEmpty(mNavPackageNames)) {
            DraleRiaLog.debug(TAG, "map app is null");
            return;
        }
        for (String packageName : mNavPackageNames) {
            getCardWindow(packageName).ifPresent(CarMapController::applyCreateCardOnUpdate);
        }
    }

    private void runRefreshTask() {
        refreshMapCards();
    }

    private void removeCardWindow(String packageName) {
        // Removed before it is destroyed, so a later getCardWindow builds a fresh window instead
        // of returning this one.
        AbstractMapCardWindow cardWindow = mMapWindowManger.remove(packageName);
        if (cardWindow != null) {
            cardWindow.destroy();
        }
    }

    public boolean isMapAppAvailable(String packageName) {
        // A known default map app counts as available without the permission check; otherwise the
        // app needs a car map activity and icon access permission.
        boolean hasDefaultApp = CarDefaultAppManager.getInstance().getMapAppByPackageName(packageName).isPresent();
        if (hasDefaultApp) {
            return true;
        }
        final ResolveInfo mapApp = LauncherAppsCompat.getInstance(CarApplication.getAppContext()).getCarMapActivity(
                packageName);
        return mapApp != null && ThirdAppAuthMgr.getInstance()
                .isPermittedStrict(packageName, null, ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    private synchronized void releaseResources() {
        //如果carlink和navclient都关闭了，则释放内存资源
        if (!mCarLinkMode && !mNavClientMode) {
            // Drops a queued refresh so it cannot rebuild windows after they are destroyed below.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mRefreshMapCardRunnable);
            CardDataCenter.getInstance().removeCardListener(this);
            for (AbstractMapCardWindow cardWindow : mMapWindowManger.values()) {
                if (cardWindow != null) {
                    cardWindow.destroy();
                }
            }
            mMapWindowManger.clear();
            mNavPackageNames.clear();
            mCruisePackageNameSet.clear();
            // mNavStartPackageName is not cleared here.
            mNavPackageName = "";
            mDeviceNavPackageName = "";
        }
    }

    private void reportNavStateToDevice(String expectedNavPkg) {
        try {
            // The second argument is always mDeviceNavPackageName, whatever the first says.
            CarDataChannelManager.getInstance().getCyvoLixMgr()
                    .setNavStateToDevice(expectedNavPkg, mDeviceNavPackageName);
        } catch (CarChannelNotFoundException e) {
            // A missing channel is only logged; callers go on as if the report had been sent.
            DraleRiaLog.error(TAG, "set nav focus fail");
        }
    }

    /**
     * 巡航的状态下，进行语音导航，退出巡航
     *
     * @param packageName packageName
     */
    private void endCruiseWithStartNav(String packageName) {
        // Read before stopCruise so the relaunch decision uses the state from before the exit
        // request.
        boolean isCruising = isCruising(packageName);
        stopCruise();
        if (!isCruising) {
            return;
        }
        // Only a known default app that has an intent is relaunched.
        Intent intent = CarDefaultAppManager.getInstance().getAppByPackageName(packageName).map(appInfo -> {
            return appInfo.getIntent().orElse(null);
        }).orElse(null);

        if (intent == null) {
            return;
        }
        // Copying keeps the flag and extra changes off the stored intent.
        Intent naviIntent = new Intent(intent);
        // NEW_TASK with CLEAR_TASK restarts the map app in a fresh task.
        naviIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //携带语音打开
        naviIntent.putExtra("IS_START_FROM_VOICE", true);
        CarDisplayUtils.startActivitySafely(CarDisplayUtils.getCarDisplayContext().orElse(null)
                , naviIntent);

        DraleRiaLog.debug(TAG, "endCruiseWithStartNav::packageName: " + packageName);
    }

    private void startNavigation(@NonNull String packageName) {
        DraleRiaLog.debug(TAG, "start navigation package name:" + packageName);
        // Rejects empty names, the app already navigating and unavailable apps. Example: A
        // navigating and B starting stops A's window first, then the fields switch to B.
        if (TextUtils.isEmpty(packageName)
                || mNavPackageName.equals(packageName)
                || !isMapAppAvailable(packageName)) {
            DraleRiaLog.warn(TAG, "start navigation fail");
            return;
        }
        if (!TextUtils.isEmpty(mNavPackageName)) {
            exitNavigation();
        }
        // All three package fields point at the new app; only mDeviceNavPackageName survives the
        // later stopNavigation.
        mNavPackageName = packageName;
        mNavStartPackageName = packageName;
        mDeviceNavPackageName = packageName;

        CarDefaultAppManager.getInstance()
                .getMapAppByPackageName(packageName)
                .ifPresent(CarMapController::addDefaultAppInfo);

        Bundle data = new Bundle();
        data.putInt("clientType", 3);
        updateClientData(data);

        // Cruise is ended and multi-location stopped for the duration of navigation;
        // stopNavigation starts multi-location again.
        endCruiseWithStartNav(packageName);
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();

        getCardWindow(packageName).ifPresent(CarMapController::startThirdNavigation);
        reportNavStateToDevice("DRALERIA");
        // Listeners hear of it on the main thread, after the device report.
        notifyNavStateAsync(true);
    }

    /**
     * Synchronized so two callers cannot build two windows for one package; availability is
     * checked every time, so an app that is no longer available gets empty even if a window is
     * cached.
     */
    private synchronized Optional<AbstractMapCardWindow> getCardWindow(String packageName) {
        if (!isMapAppAvailable(packageName)) {
            return Optional.empty();
        }
        if (mMapWindowManger.containsKey(packageName)) {
            return Optional.ofNullable(mMapWindowManger.get(packageName));
        }
        AbstractMapCardWindow mapCardWindow = AbstractMapCardWindow.createMapCardWindow(packageName);
        mMapWindowManger.put(packageName, mapCardWindow);
        return Optional.of(mapCardWindow);
    }

    private static void stopNavigatingWindow(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.stopNavigating();
    }

    private void stopNavigation(@NonNull String packageName) {
        // Acts only for the package currently navigating; a stop for another package only logs a
        // warning.
        if (TextUtils.equals(mNavPackageName, packageName)) {
            DraleRiaLog.debug(TAG, "stop navigation package name:" + packageName);
            mNavPackageName = "";
            mNavStartPackageName = "";
            Bundle data = new Bundle();
            data.putInt("clientType", 3);
            updateClientData(data);
            // Restarts the multi-location that startNavigation stopped.
            DraleRiaCruiseManager.getInstance().startCarMultiLocation();

            getCardWindow(packageName).ifPresent(CarMapController::stopThirdNavigation);
            reportNavStateToDevice("DRALERIA_STOP");
            notifyNavStateAsync(false);
        } else {
            DraleRiaLog.warn(TAG, "stop navigation is equals");
        }
    }

    private void dispatchCruiseMessage(String packageName, boolean isCruise) {
        // Sends a local state change through the same path as a cruise message from the cruise
        // manager.
        if (isCruise) {
            onReceiveOnCruiseMessage(packageName);
        } else {
            onReceiveOffCruiseMessage(packageName);
        }
    }

    private void notifyNavStateToListener(NavStateChangeListener listener) {
        // Idle state is never sent to a new listener.
        if (!TextUtils.isEmpty(mNavPackageName)) {
            listener.onChangeNavState(true, mNavPackageName);
        }
    }

    private void updateCreateCardForApp(String packageName) {
        // Runs on the background handler after appChanged destroyed the old window.
        getCardWindow(packageName).ifPresent(CarMapController::applyCreateCardOnChange);
    }

    private void updateCardOnDisconnect(String packageName) {
        getCardWindow(packageName).ifPresent(CarMapController::applyCreateCardOnDisconnect);
    }

    /**
     * The four apply helpers call the same window method and differ only in name.
     */
    private static void applyCreateCardOnChange(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.changeCreateCardState();
    }

    private static void applyCreateCardOnDisconnect(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.changeCreateCardState();
    }

    private static void applyCreateCardOnAdd(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.changeCreateCardState();
    }

    private static void applyCreateCardOnUpdate(AbstractMapCardWindow abstractCarCardWindow) {
        abstractCarCardWindow.changeCreateCardState();
    }

    private void handleAppRemoved(@Nullable AppInfo appInfo) {
        // Only entries with type 2 are handled, and only a removed app that is cruising has its
        // cruise ended.
        if (appInfo != null && appInfo.getType() == 2) {
            if (!TextUtils.isEmpty(appInfo.getPackageName())
                    && isCruising(appInfo.getPackageName())) {
                updateCruiseState(appInfo.getPackageName(), false);
            }
        }
    }

    private void handleAppAddedOrUpdated(@Nullable AppInfo appInfo) {
        // Only entries with type 2 are handled, via appChanged.
        if (appInfo != null && appInfo.getType() == 2) {
            appChanged(appInfo.getPackageName());
        }
    }

    private boolean isPackageInSet(Set<String> configCacheList, String candicatePackage) {
        // False for an empty name or a null or empty set.
        return !TextUtils.isEmpty(candicatePackage)
                && !CommonUtil.isCollectionEmpty(configCacheList)
                && configCacheList.contains(candicatePackage);
    }

    private void handleNavStateChange(int navState, String packageName, boolean isNoRemind) {
        // 1 starts navigation and any other value stops it. With isNoRemind, mNavStartPackageName
        // is set to the package even when stopNavigation ignored it because it was not the current
        // app.
        if (navState == 1) {
            startNavigation(packageName);
        } else {
            stopNavigation(packageName);
            if (isNoRemind) {
                mNavStartPackageName = packageName;
            }
        }
    }

    private void notifyNavStateChanged(boolean isInNav) {
        for (NavStateChangeListener listener : mNavStateChangeListenerList) {
            // The package is read when this runs, so after a stop it is "": stopping A sends
            // (false, "").
            listener.onChangeNavState(isInNav, mNavPackageName);
        }
    }

    private void notifyNavStateAsync(boolean isInNav) {
        // Listeners are always called on the main thread.
        TaskExecutor.runOnMainThread(() -> notifyNavStateChanged(isInNav));
    }

    /**
     * nav state change listener
     */
    public interface NavStateChangeListener {
        /**
         * on home screen nav state change
         *
         * @param isInNav     status
         * @param packageName packageName
         */
        void onChangeNavState(boolean isInNav, String packageName);
    }

    /**
     * cruise state change listener
     */
    public interface CruiseStateChangeListener {
        /**
         * on home screen cruise state change
         *
         * @param isCruise    status
         * @param packageName packageName
         */
        void onChangeCruiseState(boolean isCruise, String packageName);
    }

    /**
     * 单例对象
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first accessed, which the JVM runs once.
         */
        private static final CarMapController INSTANCE = new CarMapController();

        private static CarMapController getInstance() {
            return INSTANCE;
        }
    }
}
