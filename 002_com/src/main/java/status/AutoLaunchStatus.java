package status;

import app.util3.DraleRiaLog;

/**
 * The user's last answer to the auto-launch prompt: 0 confirmed, 1 rejected.
 */
public final class AutoLaunchStatus {
    private static final String TAG = "AutoLaunchStatus ";

    private static volatile int status = -1;

    private AutoLaunchStatus() {
    }

    /**
     * Keeps the answer.
     *
     * @param newStatus 0 confirmed, 1 rejected
     */
    public static void setStatus(int newStatus) {
        DraleRiaLog.info(TAG, "status " + status + " -> " + newStatus);
        status = newStatus;
    }
}
