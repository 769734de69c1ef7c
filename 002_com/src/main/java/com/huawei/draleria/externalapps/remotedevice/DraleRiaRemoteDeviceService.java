/*
 * Bound service exposing a binder through which another process submits a voice command bundle
 * together with a callback. Each sendEvent posts its work to the shared background handler, so
 * validation and execution run off the binder thread. The handler marks an operation start, checks
 * the bundle step by step, picks a controller by sender package and hands it the parsed
 * parameters. Every exit, whether an early failure or a controller result, goes through
 * sendCallBack, which records the operation end and returns the code and message to the caller.
 */
package com.huawei.draleria.externalapps.remotedevice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.draleria.IRemoteDeviceService;
import com.huawei.draleria.callback.IRemoteDeviceCallBack;
import com.huawei.draleria.externalapps.remotedevice.bean.VoiceCommandParams;

import app.report2.MediaReportHelper;

import app.thread.TaskExecutor;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.BundleUtils2;

public class DraleRiaRemoteDeviceService extends Service {
    private final IRemoteDeviceService.Stub binder = new IRemoteDeviceService.Stub() {
        @Override
        public void sendEvent(Bundle bundle, IRemoteDeviceCallBack remoteDeviceCallBack)
                throws RemoteException {
            DraleRiaLog.info(TAG, "sendEvent");
            // The binder call returns at once, and the callback is answered later from the
            // background thread.
            TaskExecutor.getInstance().getBackgroundHandler().post(
                    () -> handleEvent(bundle,remoteDeviceCallBack));
        }

        private void handleEvent(Bundle bundle, IRemoteDeviceCallBack remoteDeviceCallBack) {
            // 9 is the operation type reported for remote device commands
            MediaReportHelper.mediaOperationStart(9);
            executeVoiceCommands(bundle, remoteDeviceCallBack);
        }
    };

    private static final String TAG = "DraleRiaRemoteDeviceService ";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The checks run in a fixed order, and the first failure answers with its own message. For
     * example, a valid package with a different draleRiaAction gets code 1, "draleRia action is
     * error", before any install check or JSON parsing.
     */
    private void executeVoiceCommands(@Nullable Bundle bundle, IRemoteDeviceCallBack remoteDeviceCallBack) {
        DraleRiaLog.info(TAG, "executeVoiceCommands");
        // Without a callback there is nowhere to send a result, so the request is dropped and no
        // operation end is reported.
        if (remoteDeviceCallBack == null) {
            DraleRiaLog.warn(TAG, "executeVoiceCommands remoteDeviceCallBack is null");
            return;
        }
        if (bundle == null || BundleUtils2.isEmpty(bundle)) {
            sendCallBack(AbstractRemoteVoiceController.ERROR_UNKNOWN, "params isEmpty", "",
                    remoteDeviceCallBack);
            return;
        }

        String sendPkgName = BundleUtils2.getString(bundle, "sendPkgName");
        if (TextUtils.isEmpty(sendPkgName)) {
            sendCallBack(AbstractRemoteVoiceController.ERROR_UNKNOWN, "pkgName is isEmpty",
                    sendPkgName, remoteDeviceCallBack);
            return;
        }

        String action = BundleUtils2.getString(bundle, "draleRiaAction");
        // Only this one action string is accepted, and any other value, including null, is
        // rejected.
        if (!"com.huawei.draleria.playmusic.fromsearch".equals(action)) {
            sendCallBack(AbstractRemoteVoiceController.ERROR_UNKNOWN, "draleRia action is error",
                    sendPkgName, remoteDeviceCallBack);
            return;
        }

        // The controller is built before the install check because isAppInstall is an instance
        // method of the base class, and both controller types share it.
        AbstractRemoteVoiceController voiceController = createController(sendPkgName);
        if (!voiceController.isAppInstall(sendPkgName)) {
            // Code 2 is used only here, for a sender package that has no launcher activity.
            sendCallBack(2, "app is not install",
                    sendPkgName, remoteDeviceCallBack);
            return;
        }

        String data = BundleUtils2.getString(bundle, "gsonData");
        if (TextUtils.isEmpty(data)) {
            sendCallBack(AbstractRemoteVoiceController.ERROR_UNKNOWN, "the data is null",
                    sendPkgName, remoteDeviceCallBack);
            return;
        }

        DraleRiaLog.info(TAG, "request DraleRia pkgName " + sendPkgName + " action " + action);
        // A parse failure gives an empty Optional, which becomes null and is answered with code 1.
        VoiceCommandParams commandParams = GsonWrapperUtils.fromJsonString(
                data, VoiceCommandParams.class).orElse(null);
        if (commandParams == null) {
            sendCallBack(AbstractRemoteVoiceController.ERROR_UNKNOWN, "the data is error ",
                    sendPkgName, remoteDeviceCallBack);
            return;
        }
        DraleRiaLog.info(TAG, "executeVoiceCommands voiceExecutor");
        // The controller reports through this listener, which adds the sender package so the
        // operation end is recorded against it.
        voiceController.voiceExecutor(sendPkgName, commandParams,
                (errorCode, msg) -> sendCallBack(errorCode, msg, sendPkgName, remoteDeviceCallBack));
    }

    /**
     * Any code other than CODE_OK counts as a failure in the report, so codes 1, 2 and 3 all end
     * with status 1.
     */
    private void sendCallBack(int errorCode, String msg, String sendPkgName,
            IRemoteDeviceCallBack remoteDeviceCallBack) {
        if (remoteDeviceCallBack == null) {
            DraleRiaLog.warn(TAG, "callBackToRemote remoteDeviceCallBack is null");
            return;
        }

        // report the end of the operation: 0 for success, 1 for failure
        if (errorCode == AbstractRemoteVoiceController.CODE_OK) {
            MediaReportHelper.mediaOperationEnd(sendPkgName, 9, 0);
        } else {
            MediaReportHelper.mediaOperationEnd(sendPkgName, 9, 1);
        }

        try {
            DraleRiaLog.info(TAG, "callBackToRemote errorCode " + errorCode + " msg :" + msg);
            // A RemoteException is logged and swallowed, so a failed delivery does not break the
            // background task.
            remoteDeviceCallBack.onResult(errorCode, msg);
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "callBackToRemote RemoteException");
        }
    }

    /**
     * Exactly one package name gets MusicVoiceController, and every other package uses the generic
     * media search controller.
     */
    private AbstractRemoteVoiceController createController(String pkgName) {
        if (TextUtils.equals(pkgName, "com.huawei.music")) {
            return new MusicVoiceController();
        }
        return new MediaTemplateController();
    }
}
