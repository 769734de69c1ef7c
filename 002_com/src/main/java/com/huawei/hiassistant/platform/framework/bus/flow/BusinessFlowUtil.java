/*
 * Stamps a new message with the current flow identifiers and, depending on which creator asks,
 * opens a new interaction first. The header gets a fresh message id, then session, interaction,
 * dialog and audio stream ids plus the full-duplex flag, all read from the shared BusinessFlowId
 * and FullDuplex state. The whole sequence runs under one lock, so one flow's interaction
 * increment cannot interleave with another flow's header stamping.
 */
package com.huawei.hiassistant.platform.framework.bus.flow;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * BusinessFlowUtil
 */
public class BusinessFlowUtil {
    private static final String TAG = "BusinessFlowUtil";
    private static final Object LOCK = new Object();

    /**
     * newFlow
     *
     * @param createdBy source that creates the flow
     * @param msg msg
     * @param clearContext whether to clear the active interactions first
     */
    public static void newFlow(String createdBy, AssistantMessage<?> msg, boolean clearContext) {
        // With no message or header, nothing changes, not even the message id.
        if (msg == null || msg.getHeader() == null) {
            KitLog.error(TAG, "newFlow is invalid. return.");
            return;
        }
        synchronized (LOCK) {
            // Clearing runs before any interaction is added below, so it cannot drop the one this
            // call creates.
            if (clearContext) {
                FrameworkBus.flowState().clearActiveInteraction();
            }
            String sessionId = BusinessFlowId.getInstance().getSessionId();
            // The message id is updated for every creator, including those that return early
            // below.
            msg.getHeader().setMessageId(BusinessFlowId.getInstance().updateMessageId());

            if (TextUtils.equals(createdBy, "fullDuplexRecognize")) {
                // For full-duplex recognition, a fresh audio stream id is set before the
                // interaction is added and is later written into the header.
                String streamId = UuidUtils.getUuid();
                FullDuplex.stateManager().setCurrentAudioStreamId(streamId);
                addInteraction(sessionId);
            } else if (TextUtils.equals(createdBy, "startRecognize")) {
                addInteraction(sessionId);
            } else if (TextUtils.equals(createdBy, "ResendNlu")
                    || TextUtils.equals(createdBy, "updateVoiceContext")) {
                // ResendNlu and updateVoiceContext keep the header's existing session,
                // interaction, dialog and stream ids; only the message id has changed.
                logFlowCreation(createdBy, msg);
                return;
            } else {
                // Other creators add no interaction but still get the current ids stamped below.
                KitLog.debug(TAG, "createNewFlow else");
            }

            // This reads the header's incoming flag before it is overwritten below; when that flag
            // is off, the stream id is cleared even right after fullDuplexRecognize set one.
            if (!msg.getHeader().isFullDuplexMode()) {
                FullDuplex.stateManager().setCurrentAudioStreamId("");
            }
            msg.getHeader().setSessionId(sessionId);
            msg.getHeader().setInteractionId(BusinessFlowId.getInstance().getInteractionId());
            msg.getHeader().setDialogId(BusinessFlowId.getInstance().getDialogId());
            msg.getHeader().setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId());
            // The flag comes from the state manager, replacing whatever the caller put in the
            // header.
            msg.getHeader().setFullDuplexMode(FullDuplex.stateManager().isFullDuplexMode());

            logFlowCreation(createdBy, msg);
        }
    }

    private static void addInteraction(String sessionId) {
        // The interaction counter is advanced first, so the registered InteractionIdInfo and the
        // header both carry the new value.
        BusinessFlowId.getInstance().addInteractionId();
        FrameworkBus.flowState().addActiveInteraction(InteractionIdInfo.build(sessionId,
            BusinessFlowId.getInstance().getInteractionId()));
    }

    private static void logFlowCreation(String createdBy, AssistantMessage<?> msg) {
        // Session, message and stream ids are masked through getSecurityString, while the
        // interaction id is logged as is.
        KitLog.info(TAG,
            "createNewFlow: createBy: " + createdBy + ", sessionId: "
                + KitLog.getSecurityString(msg.getHeader().getSessionId())
                + ", interactionId: "
                + msg.getHeader().getInteractionId()
                + ", messageId: "
                + KitLog.getSecurityString(msg.getHeader().getMessageId())
                + ", audioStreamId: "
                + KitLog.getSecurityString(msg.getHeader().getAudioStreamId()));
    }
}
