/*
 * Reports a carChargingHabits broadcast record, then runs the common recognize flow. Because
 * isConflict returns true, that flow still performs its platform state checks.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.OperationReportUtils;

/**
 * 充电习惯处理
 */
public class CarChargingHabitsEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        OperationReportUtils.getInstance()
            .reportActiveInteractionRequestRecord("carChargingHabits", "broadcast");
        return super.executeMsg(intent);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
