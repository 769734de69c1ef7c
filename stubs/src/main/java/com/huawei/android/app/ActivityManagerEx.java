/*
 * Stand-in for the maker's activity manager extension (com.huawei.android.app.ActivityManagerEx).
 * Tasks are read from the platform's activity manager; registered activity notifiers are called
 * with the life state of the activities of this process.
 */
package com.huawei.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityManagerEx {
    private static final String TAG = "ActivityManagerEx";

    private static final Map<IHwActivityNotifierEx, String> NOTIFIERS = new ConcurrentHashMap<>();

    private static volatile boolean sLifecycleHooked = false;

    /** Returns the running tasks, the top one first, at most maxNum of them. */
    public static List<ActivityManager.RunningTaskInfo> getTasks(int maxNum) {
        ActivityManager am = getActivityManager();
        if (am == null) {
            return Collections.emptyList();
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(maxNum);
        return tasks == null ? Collections.emptyList() : tasks;
    }

    /** Returns the tasks that are visible now. */
    public static List<ActivityManager.RunningTaskInfo> getVisibleTasks() {
        List<ActivityManager.RunningTaskInfo> visible = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo info : getTasks(Integer.MAX_VALUE)) {
            if (info.isVisible()) {
                visible.add(info);
            }
        }
        return visible;
    }

    /** Returns the id of the user in the foreground. */
    public static int getCurrentUser() {
        return UserHandle.myUserId();
    }

    /** Returns the current global configuration. */
    public static Configuration getConfiguration() throws android.os.RemoteException {
        Application app = ActivityThread.currentApplication();
        return app == null ? new Configuration() : new Configuration(app.getResources().getConfiguration());
    }

    /**
     * Moves the task: to the front (moveType 1), or out of sight, removing it (moveType 0).
     *
     * @param context the context
     * @param taskId the task
     * @param type the kind of task
     * @param options the options of a move to the front
     * @param moveType 1 to the front, 0 away
     */
    public static void moveTaskByType(Context context, int taskId, int type, Bundle options, int moveType) {
        ActivityManager am = context == null ? getActivityManager()
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        if (moveType == 1) {
            am.moveTaskToFront(taskId, 0, options);
            return;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            if (task.getTaskInfo().taskId == taskId) {
                task.finishAndRemoveTask();
            }
        }
    }

    /** Registers the notifier for the reason, e.g. "activityLifeState". */
    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String reason) {
        if (notifier == null) {
            return;
        }
        NOTIFIERS.put(notifier, reason == null ? "" : reason);
        hookLifecycle();
    }

    /** Unregisters the notifier. */
    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
        if (notifier != null) {
            NOTIFIERS.remove(notifier);
        }
    }

    /** Sets the windowing mode in which the options launch the activity. */
    public static void setLaunchWindowingMode(ActivityOptions options, int windowingMode, Context context) {
        if (options != null) {
            options.setLaunchWindowingMode(windowingMode);
        }
    }

    /** Returns the windowing mode of the activity. */
    public static int getActivityWindowMode(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }

    /**
     * Asks the app of the component for its content nodes. The content sensor is a device service:
     * this stand-in has none, so nobody answers.
     */
    public static void requestContentNode(ComponentName componentName, Bundle data, int flag) {
        Log.i(TAG, "requestContentNode: no content sensor here for " + componentName);
    }

    /**
     * Starts the activities side by side. Split screen is a device feature: this stand-in starts
     * them one after the other with the options.
     */
    public static void startSplitScreenActivities(Context context, Intent[] intents, ActivityOptions[] options,
            float ratio, int flag) {
        if (context == null || intents == null) {
            return;
        }
        for (int i = 0; i < intents.length; i++) {
            ActivityOptions option = options != null && i < options.length ? options[i] : null;
            context.startActivity(intents[i], option == null ? null : option.toBundle());
        }
    }

    /** Sets the split ratio of the tasks. The window layout is the device's: logged only. */
    public static void updateSplitScreenRatio(int[] taskIds, float ratio, int flag) {
        Log.i(TAG, "updateSplitScreenRatio " + ratio);
    }

    /** Brings the tasks from the recents to the front. */
    public static void startActivitiesFromRecents(int[] taskIds, List<Bundle> options, boolean divideSplitScreen,
            int flag) {
        ActivityManager am = getActivityManager();
        if (am == null || taskIds == null) {
            return;
        }
        for (int i = 0; i < taskIds.length; i++) {
            Bundle option = options != null && i < options.size() ? options.get(i) : null;
            am.moveTaskToFront(taskIds[i], 0, option);
        }
    }

    /** Removes the tasks of this app among the ids. */
    public static void removeTasks(int[] taskIds) {
        ActivityManager am = getActivityManager();
        if (am == null || taskIds == null) {
            return;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            int id = task.getTaskInfo().taskId;
            for (int taskId : taskIds) {
                if (id == taskId) {
                    task.finishAndRemoveTask();
                }
            }
        }
    }

    /**
     * Shows or hides the free-form tasks of the display.
     *
     * @return the ids of the tasks whose visibility changed: none, as this platform has no free-form stack
     */
    public static int[] setFreeformStackVisibility(int displayId, int[] taskIds, boolean isVisible) {
        return new int[0];
    }

    /** Stops the package's processes. */
    public static void forceStopPackage(String packageName, int userId) throws RemoteException {
        ActivityManager am = getActivityManager();
        if (am != null && packageName != null) {
            am.killBackgroundProcesses(packageName);
        }
    }

    private static ActivityManager getActivityManager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static synchronized void hookLifecycle() {
        Application app = ActivityThread.currentApplication();
        if (sLifecycleHooked || app == null) {
            return;
        }
        sLifecycleHooked = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                notifyState(activity, "onCreate", false);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                notifyState(activity, "onResume", true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                notifyState(activity, "onPause", false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                notifyState(activity, "onDestroy", false);
            }
        });
    }

    private static void notifyState(Activity activity, String state, boolean isTop) {
        Bundle extras = new Bundle();
        extras.putParcelable("comp", activity.getComponentName());
        extras.putString("state", state);
        extras.putBoolean("isTop", isTop);
        extras.putInt("windowingMode", getActivityWindowMode(activity));
        extras.putInt("taskId", activity.getTaskId());
        for (Map.Entry<IHwActivityNotifierEx, String> entry : NOTIFIERS.entrySet()) {
            if ("activityLifeState".equals(entry.getValue())) {
                entry.getKey().call(new Bundle(extras));
            }
        }
    }
}
