/*
 * Turns a deep-link URI into a DeviceInfo that the inherited DialogActivity flow reads from the
 * "dev_info" intent extra. onCreate first calls prepareDeviceInfo, which allows link parsing only
 * when wireless mode is on and power saving does not restrict it; otherwise it stores a status-4
 * device at step 10 or 11. The link's query parameters fill the device, and its id is hashed from
 * the module ids and the MAC. A known, connected device goes straight to ConnectionManager instead
 * of the extra. Every extra is set before super.onCreate because DialogActivity reads it there.
 */
package com.huawei.draleria.mdmp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.broadcast.BroadcastUtil;
import app.devices.DeviceInfoManager;
import app.hash.HashCalculator;
import app.thread.TaskExecutor;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import draleria.config.DraleRiaUserConfig;

import java.util.Optional;

public class DeepLinkDiscoverDialog extends DialogActivity {
    /**
     * Builds the id by hashing modelId, subModelId and the MAC with its colons removed, in that
     * order: "AB", "01" and "12:34" hash the text "AB011234". An empty input gives an empty
     * Optional, and so does a null hash.
     */
    private Optional<String> findDeviceId(String mac, String modelId, String subModelId) {
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(modelId) || TextUtils.isEmpty(subModelId)) {
            DraleRiaLog.warn("DeepLinkDiscoverDialog ", "mac or modelId or subModelId is null");
            return Optional.empty();
        } else {
            return Optional.ofNullable(
                    HashCalculator.getInstance().hashText((modelId + subModelId) + mac.replace(":", "")));
        }
    }

    private boolean prepareDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setStatus(4);
        // The value stored through setScreenWidth is the step that DialogActivity shows: 10 when
        // wireless mode is off, 11 when power saving restricts it.
        if (!DraleRiaUserConfig.WIRELESS_DRALERIA_MODE) {
            deviceInfo.setScreenWidth(10);
        } else if (DraleRiaUserConfig.isPowerSaveRestricted()) {
            deviceInfo.setScreenWidth(11);
        } else {
            // Only this branch returns true, which lets onCreate go on to parse the link.
            return true;
        }
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn("DeepLinkDiscoverDialog ", "intent is null.");
            return false;
        }
        intent.putExtra("dev_info", deviceInfo);
        // Both other branches return false, so handleDeepLink is skipped and the step 10 or 11
        // device is shown instead.
        return false;
    }

    private void showDiscoverDialog() {
        BroadcastUtil.sendCloseQrcode(this);
    }

    private void handleDeepLink() {
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn("DeepLinkDiscoverDialog ", "intent is null.");
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            DraleRiaLog.warn("DeepLinkDiscoverDialog ", "uri is null.");
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        // Step 8 together with status 4 lets DialogActivity pick its confirm dialog when the
        // current device has version 4.
        deviceInfo.setScreenWidth(8);
        deviceInfo.setScreenHeight(2);
        deviceInfo.setStatus(4);
        try {
            deviceInfo.setAddress(data.getQueryParameter("devicename"));
            // The mac parameter is kept in the hashed-device-name field and read back from there
            // as the MAC for the id.
            deviceInfo.setHashedDeviceName(data.getQueryParameter("mac"));
            deviceInfo.setDeviceModel(data.getQueryParameter("pin"));
            String moduleId = data.getQueryParameter("moduleid");
            String subModuleId = data.getQueryParameter("submoduleid");
            String ability = data.getQueryParameter("ability");
            Optional<String> deviceId = findDeviceId(deviceInfo.getHashedDeviceName(), moduleId, subModuleId);
            // On a legacy ROM this module id returns before any dev_info from the link is placed
            // in the intent.
            if (CommonWrapperUtil.isLegacyRom() && "0003EC".equals(moduleId)) {
                DraleRiaLog.info("DeepLinkDiscoverDialog ", "dongle b can not connect 10.0.0");
                return;
            }
            if (!deviceId.isPresent() || TextUtils.isEmpty(ability)
                    || TextUtils.isEmpty(deviceInfo.getAddress()) || TextUtils
                    .isEmpty(deviceInfo.getDeviceModel())) {
                DraleRiaLog.warn("DeepLinkDiscoverDialog ", "id or name or pin or ability is null");
                return;
            }
            deviceInfo.setHashedDeviceId(deviceId.get());
            deviceInfo.putDetail("CAR_MODE_ID", moduleId + subModuleId);
            deviceInfo.putDetail("CONNECT_ABILITY_KEY", ability);
        } catch (UnsupportedOperationException exception) {
            DraleRiaLog.warn("DeepLinkDiscoverDialog ", "isn't hierarchical uri");
            return;
        }
        DeviceInfo existingDevice = DeviceInfoManager.getInstance()
                .findDeviceById(deviceInfo.getHashedDeviceId());
        // An unknown or disconnected device reaches the dialog through the extra. A connected one
        // gets no extra and is passed to ConnectionManager instead.
        if (existingDevice == null || !existingDevice.isConnected()) {
            intent.putExtra("dev_info", deviceInfo);
        } else {
            ConnectionManager.getInstance().checkConnectConditionAndExec(deviceInfo);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        DraleRiaLog.info("DeepLinkDiscoverDialog ", "onCreate");
        if (prepareDeviceInfo()) {
            handleDeepLink();
        }
        // Sends the close-QR-code broadcast from the background handler rather than on the main
        // thread.
        TaskExecutor.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public final void run() {
                DeepLinkDiscoverDialog.this.showDiscoverDialog();
            }
        });
        super.onCreate(bundle);
    }
}
