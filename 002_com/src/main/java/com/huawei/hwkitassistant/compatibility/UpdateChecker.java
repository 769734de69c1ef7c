/*
 * Asks the system updater whether a newer version of the kit package exists, reports it when one
 * is offered, and can open the updater's dialog. checkUpdate registers this receiver for the
 * reply, starts the updater service, waits briefly, broadcasts the request and starts a 5 second
 * timeout. The reply or the timeout, whichever comes first, calls notifyCheckResult, which reports
 * only an offered version with a valid version string and then unregisters the receiver. The
 * fields set by the last reply also feed showUpdateDialog.
 */
package com.huawei.hwkitassistant.compatibility;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Looper;

import androidx.annotation.NonNull;

import version.SdkVersion;
import log.LogUtil;
import voice.scheduler.TaskScheduler;

/**
 * Active detect update, by sending Action Intent
 */
public class UpdateChecker extends BroadcastReceiver implements UpdateService {
    private static final String TAG                         = "ActiveUpdateController";
    private static final String SYSTEM_SERVER_SERVICE_ACTION =
        "com.huawei.systemserver.updater.UpdaterService";
    private static final String SYSTEM_SERVER_PACKAGE = "com.huawei.systemserver";

    private static final String ACTION_REQUEST_CHECK_UPDATE =
        "com.huawei.systemserver.updater.action.REQUEST_CHECK_UPDATE";
    /**
     * The reply receiver is registered with this permission, so a reply's sender must hold it. The
     * request is broadcast with it too, so a request's receiver must hold it.
     */
    private static final String PERMISSION_UPDATER = "com.huawei.permission.UPDATER_SERVICE";
    private static final String RESPONSE_CHECK_UPDATE_ACTION =
        "com.huawei.systemserver.updater.action.RESPONSE_CHECK_UPDATE";
    private static final String ACTION_SHOW_UPDATE_DIALOG_ACTION =
        "com.huawei.systemserver.action.SHOW_UPDATE_DIALOG";
    private static final String ACTIVITY_NAME_UPDATE_DIALOG =
        "com.huawei.systemserver.updater.ui.UpdateDialogActivity";

    private static final int ID_UPDATE_CHECK = 1020;

    private Context context;
    private UpdateCallback callback;
    private TaskScheduler timer;
    private String packageName;

    private boolean hasNewVersion  = false;
    private boolean registered     = false;
    private String  latestVersion;
    private int     latestSize;
    private String  updateDetails;

    public UpdateChecker(@NonNull Context context, String kitPkg, Looper looper) {
        this.context = context;
        timer = new TaskScheduler(looper);
        packageName = kitPkg;
    }

    /**
     * Register broadcast for response of checkUpdate, only do it once
     */
    private void registerReceiver() {
        // The flag keeps a second checkUpdate, made before the reply arrives, from registering the
        // same receiver twice.
        if (!registered) {
            IntentFilter filter = new IntentFilter(RESPONSE_CHECK_UPDATE_ACTION);
            context.registerReceiver(this, filter, PERMISSION_UPDATER, null);
            registered = true;
        }
    }

    /**
     * unregister broadcast, will be called once response is received or time out.
     */
    private void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * Notify the app for the check result
     */
    private void notifyCheckResult() {
        // Nothing is reported when no newer version was offered or the version string does not
        // parse, but the receiver is released in every case.
        if (callback != null && hasNewVersion) {
            SdkVersion version = new SdkVersion(latestVersion);
            if (version.isValid()) {
                callback.onCheckResult(version);
            }
        }
        unregisterReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (RESPONSE_CHECK_UPDATE_ACTION.equals(intent.getAction())) {
            LogUtil.info(TAG, "onReceive ACTION_CHECK_RESP");
            try {
                // If reading the extras throws, the fields read so far keep their new values and
                // the others keep whatever the previous reply set.
                hasNewVersion = intent.getBooleanExtra("has_new_version", false);
                latestVersion = intent.getStringExtra("version");
                latestSize = intent.getIntExtra("size", 0);
                updateDetails = intent.getStringExtra("details");
            } catch (BadParcelableException e) {
                LogUtil.error(TAG, "onReceive BadParcelableException");
            }
            // received response before timeout
            LogUtil.info(TAG, "onReceiveCheckResp hasNew ", hasNewVersion, ", version ",
                latestVersion, ", size ", latestSize, ", details ", updateDetails);
            // Only a reply that arrives while the timeout is pending is reported. When the timeout
            // runs it unregisters the receiver itself.
            if (timer.cancelTask(ID_UPDATE_CHECK)) {
                notifyCheckResult();
            }
        }
    }

    @Override
    public void checkUpdate(@NonNull UpdateCallback listener) {
        registerReceiver();
        // Each call replaces the callback, so only the latest listener hears the result.
        callback = listener;
        Intent updateServiceIntent = new Intent();
        ComponentName cn =
            new ComponentName(SYSTEM_SERVER_PACKAGE, SYSTEM_SERVER_SERVICE_ACTION);
        updateServiceIntent.setComponent(cn);
        context.startService(updateServiceIntent);
        LogUtil.info(TAG, "startService called");
        // give the started service time to come up
        try {
            // This sleep blocks whichever thread called checkUpdate for 500 ms.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LogUtil.error(TAG, "thread sleep failed after startService!");
        }
        Intent request = new Intent(ACTION_REQUEST_CHECK_UPDATE);
        // Restricted to the updater's package, so only that package receives the request.
        request.setPackage(SYSTEM_SERVER_PACKAGE);
        request.putExtra("package", packageName);
        // False means always get latest version from server
        request.putExtra("use_cache", false);
        context.sendBroadcast(request, PERMISSION_UPDATER);
        LogUtil.info(TAG, "send checkUpdate broadcast called");
        // On timeout, notifyCheckResult works from the fields left by the last reply received, if
        // there was one.
        timer.scheduleTask(ID_UPDATE_CHECK, 5000, new Runnable() {
            @Override
            public void run() {
                notifyCheckResult();
            }
        });
    }

    @Override
    public boolean showUpdateDialog(boolean mandatory) {
        // Without a reply that offered a newer version, there is no dialog to show.
        if (!hasNewVersion) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHOW_UPDATE_DIALOG_ACTION);
        intent.setComponent(new ComponentName(SYSTEM_SERVER_PACKAGE,
            ACTIVITY_NAME_UPDATE_DIALOG));
        intent.putExtra("package", packageName);
        intent.putExtra("version", latestVersion);
        intent.putExtra("size", latestSize);
        intent.putExtra("details", updateDetails);
        // The mandatory flag goes to the updater as forceUpdate, along with the fields stored from
        // the reply.
        intent.putExtra("forceUpdate", mandatory);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            LogUtil.error(TAG, "Activity not found");
            return false;
        }
        return true;
    }
}
