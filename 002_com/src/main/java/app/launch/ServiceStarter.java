package app.launch;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.Log;

/**
 * Start service starter
 *
 */
public class ServiceStarter {
    private static final String TAG = "d";

    /**
     * Securely bind to service
     *
     * @param context     the context from which to start the service
     * @param serviceName the intent to start the service
     * @param connection  the connection for checking service state
     * @return if the service has been successfully bound
     */
    public static boolean bindServiceSafely(Context context, Intent serviceName, ServiceConnection connection) {
        // Returns false when the system refuses the binding or one of the listed exceptions is
        // thrown. Context must not be null, since it is not checked here.
        boolean result = false;
        try {
            // BIND_AUTO_CREATE creates the service if it is not already running.
            result = context.bindService(serviceName, connection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bindService result: " + result);
        } catch (SecurityException e) {
            Log.e(TAG, "bindService fail, SecurityException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "bindService fail, IllegalStateException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bindService fail, IllegalArgumentException");
        }
        return result;
    }

    /**
     * Secure start for service, with context and intent
     *
     * @param context     the context from which to start the service
     * @param serviceName the intent to start the service
     */
    public static void startServiceSafely(Context context, Intent serviceName, String description) {
        String tag = TAG;
        if (!TextUtils.isEmpty(description)) {
            // The description is appended to the tag, so "sync" gives tag "d-sync".
            tag += "-" + description;
        }
        if (context == null || serviceName == null) {
            Log.d(tag, "startService failed due to illegal state");
            return;
        }
        // Failures are only logged at debug level; the caller gets no result.
        try {
            context.startService(serviceName);
        } catch (IllegalStateException ise) {
            Log.d(tag, "startService failed due to illegal state");
        } catch (SecurityException e) {
            Log.d(tag, "startService failed due to no permissions");
        }
    }
}
