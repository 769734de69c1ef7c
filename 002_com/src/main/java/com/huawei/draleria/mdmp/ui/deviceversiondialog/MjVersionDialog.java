/*
 * Decides whether to show a version dialog for a connected device, and records each time the user
 * answers it. checkVersion splits the hagRomVersion and the device's current ROM version at
 * underscores. Both must have four parts with the same type in part 1, and part 3 is then passed
 * to compareVersions. checkDialogShowInfo clears the stored show time and show count once per
 * device, guarded by the mjDialogReShow flag, and then defers to the base class. onButtonClick
 * raises the stored count and stamps the time, so the dialogShowTime and dialogShowCount device
 * parameters are the state these steps share.
 */
package com.huawei.draleria.mdmp.ui.deviceversiondialog;

import android.os.Bundle;
import android.text.TextUtils;

import app.devices.DeviceInfoManager;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

class MjVersionDialog extends AbstractDeviceDialog {
    /**
     * Check the segmented version is valid.
     *
     * @param versionSplit segmented version
     * @return true if the segmented version is valid
     */
    private boolean isValidVersionSplit(String[] versionSplit) {
        if (versionSplit == null) {
            DraleRiaLog.warn("MJVersionDialog ", "split array is null");
            return false;
        }
        // Exactly four parts are needed, and the split is capped at four, so extra underscores
        // stay inside part 3: "A_T_B_1_2" gives version "1_2", while "A_T_1" gives three parts and
        // fails.
        if (versionSplit.length != 4) {
            DraleRiaLog.warn("MJVersionDialog ", "split array length not right");
            return false;
        }
        // Parts 0 and 2 are never checked, so "_T__5" (parts "", "T", "", "5") passes.
        if (TextUtils.isEmpty(versionSplit[1]) || TextUtils.isEmpty(versionSplit[3])) {
            DraleRiaLog.warn("MJVersionDialog ", "split array type or version not right");
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkDialogShowInfo(DeviceInfo deviceInfo) {
        // The one-time reset writes the device parameters first, and only then does the base class
        // check run.
        resetShowRecord(deviceInfo);
        return super.checkDialogShowInfo(deviceInfo);
    }

    private void resetShowRecord(DeviceInfo deviceInfo) {
        // Any value other than "1", including a missing detail, triggers the reset; writing "1" to
        // mjDialogReShow afterwards marks the reset as done for this hashed device id.
        if (!TextUtils.equals(deviceInfo.getDetail("mjDialogReShow"), "1")) {
            DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                    "dialogShowTime", "0");
            DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                    "dialogShowCount", "0");
            DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                    "mjDialogReShow", "1");
        }
    }

    @Override
    Boolean checkVersion(String performanceRomVersion, String hagRomVersion) {
        // The hag version is checked before the current one, so when both are null the result is
        // FALSE, not TRUE.
        if (TextUtils.isEmpty(hagRomVersion)) {
            DraleRiaLog.warn("MJVersionDialog ", "hag rom version is null");
            return Boolean.FALSE;
        }
        // Only null counts as a yes here; an empty current version goes on to the split, becomes
        // one part, and fails the four-part check.
        if (performanceRomVersion == null) {
            return Boolean.TRUE;
        }
        String[] hagRomVersionSplit = hagRomVersion.split("_", 4);
        String[] currentRomVersionSplit = performanceRomVersion.split("_", 4);
        if (!isValidVersionSplit(hagRomVersionSplit) || !isValidVersionSplit(currentRomVersionSplit)) {
            return Boolean.FALSE;
        }
        // A different type in part 1 gives FALSE whatever the versions are, for example "A_X_B_9"
        // against "A_Y_B_1".
        if (!TextUtils.equals(hagRomVersionSplit[1], currentRomVersionSplit[1])) {
            return Boolean.FALSE;
        } else {
            // Numeric parts compare as numbers, so "10" counts as newer than "9", and equal
            // versions give FALSE.
            return compareVersions(hagRomVersionSplit[3], currentRomVersionSplit[3]) > 0;
        }
    }

    @Override
    Bundle createDialogBundle() {
        Bundle bundle = new Bundle();
        // The bundle holds only string resource ids, for the title, the body and the left button,
        // under these keys; no right button id is put.
        bundle.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.media_version_dialog_title);
        bundle.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.mj_version_dialog_string);
        bundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.more_app_manager_string_2);
        return bundle;
    }

    @Override
    void onButtonClick(String button, boolean isCheck, Bundle bundle) {
        // The device comes from ConnectionManager and none of the arguments are read, so every
        // button and checkbox state is recorded the same way.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn("MJVersionDialog ", "current connect device is null");
            return;
        }
        // The stored count is parsed with 0 given as the fallback and then raised by one; a stored
        // "2" becomes "3".
        int number = AbstractDeviceDialog.getNumber(deviceInfo.getDetail("dialogShowCount"),
                0, Integer::parseInt) + 1;
        long currentTime = System.currentTimeMillis();

        // The time is stored as epoch milliseconds in string form.
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                "dialogShowTime", String.valueOf(currentTime));
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                "dialogShowCount", String.valueOf(number));
    }
}
