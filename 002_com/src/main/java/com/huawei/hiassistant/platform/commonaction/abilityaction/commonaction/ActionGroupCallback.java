/*
 * Adapts an action group to the processor callback interface, so response processors can push
 * cards, data, robot text, speech, control messages and executor messages out through the group.
 * Each callback forwards straight to the group method of the same meaning, except the
 * voice-context update, which goes to the recognize ability instead.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;

public class ActionGroupCallback implements IRespProcessor.ActionCallback {
    /**
     * Target of every forwarded call, set once from the constructor, which marks it non-null.
     */
    BaseActionGroup actionGroup;

    public ActionGroupCallback(@NonNull BaseActionGroup actionGroup) {
        this.actionGroup = actionGroup;
    }

    @Override
    public void onUpdateVoiceContext(String acrossTurn) {
        // Reads the dialog's shared recognize session; when none is stored, null is passed on as
        // the session together with the across-turn context.
        ModuleInstanceFactory.Ability.recognize().updateVoiceContext(actionGroup.getSharedDataInDialog("recognize_session", Session.class).orElse(null), acrossTurn);
    }

    @Override
    public void onSendCardMsgToUi(UiConversationCard uiCardMessage) {
        actionGroup.sendCardMsgToUi(uiCardMessage);
    }

    @Override
    public void onSendControlMessage(String messageType, Intent messageInfo) {
        actionGroup.sendControlMessage(messageType, messageInfo);
    }

    @Override
    public void onSendDataMsgToUi(String data) {
        actionGroup.sendDataMsgToUi(data);
    }

    @Override
    public void onSendMessageToExecutor(VoiceKitMessage voiceKitMessage) {
        actionGroup.sendMessageToExecutor(voiceKitMessage);
    }

    @Override
    public void onSendRobotContentToUi(String displayText) {
        actionGroup.sendRobotContentToUi(displayText);
    }

    @Override
    public void onSendTextToSpeak(String ttsType, String ttsText) {
        actionGroup.sendTextToSpeak(ttsType, ttsText);
    }
}
