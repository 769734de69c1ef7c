/*
 * Runs the device version prompt at most once per singleton lifetime, followed by the in-call
 * metadata authorization check. The first showDialog picks MjVersionDialog or ClyVersionDialog
 * from the car mode id and brand and tests it against the matching remote config. It then either
 * shows the dialog through DialogWindowManager or goes straight to the metadata check. Window
 * callbacks are forwarded to the chosen dialog, and the metadata check follows dismissal.
 * releaseInstance clears the callback and drops the singleton.
 */
package com.huawei.draleria.mdmp.ui.deviceversiondialog;

import android.os.Bundle;
import android.text.TextUtils;

import app.cardata.CarDataChannelManager;
import app.cardata.share.InCallMetaDataAuthManager;
import app.util3.DraleRiaLog;

import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.metadata.MetaDataAbilityImpl;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.exception.CarChannelNotFoundException;

import java.util.Locale;

/**
 * show device version dialog, include mjdrive and 3rd party drive
 *
 */
public class DeviceVersionManager implements DialogWindowManager.DialogCallback {

    private static final String TAG = "DeviceVersionManager ";

    private static DeviceVersionManager instance;

    /**
     * True until the first showDialog call, after which shouldShowDialog returns false. init
     * cannot reset it while initialized is still true.
     */
    private volatile boolean waitForConfig = true;

    private volatile boolean canShowDialog = false;

    private volatile boolean initialized = false;

    /**
     * Assigned in shouldShowDialog even when the prompt is then not shown, and read by the click
     * and dismiss callbacks.
     */
    private AbstractDeviceDialog showingDialog;

    private DeviceVersionManager() {}

    private void resetState() {
        initialized = false;
        DialogWindowManager.getInstance().unregisterCallback(TAG);
        showingDialog = null;
    }

    public static synchronized DeviceVersionManager getInstance() {
        if (instance == null) {
            instance = new DeviceVersionManager();
        }
        return instance;
    }

    private boolean isMiuDrive(DeviceInfo deviceInfo) {
        String modeId = ConnectionManager.getInstance().getCarModeId().orElse(null);
        String brand = deviceInfo.getDetail("CAR_BRAND");
        // A null brand stays null and fails the comparison. "MiuDrive" becomes "miudrive" and
        // matches when the mode id is "0003EC00".
        String brandLowerCase = brand == null ? brand : brand.toLowerCase(Locale.ROOT);
        return TextUtils.equals(modeId, "0003EC00")
                && TextUtils.equals("miudrive", brandLowerCase);
    }

    private boolean shouldShowDialog() {
        if (!waitForConfig) {
            return false;
        }
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            DraleRiaLog.warn(TAG, "current device is null when show dialog.");
            return false;
        }
        boolean isMiu = isMiuDrive(currentDevice);
        // The same brand check chooses both the config key and the dialog class, so the rules
        // always belong to the dialog evaluating them. An empty or unparsable config yields no
        // rules, and the check returns false.
        String configKey =  isMiu
                ? "CheckOldMJVersion"
                : "CheckDeviceVersion";
        String versionBody = DraleRiaAppConfigsManager.getInstance().getConfig(configKey);
        HagDeviceVersionConfig versionConfig = new HagDeviceVersionConfig(versionBody);
        if (isMiu) {
            showingDialog = new MjVersionDialog();
        } else {
            showingDialog = new ClyVersionDialog();
        }
        return showingDialog.checkDialogShow(currentDevice, versionConfig);
    }

    /**
     * release singleton instance
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.resetState();
            instance = null;
        }
    }

    private void handleMetaDataAbility() {
        try {
            IMetaDataAbilityOper metaDataAbilityOper = CarDataChannelManager.getInstance()
                    .getMetaDataAbilityOper();
            // A missing operator or channel ends quietly without an authorization dialog.
            if (metaDataAbilityOper == null) {
                return;
            }
            // The authorization dialog is shown only for a MetaDataAbilityImpl that reports
            // an active call ability.
            if (!(metaDataAbilityOper instanceof MetaDataAbilityImpl)) {
                return;
            }
            if (((MetaDataAbilityImpl) metaDataAbilityOper).isCallAbilityActive()) {
                InCallMetaDataAuthManager.getInstance().checkAndShowDialog();
            }
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "get metaDataAbilityOper CarChannelNotFoundException");
        }
    }

    /**
     * initialize the dialog state
     */
    public void init() {
        // Repeated calls are ignored until releaseInstance; a new instance then starts from the
        // same values.
        if (initialized) {
            DraleRiaLog.warn(TAG, "DeviceVersionManager has been initialized.");
            return;
        }
        waitForConfig = true;
        canShowDialog = false;
        initialized = true;
    }

    /**
     * show the device upgrade dialog if needed
     */
    public void showDialog() {
        DraleRiaLog.debug(TAG, "show device upgrade dialog");
        // Both branches clear waitForConfig, so only the first call can show the prompt. When the
        // prompt is shown, the metadata check waits for onDialogDismiss; otherwise it runs
        // immediately.
        if (initialized && shouldShowDialog()) {
            canShowDialog = true;
            DialogWindowManager.getInstance().registerCallback(this, TAG);
            DialogWindowManager.getInstance().showViewWithBundle(
                    TAG, showingDialog.createDialogBundle());
            waitForConfig = false;
        } else {
            // do not check dialog show, should get metaData authority
            waitForConfig = false;
            handleMetaDataAbility();
        }
    }

    @Override
    public void onButtonClick(String clickWhat, boolean isCheck, Bundle data) {
        // Null only if a callback arrives before a dialog was chosen or after resetState.
        if (showingDialog == null) {
            DraleRiaLog.warn(TAG, "dialog is null");
            return;
        }
        showingDialog.onButtonClick(clickWhat, isCheck, data);
    }

    @Override
    public void onCheckedChanged(boolean isCheck, Bundle data) {
        // do nothing
    }

    /**
     * Only unregisters, without telling the dialog, so no report or record is written and the
     * metadata check does not run from here.
     */
    @Override
    public void onDialogCancel(Bundle data) {
        // dialog cancel is not counted as user action
        DialogWindowManager.getInstance().unregisterCallback(TAG);
    }

    @Override
    public void onDialogDismiss(String reason, boolean isCheck, String tag) {
        // The dialog is notified first, so its report and record are written before the callback
        // is removed and the metadata check runs.
        if (showingDialog == null) {
            DraleRiaLog.warn(TAG, "dialog is null");
        } else {
            showingDialog.onDialogDismiss(reason, isCheck, tag);
        }
        DialogWindowManager.getInstance().unregisterCallback(TAG);
        canShowDialog = false;
        // after dialog dismissed, continue to get metaData Authority
        handleMetaDataAbility();
    }
}
