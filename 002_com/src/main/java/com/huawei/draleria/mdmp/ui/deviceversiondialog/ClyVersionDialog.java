/*
 * Decides whether a version-upgrade prompt applies to the connected device and handles its
 * outcome. checkDialogShow rejects devices whose "DEVICE_TYPE" is "1" and otherwise defers to the
 * base class, which uses checkVersion as the per-rule test. Clicks only set userAgreed, opening
 * the guide URL on agree. Dismissal then reports that flag and writes the show count and time.
 */
package com.huawei.draleria.mdmp.ui.deviceversiondialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.devices.DeviceInfoManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Locale;

class ClyVersionDialog extends AbstractDeviceDialog {

    /**
     * Holds the last click until dismissal. With no click, or an unknown one, the dismissal counts
     * as a decline.
     */
    private boolean userAgreed = false;

    private void openUpdateUrl() {
        Intent jumpIntent = new Intent();
        jumpIntent.setAction("android.intent.action.VIEW");
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            DraleRiaLog.warn("CLYVersionDialog ", "current device is null, not show url");
            return;
        }
        String deviceRomVersion = currentDevice.getDetails().get("ROM_VERSION");
        // 车机为大屏不和车机的类型做区分，车机为小屏一套版本升级指导，车机为大屏，区分APK版本和rom版本
        int screenWidth = currentDevice.getScreenHeight();
        int urlResId;
        // A value of 2 from getScreenHeight selects the small-screen URL regardless of ROM
        // version. Otherwise a missing "ROM_VERSION" selects the APK-version page and a present
        // one the ROM-version page.
        if (screenWidth == 2) {
            urlResId = R.string.cly_url_small_screen;
        } else if (deviceRomVersion == null) {
            urlResId = R.string.cly_url_big_screen_apk_ver;
        } else {
            urlResId = R.string.cly_url_big_screen_rom_ver;
        }
        jumpIntent.setData(
                Uri.parse(CarApplication.getAppContext().getResources().getString(urlResId)));
        // Required because the activity is started from the application context rather than from
        // an activity.
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), jumpIntent);
    }

    private void reportUserClick(int type) {
        // user click report, account for user is agree or disagree to update manual
        // userClick: "1" represent for user agree,  userClick: "0" represent for user cancel
        String eventDetail = String.format(Locale.ENGLISH, "{\"userClick\":%d}", type);
        // For example, type 1 produces the detail {"userClick":1}, sent under event id 169.
        BdReporter.reportE(CarApplication.getAppContext(),
                169, eventDetail);
    }

    private void saveDialogRecord(boolean userAgreed) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn("CLYVersionDialog ", "current connect device is null");
            return;
        }
        // Agree writes a count of 0 and leaves the time alone. A decline adds one to the stored
        // count and stamps the current time: a stored "2" becomes "3", and an unparsable count is
        // read as 0 and becomes "1".
        int showCount = 0;
        if (!userAgreed) {
            String showCountStr = deviceInfo.getDetail(KEY_SHOW_COUNT);
            showCount = getNumber(showCountStr, 0, Integer::parseInt) + 1;
            long time = System.currentTimeMillis();
            DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                    KEY_LAST_SHOW_TIME, String.valueOf(time));
        }
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                KEY_SHOW_COUNT, String.valueOf(showCount));
    }

    @Override
    boolean checkDialogShow(DeviceInfo deviceInfo, HagDeviceVersionConfig hagConfig) {
        if (deviceInfo == null) {
            DraleRiaLog.warn("CLYVersionDialog ", "device is null when checkDialogShow");
            return false;
        }
        // A null device is rejected before the base null check, and "DEVICE_TYPE" "1" always hides
        // the prompt.
        boolean isPocVersion = TextUtils.equals("1", deviceInfo.getDetail("DEVICE_TYPE"));
        if (isPocVersion) {
            return false;
        }
        return super.checkDialogShow(deviceInfo, hagConfig);
    }

    @Override
    Boolean checkVersion(String deviceRomVersion, String hagRomVersion) {
        if (TextUtils.isEmpty(hagRomVersion)) {
            DraleRiaLog.warn("CLYVersionDialog ", "hag rom version is null");
            return false;
        }
        return deviceRomVersion == null || "0.0.0.0".equals(deviceRomVersion)
                || compareVersions(hagRomVersion, deviceRomVersion) > 0;
    }

    @Override
    Bundle createDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.cly_dialog_title);
        bundle.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.cly_dialog_content);
        bundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.cly_dialog_positive);
        bundle.putInt("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT_ID", R.string.cly_dialog_negative);
        return bundle;
    }

    /**
     * callback for dialog click
     *
     * @param clickWhat which button is clicked
     * @param isCheck not use
     * @param data not use
     */
    @Override
    void onButtonClick(String clickWhat, boolean isCheck, Bundle data) {
        DraleRiaLog.debug("CLYVersionDialog ", "user click.");
        if (TextUtils.isEmpty(clickWhat)) {
            DraleRiaLog.warn("CLYVersionDialog ", "onButtonClick clickWhat is null");
            return;
        }
        // Agree opens the guide at once, while the report and record wait for onDialogDismiss.
        switch (clickWhat) {
            case "left":
                userAgreed = true;
                // user click agree, open update guide url
                openUpdateUrl();
                break;
            case "right":
                userAgreed = false;
                break;
            default:
                DraleRiaLog.warn("CLYVersionDialog ", "unknown click");
                break;
        }
    }

    @Override
    void onDialogDismiss(String reason, boolean isCheck, String tag) {
        // Both calls use the flag as left by the last click, so closing after agree still records
        // agreement.
        reportUserClick(userAgreed ? 1 : 0);
        saveDialogRecord(userAgreed);
    }
}
