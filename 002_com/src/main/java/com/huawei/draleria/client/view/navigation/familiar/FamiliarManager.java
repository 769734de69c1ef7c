/*
 * Tracks, for each navigation app package, whether that app's familiar mode is on, and passes its
 * reports to one FamiliarStateListener. Reports arrive through familiarMessageReport once
 * registerCallback has added this object as a report callback on the ATOM_CAPABILITY client.
 * dispatchReport routes each report by its mapRequestMethod to the on, off or data handler. Open
 * and close requests go out through CruiseUtils with a JobTaskData. Only the close result is acted
 * on: it clears the state, then tells the listener of success on the main thread or of failure
 * directly. All paths share the per-package familiarStates map.
 */
package com.huawei.draleria.client.view.navigation.familiar;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityClientItf;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.client.IReportCallback;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import capability.CapabilityCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 顺路模式逻辑处理
 */
public class FamiliarManager implements IReportCallback {
    private static final String TAG = "FamiliarManager ";

    /**
     * Both open and close requests pass this as the first JobTaskData argument, not only close.
     */
    private static final int CLOSE_TIMEOUT_TIME = 20000;

    private static final String ON_FAMILIAR_METHOD = "onFamiliarMode";

    private static final String OFF_FAMILIAR_METHOD = "offFamiliarMode";

    private static final String REPORT_FAMILIAR_DATA = "reportFamiliarData";

    /**
     * Holds a single listener, which stays null until setStateListener is called. Every notify
     * path checks for null, so state is still tracked when no listener is set.
     */
    private FamiliarStateListener stateListener;

    /**
     * Keyed by navigation package. A value turns true after an on report or the first data report,
     * and false after an off report, a close result or resetFamiliarState. handleReportData reads
     * a missing key as false.
     */
    private Map<String, Boolean> familiarStates = new ConcurrentHashMap<String, Boolean>(8);

    /**
     * The package is marked on even when the report carries no reportData bundle. The listener is
     * told only when that bundle is non-empty.
     */
    private void handleOnFamiliar(String reportDataPkg, final Bundle val) {
        Bundle reportData = BundleUtils2.getBundle(val, "reportData");
        DraleRiaLog.debug(TAG, "receive familiar event：on cruise mode reportDataPkg=" + reportDataPkg);
        familiarStates.put(reportDataPkg, true);
        if (stateListener != null && !BundleUtils2.isEmpty(reportData)) {
            stateListener.onReceiveOnFamiliarMessage(reportDataPkg, reportData);
        }
    }

    private void handleOffFamiliar(String reportDataPkg, final Bundle val) {
        DraleRiaLog.debug(TAG, "receive familiar event：off cruise mode reportDataPkg=" + reportDataPkg);
        familiarStates.put(reportDataPkg, false);
        if (stateListener != null) {
            stateListener.onReceiveOffFamiliarMessage(reportDataPkg);
        }
    }

    /**
     * A data report for a package not yet marked on is first treated as an on event. For the same
     * bundle, the listener therefore gets onReceiveOnFamiliarMessage before onReceiveFamiliarData.
     */
    private void handleReportData(String reportDataPkg, final Bundle val) {
        Bundle reportData = BundleUtils2.getBundle(val, "reportData");
        // A report without a reportData bundle is dropped entirely and leaves the state unchanged.
        if (reportData == null) {
            return;
        }
        if (!familiarStates.getOrDefault(reportDataPkg, false)) {
            handleOnFamiliar(reportDataPkg, val);
        }

        if (stateListener != null) {
            stateListener.onReceiveFamiliarData(reportDataPkg, reportData);
        }
    }

    /**
     * Runs from the close request's JobTaskData callback. State is cleared whatever the error
     * code, and a missing errorCode reads as -1, which counts as failure.
     */
    private void handleCloseResult(String reportDataPkg, final Bundle val) {
        int errorCode = val.getInt("errorCode", -1);
        familiarStates.put(reportDataPkg, false);
        DraleRiaLog.debug(TAG, "familiar close result:" + errorCode);
        if (errorCode == 0) {
            // Success is posted to the main handler, while failure is reported on the thread that
            // delivered the result.
            TaskExecutor.getInstance().getMainHandler().post(() -> postCloseSuccess(reportDataPkg));
        } else {
            notifyCloseFailed(reportDataPkg);
        }
    }

    private void postCloseSuccess(String reportDataPkg) {
        notifyCloseSuccess(reportDataPkg);
    }

    private void notifyCloseFailed(String reportDataPkg) {
        if (stateListener != null) {
            stateListener.onReceiveCloseFamiliarFailed(reportDataPkg);
        }
    }

    private void notifyCloseSuccess(String reportDataPkg) {
        if (stateListener != null) {
            stateListener.onReceiveCloseFamiliarSuccess(reportDataPkg);
        }
    }

    /**
     * An empty or missing method is logged and ignored, and so is any method other than the three
     * constants.
     */
    private void dispatchReport(String reportDataPkg, final Bundle val) {
        String mapRequestMethod = BundleUtils2.getString(val, "mapRequestMethod");
        DraleRiaLog.debug(TAG, "handleFamiliarReport mapRequestMethod:" + mapRequestMethod);
        if (TextUtils.isEmpty(mapRequestMethod)) {
            DraleRiaLog.warn(TAG, "mapRequestMethod is null");
            return;
        }

        switch (mapRequestMethod) {
            case ON_FAMILIAR_METHOD:
                handleOnFamiliar(reportDataPkg, val);
                break;
            case OFF_FAMILIAR_METHOD:
                handleOffFamiliar(reportDataPkg, val);
                break;
            case REPORT_FAMILIAR_DATA:
                handleReportData(reportDataPkg, val);
                break;
            default:
                DraleRiaLog.debug(TAG, "no handle");
                break;
        }
    }

    /**
     * familiar message call back
     *
     * @param val report bundle
     */
    @Override
    public void familiarMessageReport(final Bundle val) {
        if (val == null) {
            DraleRiaLog.warn(TAG, "familiarMessageReport with empty extras.");
            return;
        }
        // All state is kept per package, so a report without the sender package key is dropped.
        String reportDataPkg = BundleUtils2.getString(val, "DraleRia_NAV_PKG_NAME");
        if (TextUtils.isEmpty(reportDataPkg)) {
            DraleRiaLog.warn(TAG, "familiarMessageReport reportDataPkg is empty.");
            return;
        }
        dispatchReport(reportDataPkg, val);
    }

    /**
     * Register familiar callback
     */
    public void registerCallback() {
        // If the capability center has no ATOM_CAPABILITY client, nothing is registered and this
        // manager receives no reports.
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY).ifPresent(itf -> addCallback(itf));
    }

    /**
     * Remove familiar callback
     */
    public void unregisterCallback() {
        CapabilityCenter.getInstance().getClient(CapabilityEnum.ATOM_CAPABILITY).ifPresent(
                clientWrapper -> removeCallback(clientWrapper));
    }

    /**
     * reset familiar mode card state
     *
     * @param reportDataPkg navigation app pkg name
     */
    public void resetFamiliarState(String reportDataPkg) {
        // Only the local flag is cleared. No close request is sent and the listener is not told.
        if (TextUtils.isEmpty(reportDataPkg)) {
            return;
        }
        familiarStates.put(reportDataPkg, false);
    }

    /**
     * send familiar open request
     *
     * @param reportDataPkg navigation app pkg name
     */
    public void sendOpenRequest(String reportDataPkg) {
        if (TextUtils.isEmpty(reportDataPkg)) {
            return;
        }
        // The navigation app answers with an onFamiliarMode report, which handleOnFamiliar turns
        // into the familiar state; the request's own result is only logged.
        JobTaskData jobTaskData = new JobTaskData(CLOSE_TIMEOUT_TIME, resultBundle -> DraleRiaLog.debug(TAG,
                "familiar open result:" + resultBundle.getInt("errorCode", -1)), null);
        DraleRiaLog.debug(TAG, "send familiar open event to " + reportDataPkg);
        CruiseUtils.sendCruiseCallback(reportDataPkg, ON_FAMILIAR_METHOD, jobTaskData, false);
    }

    /**
     * send familiar close request
     *
     * @param reportDataPkg navigation app pkg name
     */
    public void sendCloseRequest(String reportDataPkg) {
        if (TextUtils.isEmpty(reportDataPkg)) {
            return;
        }
        // The lambda captures reportDataPkg, so handleCloseResult knows which package's state to
        // clear.
        JobTaskData jobTaskData = new JobTaskData(CLOSE_TIMEOUT_TIME,
                        resultBundle -> handleCloseResult(reportDataPkg, resultBundle), null);
        DraleRiaLog.debug(TAG, "send familiar close event to " + reportDataPkg);
        CruiseUtils.sendCruiseCallback(reportDataPkg, OFF_FAMILIAR_METHOD, jobTaskData, false);
    }

    /**
     * Registers this object itself, which makes familiarMessageReport the entry point for every
     * report.
     */
    private void addCallback(final CapabilityClientItf clientItf) {
        clientItf.registerReportCallback(this);
    }

    private void removeCallback(final CapabilityClientItf clientItf) {
        clientItf.unregisterReportCallback(this);
    }

    /**
     * listener familiar state
     */
    public interface FamiliarStateListener {
        /**
         * familiar close success
         *
         * @param reportDataPkg navigation app pkg name
         */
        default void onReceiveCloseFamiliarSuccess(String reportDataPkg) {
            // Every callback defaults to a no-op, so a listener overrides only the events it
            // needs.
            return;
        }

        /**
         * familiar close failed
         *
         * @param reportDataPkg navigation app pkg name
         */
        default void onReceiveCloseFamiliarFailed(String reportDataPkg) {
            return;
        }

        /**
         * on ReceiveOnFamiliarMessage
         *
         * @param reportPkg  navigation pkg name
         * @param familiarBundle cruise info bundle
         */
        default void onReceiveOnFamiliarMessage(String reportPkg, Bundle familiarBundle) {
            return;
        }

        /**
         * on ReceiveOffFamiliarMessage
         *
         * @param reportPkg navigation pkg name
         */
        default void onReceiveOffFamiliarMessage(String reportPkg) {
            return;
        }

        /**
         * on ReceiveFamiliarData
         *
         * @param reportPkg navigation pkg name
         * @param familiarBundle cruise info bundle
         */
        default void onReceiveFamiliarData(String reportPkg, Bundle familiarBundle) {
            return;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops all notifications, while the states keep
     * being tracked.
     */
    public void setStateListener(FamiliarStateListener listener) {
        stateListener = listener;
    }
}
