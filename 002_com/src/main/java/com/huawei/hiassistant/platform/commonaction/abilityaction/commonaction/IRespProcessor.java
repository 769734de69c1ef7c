/*
 * Defines the contract for processors that turn a service reply bundle into UI and speech output.
 * init must be called first with the context type, the callback and the dialog result;
 * processRspResult then handles the reply bundle and returns a status code. ActionCallback is the
 * outbound channel through which every output leaves.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

public interface IRespProcessor {

    /**
     * 初始化
     *
     * @param interfaceType interfaceType
     * @param actionCallback actionCallback
     * @param data data
     */
    void init(CommandContextType interfaceType, ActionCallback actionCallback, Object data);

    /**
     * 处理结果
     *
     * @param result result
     * @return int
     */
    int processRspResult(Bundle result);

    interface ActionCallback {
        void onSendCardMsgToUi(UiConversationCard uiCardMessage);

        void onSendControlMessage(String messageType, Intent messageInfo);

        void onSendDataMsgToUi(String data);

        void onSendMessageToExecutor(VoiceKitMessage voiceKitMessage);

        void onSendRobotContentToUi(String displayText);

        void onSendTextToSpeak(String ttsType, String ttsText);

        void onUpdateVoiceContext(String acrossTurn);
    }
}
