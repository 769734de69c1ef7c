/*
 * Picks a visible task by serializing each RunningTaskInfo into a Parcel and reading the int at a
 * byte offset chosen by SDK level. getVisibleFreeFormTask returns the first non-null task whose
 * value there is 0. It returns empty when the task list is null, empty or unavailable.
 */
package com.huawei.perception.reasoning;

import android.app.ActivityManager.RunningTaskInfo;
import android.os.Build;
import android.os.Parcel;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * 任务相关的工具类
 */
public class FreeFormTaskUtil {
    private static final String TAG = "NormalUtil";
    private static final int ANDROID_S_SDK = 31;

    private static final String SDK_VERSION_PROPERTY = "ro.build.version.sdk";

    private static final int OFFSET_DEFAULT = 16;
    private static final int OFFSET_S_VERSION = 12;

    /**
     * Read once when the class loads; a missing property gives 0, which selects the pre-S offset
     * of 16.
     */
    private static final int DEVICE_SDK_LEVEL = SystemPropertiesEx.getInt(SDK_VERSION_PROPERTY, 0);

    /**
     * 获取第一个符合条件的可见freeform任务。
     *
     * @return freeform任务的RunningTaskInfo
     */
    public static Optional<RunningTaskInfo> getVisibleFreeFormTask() {
        List<RunningTaskInfo> runningTaskInfoList = null;
        try {
            runningTaskInfoList = ActivityManagerEx.getVisibleTasks();
        } catch (NoSuchMethodError e) {
            PerceptionLog.error(TAG, "getVisibleFreeFormTaskId, getVisibleTasks NoSuchMethodError");
        }
        if (FreeFormTaskUtil.isEmptyList(runningTaskInfoList)) {
            PerceptionLog.warn(TAG, "task list is empty");
            return Optional.empty();
        }
        for (RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
            if (runningTaskInfo == null) {
                continue;
            }
            if (getFreeFormTaskId(runningTaskInfo) == 0) {
                return Optional.of(runningTaskInfo);
            }
        }
        return Optional.empty();
    }

    private static boolean isEmptyList(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    // 从序列化后的任务信息中按版本相关的偏移读取一个int值
    private static int getFreeFormTaskId(RunningTaskInfo runningTaskInfo) {
        if (runningTaskInfo == null) {
            return -1;
        }
        int result = -1;
        // Below Android Q this returns -1, so no task can match and getVisibleFreeFormTask returns
        // empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return result;
        }
        Parcel parcel = Parcel.obtain();
        runningTaskInfo.writeToParcel(parcel, runningTaskInfo.taskId);
        // The offset counts bytes from the start of the written data: 12 when the property reports
        // SDK 31 or later, 16 otherwise. Recycling afterwards returns the Parcel to the pool.
        parcel.setDataPosition(isAndroidSOrLater() ? OFFSET_S_VERSION : OFFSET_DEFAULT);
        result = parcel.readInt();
        parcel.recycle();
        return result;
    }

    private static boolean isAndroidSOrLater() {
        return DEVICE_SDK_LEVEL >= ANDROID_S_SDK;
    }
}
