package com.huawei.draleria.common;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.systemui.dock.DockState;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Puts the top app's task of the car screen into full screen and back, and hides or shows the
 * dock area to match. ThirdPartyAppStatusManager owns one instance between init and reset.
 */
public class DockScreenController {
    private static final String TAG = "DockScreenController ";

    /**
     * Task events of the system UI (see ThirdPartyAppStatusManager.StatusHandler): 17 a task is
     * removed, 20 the screen goes back to the launcher.
     */
    private static final int EVENT_TASK_REMOVED = 17;

    private static final int EVENT_BACK_TO_LAUNCHER = 20;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile int mFullScreenTaskId = -1;

    private volatile boolean mIsDockLocked = false;

    /**
     * Resizes the task to full screen and hides the dock area.
     *
     * @param taskId the task to show in full screen
     */
    public void enterFullScreen(int taskId) {
        if (mIsDockLocked) {
            DraleRiaLog.warn(TAG, "dock locked, can't enter full screen.");
            return;
        }
        try {
            HwPCManagerEx.hwResizeTask(taskId, new Rect(-1, -1, -1, -1));
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "enterFullScreen RemoteException.");
            return;
        }
        mFullScreenTaskId = taskId;
        updateDockLayout(true);
    }

    /**
     * Restores the task from full screen and shows the dock area again.
     *
     * @param taskId the task to restore
     */
    public void exitFullScreen(int taskId) {
        try {
            HwPCManagerEx.hwRestoreTask(taskId, -1.0F, -1.0F);
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "exitFullScreen RemoteException.");
        }
        if (taskId == mFullScreenTaskId) {
            mFullScreenTaskId = -1;
        }
        updateDockLayout(false);
    }

    /**
     * Hides the dock area for a full-screen layout or shows it, on the main thread.
     *
     * @param isFullScreen true to hide the dock area
     */
    public void updateDockLayout(boolean isFullScreen) {
        Optional<View> rootView = CarApplication.getNavigationBarRootView();
        if (!rootView.isPresent()) {
            DraleRiaLog.warn(TAG, "NavigationBarRootView is null.");
            return;
        }
        boolean isHide = isFullScreen && !mIsDockLocked;
        DraleRiaLog.info(TAG, "updateDockLayout hide=" + isHide);
        View view = rootView.get();
        // GONE rather than INVISIBLE, so the dock area also gives up its layout space.
        mMainHandler.post(() -> view.setVisibility(isHide ? View.GONE : View.VISIBLE));
    }

    /**
     * Forgets the full-screen task and shows the dock area.
     */
    public void release() {
        mFullScreenTaskId = -1;
        mIsDockLocked = false;
        updateDockLayout(false);
    }

    /**
     * Follows a system UI task event: the full-screen task is forgotten once it is removed or the
     * screen goes back to the launcher.
     *
     * @param taskId the task of the event
     * @param what the event code
     */
    public void handleTaskEvent(int taskId, int what) {
        if ((what == EVENT_TASK_REMOVED || what == EVENT_BACK_TO_LAUNCHER) && taskId == mFullScreenTaskId) {
            mFullScreenTaskId = -1;
            updateDockLayout(false);
        }
    }

    /**
     * Returns the task now in full screen.
     *
     * @return the task id, -1 for none
     */
    public int getFullScreenTaskId() {
        return mFullScreenTaskId;
    }

    /**
     * Shows the dock area again after the full-screen task was resized.
     *
     * @param taskId the current top task
     */
    public void onTaskResized(int taskId) {
        if (mFullScreenTaskId == -1) {
            DraleRiaLog.warn(TAG, "not resize task.");
            return;
        }
        updateDockLayout(false);
    }

    /**
     * Puts the current task back into full screen when it is the full-screen task, else shows
     * the dock area.
     *
     * @param taskId the current top task
     */
    public void resetDockStatus(int taskId) {
        if (taskId == -1 || taskId != mFullScreenTaskId) {
            updateDockLayout(false);
            return;
        }
        enterFullScreen(taskId);
    }

    /**
     * While set, the dock area stays shown and no task enters full screen.
     *
     * @param isLocked true while a car-side app start is blocking
     */
    public void setDockFlag(boolean isLocked) {
        mIsDockLocked = isLocked;
        if (isLocked) {
            updateDockLayout(false);
        }
    }

    /**
     * Shows the dock area when the dock moves to a state other than an app on top.
     *
     * @param dockState the new dock state
     */
    public void onStateChanged(DockState dockState) {
        if (dockState != null && dockState != DockState.CAR_APPONTOP && mFullScreenTaskId != -1) {
            mFullScreenTaskId = -1;
            updateDockLayout(false);
        }
    }
}
