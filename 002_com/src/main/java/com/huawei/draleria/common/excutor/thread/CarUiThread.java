/*
 * Runs a SimpleAsyncTask in two stages: execute posts runInThread to the TaskExecutor background
 * handler, and only when it returns true is runInUiThread posted to the main handler. A null task
 * or a false result ends the chain without any callback or log.
 */
package com.huawei.draleria.common.excutor.thread;

import app.thread.TaskExecutor;

/** 先在后台线程执行任务，成功后回到UI线程收尾 */
public class CarUiThread {
    private static void runBackgroundStage(SimpleAsyncTask mainTask) {
        // 在后台线程处理耗时计算
        if (mainTask.runInThread()) {
            // 回到UI线程更新界面
            TaskExecutor.getInstance().getMainHandler().post(() -> runUiStage(mainTask));
        }
    }

    private static void runUiStage(SimpleAsyncTask mainTask) {
        mainTask.runInUiThread();
    }

    public static void execute(SimpleAsyncTask mainTask) {
        if (mainTask == null) {
            return;
        }

        dispatchBackgroundStage(mainTask);
    }

    private static void dispatchBackgroundStage(SimpleAsyncTask mainTask) {
        // 在后台开启线程
        TaskExecutor.getInstance()
                .getBackgroundHandler()
                .post(() -> runBackgroundStage(mainTask));
    }

    public abstract static class SimpleAsyncTask {
        /**
         * 子线程中执行的方法
         *
         * @return 执行成功返回true，否则返回false
         */
        public boolean runInThread() {
            // Defaulting to true means a subclass overriding only runInUiThread still gets its UI
            // stage.
            return true;
        }

        /** 主线程中执行 任务收尾 */
        public void runInUiThread() {}
    }
}
