/*
 * A looper executor bound to the main thread's looper.
 */
package com.huawei.draleria.launcher.util;

import android.os.Looper;

/**
 * 事件执行类
 */
public class MainLooperExecutor extends LooperExecutor {
    public MainLooperExecutor() {
        super(Looper.getMainLooper());
    }
}
