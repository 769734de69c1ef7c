/*
 * Handler-thread module that maps message type ids to ActiveServiceManager readiness callbacks.
 * The command table is built in initInHandler, so processMessage relies on that having run first.
 * Ids are looked up as strings, and unmatched ids are only logged.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

/**
 * 业务处理handle
 *
 */
public class VoiceKitServiceHandler extends HandlerThreadModule {
    private static final String TAG = "VoiceKitServiceHandler";

    private SwitchCommand commands;

    private VoiceKitServiceHandler() {
        super(TAG);
    }

    private void initProcessMsg() {
        commands = new SwitchCommand();
        // The id registered for processSpeakFinish leads to onWakeupReady, and the one for
        // processEventMessageFinish leads to onRecognizeReady. processMessage looks them up
        // through String.valueOf of the message type; for example, type 210005 becomes "210005".
        commands.addCommand(210006, this::processSpeakFinish);
        commands.addCommand(210005, this::processEventMessageFinish);
    }

    @Override
    protected void initInHandler() {
        KitLog.debug(TAG, "[platform init] init start");
        initProcessMsg();
    }

    @Override
    protected void processMessage(AssistantMessage<?> pcsMsg) {
        // Null messages are ignored before the type is read.
        if (pcsMsg == null) {
            return;
        }
        int messageId = pcsMsg.getType();
        KitLog.info(TAG, "pcsMsg:name->" + MessageSparse.getName(messageId));
        // A true result from process ends handling; otherwise the id falls through to the debug
        // log with its resolved name.
        if (commands.process(String.valueOf(messageId))) {
            return;
        }
        KitLog.debug(TAG, "Message ID is unknown：" + messageId + " msgName->"
            + MessageSparse.getName(messageId));
    }

    private void processEventMessageFinish() {
        ActiveServiceManager.getInstance().onRecognizeReady();
    }

    private void processSpeakFinish() {
        ActiveServiceManager.getInstance().onWakeupReady();
    }
}
