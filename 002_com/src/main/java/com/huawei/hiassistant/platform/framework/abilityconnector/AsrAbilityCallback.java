/*
 * Relays ASR engine events to the north interface over FrameworkBus. Each callback sends one fixed
 * message id from the ability connector module, with no payload for lifecycle events.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.AsrAbilityInterface;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * ASR能力向外输出,上发识别自定义能力消息
 */
public class AsrAbilityCallback implements AsrAbilityInterface.Callback {
    @Override
    public void onInit() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                108029);
    }

    @Override
    public void startRecord() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                108030);
    }

    @Override
    public void onSpeechStart() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                108032);
    }

    @Override
    public void stopRecord() {
        // Every callback here uses its own id, so receivers can tell start and stop of recording
        // and of speech apart.
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                108031);
    }

    @Override
    public void onSpeechEnd() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                108033);
    }

    /**
     * Partial results are forwarded as the received VoiceKitMessage.
     */
    @Override
    public void onPartialResult(VoiceKitMessage message) {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                208015, message);
    }

    /**
     * The error code and text are wrapped in one ErrorInfo so they travel as a single message
     * payload.
     */
    @Override
    public void onError(int errCode, String errMsg) {
        ErrorInfo errorInfo = new ErrorInfo(errCode, errMsg);
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                208014, errorInfo);
    }
}
