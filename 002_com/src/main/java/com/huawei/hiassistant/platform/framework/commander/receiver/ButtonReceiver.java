/*
 * Turns system key broadcasts into an exit type recorded on OperationReportUtils. Screen off
 * becomes power, and the close-system-dialogs broadcast becomes home or multitask depending on its
 * reason extra. Other actions and reasons are only logged.
 */
package com.huawei.hiassistant.platform.framework.commander.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IALog;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;

/**
 * 按键类广播接收类
 *
 */
public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            IALog.error("ButtonReceiver","onReceive action is null");
            return;
        }
        String intentAction = intent.getAction();

        IALog.debug("ButtonReceiver", "intentAction =" + intentAction);
        // An empty action is dropped silently, while a null intent is logged as an error.
        if(TextUtils.isEmpty(intentAction)) {
            return;
        }

        /*
        * 电源键，息屏广播
        */
        if (TextUtils.equals(intentAction, Intent.ACTION_SCREEN_OFF)) {
            IALog.debug("ButtonReceiver",
                    "power button is clicked, will send app exiting message to assistant commander");
            OperationReportUtils.getInstance().setExitType("power");
            /*
            * Home键、多任务键广播
            */
        } else if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // The reason extra may be absent; the constant-first equals checks then fall through
            // to the final logging branch.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                IALog.debug("ButtonReceiver",
                        "home button is clicked, will send app exiting message to assistant commander");
                OperationReportUtils.getInstance().setExitType("home");
            } else if ("recentapps".equals(reason)) {
                IALog.debug("ButtonReceiver",
                        "MultiTasks button is clicked, will send app exiting message to assistant commander");
                OperationReportUtils.getInstance().setExitType("multitask");
            } else {
                IALog.debug("ButtonReceiver", "no need to deal with reason: " + reason);
            }
        } else {
            IALog.debug("ButtonReceiver", "no need to receive");
        }
    }
}
