package com.huawei.hiassistant.platform.base.module;

/**
 * A timer that an action group asks the intention executor to start: after the delay, a message
 * with the timer code (and the object, if any) is sent.
 *
 * @param <T> the type of the object sent with the timer message
 */
public class TimerInfo<T> {
    private final long delayTimeLength;

    private final int timerCode;

    private T object;

    public TimerInfo(long delayTimeLength, int timerCode) {
        this.delayTimeLength = delayTimeLength;
        this.timerCode = timerCode;
    }

    public long getDelayTimeLength() {
        return delayTimeLength;
    }

    public int getTimerCode() {
        return timerCode;
    }

    public T getObject() {
        return object;
    }
}
