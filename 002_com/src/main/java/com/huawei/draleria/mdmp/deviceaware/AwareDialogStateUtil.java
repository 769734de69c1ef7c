/*
 * Tracks which one recommendation or connection dialog is on top in a single static field, and
 * keeps Bluetooth device recommendation disabled while any dialog is recorded. The two setters
 * change the field under the class lock and then push the result to BluetoothRecommendManager;
 * isDialogShowing reads the field without locking.
 */
package com.huawei.draleria.mdmp.deviceaware;

import app.util3.DraleRiaLog;

public class AwareDialogStateUtil {
    private static DialogType currentDialog = DialogType.NONE_DIALOG;

    public static boolean isDialogShowing() {
        DraleRiaLog.debug("AwareDialogStateUtil ", "current top dialog: " + currentDialog);
        return currentDialog != DialogType.NONE_DIALOG;
    }

    /**
     * 清除当前弹窗状态
     */
    public static synchronized void clearDialogState(DialogType dialogType) {
        if (dialogType == null) {
            return;
        }
        // The passed type is not compared with the recorded one, so any non-null type resets the
        // state to NONE_DIALOG.
        currentDialog = DialogType.NONE_DIALOG;
        updateDialogState();
    }

    /**
     * 设置当前弹窗状态
     */
    public static synchronized void setDialogState(DialogType dialogType) {
        if (dialogType == null) {
            return;
        }
        currentDialog = dialogType;
        updateDialogState();
    }

    private static void updateDialogState() {
        DraleRiaLog.debug("AwareDialogStateUtil ", "updateDialogState, current top dialog: " + currentDialog);
        // Recommendation is enabled only with no dialog, e.g.
        // setDialogState(DIALOG_RECOMMEND_DRIVE_MODE_OPEN) leads to setEnabled(false).
        BluetoothRecommendManager.getInstance().setEnabled(currentDialog == DialogType.NONE_DIALOG);
    }

    /**
     * 弹窗类型
     */
    public enum DialogType {
        DIALOG_RECOMMEND_CONNECTED_CAR_OPEN, // 连通车机推荐弹窗
        DIALOG_RECOMMEND_DRIVE_MODE_OPEN, // 驾驶模式推荐弹窗
        DIALOG_ICONNECT_CONNECTED_CAR_OPEN, // 连通车机弹窗
        NONE_DIALOG, // 无弹窗
    }
}
