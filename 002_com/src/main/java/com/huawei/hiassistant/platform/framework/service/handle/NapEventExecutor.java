/*
 * Runs only the common recognize flow and writes no report. The factory uses it when the "message"
 * extra is empty.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

/**
 * 这个类只是处理无效唤醒
 */
public class NapEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        return super.executeMsg(intent);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
