/*
 * Reports an actionChoiceParkingSuggest record of type activeSuggest, then runs the common
 * recognize flow. The factory selects it from choiceInfo.choiceEventName rather than from the
 * header name.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 停车推荐
 */
public class ParkingSuggestEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        KitLog.debug("ParkingSuggestEventExecutor", "executeMsg");
        OperationReportUtils.getInstance().reportActiveInteractionRequestRecord("actionChoiceParkingSuggest","activeSuggest");
        return super.executeMsg(intent);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
