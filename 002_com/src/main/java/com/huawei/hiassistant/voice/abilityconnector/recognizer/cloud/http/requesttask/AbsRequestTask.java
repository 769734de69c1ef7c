/*
 * Links request tasks into a chain. execute runs this task's doExecute and, only when it returns
 * true, runs the next task with the same bundle, manager and callback, all on the calling thread.
 * Each task has its own cancel flag, so cancelling a task stops the chain when execution reaches
 * it but does not stop the tasks before it.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;

public abstract class AbsRequestTask {

    private static final String TAG = "AbsRequestTask";

    private AbsRequestTask nextTask;

    protected volatile boolean isCancel;

    abstract boolean doExecute(Bundle bundle, HttpReqManager httpReqManager, HttpRspCallback httpRspCallback);

    public final void execute(Bundle requestBundle, HttpReqManager httpReqManager, HttpRspCallback httpRspCallback) {
        if (isCancel) {
            return;
        }
        if (doExecute(requestBundle, httpReqManager, httpRspCallback)) {
            if (nextTask != null) {
                nextTask.execute(requestBundle, httpReqManager, httpRspCallback);
            }
        }
    }


    void addNext(AbsRequestTask absRequestTask) {
        nextTask = absRequestTask;
    }

    public AbsRequestTask next() {
        return nextTask;
    }


    public void cancel() {
        isCancel = true;
    }
}
