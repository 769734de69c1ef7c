/*
 * Adapts framework task data and system services for SystemUI callers through one eagerly created
 * instance that holds the initial application context, its PackageManager and a
 * BackgroundExecutor. Running and visible task lists from the framework are copied into the nested
 * RunningTaskInfo, keeping only tasks on the context's display and, for the running-task variants,
 * dropping three window-mode values. Task description labels are built from activity and
 * application labels and badged for users other than the calling one. Removals and multi-task
 * launches are queued on the background executor, while launch results reach callers through a
 * Consumer posted on a supplied Handler. Snapshots come back as ThumbnailData, never null.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import app.util3.DraleRiaLog;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwActivityTaskManager;
import com.huawei.android.view.HwTaskSnapshotWrapper;
import com.huawei.android.view.HwWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Extension helpers around ActivityManager.
 *
 */

public class ActivityManagerWrapperEx {
    private static final String TAG = "ActivityManagerWrapperEx";

    /**
     * Save RunningTaskInfo
     */
    public static class RunningTaskInfo {
        public int id;

        public ComponentName baseActivity;

        public ComponentName topActivity;

        /**
         * Stored as the same array reference the caller passed, not a copy, so later changes to
         * the source array show here; the same holds for bounds.
         */
        public int[] combinedTaskIds;

        public int windowMode;

        public Rect bounds;

        public int userId;

        /**
         * Get RunningTaskInfo Constructor
         *
         * @param id              task id
         * @param baseActivity    basic activity component name
         * @param topActivity     current activity component name
         * @param combinedTaskIds combined task id
         * @param windowMode      windowmode
         * @param bounds          bounds
         * @param userId          current user id
         */
        public RunningTaskInfo(
                int id, ComponentName baseActivity, ComponentName topActivity,
                int[] combinedTaskIds, int windowMode, Rect bounds, int userId) {
            this.id = id;
            this.baseActivity = baseActivity;
            this.topActivity = topActivity;
            this.combinedTaskIds = combinedTaskIds;
            this.windowMode = windowMode;
            this.bounds = bounds;
            this.userId = userId;
        }
    }

    /**
     * Built when the class initializes, so the constructor reads
     * AppGlobals.getInitialApplication() once; if that is null then, mContext and mPackageManager
     * stay null, as nothing here reassigns them.
     */
    private static final ActivityManagerWrapperEx sInstance = new ActivityManagerWrapperEx();

    /**
     * Used only by getRecentTasksForLauncher.
     */
    private final ActivityTaskManager mAtm = ActivityTaskManager.getInstance();

    private Context mContext;

    private final PackageManager mPackageManager;

    /**
     * Runs the task removals and startActivitiesFromRecents off the calling thread.
     */
    private final BackgroundExecutor mBackgroundExecutor;

    private ActivityManagerWrapperEx() {
        mContext = AppGlobals.getInitialApplication();
        mBackgroundExecutor = BackgroundExecutor.get();
        mPackageManager = (mContext != null) ? mContext.getPackageManager() : null;
    }

    /**
     * get ActivityManagerWrapperEx instance.
     *
     * @return ActivityManagerWrapperEx
     */
    public static ActivityManagerWrapperEx getInstance() {
        return sInstance;
    }

    /**
     * get task display id.
     *
     * @param taskInfo ActivityManager.RunningTaskInfo
     * @return display id
     */
    public static int getTaskDisplayId(ActivityManager.RunningTaskInfo taskInfo) {
        int displayId = 0;
        // A null taskInfo yields 0 rather than an exception; getTaskWindowMode uses the same
        // default.
        if (taskInfo == null) return displayId;
        return taskInfo.displayId;
    }

    /**
     * get int window mode
     *
     * @param taskInfo ActivityManager.RunningTaskInfo
     * @return window mode
     */
    public static int getTaskWindowMode(ActivityManager.RunningTaskInfo taskInfo) {
        int windowMode = 0;
        if (taskInfo == null) return windowMode;
        return taskInfo.windowMode;
    }

    /**
     * get ActivityManagerWrapperEx.RunningTaskInfo instance.
     *
     * @param runningTaskInfo ActivityManager.RunningTaskInfo
     * @return Optional<ActivityManagerWrapperEx.RunningTaskInfo>
     */
    public static Optional<RunningTaskInfo> getRunningTaskInfo(
            ActivityManager.RunningTaskInfo runningTaskInfo) {
        // A null input maps to an empty Optional, so callers never get a RunningTaskInfo built
        // from null.
        if (runningTaskInfo == null) {
            return Optional.empty();
        }

        return Optional.of(
                new RunningTaskInfo(
                        runningTaskInfo.id,
                        runningTaskInfo.baseActivity,
                        runningTaskInfo.topActivity,
                        runningTaskInfo.combinedTaskIds,
                        runningTaskInfo.windowMode,
                        runningTaskInfo.bounds,
                        runningTaskInfo.userId));
    }

    /**
     * Delegates to ActivityManagerWrapper; its only caller here is startActivityFromRecentsAsync,
     * which treats any exception from it as a false result.
     */
    private boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        return ActivityManagerWrapper.getInstance().startActivityFromRecents(taskId, options);
    }

    /**
     * get ActivityInfo description
     *
     * @param info        ActivityInfo
     * @param userId      user id
     * @param description ActivityManager.TaskDescription
     * @return string
     */
    public String getBadgedContentDescription(ActivityInfo info,
            int userId, ActivityManager.TaskDescription description) {
        String label;
        // The task description's label wins when present; otherwise the activity's own label is
        // loaded.
        if (description == null || description.getLabel() == null) {
            label = info.loadLabel(mPackageManager).toString();
        } else {
            label = description.getLabel();
        }
        String badgedApplicationLabel = info.applicationInfo.loadLabel(mPackageManager).toString();
        String badgedActivityLabel = getBadgedLabel(badgedApplicationLabel, userId);

        // Example: application label Mail and task label Inbox give "Mail Inbox"; if the task
        // label is also Mail, only "Mail" is returned. For another user, the Mail part is the
        // badged form from getBadgedLabel.
        if (!badgedApplicationLabel.equals(label)) {
            return (badgedActivityLabel + " " + label);
        } else {
            return (badgedActivityLabel);
        }
    }

    private String getBadgedLabel(String label, int userId) {
        // Badging only happens for a userId other than this process's user and when a
        // PackageManager was obtained; otherwise the label comes back unchanged.
        if (userId != UserHandle.myUserId() && mPackageManager != null) {
            label = mPackageManager.getUserBadgedLabel(label,
                    new UserHandle(userId)).toString();
        }
        return label;
    }

    /**
     * Applicable adaptive without calling ActivityLabel
     *
     * @param info   ActivityInfo
     * @param userId user id
     * @return description string
     */
    public String getBadgedActivityLabel(ActivityInfo info, int userId) {
        // Despite the variable name, this is the activity's label from ActivityInfo, not the
        // application's.
        String applicationLabel = info.loadLabel(mPackageManager).toString();
        return getBadgedLabel(applicationLabel, userId);
    }

    /**
     * get RunningTaskInfo list
     *
     * @param maxNum   maximum size of list
     * @param runTasks RunningTaskInfo list
     * @return ActivityManagerWrapperEx.RunningTaskInfo list
     */
    public List<RunningTaskInfo> getRunningTasks(int maxNum,
            List<ActivityManager.RunningTaskInfo> runTasks) {
        // Null or empty input returns a fresh empty list.
        if (runTasks == null || runTasks.size() <= 0) {
            return new ArrayList<>(0);
        }
        List<RunningTaskInfo> runTaskInfos = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo runTaskInfo : runTasks) {
            // Only tasks on the same display as the stored context are kept.
            if (runTaskInfo.displayId != mContext.getDisplayId()) {
                continue;
            }
            // skip excluded windowing modes
            if (runTaskInfo.windowMode == 2
                    || runTaskInfo.windowMode == 5
                    || runTaskInfo.windowMode == 102) {
                continue;
            }
            // Kept tasks are appended in input order.
            runTaskInfos.add(new RunningTaskInfo(runTaskInfo.id, runTaskInfo.baseActivity,
                    runTaskInfo.topActivity, runTaskInfo.combinedTaskIds, runTaskInfo.windowMode,
                    runTaskInfo.bounds, runTaskInfo.userId));
            // Checked after adding, so maxNum 3 stops once the third kept task is added, and a
            // maxNum of 0 or less still returns one task when any passes the filters.
            if (runTaskInfos.size() >= maxNum) {
                break;
            }
        }
        return runTaskInfos;
    }

    /**
     * get ActivityManagerWrapperEx.RunningTaskInfo list
     *
     * @param runTasks RunningTaskInfo list
     * @return RunningTaskInfo list
     */
    public List<RunningTaskInfo> getVisibleTasks(List<ActivityManager.RunningTaskInfo> runTasks) {
        List<RunningTaskInfo> runningTasks = new ArrayList<>();
        // Unlike the capped overload, this keeps every window mode and has no size limit; null
        // input is logged and returns an empty list, while an empty list simply yields an empty
        // result.
        if (runTasks == null) {
            DraleRiaLog.e(TAG, "Running tasks is null");
            return runningTasks;
        }
        for (ActivityManager.RunningTaskInfo runTaskInfo : runTasks) {
            if (runTaskInfo.displayId != mContext.getDisplayId()) {
                continue;
            }
            runningTasks.add(new RunningTaskInfo(runTaskInfo.id, runTaskInfo.baseActivity,
                    runTaskInfo.topActivity, runTaskInfo.combinedTaskIds, runTaskInfo.windowMode,
                    runTaskInfo.bounds, runTaskInfo.userId));
        }
        return runningTasks;
    }

    /**
     * get RunningTaskInfo list
     *
     * @return ActivityManagerWrapperEx.RunningTaskInfo list
     */
    public List<RunningTaskInfo> getRunningTasks() {
        List<RunningTaskInfo> runningTasks = new ArrayList<>();
        // Display filtering happens in getVisibleTasks, then the same three window-mode values
        // skipped by the capped overload are dropped here, with no size cap.
        for (RunningTaskInfo runningTask : getVisibleTasks()) {
            int windowMode = runningTask.windowMode;
            if (windowMode == 2
                    || windowMode == 5
                    || windowMode == 102) {
                continue;
            }
            runningTasks.add(runningTask);
        }
        return runningTasks;
    }

    /**
     * get visible tasks
     *
     * @return ActivityManagerWrapperEx.RunningTaskInfo list
     */
    public List<RunningTaskInfo> getVisibleTasks() {
        List<RunningTaskInfo> runningTasks = new ArrayList<>();

        // Queries the framework on each call; a null result is logged and gives an empty list.
        List<ActivityManager.RunningTaskInfo> runTasks = ActivityManagerEx.getVisibleTasks();
        if (runTasks == null) {
            DraleRiaLog.e(TAG, "Running tasks is null");
            return runningTasks;
        }
        for (ActivityManager.RunningTaskInfo runTaskInfo : runTasks) {
            if (runTaskInfo.displayId != mContext.getDisplayId()) {
                continue;
            }
            runningTasks.add(new RunningTaskInfo(runTaskInfo.id, runTaskInfo.baseActivity,
                    runTaskInfo.topActivity, runTaskInfo.combinedTaskIds, runTaskInfo.windowMode,
                    runTaskInfo.bounds, runTaskInfo.userId));
        }
        return runningTasks;
    }

    /**
     * remove all tasks
     */
    public void removeHwAllTask() {
        // Returns before the removal runs; the work happens later on the background executor.
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HwRecentsTaskUtils.sendRemoveAllTask(mContext);
            }
        });
    }

    /**
     * remove all tasks.
     *
     * @param excludeTasksId excludeTasksId
     */
    public void removeHwAllTask(int[] excludeTasksId) {
        // A null array submits nothing, unlike the no-argument overload, which always queues a
        // removal.
        if (excludeTasksId == null) {
            return;
        }
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HwRecentsTaskUtils.sendRemoveAllTask(mContext, excludeTasksId);
            }
        });
    }

    /**
     * get screenshot of the foreground task
     *
     * @param reducedResolution reducedResolution
     * @return ThumbnailData
     */
    public ThumbnailData getTaskThumbnailEx(boolean reducedResolution) {
        // Either the wrapper or its snapshot may be null; both cases fall through to an empty
        // ThumbnailData.
        HwTaskSnapshotWrapper taskSnapshotWrapper = HwWindowManager.getForegroundTaskSnapshotWrapper(reducedResolution);
        TaskSnapshot taskSnapshot = null;
        if (taskSnapshotWrapper != null) {
            taskSnapshot = taskSnapshotWrapper.getTaskSnapshot();
        }
        DraleRiaLog.w(TAG, "getTaskThumbnailEx HwWindowManager snapshot =" + taskSnapshot + ",refresh=" + reducedResolution);
        // The result is never null: callers get an empty ThumbnailData when no snapshot exists.
        if (taskSnapshot != null) {
            return new ThumbnailData(taskSnapshot);
        }
        return new ThumbnailData();
    }

    /**
     * get screenshot for given task, regardless current foreground task or not
     *
     * @param runningTaskId id of task to get, it can be foreground task or background task
     * @param reducedResolution reducedResolution
     * @return ThumbnailData
     */
    public ThumbnailData getTaskThumbnailEx(int runningTaskId,
                                            boolean reducedResolution) {
        // Same contract as the foreground variant: a null snapshot for this task id becomes an
        // empty ThumbnailData.
        return Optional.ofNullable(HwActivityTaskManager.getTaskSnapshot(runningTaskId, reducedResolution))
                .map(ThumbnailData::new)
                .orElseGet(ThumbnailData::new);
    }

    /**
     * get All Recent Task From Launcher
     *
     * @param maxNum maximum size of list
     * @param userId int
     * @return recent tasks
     */
    public List<ActivityManager.RecentTaskInfo> getRecentTasksForLauncher(int maxNum, int userId) {
        // Asks for up to maxNum recent tasks of userId, leaving out unavailable ones and including
        // tasks normally excluded from recents.
        return mAtm.getRecentTasks(maxNum,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE | ActivityManager.RECENT_WITH_EXCLUDED,
                userId);
    }

    /**
     * remove Task
     *
     * @param task Task
     */
    public void removeHwTask(final Task task) {
        // Queued on the background executor; the Task reference is captured and read only when the
        // Runnable runs.
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HwRecentsTaskUtils.sendRemoveTaskToSystemManager(mContext, task);
            }
        });
    }

    /**
     * remove tasks
     *
     * @param taskIds taskIds
     */
    public void removeTasks(int[] taskIds) {
        // Queued like the other removals; the taskIds array is captured by reference, so changing
        // it before the Runnable runs changes what is removed.
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ActivityManagerEx.removeTasks(taskIds);
            }
        });
    }

    /**
     * start activities from Recents.
     *
     * @param taskIds               taskIds
     * @param options               options
     * @param divideSplitScreen     divideSplitScreen
     * @param resultCallback        resultCallback
     * @param resultCallbackHandler resultCallbackHandler
     */
    public void startActivitiesFromRecents(int[] taskIds, List<Bundle> options,
                                           boolean divideSplitScreen,
                                           final Consumer<Boolean> resultCallback,
                                           final Handler resultCallbackHandler) {
        // The launch and its outcome are handled on the background executor; the result is then
        // handed to resultCallback on resultCallbackHandler's thread.
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    ActivityManagerEx.startActivitiesFromRecents(taskIds, options,
                            divideSplitScreen, 0);
                    result = true;
                } catch (NoSuchMethodError e) {
                    // the method may be missing at runtime; report false
                }
                // Copied into a final local so the inner Runnable can capture it.
                final boolean finalResult = result;
                // If either the callback or its handler is null, the result is dropped without a
                // log, unlike startActivityFromRecentsAsync.
                if (resultCallback != null && resultCallbackHandler != null) {
                    resultCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.accept(finalResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * start Recent Activity by task key
     *
     * @param taskKey               taskKey
     * @param options               options
     * @param displayId             displayId
     * @param activityType          activityType
     * @param resultCallback        resultCallback
     * @param resultCallbackHandler resultCallbackHandler
     */
    public void startActivityFromRecentsAsync(Task.TaskKey taskKey, ActivityOptions options,
                                              int displayId, int activityType,
                                              final Consumer<Boolean> resultCallback,
                                              final Handler resultCallbackHandler) {
        // Window mode 3 rewrites the launch windowing mode to 4 and ignores displayId and
        // activityType; otherwise options are touched only when either is nonzero, and then both
        // are set, so displayId 1 with activityType 0 still sets type 0. A null options is
        // replaced by a basic one only in these branches.
        if (taskKey.windowingMode == 3) {
            if (options == null) {
                options = ActivityOptions.makeBasic();
            }
            options.setLaunchWindowingMode(4);
        } else if (displayId != 0 || activityType != 0) {
            if (options == null) {
                options = ActivityOptions.makeBasic();
            }
            options.setLaunchDisplayId(displayId);
            options.setLaunchActivityType(activityType);
        }

        // Despite the name, the start call runs on the calling thread; only the callback is
        // posted. Any exception is caught and reported as false.
        boolean result = false;
        try {
            result = startActivityFromRecents(taskKey.id, options);
        } catch (Exception e) {
            // return false if catching exception.
        }
        // Only this method logs when the callback pair is incomplete.
        if (resultCallback != null && resultCallbackHandler != null) {
            final boolean finalResult = result;
            resultCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.accept(finalResult);
                }
            });
        } else {
            Log.w(TAG, "resultCallback is null or resultCallbackHandler is null");
        }
    }
}
