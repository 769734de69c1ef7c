/*
 * Connects the framework message bus to a voice data-processing implementation that is loaded by
 * reflection from a fixed class name. Bus messages arrive in processMessage, which looks up the
 * numeric type first in a table of no-argument commands and then in a table of message consumers.
 * Each handler either passes the message into the loaded implementation or calls the nested
 * callback. The callback turns each event into one or two new bus messages for the controller, the
 * north interface, intention understanding or the intention handler. initInHandler builds both
 * tables and the callback; while no implementation is loaded, every incoming message is dropped
 * after logging.
 */
package com.huawei.hiassistant.platform.framework.dataprocess;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.DataProcessInterface;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

/**
 * A handler-thread module that dispatches bus messages by type to either the reflectively created
 * DataProcessInterface or the shared callback.
 */
public class DataProcess extends HandlerThreadModule {

    private static final String TAG = "DataProcess";
    /**
     * Loaded by name in initInHandler; if the class is absent or is not a DataProcessInterface,
     * voiceDataProcessImpl stays null and processMessage discards everything.
     */
    private static final String VOCIE_PROCEASS_CLASSNAME = "com.huawei.hiassistant.voice.dataprocess.VoiceDataProcess";
    /**
     * One callback instance serves two roles: it is handed to the implementation in init, and the
     * handler methods below also call it directly.
     */
    private DataProcessInterface.CallBack voiceDataProcessCallBack;
    private DataProcessInterface voiceDataProcessImpl;

    /**
     * Both tables are keyed by the message type converted to a string; commands run with no
     * argument, while consumers receive the whole message.
     */
    private SwitchCommand commands;
    private SwitchConsumer<AssistantMessage<?>> consumers;

    /**
     * Holds no state, which is why it can be static; each method is a pure translation of one
     * event into bus sends, always addressed from DATA_PROCESS.
     */
    private static class DataProcessCallBack implements DataProcessInterface.CallBack {

        @Override
        public void onError(DataProcessInterface.ErrorType errType, ErrorInfo errMsg) {
            // The same ErrorInfo goes to both the assistant controller and the north interface, so
            // each of them sees every error.
            KitLog.info(TAG, "onError type：" + errType + " errMsg：" + errMsg);
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER, 102003, errMsg);
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.NORTH_INTERFACE, 107012, errMsg);
        }

        @Override
        public void onFinalResult(Object finalResult) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.INTENTION_UNDERSTAND, 302103,
                    finalResult);
        }

        @Override
        public void onIntermediateResult(Object partialResult) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.NORTH_INTERFACE,
                    302101, partialResult);
        }

        @Override
        public void onLastResult(DataProcessInterface.LastResultCode resultCode, Object result) {
            // Only DATA and CTL are forwarded: DATA goes to intention understanding as 302102 and
            // CTL to the controller as 102004; any other code is silently dropped.
            switch (resultCode){
                case DATA:
                    FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.INTENTION_UNDERSTAND, 302102, result);
                    break;
                case CTL:
                    FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER, 102004, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(Session session) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER, 102001, session);
        }

        @Override
        public void onInit() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER, 102002);
        }

        @Override
        public void onRelease() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER, 102012);
        }

        @Override
        public void onSpeechEnd() {
            // The north interface is told first with 102006, then the controller with 102013.
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.NORTH_INTERFACE, 102006);
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER, 102013);
        }

        @Override
        public void onSpeechStart() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.NORTH_INTERFACE, 102005);
        }

        @Override
        public void onLastAsrAcquired(Session session) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.INTENTION_HANDLER, 107014, session);
        }

        @Override
        public void onUploadWakeupResult(Object body) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.NORTH_INTERFACE, 102007, body);
        }

        @Override
        public void onFullDuplexVadFrontPoint(Session session) {
            // Only a non-null session in full-duplex mode produces the ContinueDialog control
            // message; anything else is logged and ignored.
            if (session == null || !session.isFullDuplexMode()){
                KitLog.error(TAG,"onFullDuplexVadFrontPoint invalid session");
                return;
            }
            KitLog.info(TAG,"onFullDuplexVadFrontPoint: " + session.getSecureInfo());
            // Wraps a boolean intent extra in a UI payload whose content is "ContinueDialog", then
            // builds a CONTROL UI message bound to the session for the north interface.
            Intent intent = new Intent();
            intent.putExtra("fullduplex_prepare_recognize",true);
            UiPayload uiPayload = new UiPayload();
            uiPayload.setContent("ContinueDialog");
            uiPayload.setIntent(intent);
            VoiceKitMessage voiceKitMessage = VoiceKitMessage.buildUiMessage(UiMessageType.CONTROL,uiPayload,session);
            //ContinueDialog
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.NORTH_INTERFACE,
                    202001, voiceKitMessage);
        }

        @Override
        public void onFullDuplexVadEndpoint(Session session) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER,
                    102008, session);
        }

        @Override
        public void onFullDuplexLastAsr(Session session) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER,
                    102009, session);
        }

        @Override
        public void onCommonRejectionVadEndpoint(Session session) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER,
                    102010, session);
        }

        @Override
        public void onCommonRejectionLastAsr(Session session) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_PROCESS, PlatformModule.ASSISTANT_CONTROLLER,
                    102011, session);
        }
    }

    /**
     * Private constructor that passes TAG to the base handler-thread module.
     */
    private DataProcess() {
        super(TAG);
    }

    /**
     * Order matters: the dispatch tables and the callback must exist before the implementation's
     * init receives the callback, because init may report back through it.
     */
    @Override
    public void initInHandler() {
        KitLog.debug(TAG, "[platform init] init start");
        // 初始化消息总线
        initProcessMsg();
        // 构造并初始化回调接口
        voiceDataProcessCallBack = new DataProcessCallBack();
        // 尝试构造语音数据处理实现
        Class<?> clazz = null;
        try {
            // Only the three listed exceptions are caught; newInstance needs an accessible
            // no-argument constructor on the loaded class.
            clazz = Class.forName(VOCIE_PROCEASS_CLASSNAME);
            Object instance = clazz.newInstance();
            // An instance of any other type is discarded without a log entry, leaving the
            // implementation null.
            if (instance instanceof DataProcessInterface) {
                voiceDataProcessImpl = (DataProcessInterface) instance;
                voiceDataProcessImpl.init(voiceDataProcessCallBack);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            KitLog.error(TAG, "init exception" + e.getMessage());
        }
    }

    /**
     * Registers every message type this module reacts to; a type that is in neither table is
     * ignored by processMessage.
     */
    private void initProcessMsg(){
        commands = new SwitchCommand();
        consumers = new SwitchConsumer<>();
        commands.addCommand(108005, () -> processCommandcancelProcess());
        commands.addCommand(107007, () -> processCommandonSpeechStart());
        consumers.addCommand(107018, message -> processCommandVadFrontPoint(message));
        commands.addCommand(107010, () -> processCommandonSpeechEnd());
        consumers.addCommand(107003, message -> processCommandInitRecognizeSuccess(message));
        consumers.addCommand(107011, message -> processCommandReleaseRecognizeSuccess(message));
        consumers.addCommand(107001, message -> processCommandStopAcquisition(message));
        consumers.addCommand(107017, message -> processCommandFullduplexLastResult(message));
        consumers.addCommand(107016, message -> processCommandFullDuplexVadEndpoint(message));
        consumers.addCommand(107021, message -> processCommandCommonRejectionVadEndpoint(message));
        consumers.addCommand(107022, message -> processCommandCommonRejectionLastResult(message));
        consumers.addCommand(107005, message -> processCommandFirstResultAcquired(message));
        consumers.addCommand(307101, message -> processCommandIntermediateResult(message));
        consumers.addCommand(307102, message -> processCommandLastResult(message));
        consumers.addCommand(301101, message -> processCommandDataAcquisitionResult(message));
        consumers.addCommand(307104, message -> processCommandFinalResult(message));
        consumers.addCommand(107012, message -> processCommandRequestError(message));
        consumers.addCommand(307103, message -> processCommandUpdateVolume(message));
        consumers.addCommand(107014, message -> processCommandLastResultAcquired(message));
        consumers.addCommand(307108, message -> processCommandUploadWakeUpResult(message));
    }

    /**
     * The body is read through its string form, so it must hold a long; for example, a body of
     * 1500 records a speech end time of 1500 on the interaction's interrupt info. Whether or not
     * interrupt info exists, the header is then forwarded to the intention handler.
     */
    private void processCommandLastResultAcquired(AssistantMessage<?> message) {
        long speechEndTime = Long.parseLong(String.valueOf(message.getBody()));
        InterruptInfo interruptInfo = FrameworkBus.flowState().getInterruptInfo(InteractionIdInfo.build(message));
        if (interruptInfo != null) {
            KitLog.info(TAG, (int) message.getInteractionId() + " setSpeechEndTime =" + speechEndTime);
            interruptInfo.setSpeechEndTime(speechEndTime);
        }
        voiceDataProcessCallBack.onLastAsrAcquired(message.getHeader());
    }

    private void processCommandRequestError(AssistantMessage<?> message) {
        // An absent error body is replaced with a default ErrorInfo, so onError never receives an
        // empty value from this path.
        voiceDataProcessCallBack.onError(DataProcessInterface.ErrorType.REQUEST_ERROR,message.getBody(ErrorInfo.class).orElse(new ErrorInfo()));
    }

    /**
     * Runs on the module's handler thread. Null messages are ignored, and the implementation must
     * be loaded before any dispatch happens.
     */
    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        int msgType = msg.getType();
        // high-frequency messages are not logged
        if (msgType != 301101 && msgType != 307103 && msgType != 307101) {
            KitLog.info(TAG, "handMsg:name->" + MessageSparse.getName(msg.getType()));
        }
        if (voiceDataProcessImpl == null) {
            KitLog.warn(TAG, "voiceDataProcessImpl is null");
            return;
        }
        // The command table is consulted first; a type handled there is never passed to the
        // consumer table. The result of the consumer lookup is not checked.
        boolean processed = commands.process(String.valueOf(msgType));
        if(processed){
            return;
        }
        consumers.process(String.valueOf(msgType),msg);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private void processCommandCommonRejectionLastResult(AssistantMessage<?> message) {
        voiceDataProcessCallBack.onCommonRejectionLastAsr(message.getHeader());
    }

    private void processCommandCommonRejectionVadEndpoint(AssistantMessage<?> message) {
        voiceDataProcessCallBack.onCommonRejectionVadEndpoint(message.getHeader());
    }

    private void processCommandDataAcquisitionResult(AssistantMessage<?> message) {
        // Raw acquired data is fed straight into the implementation, which reports back through
        // the callback.
        voiceDataProcessImpl.startProcess(message);
    }

    private void processCommandFinalResult(AssistantMessage<?> message) {
        // Final results are processed by the implementation; its callback's onFinalResult sends
        // them on to intention understanding.
        voiceDataProcessImpl.handleFinalResult(message);
    }

    private void processCommandFirstResultAcquired(AssistantMessage<?> message) {
        // The first recognition result marks the start of processing; the header session goes to
        // the controller as 102001.
        voiceDataProcessCallBack.onStart(message.getHeader());
    }

    private void processCommandFullDuplexVadEndpoint(AssistantMessage<?> message) {
        voiceDataProcessCallBack.onFullDuplexVadEndpoint(message.getHeader());
    }

    private void processCommandFullduplexLastResult(AssistantMessage<?> message) {
        voiceDataProcessCallBack.onFullDuplexLastAsr(message.getHeader());
    }

    private void processCommandInitRecognizeSuccess(AssistantMessage<?> message) {
        // The message content is unused; only the fact that initialisation succeeded is reported
        // to the controller.
        voiceDataProcessCallBack.onInit();
    }

    private void processCommandIntermediateResult(AssistantMessage<?> message) {
        voiceDataProcessImpl.handleIntermediateResult(message);
    }

    private void processCommandLastResult(AssistantMessage<?> message) {
        voiceDataProcessImpl.handleLastResult(message);
    }

    private void processCommandReleaseRecognizeSuccess(AssistantMessage<?> message) {
        // Same pattern as init: only the release event reaches the controller, as 102012.
        voiceDataProcessCallBack.onRelease();
    }

    private void processCommandStopAcquisition(AssistantMessage<?> message) {
        // Stopping acquisition is reported as a CTL last result, so the controller receives the
        // header session with 102004.
        voiceDataProcessCallBack.onLastResult(DataProcessInterface.LastResultCode.CTL, message.getHeader());
    }

    private void processCommandUpdateVolume(AssistantMessage<?> message) {
        // Volume updates reuse the intermediate-result path and reach the north interface as
        // 302101.
        voiceDataProcessCallBack.onIntermediateResult(message.getBody());
    }

    private void processCommandUploadWakeUpResult(AssistantMessage<?> message) {
        // The body is passed through untouched to the north interface as 102007.
        voiceDataProcessCallBack.onUploadWakeupResult(message.getBody());
    }

    private void processCommandVadFrontPoint(AssistantMessage<?> message) {
        // Only full-duplex sessions lead to a UI message; the callback checks the mode.
        voiceDataProcessCallBack.onFullDuplexVadFrontPoint(message.getHeader());
    }

    private void processCommandcancelProcess() {
        // A command with no message, so the implementation cancels whatever processing it
        // currently holds.
        voiceDataProcessImpl.cancelProcess();
    }

    private void processCommandonSpeechEnd() {
        // Notifies both the north interface and the controller that speech has ended.
        voiceDataProcessCallBack.onSpeechEnd();
    }

    private void processCommandonSpeechStart() {
        // Only the north interface is notified of speech start, as 102005.
        voiceDataProcessCallBack.onSpeechStart();
    }

}
