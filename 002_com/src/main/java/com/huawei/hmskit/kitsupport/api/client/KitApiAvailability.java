package com.huawei.hmskit.kitsupport.api.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import log.ErrorLogger;

/**
 * Which failures of the kit service the user can mend, and the screen that mends them: the app
 * market page of the service when it is missing or too old, its settings page when it is disabled.
 * The codes are those of KitHuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable.
 */
public class KitApiAvailability {
    private static final String TAG = "KitApiAvailability";
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;
    private static final KitApiAvailability INSTANCE = new KitApiAvailability();

    private static volatile int servicesVersionCode;

    private KitApiAvailability() {
    }

    /**
     * @return the single instance
     */
    public static KitApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the minimum service version that the client asked for on its last connect.
     *
     * @param versionCode the minimum version code
     */
    public static void setServicesVersionCode(int versionCode) {
        servicesVersionCode = versionCode;
    }

    /**
     * @param errorCode the code of the failed connection
     * @return whether the user can mend it
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
            || errorCode == SERVICE_DISABLED;
    }

    /**
     * Opens the screen that mends a resolvable error.
     *
     * @param context the caller's context
     * @param errorCode the code of the failed connection
     * @param requestCode the request code when the context is an activity
     */
    public void resolveError(Context context, int errorCode, int requestCode) {
        if (context == null || !isUserResolvableError(errorCode)) {
            return;
        }
        String pkg = KitHuaweiMobileServicesUtil.getHMSPackageName(context);
        ErrorLogger.info(TAG, "resolveError " + errorCode + ", min version " + servicesVersionCode);
        Intent intent;
        if (errorCode == SERVICE_DISABLED) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            ErrorLogger.error(TAG, "no activity resolves error " + errorCode);
        }
    }
}
