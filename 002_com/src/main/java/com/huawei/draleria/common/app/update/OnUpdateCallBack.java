/*
 * Receives the results of an update check from UpdateSdkAPI. When the result intent carries an
 * ApkUpgradeInfo, it notifies the listener, shows the SDK's update dialog and turns off later
 * background checks through UpdateUtils.setAutoCheckEnabled. The same intent can also ask it to
 * finish the hosting Activity and carries a button status, which releases the SDK callback. For
 * one status value it first disconnects the current car device. The market and store callbacks
 * only log.
 */
package com.huawei.draleria.common.app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.io.Serializable;

/**
 * Ota升级回调处理
 *
 */
public class OnUpdateCallBack implements CheckUpdateCallBack {
    /**
     * Used to show the dialog, and finished when it is an Activity and a compulsory update was
     * cancelled.
     */
    private Context context;

    /**
     * May be null; it is checked before each call.
     */
    private OnCheckedResultListener listener;

    /**
     * Package-private; instances are built by UpdateUtils for each check.
     */
    OnUpdateCallBack(Context context, OnCheckedResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onUpdateInfo(Intent intent) {
        DraleRiaLog.info("OnUpdateCallBack ", new StringBuilder().append(" onUpdateInfo : ").append((intent != null)).toString());
        if (intent != null) {
            // -99 is only the value used when an extra is absent.
            int status = IntentWrapperUtils.getIntExtra(intent, "status", -99);
            int rCode = IntentWrapperUtils.getIntExtra(intent, "failcause", -99);
            String rContent = IntentWrapperUtils.getStringExtra(intent, "failreason");
            Serializable info = IntentWrapperUtils.getSerializableExtra(intent, "updatesdk_update_info", (Serializable) null);
            // A new version counts only when the extra is an ApkUpgradeInfo; null or any other
            // type skips the listener and the dialog.
            boolean hasNewVersion = info instanceof ApkUpgradeInfo;
            DraleRiaLog.info("OnUpdateCallBack ", "status = " + status + " isHasNewVersion = " + hasNewVersion
                    + " failCode = " + rCode + " failReason= " + rContent);
            if (hasNewVersion) {
                ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                if (listener != null) {
                    listener.onCheckedResult();
                }
                DraleRiaLog.info("OnUpdateCallBack ", "start show update dialog");
                UpdateSdkAPI.showUpdateDialog(context, upgradeInfo, false);
                // After the dialog is shown, UpdateUtils.checkUpdateInBackground returns early
                // until the flag is set true again, so background checks don't show the dialog
                // again.
                UpdateUtils.setAutoCheckEnabled(false);
            }
            // Only an Activity context can be finished; an application context ignores this flag.
            boolean isCompulsoryUpdateCancel =
                    IntentWrapperUtils.getBooleanExtra(intent, "compulsoryUpdateCancel", false);
            if (isCompulsoryUpdateCancel && (context instanceof Activity)) {
                ((Activity) context).finish();
            }
            // Read from every non-null intent, whether or not a new version was found.
            int buttonStatus = IntentWrapperUtils.getIntExtra(intent, "buttonstatus", -99);
            handleButtonStatus(buttonStatus);
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
        if (intent != null) {
            int downloadStatus = IntentWrapperUtils.getIntExtra(intent, "downloadStatus", -99);
            int installState = IntentWrapperUtils.getIntExtra(intent, "installState", -99);
            int installType = IntentWrapperUtils.getIntExtra(intent, "installType", -99);
            DraleRiaLog.info("OnUpdateCallBack ", "onMarketInstallInfo state: " + installState
                    + ", type: " + installType + ", status: " + downloadStatus);
        }
    }

    @Override
    public void onMarketStoreError(int responseCode) {
        DraleRiaLog.warn("OnUpdateCallBack ", "onMarketStoreError responseCode: " + responseCode);
    }

    @Override
    public void onUpdateStoreError(int responseCode) {
        DraleRiaLog.warn("OnUpdateCallBack ", "onUpdateStoreError responseCode: " + responseCode);
    }

    /**
     * Status 4 only releases the SDK callback. Status 101 first disconnects the current device
     * when it has a non-empty device id, reports the disconnect, then releases. Any other value
     * does nothing beyond the log.
     */
    private void handleButtonStatus(int buttonStatus) {
        DraleRiaLog.info("OnUpdateCallBack ", "buttonStatus = " + buttonStatus);
        if (buttonStatus == 4) {
            UpdateUtils.releaseCallBack();
        } else if (buttonStatus == 101) {
            DraleRiaLog.info("OnUpdateCallBack ", "if click update now,need notify car disconnect.");
            // The device id is checked for emptiness, but the disconnect call takes the hashed id.
            DeviceInfo info = ConnectionManager.getInstance().getCurrentDevice();
            if (info != null && !TextUtils.isEmpty(info.getDeviceId())) {
                ConnectionManager.getInstance().notifyDisconnectDevice(info.getHashedDeviceId());
                BdReporter.reportDisconnectCurrentConnectDevice(BdReporter.DisconnectType.DISCONNECT_TYPE_FROM_NOTIFICATION);
            }
            UpdateUtils.releaseCallBack();
        }
    }

    /**
     * 发现新版本的监听器
     */
    public interface OnCheckedResultListener {
        /**
         * 做检查操作
         */
        void onCheckedResult();
    }
}
