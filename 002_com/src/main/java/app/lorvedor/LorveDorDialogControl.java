/*
 * Turns a dialog's negative or positive button press into DeviceAiProxy calls, choosing the
 * actions by the type number passed in. The types handled are 0 to 5, the same keys that
 * LorveDorNoticeManager.getEntry accepts.
 */
package app.lorvedor;

import app.util3.DraleRiaLog;

import proxy.DeviceAiProxy;

public class LorveDorDialogControl {
    /**
     * Types 3 and 4, and any number outside 0 to 5, change nothing. Type 2 keeps agreement on,
     * while types 0 and 1 turn it off, and each also sets the confirm flag to match.
     */
    public void doNegativeProcess(int type) {
        DraleRiaLog.debug("LorveDorDialogControl ", "doNegativeProcess type:" + type);
        switch (type) {
            // Type 5 removes the plugin, withdraws agreement and turns the feature off, in that
            // order.
            case 5:
                DeviceAiProxy.getInstance().uninstallPlugin(false);
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(false);
                DeviceAiProxy.getInstance().closeDeviceAi();
                break;
            case 4:
            case 3:
                break;
            case 2:
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(true);
                DeviceAiProxy.getInstance().setCheckedConfirm(true);
                break;
            case 0:
            case 1:
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(false);
                DeviceAiProxy.getInstance().setCheckedConfirm(false);
                break;
        }
    }

    /**
     * isChecked is read only for type 5, and downloadFlag only for types 5 and 0.
     */
    public void doPositiveProcess(int type, boolean isChecked, boolean downloadFlag) {
        DraleRiaLog.debug("LorveDorDialogControl ", "doPositiveProcess type:" + type);
        switch (type) {
            case 5:
                DraleRiaLog.debug("LorveDorDialogControl ", "doPositiveProcess isChecked:" + isChecked);
                // The notify flag is set to the inverse of the checkbox.
                DeviceAiProxy.getInstance().setNeedNotifyMobileNetwork(!isChecked);
                DeviceAiProxy.getInstance().startDownloadInstallPlugin(downloadFlag, false);
                break;
            // Both types uninstall with true, withdraw agreement, turn the feature off and clear
            // the install flag.
            case 4:
            case 3:
                DeviceAiProxy.getInstance().uninstallPlugin(true);
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(false);
                DeviceAiProxy.getInstance().closeDeviceAi();
                DeviceAiProxy.getInstance().setNeedInstallPluginFlag(false);
                break;
            case 2:
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(false);
                DeviceAiProxy.getInstance().closeDeviceAi();
                break;
            case 1:
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(true);
                DeviceAiProxy.getInstance().setNeedUninstallPluginFlag(false);
                DeviceAiProxy.getInstance().openDeviceAi();
                break;
            // Type 0 agrees and clears the first-join flag. If the plugin is already installed, it
            // only switches the feature on; otherwise it marks the switch confirmed and starts a
            // download with true as the second argument, where type 5 passes false.
            case 0:
                DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(true);
                DeviceAiProxy.getInstance().setLorveDorFirstJoinOnCar(false);
                DeviceAiProxy.getInstance().setNeedUninstallPluginFlag(false);
                if (DeviceAiProxy.getInstance().isPluginInstalled()) {
                    DeviceAiProxy.getInstance().openDeviceAi();
                    break;
                }
                DeviceAiProxy.getInstance().setCheckedConfirm(true);
                DeviceAiProxy.getInstance().startDownloadInstallPlugin(downloadFlag, true);
                break;
        }
    }
}
