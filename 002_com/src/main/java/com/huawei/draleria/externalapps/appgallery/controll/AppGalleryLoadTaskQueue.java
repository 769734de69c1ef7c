/*
 * Runs load tasks one at a time, in the order they were added, for one view. It moves to the next
 * task after each success and tells the view once: onAppsLoadFinish after the last task, or
 * onAppsLoadFailed on the first failure. Either outcome calls reset, which detaches every task and
 * drops the view, so later callbacks are ignored.
 */
package com.huawei.draleria.externalapps.appgallery.controll;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;

import java.util.LinkedList;
import java.util.List;

public class AppGalleryLoadTaskQueue {
    private static final String TAG = "AppGalleryLoadTaskQueue ";

    private IAppGalleryView view;

    private List<AppGalleryLoadTask> tasks = new LinkedList<>();

    /**
     * Index of the task now running. It is never set back to zero, so a queue is used for one run
     * only.
     */
    private int currentIndex = 0;

    /**
     * 构造方法
     *
     * @param view 界面&依赖
     */
    public AppGalleryLoadTaskQueue(@NonNull IAppGalleryView view) {
        this.view = view;
    }

    /**
     * Detaching the tasks clears their queue reference, so a response that arrives after a failure
     * cannot advance this queue.
     */
    private void reset() {
        this.view = null;
        for (AppGalleryLoadTask task : tasks) {
            task.detachQueue();
        }
        tasks.clear();
    }

    /**
     * 添加任务
     *
     * @param task 加载任务
     */
    public void addTask(AppGalleryLoadTask task) {
        if (task == null) {
            return;
        }
        tasks.add(task);
        task.attachQueue(this);
    }

    /**
     * 加载失败
     *
     * @param errorCode 失败错误码
     */
    public void failLoad(int errorCode) {
        if (view != null) {
            view.onAppsLoadFailed(errorCode);
        }
        reset();
    }

    /**
     * 任务完成
     */
    public void onTaskFinished() {
        // With two tasks, the first success makes the index 1 and starts task 1; the second makes
        // it 2, which equals the size, so the view is told the load finished.
        currentIndex++;
        if (currentIndex == tasks.size()) {
            DraleRiaLog.info(TAG, "loadAppsSucceeded");
            if (view != null) {
                view.onAppsLoadFinish();
            }
            reset();
        } else {
            runNextTask();
        }
    }

    /**
     * 执行下一个任务
     */
    public void runNextTask() {
        // An index out of range, for example after reset emptied the list, only resets again.
        if (currentIndex >= 0 && currentIndex < tasks.size()) {
            tasks.get(currentIndex).start();
        } else {
            reset();
        }
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }
}
