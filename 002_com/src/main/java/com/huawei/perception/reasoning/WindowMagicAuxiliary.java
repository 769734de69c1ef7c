package com.huawei.perception.reasoning;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Knows the activity in the foreground: the one last handed to update, or, when update is given none, the top
 * activity the activity manager reports.
 */
public class WindowMagicAuxiliary {
    private static final String TAG = "WindowMagicAuxiliary";

    private volatile ComponentName topActivity;

    private WindowMagicAuxiliary() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static WindowMagicAuxiliary getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Records the foreground activity.
     *
     * @param activity the activity, or null to ask the activity manager
     */
    public void update(ComponentName activity) {
        topActivity = activity != null ? activity : readTopActivity();
        PerceptionLog.info(TAG, "top:" + (topActivity == null ? "none" : topActivity.flattenToShortString()));
    }

    /**
     * the package of the foreground activity
     *
     * @return the package, or null when none is known
     */
    public String getPackageName() {
        ComponentName activity = topActivity;
        return activity == null ? null : activity.getPackageName();
    }

    /**
     * the class of the foreground activity
     *
     * @return the class, or null when none is known
     */
    public String getClassName() {
        ComponentName activity = topActivity;
        return activity == null ? null : activity.getClassName();
    }

    private static ComponentName readTopActivity() {
        Context context = ConfigManager.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) service).getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }

    static class InstanceHolder {
        private static final WindowMagicAuxiliary INSTANCE = new WindowMagicAuxiliary();

        private InstanceHolder() {
        }
    }
}
