package com.huawei.hwkitassistant;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.pelretix.KitManager;
import log.LogUtil;

/**
 * Thin facade: every call is forwarded to the KitManager built in the constructor, with no checks
 * or state of its own.
 */
public class HwKitAssistant {
    private static final String TAG = "HwKitAssistant";
    private KitManager delegate;

    /**
     * Class construction with a specific context
     */
    public HwKitAssistant(@NonNull Context context, String appId, String kitPkgName) {
        LogUtil.info(TAG, "update kitAssistant versionCode : 1.1.6");
        delegate = new KitManager(context, appId, kitPkgName);
    }

    /**
     * The IOnAppBindListener below is the documented result listener for this call, so the outcome
     * arrives through it rather than as a return value.
     */
    public void addAppInfo(String appId, int appUid) {
        Log.i(TAG, "xyz onAppBind begin");
        delegate.onAppBind(appId, appUid);
    }

    public boolean hasPermission(int appUid, String permission){
        return delegate.isAppBindable(appUid, permission);
    }

    /**
     * Register before init completes so that onInitFinish is not missed.
     */
    public void setInitListener(IInitListener listener) {
        delegate.connect(listener);
    }

    public boolean hasSignature(int appUid){
        return delegate.isAppBound(appUid);
    }

    public void loadCompatibleData() {
        delegate.loadCompatibleData();
    }

    /**
     * Disconnect from the kit service.
     */
    public void release() {
        delegate.release();
    }

    public void setAppBindListener(IOnAppBindListener listener) {
        delegate.setAppBindListener(listener);
    }

    /**
     * AppBind result listener of HwKitAssistant.addAppInfo
     */
    public interface IOnAppBindListener {
        /**
         * onAppBind result reporting
         *
         * @param appUid
         *            identity of app
         * @param result
         *            result code of the app bind
         */
        void onAppBindResult(int appUid, int result);
    }

    /**
     * Async result listener of HwKitAssistant
     */
    public interface IAsyncPermissionListener {
        /**
         * Permission authorizing status callback
         *
         * @param appUid
         *            identity of caller
         * @param result
         *            result code of the permission request
         * @param allow
         *            allowed or not
         * @param permission
         *            the permission name
         */
        void onPermissionResult(int appUid, int result, boolean allow, String permission);

        /**
         * Authorized signature status callback
         *
         * @param appUid
         *            identity of caller
         * @param result
         *            result code of the signature request
         * @param allow
         *            allowed or not
         */
        void onSignatureResult(int appUid, int result, boolean allow);
    }

    /**
     * Reports the outcome of initialisation and of loadCompatibleData. Each callback carries a
     * result code.
     */
    public interface IInitListener{
        void onInitFinish(int result);
        void onLoadCompatibleDataFinish(int result);
    }
}
