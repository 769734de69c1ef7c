/*
 * Reports a headlightReminder broadcast record, then runs the common recognize flow. isConflict
 * always returns true, so platform state is checked before forwarding.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.OperationReportUtils;

/**
 * 大灯提醒
 */
public class HeadlightReminderEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        OperationReportUtils.getInstance().reportActiveInteractionRequestRecord("headlightReminder", "broadcast");
        return super.executeMsg(intent);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
