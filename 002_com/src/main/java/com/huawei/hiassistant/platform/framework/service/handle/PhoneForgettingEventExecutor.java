/*
 * Reports a phoneForgetting broadcast record, then runs the common recognize flow, whose
 * forwarding depends on current speech output.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 手机忘记提醒
 */
public class PhoneForgettingEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        OperationReportUtils.getInstance().reportActiveInteractionRequestRecord("phoneForgetting", "broadcast");
        return super.executeMsg(intent);
    }

    @Override
    boolean isConflict() {
        // While isSpeaking("ALL") reports true, isConflict returns false. The base flow then
        // returns true without checking state or forwarding the intent.
        if (ModuleInstanceFactory.Ability.tts().isSpeaking("ALL")) {
            KitLog.info("PhoneForgettingEventExecutor", "exist tts is speaking");
            return false;
        }
        return true;
    }
}
