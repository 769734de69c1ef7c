/*
 * Extends HandlerThreadModule to receive platform messages, pick a handler by each message's
 * numeric type, and mostly pass the message to a time-delay reporter and a set of network helpers.
 * initInHandler builds two dispatch tables and creates the reporter and four helpers.
 * processMessage looks the type up first in the command table, whose handlers take no arguments,
 * and only then in the consumer table, whose handlers receive the message. The network helpers are
 * started when a recognize engine is initialised and stopped on engine release or platform
 * release.
 */
package com.huawei.hiassistant.platform.framework.commander;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckInterface;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.policy.OfflineReportManager;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.timedelay.TimeDelayReport;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.report.NetworkErrorReportUtil;
import com.huawei.hiassistant.platform.framework.commander.manager.SwitchIntentHandler;
import com.huawei.hiassistant.platform.framework.commander.networkcheck.NetworkCheckCommander;
import com.huawei.hiassistant.platform.framework.commander.networkcheck.NetworkQoeCommander;
import com.huawei.hiassistant.platform.framework.commander.networkcheck.NetworkRsrpCommander;
import com.huawei.hiassistant.platform.framework.commander.networkcheck.PrepareConnectManager;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;
import com.huawei.hiassistant.platform.framework.msg.PostMessageBody;

/**
 * 总控模块
 *
 */
public class AssistantCommander extends HandlerThreadModule {
    private static final String TAG = "AssistantCommander";

    /**
     * Argument-less handlers keyed by the message type as a decimal string; when its process call
     * returns true, the consumer table is not consulted.
     */
    private SwitchCommand commands;
    /**
     * Handlers that receive the whole message, keyed the same way as commands.
     */
    private SwitchConsumer<AssistantMessage<?>> consumers;

    /**
     * All five helper fields and both tables are assigned in initInHandler, which must run before
     * any message reaches processMessage, since the handlers dereference them without null checks.
     */
    private TimeDelayReport timeDelayReport;
    private NetworkCheckCommander networkCheckCommander;
    private PrepareConnectManager prepareConnectManager;
    private NetworkQoeCommander networkQoeCommander;
    private NetworkRsrpCommander networkRsrpCommander;

    /**
     * Private no-argument constructor; PlatformBootstrap creates the instance reflectively after
     * calling setAccessible on the declared constructor.
     */
    private AssistantCommander() {
        super(TAG);
    }

    @Override
    public void initInHandler() {
        KitLog.info(TAG, "init start");
        // The tables are built first; processMessage dereferences commands and consumers directly.
        initProcessMsg();
        timeDelayReport = new TimeDelayReport();
        networkCheckCommander = new NetworkCheckCommander();
        networkQoeCommander = new NetworkQoeCommander();
        networkRsrpCommander = new NetworkRsrpCommander();
        prepareConnectManager = new PrepareConnectManager();
    }

    /**
     * Registers each type against its handler; processMessage converts the int type with
     * String.valueOf, so a new handler needs its type added here as the matching string key.
     */
    private void initProcessMsg() {
        commands = new SwitchCommand();
        consumers = new SwitchConsumer<>();

        // Only these two types use the argument-less table; their handlers never see the message
        // contents.
        commands.addCommand(309101, this::processTimeoutResult);
        commands.addCommand(106011, this::processReleaseRecognizeEngine);

        consumers.addCommand(206021, (AssistantMessage<?> message) -> processUpdateSwitch(message));

        consumers.addCommand(106007, (AssistantMessage<?> message) -> processWakeUpOnPhrase(message));
        consumers.addCommand(105002, (AssistantMessage<?> message) -> processIntentionExecutorOpenAppStart(message));
        consumers.addCommand(105003, (AssistantMessage<?> message) -> processIntentionExecutorOpenAppSuccess(message));
        consumers.addCommand(106008, (AssistantMessage<?> message) -> processCardShowEnd(message));
        consumers.addCommand(106001, (AssistantMessage<?> message) -> processStartPlatformModules(message));

        consumers.addCommand(106015, (AssistantMessage<?> message) -> processInitRecognizeEngine(message));
        consumers.addCommand(106016, (AssistantMessage<?> message) -> processPrepareHttpsConnect(message));
        consumers.addCommand(108003, (AssistantMessage<?> message) -> processRecognizeInitSuccess(message));

        consumers.addCommand(206020, (AssistantMessage<?> message) -> processStartRecognize(message));
        consumers.addCommand(206028, (AssistantMessage<?> message) -> processFullDuplexStartRecognize(message));
        consumers.addCommand(309102, (AssistantMessage<?> message) -> processRealRecognizer(message));
        consumers.addCommand(106014, (AssistantMessage<?> message) -> processPostMessage(message));

        consumers.addCommand(101008, (AssistantMessage<?> message) -> processNorthInterfaceRecordStart(message));
        consumers.addCommand(108010, (AssistantMessage<?> message) -> processStartRecord(message));

        consumers.addCommand(107005, (AssistantMessage<?> message) -> processFirstResultAcquired(message));
        consumers.addCommand(107014, (AssistantMessage<?> message) -> processLastResultAcquired(message));

        consumers.addCommand(307106, (AssistantMessage<?> message) -> processIntentionHanderleResult(message));
        consumers.addCommand(107011, (AssistantMessage<?> message) -> processRecognizeNetworkError(message));
        consumers.addCommand(208004, (AssistantMessage<?> message) -> processUpdateVoiceContext(message));

        consumers.addCommand(307109, (AssistantMessage<?> message) -> processUpdateVoiceContextResult(message));
        consumers.addCommand(105017, (AssistantMessage<?> message) -> processOperAppDuration(message));

        consumers.addCommand(107015, (AssistantMessage<?> message) -> processTextToSpeak(message));
        consumers.addCommand(107020, (AssistantMessage<?> message) -> processNorthTtsStart(message));

        consumers.addCommand(107006, (AssistantMessage<?> message) -> processTtsStart(message));
        consumers.addCommand(105016, (AssistantMessage<?> message) -> processExecuteDirectiveFinished(message));

        consumers.addCommand(106002, (AssistantMessage<?> message) -> processReleasePlatform(message));
        consumers.addCommand(108002, (AssistantMessage<?> message) -> processCreateComplete(message));
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            KitLog.warn(TAG, "AssistantCommander processMessage msg is null");
            return;
        }

        // For example, type 106011 becomes the key "106011", which matches the registration of
        // processReleaseRecognizeEngine in the command table.
        int msgId = msg.getType();

        // A true result ends handling here, so the consumer table is tried only when the command
        // table did not handle the type.
        if (commands.process(String.valueOf(msgId))) {
            return;
        }

        consumers.process(String.valueOf(msgId), msg);
    }

    private void processCreateComplete(AssistantMessage<?> msg) {
        timeDelayReport.reportCreateEnd(msg);
    }

    /**
     * The command table gives this handler no message, so reportAll receives null; it also stops
     * the QoE and RSRP checkers started in processInitRecognizeEngine, but leaves the connect
     * preparer running.
     */
    private void processReleaseRecognizeEngine() {
        networkCheckCommander.processReleaseRecognizeEngine();
        timeDelayReport.reportAll(null);
        networkQoeCommander.stop();
        networkRsrpCommander.stop();
    }

    /**
     * Unlike engine release, this calls processSdkDestroy rather than
     * processReleaseRecognizeEngine on the network checker and also releases the connect preparer.
     */
    private void processReleasePlatform(AssistantMessage<?> msg) {
        timeDelayReport.reportAll(msg);
        networkQoeCommander.stop();
        networkCheckCommander.processSdkDestroy();
        networkRsrpCommander.stop();
        prepareConnectManager.release();
    }


    /**
     * QoE and RSRP checking start on every engine init; the heartbeat network check starts only
     * when the Intent has recognize_mode equal to hw_auto_recognizer or allowNetworkCheck true
     * (default false). When getBody yields no Intent, only the two start calls run.
     */
    private void processInitRecognizeEngine(AssistantMessage<?> msg) {
        networkQoeCommander.start();
        networkRsrpCommander.start();

        msg.getBody(Intent.class).ifPresent(intent -> {
            timeDelayReport.reportInitRecognizeEngine(intent);
            // For example, recognize_mode "other" with allowNetworkCheck absent evaluates false ||
            // false, so the else branch only logs and no heartbeat starts.
            if ("hw_auto_recognizer".equals(SecureIntentUtil.getSecureIntentString(
                    intent, "recognize_mode")) ||
                    SecureIntentUtil.getSecureIntentBoolean(intent,
                    "allowNetworkCheck", false)) {
                networkCheckCommander.processInitRecognizeEngine(intent);
                networkCheckCommander.processHeartbeatStart();
            } else {
                KitLog.info(TAG, "no need to start network check.");
            }
        });
    }

    /**
     * Records the recognize start only; unlike processStartRecognize it never triggers heartbeat
     * detection, even online.
     */
    private void processFullDuplexStartRecognize(AssistantMessage<?> msg) {
        timeDelayReport.reportStartRecognize(msg);
    }

    private void processStartRecognize(AssistantMessage<?> msg) {
        timeDelayReport.reportStartRecognize(msg);
        // In offline mode the start is still reported, but no network detection is triggered.
        if (BaseUtils.isOfflineMode()) {
            KitLog.warn(TAG, "isOfflineMode do not network check");
            return;
        }
        networkCheckCommander.processHeartbeatBusinessTriggerDetect();
    }

    /**
     * The same dialog result goes to both the timing report and the network checker.
     */
    private void processIntentionHanderleResult(AssistantMessage<?> msg) {
        timeDelayReport.reportIntentionHandlerResult(msg);
        networkCheckCommander.processDmOnResult(msg);
    }


    private void processRecognizeNetworkError(AssistantMessage<?> msg) {
        timeDelayReport.reportCloudError(msg);
    }

    private void processRecognizeInitSuccess(AssistantMessage<?> msg) {
        timeDelayReport.reportInitFinish(msg);
    }

    private void processPrepareHttpsConnect(AssistantMessage<?> msg) {
        msg.getBody(Intent.class).ifPresent(intent -> {
            prepareConnectManager.prepareHttpsConnect(intent);
        });
    }

    /**
     * Network availability is sampled once from the app context, and that one value is stored as
     * the initial state in both report collectors so they agree.
     */
    private void processRealRecognizer(AssistantMessage<?> msg) {
        timeDelayReport.reportRealRecognizer(msg);
        boolean isNetWorkAvailable = NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext());
        OperationReportUtils.getInstance().getSwitchToHiaiCollection90007().setInitalNetworkState(isNetWorkAvailable);
        NetworkErrorReportUtil.getInitalState().setInitalNetworkState(isNetWorkAvailable);
    }

    /**
     * The switch handler sees the Intent before the offline report mode is updated; with no Intent
     * body neither changes.
     */
    private void processUpdateSwitch(AssistantMessage<?> msg) {
        msg.getBody(Intent.class).ifPresent(intent -> {
            SwitchIntentHandler.getInstance().updateSwitch(intent);
            OfflineReportManager.getInstance().updateOfflineReportMode(intent);
        });
    }

    private void processTtsStart(AssistantMessage<?> msg) {
        timeDelayReport.reportTtsStart(msg);
    }

    /**
     * Internal and north-interface TTS start messages both end in the same reportTtsStart call.
     */
    private void processNorthTtsStart(AssistantMessage<?> msg) {
        timeDelayReport.reportTtsStart(msg);
    }

    private void processFirstResultAcquired(AssistantMessage<?> msg) {
        timeDelayReport.reportFirstAsr(msg);
    }

    private void processLastResultAcquired(AssistantMessage<?> msg) {
        timeDelayReport.reportLastAsr(msg);
    }

    /**
     * North-interface and internal record start messages share reportStartRecord.
     */
    private void processNorthInterfaceRecordStart(AssistantMessage<?> msg) {
        timeDelayReport.reportStartRecord(msg);
    }

    private void processStartRecord(AssistantMessage<?> msg) {
        timeDelayReport.reportStartRecord(msg);
    }

    private void processTextToSpeak(AssistantMessage<?> msg) {
        timeDelayReport.reportSendTxtToTts(msg);
    }

    private void processOperAppDuration(AssistantMessage<?> msg) {
        timeDelayReport.reportOperAppDuration(msg);
    }

    private void processUpdateVoiceContext(AssistantMessage<?> msg) {
        timeDelayReport.reportVoiceContext(msg);
    }

    private void processUpdateVoiceContextResult(AssistantMessage<?> msg) {
        timeDelayReport.reportVoiceContextRsp(msg);
    }

    private void processExecuteDirectiveFinished(AssistantMessage<?> msg) {
        timeDelayReport.reportExecuteDirectivesFinished(msg);
    }

    /**
     * Takes no message; a timeout is recorded in the network checker as an UNAVAILABLE heartbeat.
     */
    private void processTimeoutResult() {
        networkCheckCommander.processInsertValidHeartbeat(
                NetworkCheckInterface.HiVoiceHeartbeatResult.UNAVAILABLE);
    }
    private void processIntentionExecutorOpenAppStart(AssistantMessage<?> msg
    ) {
    }

    private void processIntentionExecutorOpenAppSuccess(AssistantMessage<?> msg
    ) {
    }

    private void processCardShowEnd(AssistantMessage<?> msg) {
    }


    /**
     * Marks creation start in the timing report and initialises the network checker and connect
     * preparer, which processReleasePlatform later tears down.
     */
    private void processStartPlatformModules(AssistantMessage<?> msg) {
        timeDelayReport.reportCreateStart(msg);
        networkCheckCommander.init();
        prepareConnectManager.init();
    }

    private void processWakeUpOnPhrase(AssistantMessage<?> msg) {
    }

    /**
     * Reports the posted type and post time only when the body is a PostMessageBody;
     * processPostMessage simply delegates here.
     */
    private void handlePostMessage(AssistantMessage<?> msg) {
        msg.getBody(PostMessageBody.class).ifPresent(body -> {
            timeDelayReport.reportPostMsg(body.getMessageType(), body.getPostTime());
        });
    }

    private void processPostMessage(AssistantMessage<?> msg) {
        handlePostMessage(msg);
    }
}
