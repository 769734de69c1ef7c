package com.huawei.hiassistant.platform.framework.intentionhandler.remote;

import com.huawei.hiassistant.platform.base.bean.recognize.RemoteDirectives;
import com.huawei.hiassistant.platform.base.bean.recognize.RemoteRequest;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.intentionhandler.ExecutionStateProcessor;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands the remote directives of a result to the other devices, each in the way its request names,
 * and tracks them as the session's remote execution: started when they go out, finished (105016
 * to the intention handler) once every one has answered.
 */
public class RemoteDirectivesProcessor {
    private static final String TAG = "RemoteDirectivesProcessor";

    private static final int STATUS_STARTED = 1;

    private static final int DIRECTIVE_TYPE_REMOTE = 2;

    private final ExecutionStateProcessor executionStateProcessor;

    public RemoteDirectivesProcessor(ExecutionStateProcessor executionStateProcessor) {
        this.executionStateProcessor = executionStateProcessor;
    }

    /**
     * Directives without a request or an exec type are skipped.
     *
     * @param result the recognize result
     * @param remoteDirectives its remote directives
     */
    public void process(VoiceKitMessage result, List<RemoteDirectives> remoteDirectives) {
        Session session = result.getSession();
        RemoteRequest[] requests = remoteDirectives.stream()
                .filter(Objects::nonNull)
                .map(RemoteDirectives::getPayload)
                .filter(request -> request != null && request.getExecType() != null)
                .toArray(RemoteRequest[]::new);
        if (requests.length == 0) {
            KitLog.info(TAG, "no remote request");
            return;
        }
        executionStateProcessor.onStatusChange(session, STATUS_STARTED, DIRECTIVE_TYPE_REMOTE);
        AtomicInteger pending = new AtomicInteger(requests.length);
        for (RemoteRequest request : requests) {
            DistributeStrategyFactory.create(request.getExecType()).distribute(request, resultCode -> {
                KitLog.info(TAG, "remote directive done " + resultCode);
                if (pending.decrementAndGet() == 0) {
                    FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.INTENTION_HANDLER,
                            105016, AssistantMessage.builder(DIRECTIVE_TYPE_REMOTE, session).build());
                }
            });
        }
    }
}
