/*
 * Sends update, resume and pause broadcasts through BroadcastUtils, with all scheduled work posted
 * on the shared BackgroundExecutor handler. The constructor posts an update task that reposts
 * itself every 60 seconds while periodic updates are enabled. Update broadcasts are sent only
 * while both isResumed and hasFocus hold, and updateFocusState changes hasFocus and sends resume
 * or pause. stopTasks ends the periodic cycle.
 */
package com.huawei.draleria.common.app.broadcast;

import a5.BroadcastUtils;

import android.content.Context;
import android.os.Handler;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;

import executor.BackgroundExecutor;

/**
 * Broadcast sender
 *
 */
public class BroadcastSender {
    private static final String TAG = "BroadcastSender ";

    private Context context;

    /**
     * Starts true, like hasFocus, so the update posted by the constructor is actually broadcast.
     */
    private boolean isResumed = true;

    private boolean hasFocus = true;

    private boolean hasPendingUpdate = false;

    private boolean isVisible = false;

    // Controls whether the update broadcast repeats periodically
    private boolean isPeriodicEnabled = true;

    private Handler mHandler;

    private Runnable updateTask;

    private Runnable visibilityTask;

    /**
     * Created instance of BroadcastSender
     *
     * @param context context for instance
     */
    public BroadcastSender(Context context) {
        // With a null context the application context is used; otherwise only the application
        // context is kept, not the caller's own context.
        if (context == null) {
            this.context = CarApplication.getAppContext();
        } else {
            this.context = context.getApplicationContext();
        }
        mHandler = BackgroundExecutor.getInstance().getHandler();

        updateTask = () -> sendUpdateBroadcast();
        visibilityTask = () -> applyVisibility();
        // Start update task
        mHandler.post(updateTask);
    }

    /**
     * Runs on the handler, and each run schedules the next one, which makes a 60-second cycle.
     */
    private void sendUpdateBroadcast() {
        if (isResumed && hasFocus) {
            BroadcastUtils.sendUpdate(context);
            DraleRiaLog.info(TAG, "BroadcastSender: UPDATE broadcast sent.");
        }

        // Set periodic update tasks
        // Remove existing task first to avoid duplication
        mHandler.removeCallbacks(updateTask);
        // After stopTasks this flag is false, so the cycle stops at this point.
        if (isPeriodicEnabled) {
            mHandler.postDelayed(updateTask, 60000L);
        }
    }

    private void applyVisibility() {
        hasPendingUpdate = false;
        // isResumed takes the value of isVisible, which then decides between the resume and the
        // pause broadcast.
        isResumed = isVisible;
        if (isResumed) {
            BroadcastUtils.sendResume(context);
            DraleRiaLog.info(TAG, "updateVisibility: RESUME broadcast sent.");
        } else {
            BroadcastUtils.sendPause(context);
            DraleRiaLog.info(TAG, "updateVisibility: PAUSE broadcast sent.");
        }
    }

    /**
     * Stops all periodic broadcast tasks and removes pending callbacks.
     */
    public void stopTasks() {
        // The flag is cleared before the callbacks are removed, so a run of sendUpdateBroadcast
        // that is already in progress does not post itself again.
        isPeriodicEnabled = false; 
        if (mHandler != null) {
            if (updateTask != null) {
                mHandler.removeCallbacks(updateTask);
            }
            if (visibilityTask != null) {
                mHandler.removeCallbacks(visibilityTask);
            }
        }
    }

    /**
     * Update focus state and send resume or pause broadcast
     *
     * @param isHasFocus is activity has focus
     */
    public void updateFocusState(boolean isHasFocus) {
        hasFocus = isHasFocus;
        if (hasPendingUpdate) {
            // Cancel delayed pause/resume tasks if pending
            mHandler.removeCallbacksAndMessages(visibilityTask);
            hasPendingUpdate = false;
            isResumed = isVisible;
            DraleRiaLog.info(TAG, "updateFocusState: cancel pending update request. isHasFocus = " + isHasFocus);
        }

        // While paused, focus changes only update hasFocus, which gates later update broadcasts,
        // and no resume or pause is sent.
        if (!isResumed) {
            return;
        }

        if (isHasFocus) {
            BroadcastUtils.sendResume(context);
            DraleRiaLog.info(TAG, "updateFocusState: RESUME broadcast sent.");
        } else {
            BroadcastUtils.sendPause(context);
            DraleRiaLog.info(TAG, "updateFocusState: PAUSE broadcast sent.");
        }
    }

}
