/*
 * Stand-in for the music app's client API (outside code that no registry serves): the commands that
 * open the music app. They send the intents to the music app's package; where it has no activity
 * for them, nothing opens.
 */
package com.tencent.qqmusic.third.api.contract;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Commands that open the music app.
 */
public class CommonCmd {
    private static final String TAG = "CommonCmd";

    private CommonCmd() {
    }

    /**
     * Starts the music app, so that its API service can answer
     *
     * @param context caller's context
     * @param packageName the music app's package
     * @return true when an activity was started
     */
    public static boolean startQQMusicProcess(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && start(context, intent);
    }

    /**
     * Asks the music app to let the caller use its API. The music app confirms with the user and
     * answers on the callback URL.
     *
     * @param context caller's context
     * @param appId caller's id at the music app
     * @param packageName caller's package
     * @param encryptString caller's signed, encrypted request
     * @param callbackUrl where the music app answers
     * @return true when the music app was opened
     */
    public static boolean verifyCallerIdentity(Context context, String appId, String packageName,
        String encryptString, String callbackUrl) {
        if (context == null) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("qqmusic").authority("verifyCaller")
            .appendQueryParameter("appId", appId)
            .appendQueryParameter("packageName", packageName)
            .appendQueryParameter("encryptString", encryptString)
            .appendQueryParameter("callbackUrl", callbackUrl)
            .build();
        return start(context, new Intent(Intent.ACTION_VIEW, uri).setPackage("com.tencent.qqmusic"));
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "music app not opened: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
