package com.huawei.draleria.launcher.app.model;

import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.util.MainLooperExecutor;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A change of the launcher's app model. LauncherModel runs it on its worker thread; the callbacks
 * that it schedules run on the main thread.
 */
public abstract class BaseModelUpdateTask implements Runnable {
    private static final String TAG = "BaseModelUpdateTask ";

    private static final Executor MAIN_EXECUTOR = new MainLooperExecutor();

    private LauncherAppState app;

    private LauncherModel model;

    private AllAppsList allAppsList;

    /**
     * Called by LauncherModel before the task is queued.
     *
     * @param app the launcher state
     * @param model the model that runs the task
     * @param allAppsList the apps the task changes
     */
    public void init(LauncherAppState app, LauncherModel model, AllAppsList allAppsList) {
        this.app = app;
        this.model = model;
        this.allAppsList = allAppsList;
    }

    @Override
    public void run() {
        if (model == null) {
            DraleRiaLog.warn(TAG, "task not queued by the model");
            return;
        }
        execute(app, allAppsList);
    }

    /**
     * Apply the change.
     *
     * @param app the launcher state
     * @param appModel all apps of the launcher
     */
    public abstract void execute(LauncherAppState app, AllAppsList appModel);

    /**
     * Run a task with the model's callbacks on the main thread.
     *
     * @param task the task
     */
    protected void scheduleCallbackTask(CallbackTask task) {
        List<LauncherModel.Callbacks> callbacks = model.getCallbacks();
        MAIN_EXECUTOR.execute(() -> task.execute(callbacks));
    }

    /**
     * A task that is handed the model's callbacks.
     */
    public interface CallbackTask {
        /**
         * Run with the callbacks.
         *
         * @param callbacks the callbacks registered with the model
         */
        void execute(List<LauncherModel.Callbacks> callbacks);
    }
}
