/*
 * Wraps a pool task: run() reads the field once and calls it only when it is not null, so a null
 * task finishes as a no-op.
 */
package com.huawei.draleria.qqmusic.common;

/**
 * 线程池任务
 *
 */
public class CarTaskRunnable implements Runnable {
    public Runnable mRunnable;

    public CarTaskRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public void run() {
        // 线程任务执行
        Runnable runnable = mRunnable;
        if (runnable != null) {
            runnable.run();
        }
    }
}
