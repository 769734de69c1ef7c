package com.huawei.hiassistant.platform.base.bean;

/**
 * Whether the current dialog's speech may be interrupted, and how long an interruption is waited
 * for.
 */
public class Indication {
    private boolean interrupt;

    private long interruptWaitTime;

    public boolean isInterrupt() {
        return interrupt;
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public void setInterruptWaitTime(long interruptWaitTime) {
        this.interruptWaitTime = interruptWaitTime;
    }
}
