/*
 * Abstract base for message executors. Subclasses implement executeMsg and isConflict, and share
 * sendServiceMsgToApp to pass an Intent to the configured call service listener.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;

import java.util.Optional;

/**
 * Msg executor base class
 */
public abstract class BaseEventExecutor {
    private static final String TAG = "BaseMsgExecutor";

    /**
     * 处理消息的抽象接口
     *
     * @param intent intent
     * @return 是否处理成功
     */
    abstract boolean executeMsg(Intent intent);

    /**
     * 判断当前是否合并业务模式
     *
     * @return 是否冲突模式
     */
    abstract boolean isConflict();

    void sendServiceMsgToApp(Intent intent) {
        // Does nothing when either the intent or the listener from IAssistantConfig is null. The
        // listener is read again on every call.
        Optional.ofNullable(intent)
            .ifPresent(unused -> Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                .ifPresent(callServiceListener1 -> callServiceListener1.onCallService(intent)));
    }
}
