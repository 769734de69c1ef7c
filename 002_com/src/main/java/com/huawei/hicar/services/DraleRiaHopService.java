/*
 * Bound service that lets one external package, checked by its signing certificate, query the car
 * side through INaviTransService. Each binder call first checks the caller found from
 * Binder.getCallingUid. Address recognition runs through PerceptionProxy and answers on the
 * caller's INaviCallback, and top-package queries read visible tasks from ActivityManagerEx.
 * Session data goes through CarHopSessionManager, with replies relayed to the caller's callback.
 * onDestroy ends any recognition and releases the session manager shared by all binders.
 */
package com.huawei.hicar.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.ICarHopSessionCallback;
import com.huawei.draleria.INaviCallback;
import com.huawei.draleria.INaviTransService;
import com.huawei.hicar.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.IRecognitionCallback;
import com.huawei.draleria.carhop.manager.CarHopSessionManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.auth.PackageNameUtil;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import proxy.PerceptionProxy;

/**
 * 提供给外部ohos设备的service
 *
 */
public class DraleRiaHopService extends Service {
    private static final String TAG = "DraleRiaHopService ";
    /**
     * Maps each allowed caller package to the string resource holding its expected signature text;
     * a package absent here is rejected before any signature lookup.
     */
    private static final Map<String, Integer> SUPPORTED_PACKAGES = Collections.singletonMap(
        "com.huawei.ohos.cardsde", R.string.ohos_sign);

    /**
     * Called at the top of every binder method on the binder thread, so Binder.getCallingUid names
     * the remote caller.
     */
    private static boolean checkCallerAllowed() {
        return verifyCallerSignature();
    }

    private static boolean verifyCallerSignature() {
        String callerPackageName = PackageNameUtil.getPackageName(Binder.getCallingUid());
        if (TextUtils.isEmpty(callerPackageName) || !SUPPORTED_PACKAGES.containsKey(
            callerPackageName)) {
            DraleRiaLog.warn(TAG, "This app does not support");
            return false;
        }
        // Event 179 is reported with {"packageName":"<caller>","operate":1} after the allow-list
        // check but before the signature compare, so callers with a wrong certificate are reported
        // too.
        String callingPackageOperateResult = String.format(Locale.ENGLISH,
            "{\"packageName\":\"%s\",\"operate\":%d}", callerPackageName, 1);
        BdReporter.reportE(CarApplication.getInstance(), 179, callingPackageOperateResult);
        try {
            Context context = CarApplication.getInstance();
            if (context == null) {
                DraleRiaLog.warn(TAG, "context is null");
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                DraleRiaLog.warn(TAG, "PackageManager is null");
                return false;
            }
            // GET_SIGNING_CERTIFICATES fills signingInfo, and the APK content signers are turned
            // into text and compared with the resource string. A mismatch or an uninstalled
            // package returns false.
            PackageInfo packageInfo = packageManager.getPackageInfo(callerPackageName,
                PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] singa = packageInfo.signingInfo.getApkContentsSigners();
            String signatureText = CommonUtil.getSignatureText(singa);
            String carHopSignatureText = context.getString(SUPPORTED_PACKAGES.get(callerPackageName));
            return TextUtils.equals(signatureText, carHopSignatureText);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getSignatures fail :" + callerPackageName);
            return false;
        }
    }

    /**
     * Returns the first non-null visible task whose CommonUtil.getTaskId value is 0. A
     * NoSuchMethodError from getVisibleTasks leaves the list null, which counts as empty, so the
     * method returns empty instead of throwing.
     */
    private static Optional<ActivityManager.RunningTaskInfo> findVisibleTopTask() {
        List<ActivityManager.RunningTaskInfo> taskList = null;
        try {
            taskList = ActivityManagerEx.getVisibleTasks();
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "getVisibleFreeFormTaskId, getVisibleTasks NoSuchMethodError");
        }
        if (CommonUtil.isCollectionEmpty(taskList)) {
            DraleRiaLog.warn(TAG, "task list is empty");
            return Optional.empty();
        }

        for (ActivityManager.RunningTaskInfo info : taskList) {
            if (info == null) {
                continue;
            }
            if (CommonUtil.getTaskId(info) == 0) {
                return Optional.of(info);
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the public userId field of RunningTaskInfo by reflection. When the field is absent or
     * inaccessible it logs and returns 0, so getRealTopPackage then treats the task as user 0.
     */
    private static int getTaskUserId(ActivityManager.RunningTaskInfo info) {
        Class<?> clazz = info.getClass();
        try {
            return clazz.getField("userId").getInt(info);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            DraleRiaLog.error(TAG, "get task user id fail.");
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DraleRiaLog.info(TAG, "onBind");
        // A new binder on each bind. It holds no fields, so all calls share the static helpers and
        // singletons.
        return new NaviTransBinder();
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info(TAG, "on destroy");
        // Ends any address recognition left running from queryNaviDestination before the session
        // manager is released.
        PerceptionProxy.getInstance().endRecognitionAddress();
        CarHopSessionManager.getInstance().release();
    }

    private static class NaviTransBinder extends INaviTransService.Stub {
        @Override
        public void queryNaviDestination(INaviCallback callback) {
            DraleRiaLog.info(TAG, "query data");
            // A null callback or a rejected caller returns silently, and the caller gets no
            // callback at all.
            if (callback == null || !checkCallerAllowed()) {
                DraleRiaLog.warn(TAG, "callback is null or illegal request");
                return;
            }
            PerceptionProxy.getInstance()
                .startRecognitionAddress(new IRecognitionCallback() {
                    @Override
                    public void onAddressResult(int result, List<String> address) {
                        try {
                            // The address list is passed first and the result code second.
                            callback.onQuerySuccess(address, result);
                            DraleRiaLog.info(TAG, "return result success");
                        } catch (RemoteException e) {
                            DraleRiaLog.error(TAG, "return result error");
                        }
                        // Recognition ends after each address result, even when delivery to the
                        // caller failed; onGetFinish does not end it.
                        PerceptionProxy.getInstance().endRecognitionAddress();
                    }

                    @Override
                    public void onGetFinish(String pkgName) {
                        try {
                            callback.onGetFinish(pkgName);
                            DraleRiaLog.info(TAG, "recognition finish.pkgName=" + pkgName);
                        } catch (RemoteException e) {
                            DraleRiaLog.error(TAG, "recognition error");
                        }
                    }
                });
        }

        @Override
        public String getTopPackage() {
            if (!checkCallerAllowed()) {
                DraleRiaLog.warn(TAG, "illegal request");
                return "";
            }
            // Only packages in the perception support list are reported. Example: a support list
            // of [a, b] with visible top task b returns "b", while top task c or an empty list
            // returns an empty string.
            List<String> supportAppList = PerceptionProxy.getInstance().getSupportAppList();
            if (CommonWrapperUtil.isListEmpty(supportAppList)) {
                return "";
            }
            Optional<ActivityManager.RunningTaskInfo> topTask = findVisibleTopTask();
            ActivityManager.RunningTaskInfo topTaskInfo = topTask.orElse(null);
            if (topTaskInfo == null) {
                return "";
            }
            String pkgName = CommonUtil.getTaskPackageName(topTaskInfo);
            if (!TextUtils.isEmpty(pkgName) && supportAppList.contains(pkgName)) {
                return pkgName;
            }
            return "";
        }

        @Override
        public String getRealTopPackage() {
            if (!checkCallerAllowed()) {
                DraleRiaLog.warn(TAG, "illegal request");
                return "";
            }
            Optional<ActivityManager.RunningTaskInfo> topTask = findVisibleTopTask();
            ActivityManager.RunningTaskInfo runningTaskInfo = topTask.orElse(null);
            if (runningTaskInfo == null) {
                return "";
            }
            String pkgName = "";
            // Unlike getTopPackage there is no support-list filter; the package is returned only
            // when the task's user id reads 0, and an empty string otherwise.
            if (getTaskUserId(runningTaskInfo) == 0) {
                pkgName = CommonUtil.getTaskPackageName(runningTaskInfo);
            }
            return pkgName;
        }

        @Override
        public int sendSessionData(String sessionNumber, byte[] data, ICarHopSessionCallback callback) {
            // 2002 covers both bad input and a rejected caller; otherwise the manager's own return
            // code is passed through. Replies for the session arrive later on the caller's
            // callback through dispatchMessage.
            if (TextUtils.isEmpty(sessionNumber) || data == null || callback == null || !checkCallerAllowed()) {
                DraleRiaLog.warn(TAG, "sendSessionData input is null or illegal request");
                return 2002;
            }
            int ret = CarHopSessionManager.getInstance()
                .sendSessionMessage(sessionNumber, data,
                    (carHopSessionNumber, carHopSessionData) -> dispatchMessage(callback, carHopSessionNumber, carHopSessionData));
            DraleRiaLog.info(TAG, "sendSessionData ret: " + ret);
            return ret;
        }

        @Override
        public int closeSession(String sessionNumber) {
            // -1 covers both an empty session number and a rejected caller; otherwise the
            // manager's result is returned.
            if (TextUtils.isEmpty(sessionNumber) || !checkCallerAllowed()) {
                DraleRiaLog.warn(TAG, "closeSession input is null or illegal request");
                return -1;
            }
            return CarHopSessionManager.getInstance().closeSession(sessionNumber);
        }

        /**
         * A RemoteException from the caller's callback is logged and dropped, so it does not
         * propagate back into CarHopSessionManager.
         */
        private static void dispatchMessage(ICarHopSessionCallback callback, String sessionNumber, byte[] data) {
            try {
                callback.onMessageReceived(sessionNumber, data);
            } catch (RemoteException e) {
                DraleRiaLog.error(TAG, "onReceivePeerData remote error");
            }
        }
    }
}
