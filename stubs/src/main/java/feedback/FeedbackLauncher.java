/*
 * Stand-in for the entry point of the maker's feedback SDK. The feedback service and its server
 * are not rebuilt: there is no feedback screen on this device to open, so a start is logged and
 * nothing opens.
 */
package feedback;

import android.app.Activity;
import android.util.Log;

/**
 * Starts the feedback flow from a screen of the app.
 */
public final class FeedbackLauncher {
    private static final String TAG = "FeedbackLauncher";

    private FeedbackLauncher() {
    }

    /**
     * Opens the feedback flow over the given screen; here the service is missing and nothing opens.
     *
     * @param activity the screen that starts the feedback
     */
    public static void startFeedback(Activity activity) {
        Log.i(TAG, "feedback service is not on this device; started from " + activity.getClass().getSimpleName());
    }
}
