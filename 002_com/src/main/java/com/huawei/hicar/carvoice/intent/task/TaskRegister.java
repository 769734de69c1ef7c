/*
 * Maps each TaskType value to the BaseAsyncTask subclass that handles it, and looks the value up
 * with a linear scan over the enum constants. Three entries share CommonAsyncTask. RECOGNIZE is
 * keyed by VEHICLE_CONTROL. DIALING has no entry, so a lookup for it returns empty.
 */
package com.huawei.hicar.carvoice.intent.task;

import com.huawei.hicar.carvoice.intent.common.CommonAsyncTask;
import com.huawei.hicar.carvoice.intent.control.VehicleControlAsyncTask;
import com.huawei.hicar.carvoice.intent.music.MusicAsyncTask;
import com.huawei.hicar.carvoice.intent.navigation.NavigationAsyncTask;

import java.util.Optional;

/**
 * 任务注册表
 *
 */
public enum TaskRegister {
    NAVIGATION(TaskType.NAVIGATION, NavigationAsyncTask.class),
    MUSIC(TaskType.MUSIC, MusicAsyncTask.class),
    COMMON(TaskType.COMMON, CommonAsyncTask.class),
    COMMON_SPEAK(TaskType.COMMON_SPEAK, CommonAsyncTask.class),
    COMMON_EXPECT_SPEECH(TaskType.COMMON_EXPECT_SPEECH, CommonAsyncTask.class),
    RECOGNIZE(TaskType.VEHICLE_CONTROL, VehicleControlAsyncTask.class);

    private int mAppType;

    private Class<? extends BaseAsyncTask> mClazz;

    TaskRegister(int appType, Class<? extends BaseAsyncTask> clazz) {
        this.mAppType = appType;
        this.mClazz = clazz;
    }

    /**
     * Obtain the task class registered for the app type.
     *
     * @param appType the app type
     * @return Returned subclass of BaseAsyncTask
     */
    public static Optional<Class<? extends BaseAsyncTask>> getCorrespondingClass(int appType) {
        // The scan stops at the first match in declaration order, so if two constants shared an
        // app type the later one could never be returned. For example, 1 (MUSIC) yields
        // MusicAsyncTask.class and 3 (DIALING) yields an empty Optional.
        TaskRegister[] enums = values();
        for (TaskRegister anEnum : enums) {
            if (anEnum.mAppType == appType) {
                return Optional.ofNullable(anEnum.mClazz);
            }
        }
        return Optional.empty();
    }
}
