/*
 * Decides whether to show the version dialog and records when the user has seen it.
 * isVersionChanged compares the stored version with the installed one and saves the installed one
 * in currentVersion. A button click stores it, and dismissing the dialog blocks further showing
 * for this instance. Launcher and dialog callbacks both end in DeviceVersionManager.showDialog.
 */
package version;

import android.os.Bundle;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.mdmp.ui.deviceversiondialog.DeviceVersionManager;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import com.huawei.hicar.common.CommonUtil;

public class VersionUpdateInfoMgr implements LauncherModel.Callbacks, DialogWindowManager.DialogCallback {
    private static final String TAG = "VersionUpdateInfoMgr ";

    private static final String VERSION_DRALERIA_APP = "draleria_app_version";

    private static final long INVALID_VERSION = -1L;

    private static VersionUpdateInfoMgr instance = null;

    /**
     * Holds -1 until isVersionChanged reads the installed version, so a click before that stores
     * -1.
     */
    private long currentVersion = -1;

    /**
     * Becomes false once the dialog is dismissed, and isVersionChanged then returns false whatever
     * the versions are.
     */
    private boolean needShow = true;

    private VersionUpdateInfoMgr() {}

    /**
     * Removes this instance from launcher callbacks and drops the dialog callback registered under
     * TAG. release calls it.
     */
    private void registerListeners() {
        LauncherAppState.getInstance().removeCallbacks(this);
        DialogWindowManager.getInstance().unregisterCallback(TAG);
    }

    public static synchronized VersionUpdateInfoMgr getInstance() {
        if (instance == null) {
            instance = new VersionUpdateInfoMgr();
        }
        return instance;
    }

    /**
     * After release, the next getInstance builds a fresh object with needShow true and
     * currentVersion -1.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.registerListeners();
            instance = null;
        }
    }

    public boolean isVersionChanged() {
        long lastVersion = DraleRiaSettings.getInstance().getLong(VERSION_DRALERIA_APP, INVALID_VERSION);
        currentVersion = CommonUtil.getPkgVersionCode(CarApplication.getInstance().getPackageManager(),
                "com.huawei.hicar");
        DraleRiaLog.debug(TAG, "last version:" + lastVersion + ", current version:" + currentVersion);
        // Example: stored 100 and installed 101 gives true while needShow holds. Stored 100 and
        // installed 100 gives false. Nothing stored reads as -1 and gives true.
        return (lastVersion != currentVersion || lastVersion == INVALID_VERSION) && needShow;
    }

    @Override
    public void loadAllAppFinish() {
        DraleRiaLog.debug(TAG, "loadAllAppFinish.");
        DeviceVersionManager.getInstance().showDialog();
    }

    @Override
    public void onButtonClick(String dialogTag, boolean isOption, Bundle data) {
        DraleRiaLog.debug(TAG, "user click.");
        // Once the installed version is stored, isVersionChanged returns false until the installed
        // version changes.
        DraleRiaSettings.getInstance().putLong(VERSION_DRALERIA_APP, currentVersion);
    }

    @Override
    public void onCheckedChanged(boolean isChecked, Bundle data) {

    }

    @Override
    public void onDialogCancel(Bundle data) {
        DialogWindowManager.getInstance().unregisterCallback(TAG);
    }

    @Override
    public void onDialogDismiss(String dialogTag, boolean isTimeout, String reason) {
        DialogWindowManager.getInstance().unregisterCallback(TAG);
        // The flag is cleared before showDialog runs, so isVersionChanged returns false from then
        // on.
        needShow = false;
        DeviceVersionManager.getInstance().showDialog();
    }

    /**
     * Registers this manager for launcher model callbacks.
     */
    public void unregisterListeners() {
        // release removes these callbacks again through registerListeners.
        LauncherAppState.getInstance().addCallbacks(this);
    }
}
