/*
 * Drives a periodic card-update broadcast and pause/resume broadcasts from a background handler.
 * The constructor posts the update task at once, and the task re-posts itself every minute until
 * stop clears the running flag. An update is sent only while both the permission flag and the
 * focus flag are true. Focus changes send resume or pause when updates are allowed, and
 * applyVisibility copies the visible flag into the permission flag before sending its own resume
 * or pause.
 */
package app.broadcast;

import android.content.Context;
import android.os.Handler;

import com.huawei.draleria.CarApplication;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

public class BroadcastSender {
    private Handler handler;
    private Runnable updateRunnable;
    private Runnable visibilityRunnable;
    /**
     * Starts true, so the first scheduled run can send an update before any visibility change has
     * been applied.
     */
    private boolean updateAllowed = true;
    private boolean hasFocus = true;
    private boolean updatePending = false;
    private boolean visible = false;
    private boolean running = true;
    private Context context;

    public BroadcastSender(Context outerContext) {
        if (outerContext == null) {
            this.context = CarApplication.getAppContext();
        } else {
            this.context = outerContext.getApplicationContext();
        }
        // sendUpdate and applyVisibility both run on this handler's thread; updateFocusState runs
        // on whichever thread calls it.
        handler = TaskExecutor.getInstance().getBackgroundHandler();
        updateRunnable = () -> sendUpdate();
        visibilityRunnable = () -> applyVisibility();
        handler.post(updateRunnable);
    }

    private void sendUpdate() {
        if (updateAllowed && hasFocus) {
            BroadcastUtil.sendCardUpdate(context);
            DraleRiaLog.info("BroadcastSender ", "BroadcastSender: UPDATE broadcast sent.");
        }
        // Removing any queued copy before re-posting keeps at most one update pending, so the
        // period stays 60000 ms and runs cannot double up.
        handler.removeCallbacks(updateRunnable);
        if (running) {
            handler.postDelayed(updateRunnable, 60000L);
        }
    }

    private void applyVisibility() {
        updatePending = false;
        updateAllowed = visible;
        if (updateAllowed) {
            BroadcastUtil.sendCardResume(context);
            DraleRiaLog.info("BroadcastSender ", "updateVisibility: RESUME broadcast sent.");
        } else {
            BroadcastUtil.sendCardPause(context);
            DraleRiaLog.info("BroadcastSender ", "updateVisibility: PAUSE broadcast sent.");
        }
    }

    public void stop() {
        // Cleared before the callbacks are removed so that a sendUpdate already running does not
        // re-post itself.
        running = false;
        if (handler != null) {
            if (updateRunnable != null) {
                handler.removeCallbacks(updateRunnable);
            }
            if (visibilityRunnable != null) {
                handler.removeCallbacks(visibilityRunnable);
            }
        }
    }

    public void updateFocusState(boolean isHasFocus) {
        hasFocus = isHasFocus;
        if (updatePending) {
            // A queued visibility change is dropped and its effect is applied here by copying
            // visible into updateAllowed, without the resume or pause that applyVisibility would
            // have sent.
            handler.removeCallbacksAndMessages(visibilityRunnable);
            updatePending = false;
            updateAllowed = visible;
            DraleRiaLog.info("BroadcastSender ", "updateFocusState: cancel pending update request. isHasFocus = "
                    + isHasFocus);
        }
        // When updates are not allowed, a focus change sends nothing; for example, visible being
        // false after a cancelled pending change leaves every later focus change silent.
        if (updateAllowed) {
            if (isHasFocus) {
                BroadcastUtil.sendCardResume(context);
                DraleRiaLog.info("BroadcastSender ", "updateFocusState: RESUME broadcast sent.");
            } else {
                BroadcastUtil.sendCardPause(context);
                DraleRiaLog.info("BroadcastSender ", "updateFocusState: PAUSE broadcast sent.");
            }
        }
    }
}
