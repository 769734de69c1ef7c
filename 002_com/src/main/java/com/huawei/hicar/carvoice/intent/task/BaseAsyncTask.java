/*
 * Runs a voice-intent job on Android's AsyncTask while keeping the lifecycle fixed: the three
 * AsyncTask callbacks are final and forward to abstract hooks, so a subclass supplies
 * preExecuteTask on the UI thread, executeTask on a worker thread with the execute arguments, and
 * postExecuteTask, which receives whatever executeTask returned. The onTask helpers log the value
 * last stored by setTaskType. End and error also reset the assistant state to 0, and wait sets it
 * to 3.
 */
package com.huawei.hicar.carvoice.intent.task;

import android.os.AsyncTask;

import com.huawei.hicar.carvoice.assistant.AssistantManger;
import app.util3.DraleRiaLog;

/**
 * 异步任务基类
 *
 */
public abstract class BaseAsyncTask extends AsyncTask<String, String, String> {
    private static final String TAG = "BaseAsyncTask";

    protected static final String SUCCESS = "Success";

    protected static final String FAIL = "Fail";

    protected static final String TTS = "Tts";

    /**
     * Only read for logging here, so a task that never calls setTaskType logs type 0.
     */
    protected int mTaskType;

    public final int getTaskType() {
        return mTaskType;
    }

    public final void setTaskType(int taskType) {
        this.mTaskType = taskType;
    }

    @Override
    protected final void onPreExecute() {
        preExecuteTask();
        // The hook runs before the superclass callback, so subclass work always precedes any base
        // behaviour.
        super.onPreExecute();
    }

    @Override
    protected final String doInBackground(String[] strings) {
        return executeTask(strings);
    }

    @Override
    protected final void onPostExecute(String s) {
        postExecuteTask(s);
        super.onPostExecute(s);
    }

    protected abstract void preExecuteTask();

    protected abstract String executeTask(String[] strings);

    protected abstract void postExecuteTask(String results);

    protected final void onTaskStart() {
        DraleRiaLog.info(TAG, "OnTaskStart - TaskType: " + mTaskType);
    }

    protected final void onTaskEnd() {
        DraleRiaLog.info(TAG, "OnTaskEnd - TaskType: " + mTaskType);
        AssistantManger.getInstance().setState(0);
    }

    protected final void onTaskError() {
        DraleRiaLog.info(TAG, "OnTaskError - TaskType: " + mTaskType);
        AssistantManger.getInstance().setState(0);
    }

    /**
     * Unlike end and error, cancel only logs and leaves the assistant state as it was.
     */
    protected final void onTaskCancel() {
        DraleRiaLog.info(TAG, "OnTaskCancel - TaskType: " + mTaskType);
    }

    protected final void onTaskWait() {
        DraleRiaLog.info(TAG, "onTaskWait - TaskType: " + mTaskType);
        AssistantManger.getInstance().setState(3);
    }
}
