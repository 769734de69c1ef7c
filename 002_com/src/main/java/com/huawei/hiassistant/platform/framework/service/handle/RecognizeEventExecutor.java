/*
 * Common flow for recommendation executors. Subclasses override executeMsg to write a report
 * first, then call super, which checks isConflict and platform state before forwarding the intent
 * to the app.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.service.CallServiceListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * 推荐相关msg基类
 */
public abstract class RecognizeEventExecutor extends BaseEventExecutor {
    private static final String TAG = "RecognizeEventExecutor";

    /**
     * sdk已创建且aiEngine已初始化时将消息转发给应用，否则通知应用先完成创建或初始化
     *
     * @param intent intent
     * @return 是否处理成功
     */
    private boolean commonDmResultExecute(Intent intent) {
        boolean canExecute = false;
        // A false isConflict counts as handled: the method returns true without notifying or
        // forwarding anything.
        if (!isConflict()) {
            return true;
        }
        // The state checks are ordered. An uncreated SDK triggers onCreateSdk, and an
        // uninitialised AI engine triggers onInitAiEngine. In both cases the result stays false
        // and the message is neither forwarded nor kept here.
        if (!ModuleInstanceFactory.State.platformState().isSdkCreated()) {
            KitLog.warn(TAG, "app is not create sdk,notify app create sdk");
            Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                    .ifPresent(CallServiceListener::onCreateSdk);
        } else if (!ModuleInstanceFactory.State.platformState().isAiEngineInit()) {
            KitLog.warn(TAG, "app is not init aiEngine,notify app init aiEngine");
            Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                    .ifPresent(CallServiceListener::onInitAiEngine);
        } else {
            canExecute = true;
            sendServiceMsgToApp(intent);
        }
        return canExecute;
    }

    @Override
    boolean executeMsg(Intent intent) {
        return commonDmResultExecute(intent);
    }
}
