/*
 * Stopwatch that takes System.nanoTime at construction and reports the time elapsed since then,
 * either in nanoseconds or in whole milliseconds.
 */
package com.huawei.hiai.tts;

public class CostTime {
    public static final long MILLISECOND_TO_NANOSECOND = 1000 * 1000;

    public static final long SECOND_TO_MILLISECOND = 1000;

    public static final long SECOND_TO_NANOSECOND = 1000 * 1000 * 1000;

    public long costMillisTime() {
        // Integer division truncates, so 2,999,999 ns gives 2 ms.
        return (System.nanoTime() - beginTime) / MILLISECOND_TO_NANOSECOND;
    }

    public long costNanoTime() {
        return System.nanoTime() - beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    private final long beginTime;

    public CostTime() {
        beginTime = System.nanoTime();
    }
}
