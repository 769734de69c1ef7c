/*
 * Sets HwRollbackRuleDetector's rollback state back to 0 when it gets a message whose what is 1;
 * it ignores all other messages.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Handle rollback state
 *
 */
class RollbackHandler extends Handler {
    final HwRollbackRuleDetector detector;

    RollbackHandler(HwRollbackRuleDetector detector) {
        super();
        this.detector = detector;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            detector.mRollbackState = 0;
        }
    }
}
