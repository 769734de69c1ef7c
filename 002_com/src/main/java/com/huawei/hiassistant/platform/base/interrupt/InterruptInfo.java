package com.huawei.hiassistant.platform.base.interrupt;

/**
 * The interruption of a turn: the speech that was cut, where the interruption stands and when the
 * interrupting speech ended.
 */
public class InterruptInfo {
    private final InterruptTtsInfo interruptTtsInfo;

    private int interruptStatus;

    private long speechEndTime;

    public InterruptInfo(InterruptTtsInfo interruptTtsInfo) {
        this.interruptTtsInfo = interruptTtsInfo;
    }

    public InterruptTtsInfo getInterruptTtsInfo() {
        return interruptTtsInfo;
    }

    public int getInterruptStatus() {
        return interruptStatus;
    }

    public void setInterruptStatus(int interruptStatus) {
        this.interruptStatus = interruptStatus;
    }

    public long getSpeechEndTime() {
        return speechEndTime;
    }

    public void setSpeechEndTime(long speechEndTime) {
        this.speechEndTime = speechEndTime;
    }
}
