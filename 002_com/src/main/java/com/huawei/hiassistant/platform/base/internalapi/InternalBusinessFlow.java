/*
 * Exposes the current session, dialog and interaction ids through a lazily created singleton. The
 * singleton keeps no state of its own and forwards each getter to BusinessFlowId.getInstance().
 */
package com.huawei.hiassistant.platform.base.internalapi;

import com.huawei.hiassistant.platform.base.util.BusinessFlowId;

public class InternalBusinessFlow {
    private InternalBusinessFlow() {

    }

    public static InternalBusinessFlow getInstance() {
        return InternalBusinessFlow.SingletonHolder.INSTANCE;
    }

    /**
     * 获取sessionId
     *
     * @return sessionId
     */
    public String getSessionId() {
        return BusinessFlowId.getInstance().getSessionId();
    }

    /**
     * 获取dialogId
     *
     * @return dialogId
     */
    public long getDialogId() {
        return BusinessFlowId.getInstance().getDialogId();
    }

    /**
     * 获取interactionId
     *
     * @return interactionId
     */
    public short getInteractionId() {
        return BusinessFlowId.getInstance().getInteractionId();
    }

    /**
     * INSTANCE is built on the first getInstance call, and JVM class initialisation makes that
     * creation happen once without explicit locking.
     */
    private static class SingletonHolder {
        private static final InternalBusinessFlow INSTANCE = new InternalBusinessFlow();
    }
}
