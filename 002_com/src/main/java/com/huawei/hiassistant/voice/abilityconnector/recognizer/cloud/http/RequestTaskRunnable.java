/*
 * Runnable for a chain of AbsRequestTask linked through next(). run executes only the head,
 * handing it the bundle, callback and manager. cancel marks the runnable and cancels every task in
 * the chain. The serial flag is only stored here for HttpReqManager to read.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.AbsRequestTask;

class RequestTaskRunnable implements Runnable {
    private AbsRequestTask task;

    private Bundle bundle;

    private HttpRspCallback callback;

    private String event;

    private HttpReqManager manager;

    /**
     * Set once by cancel. run returns without executing the task once it is set.
     */
    private boolean canceled;

    private boolean serial;

    public RequestTaskRunnable(AbsRequestTask task, String event, Bundle bundle, HttpRspCallback callback,
                               HttpReqManager manager) {
        this.task = task;
        this.event = event;
        this.bundle = bundle;
        this.callback = callback;
        this.manager = manager;
    }

    public void cancel() {
        if (canceled) {
            return;
        }
        canceled = true;
        AbsRequestTask cur = task;
        // Walks the whole chain through next(), so tasks after the head are cancelled as well.
        while (cur != null) {
            cur.cancel();
            cur = cur.next();
        }
    }

    @Override
    public void run() {
        if (canceled) {
            KitLog.debug("RequestTaskRunnable", "catch cancel when run start: call isCanceled");
            return;
        }
        if (task != null) {
            task.execute(bundle, manager, callback);
        }
    }


    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean isSerial() {
        return serial;
    }

    public String getEvent() {
        return event;
    }
}
