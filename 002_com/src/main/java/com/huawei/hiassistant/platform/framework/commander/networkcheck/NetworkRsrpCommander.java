/*
 * Samples the serving cell signal strength in dBm and stores it in the shared
 * NetworkCheckResultManager singleton. registerListener subscribes this listener to
 * signal-strength changes only when the SDK config asks for it, a TelephonyManager is available
 * and coarse location permission is granted. Each change then reads all cell info and records the
 * dBm of registered cells. unregisterListener stops the updates and resets the stored value to 0.
 * The volatile listening flag keeps both calls idempotent.
 */
package com.huawei.hiassistant.platform.framework.commander.networkcheck;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PermissionUtils;

import java.util.List;

/**
 * network rsrp commander
 *
 */
public class NetworkRsrpCommander extends PhoneStateListener {
    /**
     * Set on each registration attempt and null until then, which makes the signal callback and
     * unregister return early.
     */
    private TelephonyManager telephonyManager;
    private NetworkCheckResultManager rsrpRecorder = NetworkCheckResultManager.getInstance();
    private Context context = IAssistantConfig.getInstance().getAppContext();
    /**
     * True only after listen succeeds; volatile so a change made on one thread is seen by others
     * reading it.
     */
    private volatile boolean listening = false;

    /**
     * register listener
     */
    public void registerListener() {
        if (!IAssistantConfig.getInstance().sdkConfig().isNeedListeningPhoneState()) {
            KitLog.warn("NetworkRsrpCommander","no need listening phoneState");
            return;
        }

        // Skips a second listen call while already subscribed, so repeated registration does not
        // subscribe again.
        if (listening) {
            return;
        }

        KitLog.debug("NetworkRsrpCommander","registerPhoneStateListener");

        // 1. get telephonyManager
        telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            KitLog.warn("NetworkRsrpCommander","telephonyManager get failed");
            return;
        }

        // 2. check has requested the permission before
        if (!checkLocationPermission()) {
            KitLog.warn("NetworkRsrpCommander","registerPhoneStateListener failed");
            return;
        }

        // 3. try to register PhoneStateListener
        try {
            // Asks only for signal-strength changes, and each change triggers
            // onSignalStrengthsChanged; the flag is set only if this call does not throw.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            listening = true;
        } catch (IllegalStateException exception) {
            KitLog.error("NetworkRsrpCommander","registerPhoneStateListener error");
        }
    }

    /**
     * unregister listener
     */
    public void unregisterListener() {
        if (!listening) {
            return;
        }

        KitLog.debug("NetworkRsrpCommander","unRegisterPhoneStateListener");
        // If no manager was obtained, the flag stays true and
        // the listener stays registered.
        if (telephonyManager == null) {
            KitLog.warn("NetworkRsrpCommander","unRegisterPhoneStateListener failed");
            return;
        }

        try {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            // need reset to zero
            rsrpRecorder.setRsrp(0);
            // Cleared only after listen succeeds; if it throws, listening stays true so a later
            // call tries again.
            listening = false;
        } catch (IllegalStateException exception) {
            KitLog.error("NetworkRsrpCommander","unRegisterPhoneStateListener error");
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        if (telephonyManager == null) {
            return;
        }

        List<CellInfo> cellInfos = null;
        try {
            // A SecurityException leaves the list null, and the callback then returns without
            // touching the stored value.
            cellInfos = telephonyManager.getAllCellInfo();
        } catch (SecurityException exception) {
            KitLog.warn("NetworkRsrpCommander","getAllCellInfo error");
        }

        if (cellInfos == null || cellInfos.isEmpty()) {
            return;
        }

        for (CellInfo cellInfo : cellInfos) {
            if (cellInfo == null || !cellInfo.isRegistered()) {
                continue;
            }
            // Cell types other than the four below keep this 0, and that 0 is recorded as is.
            int level = 0;
            if (cellInfo instanceof CellInfoGsm) {
                level = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
            } else if (cellInfo instanceof CellInfoCdma) {
                level = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
            } else if (cellInfo instanceof CellInfoWcdma) {
                level = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
            } else if (cellInfo instanceof CellInfoLte) {
                level = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
            }
            // Written once per registered cell, so the last registered cell in the list wins: with
            // LTE at -95 followed by GSM at -80, the stored value ends as -80.
            rsrpRecorder.setRsrp(level);
        }
    }

    // location permission
    private boolean checkLocationPermission() {
        // Registering depends on this permission.
        return PermissionUtils.checkPermissions(context, "android.permission.ACCESS_COARSE_LOCATION");
    }
}
