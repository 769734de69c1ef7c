/*
 * Stand-in for the system UI shared library's recent task (com.android.systemui.shared.recents.model.Task).
 */
package com.android.systemui.shared.recents.model;

import android.content.ComponentName;
import android.content.Intent;

public class Task {
    /** The key of the task. */
    public final TaskKey key;

    public Task(TaskKey key) {
        this.key = key;
    }

    /** The identity of a recent task. */
    public static class TaskKey {
        /** The task's id. */
        public final int id;
        /** The task's windowing mode. */
        public final int windowingMode;
        /** The intent that started the task. */
        public final Intent baseIntent;
        /** The user of the task. */
        public final int userId;

        public TaskKey(int id, int windowingMode, Intent baseIntent, int userId) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = baseIntent;
            this.userId = userId;
        }

        /** Returns the component that the task started with, or null. */
        public ComponentName getComponent() {
            return baseIntent == null ? null : baseIntent.getComponent();
        }
    }
}
