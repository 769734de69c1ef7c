/*
 * Bundles a timeout with two Bundle consumers, one for the result and one for the timeout. All
 * three are set once in the constructor and read only through getters.
 */
package com.huawei.draleria.base.entity;

import android.os.Bundle;

import java.util.function.Consumer;

/**
 * 任务栈数据封装类
 *
 */
public class JobTaskData {
    private int mTimeout;

    private Consumer<Bundle> mConsumer;

    private Consumer<Bundle> mTimeoutCallback;

    public JobTaskData(int timeout, Consumer<Bundle> consumer, Consumer<Bundle> timeoutCallback) {
        this.mTimeout = timeout;
        this.mConsumer = consumer;
        this.mTimeoutCallback = timeoutCallback;
    }

    public Consumer<Bundle> getConsumer() {
        return mConsumer;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public Consumer<Bundle> getTimeoutCallback() {
        return mTimeoutCallback;
    }
}
