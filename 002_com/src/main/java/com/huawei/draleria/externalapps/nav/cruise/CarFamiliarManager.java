/*
 * Relays cruise "familiar mode" traffic between map apps and one listener. Incoming reports arrive
 * through familiarMessageReport once this object is registered with the atom capability client.
 * Each report is checked for a package name and a "mapRequestMethod" value, then routed to a
 * handler that forwards it to the FamiliarStateListener. Outgoing requests (close familiar mode,
 * or move from familiar to ongoing) go out through CruiseUtils with a result callback, and the
 * reply's "errorCode" decides whether the listener hears success or failure. Every notification
 * goes through the single listener field and is dropped while that field is null.
 */
package com.huawei.draleria.externalapps.nav.cruise;

import android.os.Bundle;
import android.text.TextUtils;

import capability.CapabilityCenter;

import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityClientItf;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.client.IReportCallback;

import app.display6.CarDisplayUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import app.util3.BundleUtils2;

public class CarFamiliarManager implements IReportCallback {
    private static final String TAG = "CarFamiliarManager ";

    /**
     * Sole receiver of every notification. setStateListener replaces it rather than adding to it,
     * and null silences all events.
     */
    private FamiliarStateListener listener;

    private CarFamiliarManager() {
    }

    /**
     * Returns a new object on each call rather than a shared one. A caller must keep the instance
     * it registered and unregister with that same one, because both calls pass the object itself
     * as the report callback.
     */
    public static CarFamiliarManager getInstance() {
        return new CarFamiliarManager();
    }

    /**
     * Reports are dropped unless the bundle is non-null and carries a non-empty package name under
     * "DraleRia_NAV_PKG_NAME".
     */
    @Override
    public void familiarMessageReport(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "familiarMessageReport with empty extras");
            return;
        }
        // This package name is passed to every listener call and identifies which map app sent the
        // report.
        String reportDataPkg = BundleUtils2.getString(bundle, "DraleRia_NAV_PKG_NAME");
        if (TextUtils.isEmpty(reportDataPkg)) {
            DraleRiaLog.warn(TAG, "familiarMessageReport reportDataPkg is empty");
            return;
        }
        handleFamiliarReport(reportDataPkg, bundle);
    }

    private void handleFamiliarReport(String reportDataPkg, Bundle bundle) {
        // A missing or empty method name stops the report here, even though the package check has
        // already passed.
        String mapRequestMethod = BundleUtils2.getString(bundle, "mapRequestMethod");
        if (TextUtils.isEmpty(mapRequestMethod)) {
            DraleRiaLog.warn(TAG, "mapRequestMethod is null");
            return;
        }
        DraleRiaLog.info(TAG, "handleFamiliarReport mapRequestMethod:" + mapRequestMethod);
        switch (mapRequestMethod) {
            case "offFamiliarMode":
                handleOffFamiliarEvent(reportDataPkg, bundle);
                break;
            case "onFamiliarMode":
                handleOnFamiliarEvent(reportDataPkg, bundle);
                break;
            case "reportFamiliarData":
                handleFamiliarData(reportDataPkg, bundle);
                break;
            // Unknown method names are logged and ignored, and the listener is not told.
            default:
                DraleRiaLog.info(TAG, "no handle");
                break;
        }
    }

    /**
     * Forwards only the nested "reportData" bundle, and only when it holds at least one entry and
     * a listener is set.
     */
    private void handleFamiliarData(String reportDataPkg, Bundle bundle) {
        Bundle reportBundle = BundleUtils2.getBundle(bundle, "reportData");
        if (!reportBundle.isEmpty() && this.listener != null) {
            this.listener.onReceiveFamiliarData(reportDataPkg, reportBundle);
        }
    }

    private void handleOffFamiliarEvent(String reportDataPkg, Bundle bundle) {
        DraleRiaLog.info(TAG, "receive familiar event\uff1aoff cruise mode reportDataPkg=" + reportDataPkg);
        FamiliarStateListener familiarStateListener = this.listener;
        if (familiarStateListener != null) {
            familiarStateListener.onReceiveOffFamiliarMessage(reportDataPkg);
        }
    }

    private void handleOnFamiliarEvent(String reportDataPkg, Bundle bundle) {
        DraleRiaLog.info(TAG, "receive familiar event\uff1aon cruise mode reportDataPkg=" + reportDataPkg);
        FamiliarStateListener familiarStateListener = this.listener;
        if (familiarStateListener != null) {
            familiarStateListener.onReceiveOnFamiliarMessage(reportDataPkg);
        }
    }

    public void sendCloseFamiliar(final String mapPkg) {
        if (TextUtils.isEmpty(mapPkg)) {
            return;
        }
        // With no car display context present, nothing is sent and no result callback fires, so
        // the listener hears neither success nor failure.
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return;
        }
        // The lambda captures mapPkg so the reply is credited to the package that was asked.
        // onCloseResult runs when the job reports back.
        JobTaskData jobTaskData = new JobTaskData(20000, result -> onCloseResult(mapPkg, result), null);
        DraleRiaLog.info(TAG, "send familiar close event to " + mapPkg);
        CruiseUtils.sendCruiseCallback(mapPkg, "offFamiliarMode", jobTaskData, false);
    }

    private void onCloseResult(String mapPkg, Bundle result) {
        // A reply without "errorCode" reads as -1 and counts as a failure; only exactly 0 counts
        // as success.
        int resultCode = result.getInt("errorCode", -1);
        DraleRiaLog.info(TAG, "familiar close result:" + resultCode);
        if (resultCode == 0) {
            // Success is handed to the main thread's handler. Failure, below, is reported directly
            // on whichever thread delivered the result.
            TaskExecutor.getInstance().getMainHandler().post(() -> postCloseSuccess(mapPkg));
        } else {
            notifyCloseFailed(mapPkg);
        }
    }

    private void postCloseSuccess(String mapPkg) {
        notifyCloseSuccess(mapPkg);
    }

    private void notifyCloseSuccess(String mapPkg) {
        FamiliarStateListener familiarStateListener = this.listener;
        if (familiarStateListener != null) {
            familiarStateListener.onReceiveCloseFamiliarSuccess(mapPkg);
        }
    }

    private void notifyCloseFailed(String mapPkg) {
        FamiliarStateListener familiarStateListener = this.listener;
        if (familiarStateListener != null) {
            familiarStateListener.onReceiveCloseFamiliarFailed(mapPkg);
        }
    }

    /**
     * Does nothing when no atom capability client is available, and raises no error.
     */
    public void registerFamiliarCallback() {
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY)
                .ifPresent(itf -> registerReportCallback(itf));
    }

    public void unregisterFamiliarCallback() {
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY)
                .ifPresent(itf -> unregisterReportCallback(itf));
    }

    private void registerReportCallback(CapabilityClientItf itf) {
        itf.registerReportCallback(this);
    }

    private void unregisterReportCallback(CapabilityClientItf itf) {
        itf.unregisterReportCallback(this);
    }

    /**
     * Passing null detaches the current listener.
     */
    public void setStateListener(FamiliarStateListener listener2) {
        this.listener = listener2;
    }

    /**
     * Same flow as sendCloseFamiliar, but the request method is "fromFamiliarToOngoingMode" and
     * replies go to onToOngoingResult.
     */
    public void sendFromFamiliarToOngoing(final String mapPkg) {
        if (TextUtils.isEmpty(mapPkg)) {
            return;
        }
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return;
        }
        JobTaskData jobTaskData = new JobTaskData(20000, result -> onToOngoingResult(mapPkg, result), null);
        DraleRiaLog.info(TAG, "send from familiar to ongoing event to " + mapPkg);
        CruiseUtils.sendCruiseCallback(mapPkg, "fromFamiliarToOngoingMode", jobTaskData, false);
    }

    /**
     * Mirrors onCloseResult: a missing errorCode gives -1 and a failure, while 0 posts success to
     * the main thread.
     */
    private void onToOngoingResult(String mapPkg, Bundle result) {
        int resultCode = result.getInt("errorCode", -1);
        DraleRiaLog.info(TAG, "familiar to ongoing result:" + resultCode);
        if (resultCode == 0) {
            TaskExecutor.getInstance().getMainHandler().post(() -> postToOngoingSuccess(mapPkg));
        } else {
            notifyToOngoingFailed(mapPkg);
        }
    }

    private void postToOngoingSuccess(String mapPkg) {
        notifyToOngoingSuccess(mapPkg);
    }

    private void notifyToOngoingSuccess(String mapPkg) {
        FamiliarStateListener familiarStateListener = this.listener;
        if (familiarStateListener != null) {
            familiarStateListener.onReceiveFromFamiliarToOngoingSuccess(mapPkg);
        }
    }

    private void notifyToOngoingFailed(String mapPkg) {
        FamiliarStateListener familiarStateListener = this.listener;
        if (familiarStateListener != null) {
            familiarStateListener.onReceiveFromFamiliarToOngoingFailed(mapPkg);
        }
    }

    /**
     * Every method has an empty default, so an implementation overrides only the events it cares
     * about and the rest are ignored.
     */
    public interface FamiliarStateListener {
        default void onReceiveCloseFamiliarFailed(String mapPkg) {
        }

        default void onReceiveCloseFamiliarSuccess(String mapPkg) {
        }

        default void onReceiveFamiliarData(String reportDataPkg, Bundle bundle) {
        }

        default void onReceiveFromFamiliarToOngoingFailed(String mapPkg) {
        }

        default void onReceiveFromFamiliarToOngoingSuccess(String mapPkg) {
        }

        default void onReceiveOffFamiliarMessage(String reportDataPkg) {
        }

        default void onReceiveOnFamiliarMessage(String reportDataPkg) {
        }
    }
}
