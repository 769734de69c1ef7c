/*
 * Starts an action by stamping the runtime start time and handing the request to the business
 * agent; pause and stop always report false.
 */
package com.huawei.perception.reasoning;

/**
 * 动作分发器
 */
public class ActionDispatcher implements PerceptionAction {
    @Override
    public boolean start(ActionRequest listener) {
        RuntimeDataManager.getInstance().setStartTime(System.currentTimeMillis());
        return BusinessAgent.getInstance().distribute(listener);
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }
}
