/*
 * Sends broadcasts through LocalBroadcastManager using the application context, so only receivers
 * registered with that manager in this process get them. Each method builds a new Intent with a
 * fixed action; two of them add one string extra. Empty or null input means nothing is sent.
 */
package broadcast;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;
import splitscreen.AutoSplitScreenModeManager;

public class BroadcastUtil {
    /**
     * 发广播将弹窗置于前台
     */
    public static void sendBringDialogFrontBroadcast() {
        Intent intent = new Intent("com.huawei.hicar.BRING_DIALOG_FRONT");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 发广播通知activity当前不支持
     *
     * @param reason 不支持的原因
     */
    public static void sendUnsupportedBroadcast(String reason) {
        // TextUtils.isEmpty covers both null and "", so receivers never get the unsupported action
        // without a reason extra.
        if (TextUtils.isEmpty(reason)) {
            return;
        }
        Intent intent = new Intent("com.huawei.hicar.activity.unsupported");
        intent.putExtra("drive_mode_unsupported_reason", reason);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 发最近媒体变化广播
     *
     * @param pkg 媒体包名
     */
    public static void sendRecentMediaPkgBroadcast(String pkg) {
        // This check comes before the package check, so without split-screen support nothing is
        // logged or sent, even for a valid package name.
        if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        DraleRiaLog.info("SuperBroadcastUtil ", "send broad to notify recent media changed:" + pkg);
        Intent intent = new Intent("com.huawei.hicar.UPDATE_RECENT_MEDIA_PKG");
        intent.putExtra("pkgName", pkg);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }
}
