/*
 * Runs voice-intent work as an AsyncTask whose three framework callbacks are final and forwarded
 * to subclass hooks: preExecuteTask before the work, executeTask with the string arguments on the
 * background thread, and postExecuteTask with the string that executeTask returned. Subclasses tag
 * a task with a TaskType value through setTaskType, and the protected onTask helpers log that
 * value at each stage.
 */
package com.huawei.draleria.voicemodule.intent.task;

import android.os.AsyncTask;

import lf.ListPageManager;

import com.huawei.deviceai.util.LogUtils;

public abstract class BaseAsyncTask extends AsyncTask<String, String, String> {
    protected static final String EMPTY = "Empty";
    protected static final String FAIL = "Fail";
    protected static final String SUCCESS = "Success";
    protected static final String TTS = "Tts";
    private static final String TAG = "BaseAsyncTask";
    /**
     * Holds the TaskType value set by setTaskType; it stays 0 until set, and every log helper
     * prints it.
     */
    protected int mTaskType;

    /**
     * The method will be call before execute task
     */
    protected abstract void preExecuteTask();

    /**
     * Execute the task
     *
     * @param data data for execute
     * @return result of task
     */
    protected abstract String executeTask(String[] data);

    /**
     * The method will be call after execute task
     *
     * @param result result of task
     */
    protected abstract void postExecuteTask(String result);

    public final void setTaskType(@TaskType int type) {
        mTaskType = type;
    }

    public final int getTaskType() {
        return mTaskType;
    }

    @Override
    protected final void onPreExecute() {
        // The subclass hook runs before the base callback, the same order that onPostExecute uses.
        preExecuteTask();
        super.onPreExecute();
    }

    @Override
    protected final String doInBackground(String[] data) {
        return executeTask(data);
    }

    @Override
    protected final void onPostExecute(String result) {
        postExecuteTask(result);
        super.onPostExecute(result);
    }

    protected final void onTaskStart() {
        LogUtils.d(TAG, "OnTaskStart - TaskType: " + mTaskType);
    }

    protected final void onTaskEnd() {
        LogUtils.d(TAG, "OnTaskEnd - TaskType: " + mTaskType);
        // Ending and error both set the list page state to 0, while onTaskWait sets 3 and
        // onTaskCancel leaves the state unchanged.
        ListPageManager.getInstance().setState(0);
    }

    protected final void onTaskWait() {
        LogUtils.d(TAG, "onTaskWait - TaskType: " + mTaskType);
        ListPageManager.getInstance().setState(3);
    }

    protected final void onTaskError() {
        LogUtils.d(TAG, "OnTaskError - TaskType: " + mTaskType);
        ListPageManager.getInstance().setState(0);
    }

    protected final void onTaskCancel() {
        LogUtils.d(TAG, "OnTaskCancel - TaskType: " + mTaskType);
    }
}
