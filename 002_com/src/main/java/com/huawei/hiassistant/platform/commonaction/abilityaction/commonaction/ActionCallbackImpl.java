/*
 * Adapts a BaseActionGroup to the IRespProcessor.ActionCallback interface, so response processors
 * can reach the UI, TTS and executor without knowing the group. Each callback forwards its
 * arguments unchanged to the matching group method, except onUpdateVoiceContext. That one packages
 * the text with the dialog's recognize session and issues an UPDATE_VOICE_CONTEXT command through
 * the group's intention executor callback.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

public class ActionCallbackImpl implements IRespProcessor.ActionCallback {
    /**
     * Every callback delegates to this group; the constructor requires it non-null since no method
     * checks it.
     */
    BaseActionGroup actionGroup;

    public ActionCallbackImpl(@NonNull BaseActionGroup baseActionGroup) {
        this.actionGroup = baseActionGroup;
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onSendCardMsgToUi(UiConversationCard uiConversationCard) {
        this.actionGroup.sendCardMsgToUi(uiConversationCard);
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onSendControlMessage(String str, Intent intent) {
        this.actionGroup.sendControlMessage(str, intent);
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onSendDataMsgToUi(String str) {
        this.actionGroup.sendDataMsgToUi(str);
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onSendMessageToExecutor(VoiceKitMessage voiceKitMessage) {
        this.actionGroup.sendMessageToExecutor(voiceKitMessage);
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onSendRobotContentToUi(String str) {
        this.actionGroup.sendRobotContentToUi(str);
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onSendTextToSpeak(String str, String str2) {
        this.actionGroup.sendTextToSpeak(str, str2);
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor.ActionCallback
    public void onUpdateVoiceContext(String str) {
        this.actionGroup.getIntentionExecutorCallBack().onCommanderProcess(IntentionExecutorInterface.CommanderCode.UPDATE_VOICE_CONTEXT, AssistantMessage.builder(str, (Session) this.actionGroup.getSharedDataInDialog("recognize_session", Session.class).orElse(null)).build());
    }
}
