/*
 * Receives capability requests posted by other packages, validates them and routes each by its
 * numeric capability type: car-service types become service notifications, and the rest go to the
 * car control manager, the map shortcut manager, or cruise and familiar report broadcasts.
 * Broadcasts fan out to registered IReportCallback instances, delivered on the main thread or
 * posted to TaskExecutor's main handler. The latest cruise or familiar bundle is cached so a
 * callback registered later gets it replayed at once, and destroyResource clears both caches and
 * all callbacks.
 */
package app.bratazo;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;
import app.shortcut.navcard.MapShortcutManager;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.client.control.carcontrol.CarControlDataMgr;
import com.huawei.draleria.client.control.carservice.CarServiceDataManager;
import com.huawei.draleria.client.control.carservice.CarServiceUtils;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.client.IReportCallback;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 原子能力的上报处理
 */
public class AtomServiceReportClient extends AbstractCapabilityClient<CapabilityResponse, AtomServiceRequest> {
    private static final String TAG = "AtomServiceReportClient ";
    /**
     * Requests whose capability type is below this are rejected in validateRequest before any
     * routing.
     */
    private static final long MIN_CAPABILITY_TYPE = 1000000000;
    /**
     * Copy-on-write lets the broadcast loops iterate over a snapshot while callbacks are added or
     * removed; duplicates are allowed, so a callback registered twice is notified twice.
     */
    private List<IReportCallback> reportCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Last cruise and familiar report bundles; updateCachedState sets one only while clearing the
     * other, so at most one is non-null at a time.
     */
    private Bundle cruiseData = null;
    private Bundle familiarData = null;

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.ATOM_CAPABILITY;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public void initResource() {

    }

    /**
     * With the caches cleared, a callback registered after this gets no replay.
     */
    @Override
    public void destroyResource() {
        reportCallbacks.clear();
        cruiseData = null;
        familiarData = null;
    }

    @Override
    public AtomServiceRequest converParams(Bundle params) {
        AtomServiceRequest atomServiceRequest = new AtomServiceRequest();
        atomServiceRequest.initRequest(params);
        return atomServiceRequest;
    }

    /**
     * On failure post returns without calling responseCallback, so the caller gets no response.
     * Params must be present, which the later get() calls on request.getParams() rely on.
     */
    private boolean validateRequest(AtomServiceRequest request,
                                    ResponseCallback2<CapabilityResponse> responseCallback, String pkgName) {
        if (request == null || responseCallback == null || TextUtils.isEmpty(pkgName)) {
            //必须要有结果回调
            DraleRiaLog.warn(TAG, "post request no callback or pkg name is null or params is null!");
            return false;
        } else if (!request.getParams().isPresent() || request.getCapabilityType() < MIN_CAPABILITY_TYPE) {
            DraleRiaLog.warn(TAG, "post request params is invalid!");
            return false;
        }
        return true;
    }

    /**
     * Stamps the current time into the request's own params bundle, so the same bundle, later
     * cached and broadcast, carries it.
     */
    private void markStartTime(AtomServiceRequest request) {
        Bundle actionStartTime = request.getParams().orElse(null);
        if (actionStartTime != null) {
            actionStartTime.putLong("cruise_report_action_start_time", System.currentTimeMillis());
        }
    }

    /**
     * cardType indexes ConstantUtils.CardType.values(); only the insurance and maintenance
     * constants are handled here, and any other type returns false so post falls through to
     * dispatchRequest.
     */
    private boolean handleCarServiceRequest(int cardType, AtomServiceRequest request,
                                            ResponseCallback2<CapabilityResponse> responseCallback, String pkgName, int requestCapability) {
        switch (ConstantUtils.CardType.values()[cardType]) {
            case CAR_INSURANCE:
                CarServiceDataManager.getInstance().addServiceNotification(request.getParams().get(), pkgName,
                        requestCapability, ConstantUtils.CardType.CAR_INSURANCE.getValue());
                responseCallback.onResponse(new ErrorResponse(0, "success"));
                return true;
            case CAR_MAINTENANCE:
                CarServiceDataManager.getInstance()
                        .addServiceNotification(request.getParams().get(), pkgName,
                                requestCapability, ConstantUtils.CardType.CAR_MAINTENANCE.getValue());
                responseCallback.onResponse(new ErrorResponse(0, "success"));
                return true;
            default:
                return false;
        }
    }

    private void dispatchRequest(int requestCapability, AtomServiceRequest request,
                                 String pkgName,
                                 ResponseCallback2<CapabilityResponse> responseCallback) {
        // The sender's package is written into params before routing, so downstream handlers and
        // any cached bundle can see who posted it.
        Bundle params = request.getParams().orElse(null);
        if (params != null) {
            params.putString("DraleRia_NAV_PKG_NAME", pkgName);
        }

        // Each known type answers success through the callback itself except the map shortcut
        // type, which hands the callback to MapShortcutManager; unknown types get code 500.
        switch (requestCapability) {
            case 1003001001:
                CarControlDataMgr.getInstance().notifyDataChange(params, pkgName);
                responseCallback.onResponse(new ErrorResponse(0, "success"));
                break;

            case 1003001002:
                CarControlDataMgr.getInstance().notifyToast(params, pkgName);
                responseCallback.onResponse(new ErrorResponse(0, "success"));
                break;

            case 1004001001:
                // Caching follows mapRequestMethod rather than the capability type, and runs
                // before the broadcast so the cache already holds the new bundle when listeners
                // run.
                updateCachedState(params);
                broadcastCruiseReport(params, responseCallback);
                break;

            case 1004001002:
                updateCachedState(params);
                broadcastFamiliarReport(params, responseCallback);
                break;

            case 1004001003:
                MapShortcutManager.getInstance().handlePostRequest(pkgName,
                        params, responseCallback, System.currentTimeMillis());
                break;

            default:
                responseCallback.onResponse(new ErrorResponse(500, "params is error"));
                break;
        }
    }

    /**
     * For example reportCruiseData stores params as cruiseData and drops familiarData, while
     * offCruiseMode only drops cruiseData; a missing or unknown method changes nothing.
     */
    private void updateCachedState(Bundle params) {
        String method = BundleUtils2.getString(params, "mapRequestMethod");
        if (TextUtils.isEmpty(method)) {
            DraleRiaLog.warn(TAG, "mapRequestMethod is null");
            return;
        }
        switch (method) {
            case "reportCruiseData":
                cruiseData = params;
                familiarData = null;
                break;
            case "reportFamiliarData":
                familiarData = params;
                cruiseData = null;
                break;
            case "offFamiliarMode":
            case "onCruiseMode":
                familiarData = null;
                break;
            case "offCruiseMode":
            case "onFamiliarMode":
                cruiseData = null;
                break;
            default:
                DraleRiaLog.info(TAG, "no handle");
                break;
        }
    }

    private void broadcastCruiseReport(Bundle params,
                                       ResponseCallback2<CapabilityResponse> responseCallback) {
        DraleRiaLog.info(TAG, "send LOCAL_ACTION_CRUISE_REPORT");
        for (IReportCallback callback : reportCallbacks) {
            reportCruiseToCallback(callback, params);
        }

        // Success is answered after posting to each callback, so it may arrive before the posted
        // deliveries have run.
        responseCallback.onResponse(new ErrorResponse(0, "success"));
    }

    private void broadcastFamiliarReport(Bundle params,
                                         ResponseCallback2<CapabilityResponse> responseCallback) {
        DraleRiaLog.info(TAG, "send LOCAL_ACTION_FAMILIAR_REPORT");
        for (IReportCallback callback : reportCallbacks) {
            reportFamiliarToCallback(callback, params);
        }

        responseCallback.onResponse(new ErrorResponse(0, "success"));
    }

    /**
     * Calls the listener inline when already on the main looper, otherwise posts it to
     * TaskExecutor's main handler for later delivery.
     */
    private void reportCruiseToCallback(IReportCallback callback, Bundle params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.cruiseMessageReport(params);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(
                    () -> deliverCruiseMessage(callback, params));
        }
    }

    private static void deliverCruiseMessage(IReportCallback callback, Bundle params) {
        callback.cruiseMessageReport(params);
    }

    private void reportFamiliarToCallback(IReportCallback callback, Bundle params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.familiarMessageReport(params);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(
                    () -> deliverFamiliarMessage(callback, params));
        }
    }

    private static void deliverFamiliarMessage(IReportCallback callback, Bundle params) {
        callback.familiarMessageReport(params);
    }

    @Override
    public void query(AtomServiceRequest request,
                      ResponseCallback2<CapabilityResponse> responseCallback) {
        // 暂无query请求
    }

    /**
     * Order matters: validate, stamp the start time for the cruise type, try the car-service
     * route, then dispatch. getCardTypeByNfId yields Integer.MIN_VALUE for types that are not car
     * services, and a handled car-service request never reaches dispatchRequest.
     */
    @Override
    public void post(AtomServiceRequest request,
                     ResponseCallback2<CapabilityResponse> responseCallback, String pkgName) {
        DraleRiaLog.info(TAG, "post AtomServiceRequest");

        if (!validateRequest(request, responseCallback, pkgName)) {
            return;
        }

        int requestCapability = request.getCapabilityType();
        if (requestCapability == 1004001001) {
            markStartTime(request);
        }

        int cardType = CarServiceUtils.getCardTypeByNfId(requestCapability);
        if (cardType != Integer.MIN_VALUE) {
            if (handleCarServiceRequest(cardType, request, responseCallback, pkgName, requestCapability)) {
                DraleRiaLog.info(TAG, "finish car owner service.");
                return;
            }
        }

        dispatchRequest(requestCapability, request, pkgName, responseCallback);
    }

    /**
     * Replays any cached bundle right after adding, through the same delivery path as broadcasts;
     * the fields are read into locals so the bundle checked for null is the one delivered.
     */
    @Override
    public void registerReportCallback(IReportCallback callback) {
        if (callback != null) {
            reportCallbacks.add(callback);
            Bundle cruise = cruiseData;
            if (cruise != null) {
                reportCruiseToCallback(callback, cruise);
            }
            Bundle familiar = familiarData;
            if (familiar != null) {
                reportFamiliarToCallback(callback, familiar);
            }
        }
    }

    /**
     * Removes one occurrence, so a callback added twice needs two unregister calls.
     */
    @Override
    public void unregisterReportCallback(IReportCallback callback) {
        if (callback != null) {
            reportCallbacks.remove(callback);
        }
    }
}
