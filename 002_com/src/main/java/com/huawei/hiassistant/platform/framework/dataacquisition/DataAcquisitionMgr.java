package com.huawei.hiassistant.platform.framework.dataacquisition;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.DataAcquisitionInterface;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

/**
 * The data acquisition module: it takes the audio that the app records and writes in, for the
 * interaction that the controller started, and hands it to data process and to the wake-up module.
 * Recording itself is the app's (it records on the north interface's startRecord).
 */
public class DataAcquisitionMgr extends HandlerThreadModule implements DataAcquisitionInterface {
    private static final String TAG = "DataAcquisitionMgr";

    private SwitchConsumer<AssistantMessage<?>> consumers;

    private CallBack callBack;

    /**
     * The interaction whose audio is taken, null while nothing is acquired.
     */
    private Session acquiringSession;

    private boolean isWakeupAcquiring;

    private DataAcquisitionMgr() {
        super(TAG);
    }

    @Override
    protected void initInHandler() {
        consumers = new SwitchConsumer<>();
        consumers.addCommand(208001, this::start);
        consumers.addCommand(306105, this::writeAudio);
        consumers.addCommand(108004, msg -> stop(msg.getBody(Session.class).orElse(msg.getHeader())));
        consumers.addCommand(108018, msg -> cancel(msg.getBody(Session.class).orElse(msg.getHeader()), false));
        consumers.addCommand(108005, msg -> cancel(msg.getBody(Session.class).orElse(msg.getHeader()), false));
        consumers.addCommand(108015, this::startByWakeUp);
        consumers.addCommand(108016, this::stopByWakeUp);
        consumers.addCommand(107023, this::restartVolumeDetection);
        init(new DataAcquisitionCallBack());
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg != null) {
            consumers.process(String.valueOf(msg.getType()), msg);
        }
    }

    @Override
    public void init(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void startByWakeUp(AssistantMessage<?> assistantMessage) {
        isWakeupAcquiring = true;
        callBack.startLorveDorRecord();
    }

    @Override
    public void stopByWakeUp(AssistantMessage<?> assistantMessage) {
        isWakeupAcquiring = false;
        callBack.stopLorveDorRecord();
    }

    @Override
    public void start(AssistantMessage<?> assistantMessage) {
        Session session = assistantMessage.getBody(Session.class).orElse(assistantMessage.getHeader());
        acquiringSession = new Session(session);
        callBack.onStart(assistantMessage, true);
        callBack.onRecordStart();
    }

    /**
     * Stops taking audio for the session; audio of another interaction is not stopped.
     */
    @Override
    public boolean stop(Session session) {
        if (acquiringSession == null || !isSameInteraction(session)) {
            return false;
        }
        Session stopped = acquiringSession;
        acquiringSession = null;
        callBack.onStop(stopped, false);
        callBack.onRecordEnd();
        return true;
    }

    @Override
    public void writeAudio(AssistantMessage<?> assistantMessage) {
        if (acquiringSession == null && !isWakeupAcquiring) {
            return;
        }
        assistantMessage.getBody(byte[].class).ifPresent(audio -> {
            if (acquiringSession != null) {
                callBack.onResult(acquiringSession, audio);
            } else {
                callBack.onWakeupResult(audio);
            }
        });
    }

    @Override
    public void cancel(Session session, boolean isAcquisitionServiceRunning) {
        if (acquiringSession == null || !isSameInteraction(session)) {
            return;
        }
        Session canceled = acquiringSession;
        acquiringSession = null;
        callBack.onCancel(canceled, isAcquisitionServiceRunning);
    }

    @Override
    public void release() {
        acquiringSession = null;
        isWakeupAcquiring = false;
    }

    @Override
    public void startByFullduplex(AssistantMessage<?> assistantMessage) {
        start(assistantMessage);
    }

    @Override
    public void stopByFullduplex(AssistantMessage<?> assistantMessage) {
        stop(assistantMessage.getHeader());
    }

    @Override
    public void restartVolumeDetection(AssistantMessage<?> assistantMessage) {
        KitLog.debug(TAG, "restartVolumeDetection");
    }

    @Override
    public void judgeUpdateInteractionId(AssistantMessage<?> assistantMessage) {
        callBack.onJudgeUpdateIdResult(assistantMessage);
    }

    @Override
    public void stopSpeechCheck() {
        KitLog.debug(TAG, "stopSpeechCheck");
    }

    @Override
    public void destroy() {
        release();
        super.destroy();
    }

    private boolean isSameInteraction(Session session) {
        return session == null || InteractionIdInfo.build(session.getSessionId(), session.getInteractionId())
                .equals(InteractionIdInfo.build(acquiringSession.getSessionId(), acquiringSession.getInteractionId()));
    }

    /**
     * Sends what acquisition reports to the modules that wait for it.
     */
    private static class DataAcquisitionCallBack implements CallBack {
        @Override
        public void onStart(AssistantMessage<?> assistantMessage, boolean isAcquisitionServiceRunning) {
            KitLog.info(TAG, "acquisition started");
        }

        @Override
        public <T> void onResult(Session session, T audio) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.DATA_PROCESS, 301101,
                    AssistantMessage.builder(audio, session).build());
        }

        @Override
        public <T> void onWakeupResult(T audio) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.WAKE_UP, 301101, audio);
        }

        @Override
        public <T> void onDmResult(Intent intent, T result) {
            KitLog.debug(TAG, "onDmResult");
        }

        @Override
        public <T> void onNluResult(Session session, T result) {
            KitLog.debug(TAG, "onNluResult");
        }

        @Override
        public void stopRecord() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.NORTH_INTERFACE, 108011);
        }

        @Override
        public void startRecord() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.NORTH_INTERFACE, 108010);
        }

        @Override
        public void stopLorveDorRecord() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.NORTH_INTERFACE, 108028);
        }

        @Override
        public void startLorveDorRecord() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.NORTH_INTERFACE, 108027);
        }

        @Override
        public void onError(Session session, ErrorType type, ErrorInfo error) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.DATA_PROCESS, 107012, error);
        }

        @Override
        public void onStop(Session session, boolean isAcquisitionServiceRunning) {
            KitLog.info(TAG, "acquisition stopped");
        }

        @Override
        public void onCancel(Session session, boolean isAcquisitionServiceRunning) {
            KitLog.info(TAG, "acquisition canceled");
        }

        @Override
        public void onRecordStart() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.NORTH_INTERFACE, 101008);
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.ASSISTANT_COMMANDER, 101008);
        }

        @Override
        public void onRecordEnd() {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.NORTH_INTERFACE, 101009);
        }

        @Override
        public void onJudgeUpdateIdResult(AssistantMessage<?> updateStatus) {
            FrameworkBus.msg().sendMsg(PlatformModule.DATA_ACQUISITION, PlatformModule.ASSISTANT_CONTROLLER, 201001,
                    updateStatus);
        }
    }
}
