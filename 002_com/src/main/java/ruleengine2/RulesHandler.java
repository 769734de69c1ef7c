/*
 * Runs on the rule engine's HandlerThread looper and maps each message code to engine work. Codes
 * 0 to 4 and 10 call the managers directly on this thread. Codes 5 to 8 hand a copy of the message
 * data to a TaskManager pool. Code 9 tears everything down. Because the pool runs tasks on several
 * threads, work for codes 5 to 8 can finish out of post order.
 */
package ruleengine2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util3.DraleRiaLog;

import ruleengine3.RulesManager;

import app.trigger.TriggersManager;

import ruleengine.ActionsManager;

import app.datacenter.DataCenter;

/**
 * 用于处理消息
 */
public class RulesHandler extends Handler {
    private static final String TAG = "--module_RuleEngine RulesHandler ";

    /**
     * 触发器任务管理器
     */
    private TaskManager taskExecutor;

    public RulesHandler(Looper looper) {
        super(looper);
        taskExecutor = new TaskManager();

    }

    /**
     * The managers are destroyed first. RuleEngineManager.destroyInstance then clears this
     * handler's pending messages and detaches it. Last, shutdownNow interrupts running pool tasks
     * and drops queued ones. After this, taskExecutor is null.
     */
    private void releaseAll() {
        TriggersManager.destroyInstance();
        ActionsManager.release();
        DataCenter.releaseInstance();
        RulesManager.destroyInstance();
        RuleEngineManager.destroyInstance();
        taskExecutor.shutdown();
        taskExecutor = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            DraleRiaLog.warn(TAG, "handleMessage: msg is null");
            return;
        }
        // The data is copied into a new Bundle because the Looper recycles the Message after
        // handleMessage returns, while pool tasks read the data later.
        Bundle eventData = new Bundle();
        if (msg.getData() != null) {
            eventData.putAll(msg.getData());
        }
        DraleRiaLog.info(TAG, "handleMessage: msg.what=" + msg.what);
        switch (msg.what) {
            case 0:
                RulesManager.getInstance().startInit();
                break;
            case 1:
                DataCenter.getInstance().initClients(eventData);
                break;
            case 2:
                TriggersManager.getInstance().init();
                break;
            case 3:
                // running is set before ActionsManager.init, so sendTrigger accepts triggers from
                // this point on.
                RuleEngineManager.getInstance().setRunning();
                ActionsManager.getInstance().init();
                break;
            case 4:
                TriggersManager.getInstance().start();
                break;
            case 5:
                // Posted by RuleEngineManager.sendTrigger. The event goes to TriggersManager on a
                // pool thread.
                taskExecutor.submitTask(() -> dispatchDestination(eventData));
                break;
            case 6:
                taskExecutor.submitTask(() -> dispatchRuleTrigger(eventData));
                break;
            case 7:
                taskExecutor.submitTask(() -> dispatchCardTrigger(eventData));
                break;
            case 8:
                taskExecutor.submitTask(() -> dispatchOtherTrigger(eventData));
                break;
            case 9:
                // 置空全部的实例和数据
                releaseAll();
                break;
            case 10:
                TriggersManager.getInstance().stop();
                break;
            default:
                break;
        }
    }

    private static void dispatchDestination(Bundle eventData) {
        TriggersManager.getInstance().dispatchEvent(eventData);
    }

    private static void dispatchRuleTrigger(Bundle eventData) {
        DataCenter.getInstance().updateClientData(eventData);
    }

    private static void dispatchCardTrigger(Bundle eventData) {
        RulesManager.getInstance().matchRules(eventData);
    }

    private static void dispatchOtherTrigger(Bundle eventData) {
        ActionsManager.getInstance().executeActions(eventData);
    }
}
