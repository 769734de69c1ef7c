/*
 * Builds and sends the app's broadcast intents, either system-wide with a receiver permission or
 * in-process through LocalBroadcastManager. The card and lifecycle helpers null-check the context
 * and funnel into sendBroadcast2. sendBroadcast2 adds the target package, card id, orientation and
 * display extras and then sends with the permission. sendCardBroadcast is the package-less,
 * card-less shortcut into it. The remaining helpers build their intents directly, and the local
 * ones all get their LocalBroadcastManager from the application context.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * Helpers for DraleRia broadcasts. System-wide ones reach only receivers holding the named
 * permission; the rest stay in-process through LocalBroadcastManager.
 */
public class BroadcastUtil {
    /**
     * Central sender: a null packageName leaves the intent open to any receiver holding the
     * permission, and a cardId of -1 means no card, so the extra is omitted; both cases only log a
     * warning.
     */
    private static void sendBroadcast2(Context context, String actionStr, String packageName, int cardId) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendBroadcast:context is null, return");
            return;
        }
        Intent intent = new Intent(actionStr);

        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            DraleRiaLog.warn("BroadcastUtil ", "package name is null");
        }

        if (cardId != -1) {
            intent.putExtra("cardId", cardId);
        } else {
            DraleRiaLog.warn("BroadcastUtil ", "cardId is invalid");
        }
        // Driving-mode start and stop broadcasts carry no orientation or display extras, while
        // every other action gets them. Stopped packages are included in both branches, so apps
        // that are not running still receive the broadcast.
        if (actionStr.equals("com.huawei.hicar.ACTION_DRALERIA_DRIVING_MODE_STOPPED") || actionStr
                .equals("com.huawei.hicar.ACTION_DRALERIA_DRIVING_MODE_STARTED")) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, "com.huawei.hicar.DRALERIA_PERMISSION");
        } else {
            // Orientation is 0 in landscape and is overwritten with 1 otherwise, so each intent
            // carries exactly one value.
            intent.putExtra("orientation", 0);
            if (!CarDisplayUtils.isLandscape()) {
                intent.putExtra("orientation", 1);
            }
            String authority = "hw.pc.casting.displayid";
            intent.putExtra("display", authority);
            // The device-type extra is added only for the started and stopped actions, and only
            // when the car-type check passes; driving-mode actions take the other branch and never
            // get it.
            if (("com.huawei.hicar.ACTION_DRALERIA_STARTED".equals(actionStr)
                    || "com.huawei.hicar.ACTION_DRALERIA_STOPPED".equals(actionStr)) && CommonUtil.isCarType3()) {
                intent.putExtra("DEVICE_TYPE", "3");
            }
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, "com.huawei.hicar.DRALERIA_PERMISSION");
        }
        // Logged after sending; a null context returns earlier, so that case leaves no log of the
        // action.
        DraleRiaLog.info("BroadcastUtil ", "sendBroadcast: packageName = " + packageName + " ; action=" + actionStr);
    }

    /**
     * The passed context is only null-checked. The broadcast goes through the application
     * context's local manager, with the target name and a shutdown flag as extras.
     */
    public static void sendCloseDialog(Context context, String target, boolean isShutDown) {
        if (context == null || TextUtils.isEmpty(target)) {
            DraleRiaLog.warn("BroadcastUtil ", "sendBroadcastCloseDialog:context or target is null");
            return;
        }
        Intent intent = new Intent("com.huawei.hicar.ACTION_DIALOG_QUIT");
        intent.putExtra("target", target);
        intent.putExtra("operation", isShutDown);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        DraleRiaLog.info("BroadcastUtil ", "sendBroadcastCloseDialog");
    }

    public static void sendCloseQrcode(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendBroadcastCloseQrcode:context is null");
            return;
        }
        // Restricted to one package and to receivers holding its scan permission.
        Intent intent = new Intent("com.huawei.scanner.intent.action.QRCODE_FINISH");
        intent.setPackage("com.huawei.scanner");
        context.sendBroadcast(intent, "com.huawei.scanner.permission.SCAN_IMAGE");
    }

    /**
     * Unlike the started/stopped package variants, pkgName is not checked. For example, pkgName
     * "x" with cardId 5 sends the remove action to package x with cardId 5, while a null pkgName
     * sends it to every permitted receiver.
     */
    public static void sendRemoveCard(Context context, String pkgName, int cardId) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendBroadcastForRemoveCard:context is null, return");
            return;
        }
        sendBroadcast2(context, "com.huawei.hicar.ACTION_CARD_REMOVE", pkgName, cardId);
    }

    public static void sendLogToHiview(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            DraleRiaLog.warn("BroadcastUtil ", "context is null or file path is empty");
            return;
        }
        // Sending is skipped unless this app itself holds the log service permission, the same
        // permission the broadcast then requires of its receiver.
        if (context.checkSelfPermission("com.huawei.hiview.permission.USE_HW_LOG_SERVICE")
                != PackageManager.PERMISSION_GRANTED) {
            DraleRiaLog.warn("BroadcastUtil ", "no permission");
            return;
        }
        DraleRiaLog.info("BroadcastUtil ", "send to hiview");
        Intent intent = new Intent("com.huawei.lcagent.TRIPARTITE_DEVICE_LOG");
        intent.putExtra("fileBasePath", path);
        intent.putExtra("deviceName",
                "car");
        intent.putExtra("channelId", 1001);
        intent.setPackage("com.huawei.hiview");
        context.sendBroadcast(intent, "com.huawei.hiview.permission.USE_HW_LOG_SERVICE");
    }

    /**
     * Orientation, display and the stopped-packages flag are added to the caller's own intent
     * object, so the call changes the caller's intent. There is no driving-mode exception here.
     */
    public static void sendIntent(Context context, Intent intent) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendBroadcast:context is null, return");
            return;
        }
        if (intent == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendBroadcast:intent is null, return");
            return;
        }
        intent.putExtra("orientation", 0);
        if (!CarDisplayUtils.isLandscape()) {
            intent.putExtra("orientation", 1);
        }
        String authority = "hw.pc.casting.displayid";
        intent.putExtra("display", authority);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent, "com.huawei.hicar.DRALERIA_PERMISSION");
        DraleRiaLog.info("BroadcastUtil ", "sendBroadcast: broadcast was sent to notify apps.");
    }

    /**
     * The pause, resume and update helpers send unaddressed card broadcasts with no cardId through
     * sendCardBroadcast.
     */
    public static void sendCardPause(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendCardPauseBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_CARD_PAUSE");
    }

    public static void sendCardResume(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendCardResumeBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_CARD_RESUME");
    }

    public static void sendCardUpdate(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendCardUpdateBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_CARD_UPDATE");
    }

    /**
     * The action string itself names the target. An empty or null action sends nothing, and
     * delivery stays local.
     */
    public static void sendCloseActivity(String act) {
        if (TextUtils.isEmpty(act)) {
            return;
        }
        DraleRiaLog.info("BroadcastUtil ", "send close car activity, act = " + act);
        Intent intent = new Intent(act);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendDeleteProfile(boolean isDelete) {
        DraleRiaLog.info("BroadcastUtil ", "send delete profile broadcast");
        Intent intent = new Intent("com.huawei.hicar.DELETE_PROFILE_ACT");
        intent.putExtra("deleteFlag", isDelete);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Despite their different action names, this method and sendUserObnoLio both put their flag
     * under the extra key "target".
     */
    public static void sendObnoLio(boolean isShare) {
        DraleRiaLog.info("BroadcastUtil ", "send device support internet share broadcast");
        Intent intent = new Intent("com.huawei.hicar.DEVICE_SUPPORT_INTERNET_SHARE_ACT");
        intent.putExtra("target", isShare);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * A null or empty id becomes "", so DEVICE_ID is always present. Properties are attached only
     * when they are a String; any other type is dropped silently.
     */
    public static void sendDorvotixService(int dorvotix, boolean operate, String id, Object properties) {
        Intent intent = new Intent("com.huawei.hicar.DORVOTIX_SERVICE");
        intent.putExtra("DORVOTIX", dorvotix);
        intent.putExtra("OPERATE", operate);
        id = TextUtils.isEmpty(id) ? "" : id;
        intent.putExtra("DEVICE_ID", id);
        if (properties instanceof String) {
            intent.putExtra("PROPERTIES", (String) properties);
        }
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * The driving-mode helpers take sendBroadcast2's first branch: the broadcast is
     * permission-restricted and carries no orientation, display or device-type extras.
     */
    public static void sendDrivingModeStarted(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendDrivingModeStartedBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_DRALERIA_DRIVING_MODE_STARTED");
    }

    public static void sendDrivingModeStopped(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendDrivingModeStoppedBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_DRALERIA_DRIVING_MODE_STOPPED");
    }

    public static void sendDraleRiaStarted(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendDraleRiaStartedBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_DRALERIA_STARTED");
    }

    /**
     * Requires a non-empty package. The broadcast is addressed to that package only, carries no
     * cardId, and may carry the device-type extra.
     */
    public static void sendDraleRiaStartedForPackage(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("BroadcastUtil ", "sendDraleRiaStartedBroadcast:context or pkgName is null, return");
            return;
        }
        sendBroadcast2(context, "com.huawei.hicar.ACTION_DRALERIA_STARTED", pkgName, -1);
    }

    public static void sendDraleRiaStopped(Context context) {
        if (context == null) {
            DraleRiaLog.warn("BroadcastUtil ", "sendDraleRiaStoppedBroadcast:context is null, return");
            return;
        }
        sendCardBroadcast(context, "com.huawei.hicar.ACTION_DRALERIA_STOPPED");
    }

    public static void sendDraleRiaStoppedForPackage(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("BroadcastUtil ", "sendDraleRiaStoppedBroadcast:context or pkgName is null, return");
            return;
        }
        sendBroadcast2(context, "com.huawei.hicar.ACTION_DRALERIA_STOPPED", pkgName, -1);
    }

    /**
     * No log line and no context check; delivery is local only.
     */
    public static void sendMultiAudio(boolean multiAudio) {
        Intent intent = new Intent("DORVOTIX_MULTI_AUDIO_BUS_ACTION");
        intent.putExtra("MULTI_AUDIO", multiAudio);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendUserObnoLio(boolean isShare) {
        DraleRiaLog.info("BroadcastUtil ", "send user act internet share broadcast");
        Intent intent = new Intent("com.huawei.hicar.INTERNET_SHARE_ACT");
        intent.putExtra("target", isShare);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * A null package and a card id of -1 make this an open, card-less broadcast, limited only by
     * the permission.
     */
    private static void sendCardBroadcast(Context context, String actionStr) {
        sendBroadcast2(context, actionStr, null, -1);
    }
}
