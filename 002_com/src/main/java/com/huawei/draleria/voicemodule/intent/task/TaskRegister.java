/*
 * Maps a TaskType value to the BaseAsyncTask subclass that handles it, so callers can pick a task
 * class from an integer. Several constants share CommonAsyncTask, and the lookup scans the
 * constants in declaration order.
 */
package com.huawei.draleria.voicemodule.intent.task;

import com.huawei.draleria.voicemodule.intent.control.RecognizeAsyncTask;
import com.huawei.draleria.voicemodule.intent.music.MusicAsyncTask;
import com.huawei.draleria.voicemodule.intent.navigation.NavigationAsyncTask;

import java.util.Optional;

import sf.CommonAsyncTask;

/**
 * Register task class for voice
 *
 */
public enum TaskRegister {
    NAVIGATION(TaskType.NAVIGATION, NavigationAsyncTask.class),
    MUSIC(TaskType.MUSIC, MusicAsyncTask.class),
    COMMON(TaskType.COMMON, CommonAsyncTask.class),
    COMMON_SPEAK(TaskType.COMMON_SPEAK, CommonAsyncTask.class),
    COMMON_EXPECT_SPEECH(TaskType.COMMON_EXPECT_SPEECH, CommonAsyncTask.class),
    /**
     * RECOGNIZE is keyed by VEHICLE_CONTROL (7), so getCorrespondingClass(7) returns
     * RecognizeAsyncTask.
     */
    RECOGNIZE(TaskType.VEHICLE_CONTROL, RecognizeAsyncTask.class),
    COMMON_DIALOG_FINISH(TaskType.COMMON_DIALOG_FINISH, CommonAsyncTask.class),
    COMMON_EXIT_VOICE_APP(TaskType.COMMON_EXIT_VOICE_APP, CommonAsyncTask.class);

    private int mAppType;

    private Class<? extends BaseAsyncTask> mClazz;

    TaskRegister(@TaskType int appType, Class<? extends BaseAsyncTask> taskClass) {
        mAppType = appType;
        mClazz = taskClass;
    }

    /**
     * Get the corresponding task class by app type
     *
     * @param appType app type
     * @return optional class
     */
    public static Optional<Class<? extends BaseAsyncTask>> getCorrespondingClass(int appType) {
        // The linear scan returns the first match. DIALING (3) has no entry, so
        // getCorrespondingClass(3) yields an empty Optional, and so does any unknown value.
        for (TaskRegister e : TaskRegister.values()) {
            if (e.mAppType == appType) {
                return Optional.ofNullable(e.mClazz);
            }
        }
        return Optional.empty();
    }
}
