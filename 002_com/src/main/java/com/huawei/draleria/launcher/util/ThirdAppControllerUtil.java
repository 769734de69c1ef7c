/*
 * Sends named events, packed in bundles, to services of other apps, and tells those apps when
 * casting starts or stops. callBack is the common path: it tags the bundle with a fresh request id
 * and reuses the connector stored for the package. If there is none, it creates one once
 * PackageManager finds exactly one permitted service. It then either delivers the event over a
 * live connection or binds first. Start and stop notices send a broadcast, then call back every
 * package whose service declares the matching lifecycle action and passes both permission checks.
 * The static sIsCasting flag lets a pending stop notice give up if casting resumes.
 */
package com.huawei.draleria.launcher.util;

import app.broadcast.BroadcastUtil;
import app.cardata.CarDataChannelManager;
import app.request.RequestStore;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.common.CommonUtil;

import app.exception.CarChannelNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Every member is static, so the casting flag and the connectors reached through
 * ThirdAppConnectorStore are shared process-wide.
 */
public abstract class ThirdAppControllerUtil {
    /**
     * Bundle flag that makes callBack switch on retrying for the package's connector.
     */
    public static final String ENABLE_RETRY_CONNECT_KEY = "reTryConnect";

    public static final String FILTER_EVENT = "com.huawei.draleria.CALLBACK_EVENT";

    public static final String FILTER_REMOVECORD = "com.huawei.draleria.CALLBACK_REMOVECARD";

    public static final String FILTER_STARTED = "com.huawei.draleria.CALLBACK_DRALERIA_STARTED";

    public static final String FILTER_STOPPED = "com.huawei.draleria.CALLBACK_DRALERIA_STOPPED";

    /**
     * This value and the next are the only ones notificationThirdApp accepts.
     */
    public static final int DRALERIA_START_CASTING = 0;

    public static final int DRALERIA_STOPPED_CASTING = 1;

    public static final String PARAMS_KEY_CARD_ID = "cardId";

    public static final String PARAMS_KEY_ONLY_NOTIFY = "isOnlyNotify";

    private static final String TAG = "ThirdAppControllerUtil ";

    private static final int DEFAULT_SIZE = 1;

    private static final int DISPLAY_ORIENTATION_LANDSCAPE = 0;

    private static final int DISPLAY_ORIENTATION_PORTRAIT = 1;

    private static final long DELAY_TIME = 200;

    private static final int MAX_TRY_TIMES = 10;

    private static final String INTENT_DRALERIA_READY_KEY = "isDraleRiaAlertFinish";

    /**
     * Set by notificationThirdApp and read by the delayed stop retries, which stop once casting
     * has started again.
     */
    private static boolean sIsCasting = false;

    /**
     * Only acts on a connector already stored for the package; a cardId of -1 is rejected. The
     * single id is handed over in a one-element list.
     */
    public static void addAutoRemoveCardId(String pkgName, int cardId) {
        if (TextUtils.isEmpty(pkgName) || cardId == -1) {
            DraleRiaLog.warn(TAG, "params is error");
            return;
        }
        ICardConnector connector = ThirdAppConnectorStore.getConnector(pkgName);
        if (connector == null) {
            DraleRiaLog.warn(TAG, "not find the pkgName: " + pkgName + " ongoing connector");
            return;
        }
        List<Integer> cardIdList = new ArrayList<>(1);
        cardIdList.add(Integer.valueOf(cardId));
        connector.addAutoRemoveCardId(cardIdList);
    }

    /**
     * true only means the package and bundle were non-empty; callBack may still drop the event,
     * for example when no single permitted service is found.
     */
    public static boolean onChange(String pkgName, Bundle params) {
        if (TextUtils.isEmpty(pkgName) || BundleUtils2.isEmpty(params)) {
            DraleRiaLog.debug(TAG, "pkgName or params is empty!");
            return false;
        }
        callBack(pkgName, params, "DraleRiaEventChange");
        return true;
    }

    public static void onResult(String pkgName, Bundle result) {
        if (TextUtils.isEmpty(pkgName) || BundleUtils2.isEmpty(result)) {
            DraleRiaLog.debug(TAG, "pkgName or params is empty!");
        } else {
            callBack(pkgName, result, "DraleRiaEventResult");
        }
    }

    /**
     * Looks the service up under ICON_ACCESS_PERMISSION and stores null task data under the new
     * request id.
     */
    public static void callBack(String pkgName, Bundle params, String eventResult) {
        callBack(pkgName, params, eventResult, null, ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    /**
     * Changes the caller's bundle by adding requestId, so a bundle reused across calls carries the
     * id of the latest one.
     */
    public static void callBack(String pkgName, Bundle params, String eventResult, JobTaskData taskData, ThirdPermissionEnum permission) {
        if (checkCallbackParams(pkgName, eventResult, permission)) {
            if (params != null) {
                // Each dispatch gets a new random id, kept in RequestStore with taskData and sent
                // to the app in the bundle under the same id.
                String requestId = UUID.randomUUID().toString();
                RequestStore.addRequest(requestId, taskData);
                params.putString("requestId", requestId);
            }
            ICardConnector connector = ThirdAppConnectorStore.getConnector(pkgName);
            DraleRiaLog.debug(TAG, "pkgName = " + pkgName + " connector = " + connector);
            if (connector == null) {
                // IS_VOICE_REMOTE requests find the service without the permission filter in
                // queryService.
                boolean isRemoteVoice = BundleUtils2.getBoolean(params, "IS_VOICE_REMOTE", false);
                DraleRiaLog.debug(TAG, "callBack isRemoteVoice " + isRemoteVoice);
                List<ResolveInfo> resolveInfos = queryService("com.huawei.draleria.CALLBACK_EVENT", pkgName, permission, isRemoteVoice);
                // Zero or several matching services in the package drop the event; a connector is
                // only created when exactly one matches.
                if (CommonUtil.isCollectionEmpty(resolveInfos) || resolveInfos.size() != 1) {
                    DraleRiaLog.debug(TAG, "ResolveInfo is empty!");
                    return;
                }
                connector = ThirdAppConnectorStore.addConnector(new ThirdAppConnector(pkgName));
            }
            // Once enabled, retry stays on the stored connector for later calls; a false or
            // missing flag does not turn it off here.
            if (BundleUtils2.getBoolean(params, "reTryConnect", false)) {
                connector.enableRetryConnect(true);
            }
            boolean isConnected = connector.isConnected();
            DraleRiaLog.debug(TAG, "pkgName = " + pkgName + " connector.isConnected() = " + isConnected);
            if (isConnected) {
                connector.callBackApp(eventResult, params);
            } else if (connector instanceof ThirdAppConnector) {
                Optional<Intent> permissionIntentOptional = BundleUtils2.getParcelable(params, "permissionIntent");
                try {
                    ((ThirdAppConnector) connector).bindApp("com.huawei.draleria.CALLBACK_EVENT", eventResult, params, permissionIntentOptional.orElse(null));
                } catch (IllegalArgumentException e) {
                    DraleRiaLog.error(TAG, "IllegalArgumentException bindService exception");
                } catch (SecurityException e) {
                    DraleRiaLog.error(TAG, "SecurityException bindService exception");
                }
            }
        }
    }

    private static boolean checkCallbackParams(String pkgName, String eventResult, ThirdPermissionEnum permission) {
        // Checks the package, then the event name, then the permission, and logs only the first
        // failure.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.debug(TAG, "pkgName is empty!");
            return false;
        } else if (TextUtils.isEmpty(eventResult)) {
            DraleRiaLog.debug(TAG, "eventType is empty");
            return false;
        } else if (permission != null) {
            return true;
        } else {
            DraleRiaLog.debug(TAG, "permission is null");
            return false;
        }
    }

    /**
     * An already stored connector is only marked auto-remove. Otherwise the lookup uses the given
     * action with CARD_ACCESS_PERMISSION, and the new connector binds with no event or bundle.
     * queryService never returns null, so an empty result just reaches the debug log.
     */
    public static void addAppConnector(String pkgName, String action) {
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(action)) {
            ICardConnector connector = ThirdAppConnectorStore.getConnector(pkgName);
            if (connector == null) {
                List<ResolveInfo> resolveInfos = queryService(action, pkgName, ThirdPermissionEnum.CARD_ACCESS_PERMISSION);
                if (resolveInfos.size() == 1) {
                    ICardConnector newConnector = ThirdAppConnectorStore.addConnector(new ThirdAppConnector(pkgName));
                    newConnector.setAutoRemove(true);
                    try {
                        if (newConnector instanceof ThirdAppConnector) {
                            ((ThirdAppConnector) newConnector).bindApp(action, null, null, null);
                        }
                    } catch (IllegalArgumentException e) {
                        DraleRiaLog.error(TAG, "IllegalArgumentException bindService exception");
                    } catch (SecurityException e) {
                        DraleRiaLog.error(TAG, "SecurityException bindService exception");
                    }
                } else {
                    DraleRiaLog.debug(TAG, "ResolveInfo is empty!");
                }
            } else {
                connector.setAutoRemove(true);
            }
        } else {
            DraleRiaLog.warn(TAG, "params is null");
        }
    }

    public static void removeCard(String pkgName, int cardId) {
        DraleRiaLog.debug(TAG, "notify third app remove card, pkgName:" + pkgName + ", cardId:" + cardId);
        if (!TextUtils.isEmpty(pkgName)) {
            Bundle data = new Bundle();
            data.putInt("cardId", cardId);
            // The literal sender name android.uid.phone:1001 is redirected to
            // com.android.incallui, whose service then gets the removal.
            if (TextUtils.equals("android.uid.phone:1001", pkgName)) {
                pkgName = "com.android.incallui";
            }
            callBack(pkgName, data, "DraleRiaRemoveCard");
        }
    }

    /**
     * Sends MediaHeartBeat under DraleRiaMediaEvent and looks the service up with
     * MEDIA_CARD_PERMISSION instead of the default icon permission.
     */
    public static void callMediaHeartBeat(String pkgName) {
        DraleRiaLog.debug(TAG, "callMediaHeartBeat, pkgName: " + pkgName);
        if (!TextUtils.isEmpty(pkgName)) {
            Bundle data = new Bundle();
            data.putString("MediaAction", "MediaHeartBeat");
            callBack(pkgName, data, "DraleRiaMediaEvent", null, ThirdPermissionEnum.MEDIA_CARD_PERMISSION);
        }
    }

    /**
     * 0 sends the start notice at once, 1 begins the stop polling at try 1, and any other value is
     * logged and ignored. The flag is set before either notice, so a pending stop retry sees the
     * change.
     */
    public static void notificationThirdApp(int view) {
        if (view != 0) {
            if (view != 1) {
                DraleRiaLog.warn(TAG, "type is error!");
                return;
            }
            sIsCasting = false;
            notificationThirdAppDraleRiaStopped(1);
            return;
        }
        sIsCasting = true;
        BroadcastUtil.sendDraleRiaStarted(CarApplication.getAppContext());
        draleriaStarted();
    }

    /**
     * Polls every 200 ms while isRomBelow1010 is false and cast mode is still reported. Tries 1 to
     * 10 each check the mode, and try 10 schedules try 11, which sends the notice anyway. The
     * notice therefore goes out at most 10 delays, about 2000 ms, after the request. If sIsCasting
     * turns true meanwhile, the chain ends with no notice.
     */
    private static void notificationThirdAppDraleRiaStopped(int tryTimes) {
        if (sIsCasting) {
            DraleRiaLog.debug(TAG, "The DraleRia has switched to the projection mode.");
        } else if (tryTimes > 10) {
            DraleRiaLog.debug(TAG, "reaches max try times.");
            sendDraleRiaCastingStopped();
        } else if (CommonWrapperUtil.isRomBelow1010() || !HwPCUtilsEx.isDraleRiaCastMode()) {
            DraleRiaLog.debug(TAG, "notification third app draleria stopped!");
            sendDraleRiaCastingStopped();
        } else {
            int nextTryTimes = tryTimes + 1;
            DraleRiaLog.debug(TAG, "postDelayed draleria stopped notification third app");
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> notificationThirdAppDraleRiaStopped(nextTryTimes), 200);
        }
    }

    /**
     * The broadcast goes out before the per-service callbacks.
     */
    private static void sendDraleRiaCastingStopped() {
        BroadcastUtil.sendDraleRiaStopped(CarApplication.getAppContext());
        draleriaStopped();
    }

    /**
     * The car reports a comma-separated package list, and each entry gets DraleRiaCallBack with
     * isDraleRiaAlertFinish true. A channel error leaves the list null, which ends here like an
     * empty list. Empty entries, as in "a,,b", are rejected by callBack's own check.
     */
    public static void draleriaAlertFinished() {
        DraleRiaLog.debug(TAG, "draleria alert finished");
        String pkgNameList = null;
        try {
            pkgNameList = CarDataChannelManager.getInstance().getCarThirdServiceMgr().getCarServicePackageName();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "CarChannelNotFoundException");
        }
        if (TextUtils.isEmpty(pkgNameList)) {
            DraleRiaLog.warn(TAG, "cant get car service app pkgName form car");
            return;
        }
        List<String> pkgNames = Arrays.asList(pkgNameList.split(","));
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_DRALERIA_READY_KEY, true);
        for (String pkgName : pkgNames) {
            // The same bundle goes to every package, and each callBack overwrites its requestId.
            callBack(pkgName, bundle, "DraleRiaCallBack");
        }
    }

    private static void draleriaStarted() {
        // The null package makes the lookup search every installed app for the lifecycle action;
        // start notices carry the car info bundle, stop notices an empty one.
        notifyDraleRiaStartOrStop(queryService("com.huawei.draleria.CALLBACK_DRALERIA_STARTED", null, ThirdPermissionEnum.CARD_ACCESS_PERMISSION), CommonUtil.getCarInfoBundle(), "DraleRiaStarted");
    }

    private static void draleriaStopped() {
        notifyDraleRiaStartOrStop(queryService("com.huawei.draleria.CALLBACK_DRALERIA_STOPPED", null, ThirdPermissionEnum.CARD_ACCESS_PERMISSION), new Bundle(), "DraleRiaStopped");
    }

    private static void notifyDraleRiaStartOrStop(List<ResolveInfo> serviceInfoList, Bundle params, String notifyType) {
        // A package must pass the CARD_ACCESS check in queryService and the LIFECYCLE_MONITOR
        // check here. If no connector exists, callBack then looks up its CALLBACK_EVENT service
        // under ICON_ACCESS_PERMISSION.
        for (ResolveInfo info : serviceInfoList) {
            ServiceInfo serviceInfo = info.serviceInfo;
            if (serviceInfo != null) {
                String pkgName = serviceInfo.packageName;
                if (!TextUtils.isEmpty(pkgName) && ThirdAppAuthMgr.getInstance().isPermittedStrict(pkgName, null, ThirdPermissionEnum.LIFECYCLE_MONITOR_PERMISSION)) {
                    callBack(pkgName, params, notifyType);
                }
            }
        }
    }

    private static List<ResolveInfo> queryService(String action, String pkgName, ThirdPermissionEnum permission) {
        return queryService(action, pkgName, permission, false);
    }

    /**
     * Never returns null: a missing PackageManager or no match gives an empty list. A null or
     * empty pkgName leaves the intent unrestricted, so services of every package are found.
     * Entries without serviceInfo or a package name are skipped.
     */
    private static List<ResolveInfo> queryService(String action, String pkgName, ThirdPermissionEnum permission, boolean isRemoteVoice) {
        List<ResolveInfo> serviceInfoList;
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.debug(TAG, "cant get package manager");
            return new ArrayList<>(1);
        }
        List<ResolveInfo> serviceInfoLists = packageManager.queryIntentServices(intent, 0);
        if (CommonUtil.isCollectionEmpty(serviceInfoLists)) {
            serviceInfoList = new ArrayList<>(1);
        } else {
            serviceInfoList = new ArrayList<>(serviceInfoLists.size());
            for (ResolveInfo info : serviceInfoLists) {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    // Remote voice requests skip the permission check.
                    if (!TextUtils.isEmpty(packageName) && (isRemoteVoice || ThirdAppAuthMgr.getInstance().isPermittedStrict(packageName, null, permission))) {
                        serviceInfoList.add(info);
                    }
                }
            }
        }
        return serviceInfoList;
    }

    public static void cleanConnector() {
        ThirdAppConnectorStore.cleanConnector();
    }
}
