/*
 * Tracks local and remote execution status for up to ten recent sessions and holds back
 * dialog-finished and execution-finished notifications until a session's work is done. When a
 * notify call finds the session not finished, its message is queued instead of sent.
 * onStatusChange updates the matching session's state and, on any status type 2, flushes the whole
 * queue through FrameworkBus, whichever session each message belongs to. A session must be
 * registered with addExecutionState before its status can change; an unregistered session counts
 * as unfinished, so its notifications wait in the queue.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ExecutionStateProcessor {

    // 同时存在的最大的sesssion的个数
    private static final int MAX_SESSION_COUNT = 10;

    /**
     * Ordered oldest first; at capacity the oldest entry is evicted. Additions and clearing
     * synchronize on lock.
     */
    private List<ExecutionState> executionStates = new ArrayList<>(MAX_SESSION_COUNT);
    /**
     * Held while adding to or clearing executionStates.
     */
    final Object lock = new Object();

    /**
     * 缓存的消息
     */
    private Queue<PendingMessage> pendingMessages = new LinkedList<>();

    /**
     * When the session is finished, the DialogFinished control message goes to the north interface
     * with code 205005. Otherwise it is queued with code 105013 for the intention handler, so the
     * deferred path reaches a different module under a different code.
     */
    public void notifyDialogFinished(Session session, Intent intent) {
        boolean isFinished = isSessionFinished(session);
        KitLog.debug("ExecutionStateProcess", "isFinished is " + isFinished + "; intent=" + intent);

        VoiceKitMessage kitMessage = buildDialogFinishedMessage(session, intent);
        if (isFinished) {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                    PlatformModule.NORTH_INTERFACE,
                205005, kitMessage);
        } else {
            // 将消息缓存在本地，等待流程结束的时候再发送
            PendingMessage<VoiceKitMessage> pendingMessage =
                    new PendingMessage<>(105013, kitMessage, PlatformModule.INTENTION_HANDLER);
            pendingMessages.add(pendingMessage);
        }
    }

    /**
     * Uses the first stored state for the session and reports finished when neither side is
     * running: each side must be NONE or FINISHED. For example, local FINISHED with remote STARTED
     * gives false, while local NONE with remote NONE gives true. A session with no stored state
     * gives false.
     */
    private boolean isSessionFinished(Session session) {
        for (ExecutionState executionState : executionStates) {
            if (executionState.isSameSession(session)) {
                ExecutionState.LocalExecutionStatus localStatus = executionState.getLocalStatus();
                ExecutionState.RemoteExecutionStatus remoteStatus = executionState.getRemoteStatus();
                return (localStatus == ExecutionState.LocalExecutionStatus.FINISHED
                        || localStatus == ExecutionState.LocalExecutionStatus.NONE) &&
                        (remoteStatus == ExecutionState.RemoteExecutionStatus.NONE
                                || remoteStatus == ExecutionState.RemoteExecutionStatus.FINISHED);
            }
        }

        return false;
    }

    private VoiceKitMessage buildDialogFinishedMessage(Session session, Intent intent) {
        UiPayload messagePayload = new UiPayload();
        messagePayload.setContent("DialogFinished");
        // A null intent leaves the payload without one; the content is DialogFinished in every
        // case.
        if (intent != null) {
            messagePayload.setIntent(intent);
        }
        return VoiceKitMessage.buildUiMessage(UiMessageType.CONTROL, messagePayload, session);
    }

    /**
     * 通知执行模块，对话执行结束
     *
     */
    public void notifyExecutionFinished(Session session) {
        // When finished, code 105001 with the session goes to both the assistant controller and
        // the intention handler. When not, a single 105011 message for the intention handler is
        // queued.
        boolean isFinished = isSessionFinished(session);
        KitLog.info("ExecutionStateProcess", "isFinished is "  + isFinished);

        if (isFinished) {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                    PlatformModule.ASSISTANT_CONTROLLER,
                    105001,
                session);
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR, PlatformModule.INTENTION_HANDLER, 105001, session);
        } else {
            // 将消息缓存在本地，等待流程结束的时候再发送
            PendingMessage<Session> pendingMessage =
                    new PendingMessage<>(105011, session, PlatformModule.INTENTION_HANDLER);
            pendingMessages.add(pendingMessage);
        }
    }

    /**
     * 添加某个session的执行状态
     */
    public void addExecutionState(ExecutionState executionState) {
        synchronized (lock) {
            // 只保存最新的10个
            if (executionStates.size() >= MAX_SESSION_COUNT) {
                executionStates.remove(0);
            }

            executionStates.add(executionState);
        }
    }

    /**
     * 清除所有缓存的状态
     */
    public void clearExecutionStates() {
        // Only the states are removed; messages already in pendingMessages stay queued.
        synchronized (lock) {
            executionStates.clear();
        }
    }

    /**
     * 将执行状态的变化通知
     */
    public void onStatusChange(Session session, int statusType, int directiveType) {
        // Only the first state matching the session is updated. directiveType 1 selects the local
        // status, 2 the remote status, and any other value only logs.
        KitLog.debug("ExecutionStateProcess", "processStatusChange：statusType is " + statusType + " directiveType is " + directiveType);

        for (ExecutionState executionState : executionStates) {
            if (executionState.isSameSession(session)) {
                KitLog.info("ExecutionStateProcess", "session is same");

                if (directiveType == 1) {
                    updateLocalStatus(statusType, executionState);
                } else if (directiveType == 2) {
                    updateRemoteStatus(statusType, executionState);
                } else {
                    KitLog.info("ExecutionStateProcess", "invalid directiveType");
                }
                break;
            }
        }

        // 获取缓存的消息，本地缓存消息没有对Session进行分类
        if (statusType == 2) {
            // Any status type 2 drains the entire queue, even when no state matched the session.
            // Queued messages are sent without rechecking isSessionFinished.
            while (!pendingMessages.isEmpty()) {
                PendingMessage pendingMessage = pendingMessages.poll();
                if (pendingMessage == null) {
                    KitLog.error("ExecutionStateProcess", "message is null");
                    continue;
                }

                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                        pendingMessage.getTarget(),
                    pendingMessage.getCode(), pendingMessage.getPayload());
            }
        }
    }

    /**
     * Status type 1 marks the side as started; every other value, including 2, marks it finished.
     */
    private void updateLocalStatus(int statusType, ExecutionState executionState) {
        // 本地状态更新
        if (statusType == 1) {
            executionState.setLocalStatus(ExecutionState.LocalExecutionStatus.STARTED);
        } else {
            executionState.setLocalStatus(ExecutionState.LocalExecutionStatus.FINISHED);
        }
    }

    /**
     * Mirrors updateLocalStatus for the remote side: 1 is started, anything else finished.
     */
    private void updateRemoteStatus(int statusType, ExecutionState executionState) {
        if (statusType == 1) {
            executionState.setRemoteStatus(ExecutionState.RemoteExecutionStatus.STARTED);
        } else {
            executionState.setRemoteStatus(ExecutionState.RemoteExecutionStatus.FINISHED);
        }
    }

    /**
     * Holds a deferred bus message as code, payload and target module, all set only in the
     * constructor. When flushed, the message is sent from INTENTION_EXECUTOR.
     */
    private class PendingMessage<T> {
        private int code;
        private T payload;
        private PlatformModule target;

        PendingMessage(int code, T payload, PlatformModule target) {
            this.code = code;
            this.payload = payload;
            this.target = target;
        }

        public int getCode() {
            return code;
        }

        public T getPayload() {
            return payload;
        }

        public PlatformModule getTarget() {
            return target;
        }
    }
}
