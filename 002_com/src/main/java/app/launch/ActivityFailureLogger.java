/*
 * Builds one error-log line for a failed activity start. logStartFailure joins an optional
 * description, a bracketed summary of the intent and a short failure reason, then writes the line
 * at error level under a fixed tag. appendIntentInfo adds the intent's action, package and
 * component in that order, joining them with "|".
 */
package app.launch;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Log Activity failure
 *
 */
public class ActivityFailureLogger {
    private static final String TAG = "pi.c";

    /**
     * Append intent info to string builder
     *
     * @param intent the intent to start activity
     * @param builder to append info
     */
    private static void appendIntentInfo(Intent intent, StringBuilder builder) {
        // With no intent or no builder, nothing is appended, so the caller's brackets stay empty.
        if (intent == null || builder == null) {
            return;
        }
        String action = intent.getAction();
        // A field of 64 or more characters is dropped whole, not truncated; an empty or null
        // action is skipped too.
        if (!TextUtils.isEmpty(action) && action.length() < 64) {
            // The separator goes in only when something is already in the builder, so action
            // "VIEW" and package "p" give "action=VIEW|package=p".
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append("action=");
            builder.append(action);
        }

        String packageName = intent.getPackage();
        if (!TextUtils.isEmpty(packageName) && packageName.length() < 64) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append("package=");
            builder.append(packageName);
        }

        ComponentName comp = intent.getComponent();
        if (comp != null && comp.toShortString().length() < 64) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append("component=");
            builder.append(comp.toShortString());
        }
    }

    /**
     * Log Activity Start Failure
     *
     * @param description description
     * @param intent      intent
     * @param failReason  failure reason
     */
    public static void logStartFailure(String description, Intent intent, String failReason) {
        // For example, description "open", an intent with action X and reason "activity not found"
        // log "open | intent=[action=X] | start failed due to activity not found".
        StringBuilder sb = new StringBuilder(256);
        if (!TextUtils.isEmpty(description)) {
            sb.append(description).append(" | ");
        }
        if (intent != null) {
            sb.append("intent=[");
            appendIntentInfo(intent, sb);
            sb.append("] | ");
        }
        sb.append("start failed due to ");
        // A null, empty or 64-plus-character reason leaves the line ending in "start failed due to
        // ".
        if (!TextUtils.isEmpty(failReason) && failReason.length() < 64) {
            sb.append(failReason);
        }
        Log.e(TAG, sb.toString());
    }
}
