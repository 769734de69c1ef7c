package app.launch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Encapsulation for activity starting
 *
 */
public class ActivityStarter {
    private static final String TAG = "pi.a";

    /**
     * Secure start for activity, with context, intent, description and toast
     *
     * @param context      the context to start activity from
     * @param intent       the intent to start activity
     * @param description  the description for current start logic
     * @param toastResId   res id for toast, -1 if not showing any toast
     * @param toastShowDup toast duration
     */
    public static boolean startActivityWithToast(Context context, Intent intent, String description,
                                                 int toastResId, int toastShowDup) {
        if (context == null || intent == null) {
            Log.e(TAG, "startActivity failed, cause by context or intent is null");
            return false;
        }
        boolean success = false;
        // Each caught exception is logged with its own reason and yields false; other exceptions
        // reach the caller.
        try {
            context.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            ActivityFailureLogger.logStartFailure(description, intent, "activity not found");
        } catch (IllegalArgumentException e) {
            ActivityFailureLogger.logStartFailure(description, intent, "illegal argument exception");
        } catch (SecurityException e) {
            ActivityFailureLogger.logStartFailure(description, intent, "security:no permissions");
        }
        // A toast appears only on failure; toastResId -1 turns it off.
        if (!success && toastResId != -1) {
            Toast.makeText(context, toastResId, toastShowDup).show();
        }
        return success;
    }

    /**
     * 在 context 为 Activity 时安全地以 startActivityForResult 启动
     *
     * @param context      the context to start activity from
     * @param intent       the intent to start activity
     * @param requestCode  startActivityForResult needs a requestCode
     * @param description  the description for current start logic
     * @param toastResId   res id for toast, -1 if not showing any toast
     * @param toastShowDup toast duration
     * @return true 启动Activity成功
     */
    public static boolean startActivityForResult2(Context context, Intent intent, int requestCode,
                                                  String description, int toastResId, int toastShowDup) {
        if (context == null || intent == null) {
            Log.e(TAG, "startActivityForResult failed, cause by intent = null or activity = null");
            return false;
        }

        boolean success = false;
        try {
            // A context that is not an Activity returns false with no toast and no log.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
                success = true;
            }
        } catch (ActivityNotFoundException e) {
            if (toastResId != -1) {
                Toast.makeText(context, toastResId, toastShowDup).show();
            }
            logActivityNotFound(description, intent);
        }

        return success;
    }

    /**
     * Secure start activity for result, returns false when failed
     *
     * @return true成功
     */
    public static boolean startFragmentForResult(Fragment fragment, Intent intent, int requestCode,
                                                 String description, int toastResId, int toastShowDup) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startActivityForResult failed, cause by intent = null or fragment = null");
            return false;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
            // Returns only on a successful launch; the catch path returns false.
            return true;
        } catch (ActivityNotFoundException e) {
            if (toastResId != -1) {
                Toast.makeText(fragment.getContext(), toastResId, toastShowDup).show();
            }
            logActivityNotFound(description, intent);
            return false;
        }
    }

    private static void logActivityNotFound(String description, Intent intent) {
        ActivityFailureLogger.logStartFailure(description, intent, "ActivityNotFoundException");
    }

    /**
     * 安全地启动Activity startActivityWithToast 方法的重载方法，无Toast提示
     *
     * @param packageContext 上下文
     * @param intent         要跳转的意图
     */
    public static boolean startActivitySafely(Context packageContext, Intent intent, String description) {
        // Passing -1 suppresses the toast, so the duration argument has no effect.
        return startActivityWithToast(packageContext, intent, description, -1, Toast.LENGTH_SHORT);
    }

    /**
     * 安全地启动Activity startActivityForResult2 方法的重载方法，无描述信息
     *
     * @param activity 当前Activity
     * @param intent   要跳转的意图
     */
    public static boolean startActivityForResultQuiet(Context activity, Intent intent, int requestCode,
                                                      int toastResId, int toastShowDup) {
        // A null description makes the failure log start directly with the intent details.
        return startActivityForResult2(activity, intent, requestCode, null, toastResId, toastShowDup);
    }
}
