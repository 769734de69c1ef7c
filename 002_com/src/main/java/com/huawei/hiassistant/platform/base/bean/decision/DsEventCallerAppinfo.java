package com.huawei.hiassistant.platform.base.bean.decision;

/**
 * The app that a decision-service event speaks for: its package, its task and the voice (tone)
 * it speaks in. Speech is kept apart per task.
 */
public class DsEventCallerAppinfo {
    private String packageName;

    private String taskName;

    private int ttsTone;

    public String getPackageName() {
        return packageName;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTtsTone() {
        return ttsTone;
    }
}
