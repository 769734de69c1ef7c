/*
 * Exposes a bound binder interface through which other apps register, update and remove cards,
 * push values and read values, with each call checked before it reaches the card managers. Each
 * binder method delegates to a matching *WithAuth method, which first requires the auth manager to
 * report ready, then validates the caller, and only then calls an *Internal or dispatch method. A
 * caller's uid is cached in a static set after a successful registration or permission check, so
 * later calls from the same uid skip the permission query until the set is cleared. The stop
 * receiver is registered once after binding and stops the service when the stop action is
 * broadcast in-process.
 */
package com.huawei.draleria.launcher.card;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.capability.callback.CapabilityResults;
import app.report.ApiReportContent;
import app.ixvafen.AppIxvaFenUtils;
import app.notificationreceiver.NotificationReceiverManager;
import app.camera.CameraServiceController;
import app.vallavia.PhoneStateController;
import app.display6.CarDisplayUtils;
import app.plugin2.ThirdPluginTagStore;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.CarDisplayWrapperUtils;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import capability.CapabilityCenter;
import draleria.config.DraleRiaUserConfig;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.IDrasaFenService;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.auth.PackageNameUtil;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.ecoservices.BaseServiceProvider;
import com.huawei.draleria.ecoservices.ServiceProviderFactory;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.client.NavClientCardMgr;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.model.AllAppsList;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.launcher.util.ThirdPluginConnector;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.hicarsdk.ICarCallback;

import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对外提供卡片注册、更新、移除及取值等接口的服务
 *
 */
public class DrasaFenService extends Service {
    /**
     * Guards every read and write of mRegisteredUid, so a clear cannot interleave with a
     * check-then-add in checkUidAuth.
     */
    private static final Object CARD_LOCK = new Object();

    /**
     * Static, so the cache of authorised uids is shared by all instances and outlives any one
     * service instance until clearRegisteredUids runs; values are always true and only key
     * presence matters.
     */
    private static final ConcurrentHashMap<Integer, Boolean> mRegisteredUid = new ConcurrentHashMap<>(10);

    /**
     * Holds the last provider picked in dispatchSetValue so that onDestroy can call its onDestroy.
     */
    private BaseServiceProvider mServiceProvider;

    /**
     * Lets the service stop itself when the host broadcasts its stopped action; intents without an
     * action are ignored.
     */
    private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            String action = intent.getAction();
            if ("com.huawei.draleria.ACTION_DRALERIA_STOPPED".equals(action)) {
                DrasaFenService.this.stopSelf();
            }
        }
    };

    /**
     * Keeps the register and unregister calls paired, because onBind can add the init listener
     * more than once.
     */
    private boolean receiverRegistered = false;

    /**
     * Binder stub handed out by onBind; every method only logs and forwards to the auth-checked
     * helpers of the enclosing service.
     */
    private IDrasaFenService.Stub mBinder = new IDrasaFenService.Stub() {

        /**
         * 注册插件回调
         *
         * @param packageName 插件包名
         * @param tag 插件监听的标识
         * @param callback 动作回调
         */
        @Override
        public void registerCallback(String packageName, String tag, ICarCallback callback)
            throws RemoteException {
            // Rejects the request silently when any argument is missing; the callback is not
            // invoked in this case.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(tag) || callback == null) {
                DraleRiaLog.warn("RCS ", "params is not valid.");
                return;
            }
            // The package and tag pair must already be known to the tag store; otherwise the
            // plugin is told NO_ACCESS through its own callback and no connector is kept.
            if (!ThirdPluginTagStore.getInstance().containsTag(packageName, tag)) {
                // 标识有误，没有pkgname+tag的组合
                DraleRiaLog.warn("RCS ", "plugin tag is not uploaded by host app.");
                callback.callBack("PluginInitResult", CapabilityResults.NO_ACCESS.toBundle());
                return;
            }

            // The connector stored here is what createCardInternal later looks up for cards that
            // carry a tag, so this call must come before registering a tagged card.
            ThirdAppControllerUtil.addAppConnector(packageName, "com.huawei.draleria.CALLBACK_EVENT");
            ThirdAppConnectorStore.addConnector(new ThirdPluginConnector(packageName, tag, callback));
            callback.callBack("PluginInitResult", CapabilityResults.SUCCESS.toBundle());
        }

        @Override
        public int registerCard(String packageName, Bundle extras) {
            DraleRiaLog.info("RCS ", "registerCard, packageName:" + packageName);
            return registerCardWithAuth(packageName, extras);
        }

        @Override
        public void removeCard(int manageId) {
            DraleRiaLog.info("RCS ", "removeCard, cardId:" + manageId);
            removeCardWithAuth(manageId);
        }

        @Override
        public void setValue(int eventId, Bundle values) {
            DraleRiaLog.info("RCS ", "setValue, valueType:" + eventId);
            setValueWithAuth(eventId, values);
        }

        @Override
        public Bundle getValue(int eventId) {
            return getValueWithAuth(eventId);
        }

        @Override
        public void updateCard(int manageId, RemoteViews view, Bundle extras) {
            updateCardWithAuth(manageId, view, extras);
        }
    };

    /**
     * Maps an event id to the bundle builder for it; any id not listed yields an empty Bundle,
     * which callers cannot tell apart from an auth failure in getValueWithAuth.
     */
    private Bundle getBundleByType(int eventId) {
        switch (eventId) {
            case 100000:
                return getCarDisplayInfo();
            case 100001:
                return getDarkModeValue();
            case 100002:
                return getAllowUseDraleRiaValue();
            case 201000:
                return getNavPackageValue();
            case 100003:
                return CameraServiceController.getInstance().getCameraBundle();
            default:
                return new Bundle();
        }
    }

    /**
     * Uses the strict permission check for the card access permission, with a null second
     * argument; an empty package name is refused without asking the auth manager.
     */
    private boolean hasCardAccessPermission(String callingPkgName) {
        // 校验调用者是否有权使用卡片生态
        if (TextUtils.isEmpty(callingPkgName)) {
            return false;
        }
        return ThirdAppAuthMgr.getInstance().isPermittedStrict(
            callingPkgName, null, ThirdPermissionEnum.CARD_ACCESS_PERMISSION);
    }

    /**
     * A true result blocks registration, so null extras are treated the same as an ongoing-media
     * card and rejected.
     */
    private boolean isMusicCard(Bundle extras) {
        // 参数为空或媒体卡片时不允许通过此接口注册
        if (extras == null) {
            DraleRiaLog.warn("RCS ", "isMusicCard, remote card params is null!");
            return true;
        }
        return BundleUtils2.getInt(extras, "cardType") == CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue();
    }

    /**
     * Assumes the caller has already passed the auth checks in registerCardWithAuth. It returns -1
     * on failure, or a new card id taken from a random UUID's hashCode.
     */
    private int createCardInternal(String packageName, Bundle extras, long startTime) {
        if (packageName == null || packageName.isEmpty()) {
            reportCardUsage(packageName, "createCard", -1,
                System.currentTimeMillis() - startTime);
            DraleRiaLog.warn("RCS ", "registerCard: invalid package name!");
            return -1;
        }
        // A card with a tag is accepted only if registerCallback already stored a connector under
        // packageName followed by the tag. For example, package "p" with tag "t" is looked up as
        // "pt".
        String tag = BundleUtils2.getString(extras, "tag");
        if (!TextUtils.isEmpty(tag)) {
            if (ThirdAppConnectorStore.getConnector(packageName + tag) == null) {
                DraleRiaLog.warn("RCS ", "registerCard: plugin is not init!");
                return -1;
            }
        }
        int cardId = UUID.randomUUID().hashCode();
        // The new card's data is always handed to the car-and-phone manager, before the nav
        // manager and the data center are told.
        CarAndPhoneCardManager.getInstance().setNaviCardData(cardId, packageName, extras);

        // add mark for navi card
        NavClientCardMgr navMgr = NavClientCardMgr.getInstance();
        if (navMgr.isInitialized()) {
            navMgr.onCardCreated(packageName, extras);
        }

        // The data center receives the same concatenated package-and-tag key that was used for the
        // connector lookup.
        CardDataCenter.getInstance().postRegisterCard(cardId, packageName + tag, extras);
        BdReporter.reportDrasaFenExistState(BdReporter.CardExistState.CARD_GENERATE, packageName);
        reportCardUsage(packageName, "createCard", 0,
            System.currentTimeMillis() - startTime);
        return cardId;
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this process can stop
     * the service.
     */
    private void registerStopReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.draleria.ACTION_DRALERIA_STOPPED");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
            .registerReceiver(mStopReceiver, intentFilter);
    }

    /**
     * Safe to call when nothing was registered; the flag is reset before unregistering.
     */
    private void unregisterStopReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .unregisterReceiver(mStopReceiver);
        }
    }

    /**
     * 清空已注册的调用方uid
     *
     */
    public static void clearRegisteredUids() {
        synchronized (CARD_LOCK) {
            mRegisteredUid.clear();
        }
    }

    private void markUidRegistered(int callUid) {
        synchronized (CARD_LOCK) {
            mRegisteredUid.put(callUid, true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        DraleRiaLog.info("RCS ", "onBind");
        CarAndPhoneCardManager.getInstance().init();
        ThirdAppAuthMgr.getInstance().addInitCompletedListener(this::registerStopReceiver);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info("RCS ", "destroy");
        unregisterStopReceiver();
        CarAndPhoneCardManager.getInstance().destroy();
        mBinder = null;
        if (mServiceProvider != null) {
            mServiceProvider.onDestroy();
            mServiceProvider = null;
        }
    }

    /**
     * The caller package comes from the binder uid, not from any argument, so a card can only be
     * removed in the name of the calling app; -1 is the id that failed registrations return, so it
     * is rejected here.
     */
    private void removeCardInternal(int cardId, int callUid, long startTime) {
        String callerPackage = PackageNameUtil.getPackageName(callUid);
        if (cardId == -1) {
            reportCardUsage(callerPackage, "removeCard", -1,
                System.currentTimeMillis() - startTime);
            DraleRiaLog.warn("RCS ", "removeCard: invalid card id, cardId = " + cardId);
            return;
        }
        // The navi card held by the car-and-phone manager is cleared only when it is the same card
        // being removed.
        if (CarAndPhoneCardManager.getInstance().getCardId() == cardId) {
            CarAndPhoneCardManager.getInstance().clearNaviCard();
        }
        CardDataCenter.getInstance().removeCardByThirdApp(cardId, callerPackage);
        reportCardUsage(callerPackage, "removeCard", 0,
            System.currentTimeMillis() - startTime);
    }

    /**
     * Mirrors removeCardInternal: it rejects -1 and merges the new layout into the car-and-phone
     * manager only when this id is the card that manager holds. The data center update runs for
     * every other valid id.
     */
    private void updateCardInternal(int cardId, RemoteViews view, Bundle extras, int callUid, long startTime) {
        String callerPackage = PackageNameUtil.getPackageName(callUid);
        if (cardId == -1) {
            reportCardUsage(callerPackage, "updateCard", -1,
                System.currentTimeMillis() - startTime);
            DraleRiaLog.warn("RCS ", "updateCard: invalid card id, cardId = " + cardId);
            return;
        }
        if (CarAndPhoneCardManager.getInstance().getCardId() == cardId) {
            CarAndPhoneCardManager.getInstance().mergeCardLayout(extras);
        }
        CardDataCenter.getInstance().updateCard(cardId, callerPackage,  extras);
    }

    /**
     * Sends a start request to the media app through the controller callback under the media card
     * permission; nothing is sent when the package name is empty.
     */
    private void callMediaStart(String packageName) {
        Bundle extras = new Bundle();
        extras.putString("MediaAction", "CallMediaStart");

        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("RCS ", "packageName is empty");
            return;
        }
        DraleRiaLog.info("RCS ", "callMediaStart");
        ThirdAppControllerUtil.callBack(packageName, extras,
            "DraleRiaMediaEvent", null, ThirdPermissionEnum.MEDIA_CARD_PERMISSION);
    }

    private static void dispatchEvent(int event, Bundle values) {
        ServiceProviderFactory.dispatchEvent(event, values);
    }

    /**
     * Result code 0 marks success and -1 failure in every call made in this class; timeUsed is the
     * number of milliseconds since the request started.
     */
    private void reportCardUsage(String callerPackage, String apiName, int resultCode, long timeUsed) {
        BdReporter.reportUseCarKit(new ApiReportContent(callerPackage, "DraleRiaCard",
            apiName, resultCode, timeUsed).toJsonObject());
    }

    /**
     * Returns false whenever the launcher model, its app list or the app entry is missing, so
     * packages the launcher does not know are never filtered.
     */
    private boolean isFilteredApp(String packageName) {
        LauncherModel model = LauncherAppState.getInstance().getModel();
        if (model == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        AllAppsList list = model.getAllAppsList();
        if (list == null) {
            return false;
        }
        Optional<AppInfo> appInfo = list.getAppInfo(packageName);
        if (!appInfo.isPresent()) {
            return false;
        }
        return ThirdAppAuthMgr.getInstance().shouldFilterApp(
            CommonUtil.getOptionalStr().orElse(null), appInfo.get());
    }

    /**
     * Asks PackageManager whether the calling package holds the service's own permission; an empty
     * package or a missing PackageManager counts as not granted.
     */
    private boolean hasDraleriaPermission(String callingPackage)  {
        if (TextUtils.isEmpty(callingPackage)) {
            return false;
        }
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            return false;
        }
        return packageManager.checkPermission("com.huawei.draleria.DRALERIA_PERMISSION", callingPackage)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers the fast path from the cached uid set under the lock. On a cache miss the icon
     * access permission is checked: if it is granted, the uid is cached and true is returned. If
     * it is not granted, the result of isDrivingScene is returned without caching. For example, a
     * uid with the permission is cached on its first call, so its second call returns true from
     * the set alone.
     */
    private boolean checkUidAuth(int callUid) {
        synchronized (CARD_LOCK) {
            if (mRegisteredUid.containsKey(callUid)) {
                return true;
            }
            DraleRiaLog.warn("RCS ", "call uid: " + Binder.getCallingUid() + " not register!");
        }

        if (!ThirdAppAuthMgr.getInstance().checkUidPermission(callUid, ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
            return ThirdAppAuthMgr.getInstance().isDrivingScene();
        }

        markUidRegistered(callUid);
        return true;
    }

    /**
     * Runs on the binder thread; the packageName read here was already overwritten with the
     * caller's own package by setValueWithAuth.
     */
    private void dispatchSetValue(int eventId, Bundle values) {
        if (values == null || values.isEmpty()) {
            DraleRiaLog.warn("RCS ", "values is empty!");
            return;
        }
        String packageName = BundleUtils2.getString(values, "packageName");
        if (!TextUtils.isEmpty(packageName)) {
            PhoneStateController.getInstance().setPackageName(packageName);
        }
        // A missing errorCode defaults to 0, which lets event 301000 start the media activity.
        int errorCode = BundleUtils2.getInt(values, "errorCode", 0);
        DraleRiaLog.info("RCS ", "type: " + eventId + " " + packageName);
        switch (eventId) {
            case 100001:
            case 201000:
            case 300000:
                // Keeps the provider so onDestroy can release it, then dispatches on the task
                // executor, so the binder call returns before providers handle the event; the
                // values bundle is passed on as is.
                Optional<BaseServiceProvider> optional = ServiceProviderFactory.getServiceProvider(eventId);
                if (optional.isPresent()) {
                    mServiceProvider = optional.get();
                }
                TaskExecutor.getInstance().execute(() -> DrasaFenService.dispatchEvent(eventId, values));
                break;
            case 100002:
                NotificationReceiverManager.getInstance(CarApplication.getAppContext()).enqueueBundle(values);
                break;
            case 201001:
                CarMapController.getInstance().updateNavStateFromBundle(packageName, values);
                break;
            case 301000:
                if (errorCode == 0) {
                    MediaActivityManager.getInstance().startBaseActivity(packageName);
                }
                break;
            case 302000:
                updateMediaActivity(packageName);
                break;
            case 303000:
                startOrUpdateMedia(packageName);
                break;
            default:
                // Other event ids are forwarded only when requestPkgName belongs to the calling
                // uid; getCallerPackage returns "" otherwise, and nothing is sent.
                String requestPkgName = getCallerPackage(BundleUtils2.getString(values, "requestPkgName"));
                if (!TextUtils.isEmpty(requestPkgName)) {
                    CapabilityCenter.getInstance().sendRequest(requestPkgName, Binder.getCallingUid(), eventId, values);
                }
                break;
        }
    }

    /**
     * Both failure cases return an empty Bundle instead of null, so callers always receive a
     * bundle.
     */
    private Bundle getValueWithAuth(int eventId) {
        if (!ThirdAppAuthMgr.getInstance().isAuthServiceReady()) {
            DraleRiaLog.warn("RCS ", "draleria not show! get value failed!");
            return new Bundle();
        }
        if (!checkUidAuth(Binder.getCallingUid())) {
            DraleRiaLog.warn("RCS ", "auth failed! getValue failed");
            return new Bundle();
        }
        return getBundleByType(eventId);
    }

    /**
     * The checks run in a fixed order: auth readiness, launcher filtering, legacy ROM handling for
     * one map package, then both permissions and the media-card check. The caller's uid is cached
     * only once all of these pass. Because of this, the uid stays cached even if
     * createCardInternal then returns -1.
     */
    private int registerCardWithAuth(String packageName, Bundle extras) {
        if (!ThirdAppAuthMgr.getInstance().isAuthServiceReady()) {
            DraleRiaLog.warn("RCS ", "draleria not show! register card failed!");
            return -1;
        }
        if (isFilteredApp(packageName)) {
            DraleRiaLog.info("RCS ", "registerCard failed, filter app. packageName=" + packageName);
            return -1;
        }
        long startTime = System.currentTimeMillis();
        // Resolves to the claimed package only if the calling uid owns it; otherwise "" comes
        // back, and the permission checks below then fail for that caller.
        String callerPackage = getCallerPackage(packageName);
        if (CommonWrapperUtil.isLegacyRom() && "com.sogou.map.android.maps".equals(callerPackage)) {
            DraleRiaLog.warn("RCS ", "SogouMap doesn't support EMUI10.X ");
            return -1;
        }
        if (!hasDraleriaPermission(callerPackage) || !hasCardAccessPermission(callerPackage)
            || isMusicCard(extras)) {
            // The failure report uses the package name the caller claimed, not the resolved caller
            // package.
            reportCardUsage(packageName, "createCard", -1,
                System.currentTimeMillis() - startTime);
            DraleRiaLog.warn("RCS ", "registerCard failed pkg:" + packageName + ";processName:" + callerPackage);
            return -1;
        }
        markUidRegistered(Binder.getCallingUid());
        return createCardInternal(packageName, extras, startTime);
    }

    /**
     * When auth is not ready, nothing is reported; a failed uid check is reported against the
     * package resolved from the caller's uid.
     */
    private void removeCardWithAuth(int mCardId) {
        if (!ThirdAppAuthMgr.getInstance().isAuthServiceReady()) {
            DraleRiaLog.warn("RCS ", "draleria not show! not need remove card");
            return;
        }
        long startTime = System.currentTimeMillis();
        int uid = Binder.getCallingUid();
        if (!checkUidAuth(uid)) {
            reportCardUsage(PackageNameUtil.getPackageName(uid), "removeCard",
                -1, System.currentTimeMillis() - startTime);
            DraleRiaLog.warn("RCS ", "auth failed! removeCard failed");
            return;
        }
        removeCardInternal(mCardId, uid, startTime);
    }

    private void setValueWithAuth(int eventId, Bundle values) {
        // Unlike the other entry points, this one also accepts calls while the auth service is not
        // ready, as long as isDrivingScene is true.
        if (!ThirdAppAuthMgr.getInstance().isAuthServiceReady() && !ThirdAppAuthMgr.getInstance().isDrivingScene()) {
            DraleRiaLog.warn("RCS ", "draleria not show and is not RemoteVoice! set value failed!");
            return;
        }
        if (values == null) {
            DraleRiaLog.warn("RCS ", "setValue fail, values is empty");
            return;
        }
        int callingUid = Binder.getCallingUid();
        if (!checkUidAuth(callingUid)) {
            DraleRiaLog.warn("RCS ", "auth failed! setValue failed");
            return;
        }
        // Overwrites any client-supplied packageName in the caller's bundle with the package
        // resolved from its uid before the bundle is dispatched.
        values.putString("packageName", PackageNameUtil.getPackageName(callingUid));
        dispatchSetValue(eventId, values);
    }

    /**
     * Acts only when a media activity is showing and the top activity is a MediaActivity that is
     * not in the foreground; in that case it restarts the base activity for the package.
     */
    private void updateMediaActivity(String packageName) {
        if (!MediaActivityManager.getInstance().isMediaActivityShowing()) {
            return;
        }
        Optional<Activity> optional = MediaActivityManager.getInstance().getTopActivity();
        Activity activity = optional.get();
        if (!(activity instanceof MediaActivity)) {
            return;
        }
        MediaActivity mediaActivity = (MediaActivity) activity;
        if (!mediaActivity.isInForeground()) {
            MediaActivityManager.getInstance().startBaseActivity(packageName);
        }
    }

    /**
     * Brings the base activity forward when one is already showing; otherwise it asks the media
     * app itself to start.
     */
    private void startOrUpdateMedia(String packageName) {
        if (MediaActivityManager.getInstance().isMediaActivityShowing()) {
            MediaActivityManager.getInstance().startBaseActivity(packageName);
        } else {
            callMediaStart(packageName);
        }
    }

    /**
     * The caller's package is resolved before the uid check so that a failed check can be reported
     * against it.
     */
    private void updateCardWithAuth(int manageId, RemoteViews view, Bundle extras) {
        if (!ThirdAppAuthMgr.getInstance().isAuthServiceReady()) {
            DraleRiaLog.warn("RCS ", "draleria not show! update card failed!");
            return;
        }

        int uid = Binder.getCallingUid();
        long startTime = System.currentTimeMillis();
        String packageName = PackageNameUtil.getPackageName(uid);
        if (!checkUidAuth(uid)) {
            reportCardUsage(packageName, "updateCard", -1,
                System.currentTimeMillis() - startTime);
            DraleRiaLog.warn("RCS ", "auth failed! updateCard failed");
            return;
        }
        updateCardInternal(manageId, view, extras, uid, startTime);
    }

    /**
     * Must run on the binder thread, because the package name comes from Binder.getCallingUid. For
     * the one map package checked here, the CarDisplayUtils bundle is used only when
     * isMapCardSupported is false and the free-form manager's isCardSupported is true; every other
     * caller gets CarDisplayWrapperUtils.getDisplayInfo.
     */
    private Bundle getCarDisplayInfo() {
        String pkgName = PackageNameUtil.getPackageName(Binder.getCallingUid());
        DraleRiaLog.info("RCS ", "CAR_DISPLAY_INFO_EVENT_ID pkgName = " + pkgName);
        if ("com.autonavi.minimap".equals(pkgName)) {
            if (!MapFreeFormCardManager.isMapCardSupported("com.autonavi.minimap")
                && MapFreeFormCardManager.getInstance().isCardSupported("com.autonavi.minimap", 0)) {
                return CarDisplayUtils.getDisplayInfoBundle();
            }
        }
        return CarDisplayWrapperUtils.getDisplayInfo();
    }

    private Bundle getDarkModeValue() {
        Bundle values = new Bundle();
        values.putBoolean("isDarkMode", ThemeConfigManager.getInstance().isDarkMode());
        return values;
    }

    private Bundle getAllowUseDraleRiaValue() {
        Bundle values = new Bundle();
        values.putBoolean("isAllowUseDraleRia", DraleRiaUserConfig.isAvailable());
        return values;
    }

    /**
     * The list holds at most one package. When no non-trial map app exists, the list is returned
     * empty and the install guide is started as a side effect.
     */
    private Bundle getNavPackageValue() {
        Optional<AppInfo> info = CarDefaultAppManager.getInstance().getNonTrialMapApp();
        Bundle values = new Bundle();
        ArrayList<String> mapPkgList = new ArrayList<>(10);
        if (info.isPresent()) {
            mapPkgList.add(info.get().getPackageName());
        } else {
            AppIxvaFenUtils.startToGuideInstallApp(2);
        }
        values.putStringArrayList("DraleRia_NAV_PKG_NAME", mapPkgList);
        return values;
    }

    /**
     * Returns the argument unchanged only when it appears among the packages of the calling uid;
     * any other case, including empty input or a missing PackageManager, yields "".
     */
    private String getCallerPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            return "";
        }
        String[] callerPackages = packageManager.getPackagesForUid(Binder.getCallingUid());
        if (callerPackages == null) {
            return "";
        }
        for (String caller : callerPackages) {
            if (caller.equals(packageName)) {
                return caller;
            }
        }
        return "";
    }
}
