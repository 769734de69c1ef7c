package com.huawei.draleria.common;

import app.thread.TaskExecutor;

/**
 * The Ui-thread tool class
 *
 */
public class CarUiThread {
    /**
     * The UI step is posted only when runInThread returns true.
     */
    private static void runTaskInThread(final SimpleAsyncTask task) {
        if (task.runInThread()) {
            runTaskOnUi(task);
        }
    }

    private static void runTaskOnUi(final SimpleAsyncTask task) {
        TaskExecutor.getInstance().getMainHandler().post(task::runInUiThread);
    }

    /**
     * Execute SimpleAsyncTask object
     *
     * @param task The tool object
     */
    public static void execute(final SimpleAsyncTask task) {
        // A null task is ignored.
        if (task == null) {
            return;
        }
        postToBackground(task);
    }

    /**
     * runInThread always runs on the background handler first, then runInUiThread on the UI
     * handler.
     */
    private static void postToBackground(final SimpleAsyncTask task) {
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> runTaskInThread(task));
    }

    /**
     * Executor tool
     *
     */
    public abstract static class SimpleAsyncTask {
        /**
         * Task executed in the thred pool
         *
         * @return true if executed in the thread pool
         */
        public boolean runInThread() {
            return true;
        }

        /**
         * Run task in UI thread
         */
        public void runInUiThread() {
            // no-op
        }
    }
}
