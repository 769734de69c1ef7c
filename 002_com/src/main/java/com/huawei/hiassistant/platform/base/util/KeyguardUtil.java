/*
 * Wraps KeyguardManager lock-screen queries and dismissal, and gates every public call on a read
 * permission checked against the app context from IAssistantConfig. The two query methods return
 * false whenever the permission, the context or the manager is missing, so false means either
 * unlocked or unknown. Dismissal hands each system callback result to an optional
 * KeyguardDismissListener whose methods do nothing by default.
 */
package com.huawei.hiassistant.platform.base.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * KeyguardHelper
 */
public class KeyguardUtil {
    private static final String TAG = "KeyguardUtil";

    private static final String PERMISSION_CHECK_FAIL_STR = "no magazine unlock permission.";

    private KeyguardUtil() {
    }

    /**
     * True only when the app context exists and has been granted the read permission; a null
     * context counts as not granted.
     */
    private static boolean checkMagazineUnlockPermission() {
        android.content.Context context = IAssistantConfig.getInstance().getAppContext();
        return context != null && context.checkSelfPermission(
                "com.android.huawei.magazineunlock.permission.READ")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * dismiss keyguard
     *
     * @param activity Activity
     * @param listener KeyguardDismissListener
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void disMissKeyguard(final Activity activity, final KeyguardDismissListener listener) {
        KitLog.debug(TAG, "dismissKeyGuard");
        // The permission is checked before the activity, so a missing grant is logged as a warning
        // even when the activity is null.
        if (!checkMagazineUnlockPermission()) {
            KitLog.warn(TAG, PERMISSION_CHECK_FAIL_STR);
            return;
        }
        if (activity == null) {
            KitLog.debug(TAG, "activity is null");
            return;
        }

        KeyguardManager keyManager = activity.getSystemService(KeyguardManager.class);
        if (keyManager == null) {
            return;
        }
        // requestDismissKeyguard needs API 26, hence the RequiresApi annotation. The outcome
        // arrives later through this callback, not as a return value, so callers learn the result
        // only through the listener.
        keyManager.requestDismissKeyguard(activity,
                new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissCancelled() {
                        // Each override calls the base callback first and then the listener only
                        // if one was supplied; with a null listener the outcome is simply dropped.
                        super.onDismissCancelled();
                        if (listener != null) {
                            listener.onDismissCancelled();
                        }
                    }

                    @Override
                    public void onDismissError() {
                        super.onDismissError();
                        if (listener != null) {
                            listener.onDismissError();
                        }
                    }

                    @Override
                    public void onDismissSucceeded() {
                        super.onDismissSucceeded();
                        if (listener != null) {
                            listener.onDismissSucceeded();
                        }
                    }
                });
    }

    /**
     * is keyguard locked
     *
     * @return boolean
     */
    public static boolean isKeyguardLocked() {
        if (!checkMagazineUnlockPermission()) {
            KitLog.warn(TAG, PERMISSION_CHECK_FAIL_STR);
            return false;
        }
        IAssistantConfig iAssistantConfig = IAssistantConfig.getInstance();
        if (iAssistantConfig.getAppContext() == null) {
            return false;
        }
        // A showing keyguard is enough here even if it is not secure, so a swipe-only lock screen
        // also gives true.
        KeyguardManager km = iAssistantConfig.getAppContext().getSystemService(KeyguardManager.class);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * is keyguard secure
     *
     * @return boolean
     */
    public static boolean isKeyguardSecureLock() {
        KitLog.debug(TAG, "isKeyguardSecureLock");
        if (!checkMagazineUnlockPermission()) {
            KitLog.warn(TAG, PERMISSION_CHECK_FAIL_STR);
            return false;
        }
        IAssistantConfig iAssistantConfig = IAssistantConfig.getInstance();
        if (iAssistantConfig.getAppContext() == null) {
            return false;
        }
        KeyguardManager km = iAssistantConfig.getAppContext().getSystemService(KeyguardManager.class);
        // Needs the keyguard to be both showing and secure (PIN, pattern or password). A device
        // with a secure lock that is currently unlocked therefore gives false.
        return km != null && km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    /**
     * dismiss keyguard listener
     */
    public abstract static class KeyguardDismissListener {
        /**
         * dismiss cancelled
         */
        public void onDismissCancelled() {
        }

        /**
         * dismiss error
         */
        public void onDismissError() {
        }

        /**
         * dismiss succeeded
         */
        public void onDismissSucceeded() {
        }
    }
}
