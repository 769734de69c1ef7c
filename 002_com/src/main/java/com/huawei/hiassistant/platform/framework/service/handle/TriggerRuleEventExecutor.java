/*
 * Adds nothing to the common recognize flow: no report is written, and isConflict always returns
 * true, so state is checked before forwarding.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

/**
 * Trigger rule events
 */
public class TriggerRuleEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        return super.executeMsg(intent);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
