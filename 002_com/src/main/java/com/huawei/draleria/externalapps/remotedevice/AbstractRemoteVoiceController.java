/*
 * Base for controllers that carry out a remote voice command for a target package. Subclasses
 * decide whether a command is supported and how to run it. The base supplies result delivery and
 * an installed-app check. Codes 0, 1 and 3 are shared with the service, which also sends its own
 * code 2.
 */
package com.huawei.draleria.externalapps.remotedevice;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.remotedevice.bean.VoiceCommandParams;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import app.util3.DraleRiaLog;

public abstract class AbstractRemoteVoiceController {
    protected static final int CODE_OK = 0;

    protected static final int ERROR_NOT_SUPPORT = 3;

    protected static final int ERROR_UNKNOWN = 1;

    private static final String TAG = "AbstractRemoteVoiceController ";

    abstract boolean isSupportVoiceCommands(String packageName, String action);

    abstract void voiceExecutor(String sendPkgName, VoiceCommandParams commandParams,
            IRemoteDeviceListener deviceListener);

    /**
     * A null listener drops the result after a warning, so callers need not check for null
     * themselves.
     */
    void callBackToRemote(int errorCode, String msg, IRemoteDeviceListener deviceListener) {
        if (deviceListener == null) {
            DraleRiaLog.warn(TAG, "remoteDeviceListener is null");
            return;
        }
        deviceListener.callBack(errorCode, msg);
    }

    /**
     * A package counts as installed when the launcher compat layer finds a launcher activity for
     * it. An empty name returns false without a lookup.
     */
    boolean isAppInstall(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return LauncherAppsCompat.getInstance(
                CarApplication.getAppContext()).getLauncherActivity(packageName) != null;
    }
}
