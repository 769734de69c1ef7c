/*
 * Stand-in for the maker's recent task helpers (com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils):
 * the tasks of this app are removed through the platform's activity manager.
 */
package com.android.systemui.shared.recents.hwutil;

import android.app.ActivityManager;
import android.content.Context;

import com.android.systemui.shared.recents.model.Task;

public class HwRecentsTaskUtils {
    private HwRecentsTaskUtils() {
    }

    /** Removes every task. */
    public static void sendRemoveAllTask(Context context) {
        sendRemoveAllTask(context, new int[0]);
    }

    /** Removes every task but the excluded ones. */
    public static void sendRemoveAllTask(Context context, int[] excludeTaskIds) {
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            int id = task.getTaskInfo().taskId;
            boolean isExcluded = false;
            for (int exclude : excludeTaskIds == null ? new int[0] : excludeTaskIds) {
                isExcluded |= exclude == id;
            }
            if (!isExcluded) {
                task.finishAndRemoveTask();
            }
        }
    }

    /** Removes the task. */
    public static void sendRemoveTaskToSystemManager(Context context, Task task) {
        if (context == null || task == null || task.key == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask appTask : am.getAppTasks()) {
            if (appTask.getTaskInfo().taskId == task.key.id) {
                appTask.finishAndRemoveTask();
            }
        }
    }
}
