/*
 * Handles the VoiceCall directive: it checks phone-state permission and call status, clears the
 * contact list data and voice mask, resolves the number and dials it. It extends
 * CommunicationDirectiveGroup and inherits that class's communication action methods.
 */
package com.huawei.hicar.voicemodule.action;

import android.text.TextUtils;

import draleria.voice.bridge.VoiceReportHelper;

import app.assistant.AssistantManager;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import app.voice2.VoiceRemindHelper;
import app.voicelist.DialInformationList;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.draleria.voicemodule.R$string;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceCallPayload;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import voice.tts.VoiceTtsManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceServicesState;

public class DialDirectiveGroup extends CommunicationDirectiveGroup {
    private static final String TAG = "DialDirectiveGroup ";

    /**
     * Proceeds only after two gates: the read-phone-state permission, whose absence is spoken as a
     * prompt, and isPermissionCheckPassed. A payload phone number is used as given. When it is
     * empty, the number is looked up from the contact and phone number ids. Dialing uses the
     * emergency flag and SIM card, then reports a CALL service type and interrupts continued
     * speech.
     */
    @Action(
            name = "VoiceCall",
            nameSpace = "Communication")
    public int dial(VoiceCallPayload voiceCallPayload) {
        if (voiceCallPayload == null) {
            DraleRiaLog.w(TAG, "voiceCallPayload is null");
            return 2;
        }
        VoiceRemindHelper.handleClickEvent(2);
        if (!DialUtils.hasPhoneStatePermission()) {
            DraleRiaLog.i(TAG, "check read phone status permission failed");
            VoiceTtsManager.getInstance().speakWithToneFlag(
                    VoiceStringUtil.getString2(R$string.voice_no_read_phone_status_permission));
            return 2;
        }
        if (!isPermissionCheckPassed(voiceCallPayload)) {
            DraleRiaLog.i(TAG, "check dialing permission failed");
            return 2;
        }
        DialInformationList.getInstance().recycleDataList();
        VoiceMaskManager.getInstance().recycleVoiceMask();
        String phoneNumber = TextUtils.isEmpty(voiceCallPayload.getPhoneNumber())
                ? DialUtils.getContactNumber(voiceCallPayload.getContactId(),
                voiceCallPayload.getPhoneNumberId())
                : voiceCallPayload.getPhoneNumber();

        DraleRiaLog.i(TAG, "start dialing");
        DialUtils.dialNumber(VoiceEngine.getInstance().getCurrentContext(), phoneNumber,
                voiceCallPayload.isEmergency(), voiceCallPayload.getPhoneCard());
        VoiceReportHelper.reportAlmeDexServiceType(BdVoiceConstant$VoiceServicesState.CALL);
        AssistantManager.getInstance().interruptContinueSpeech();
        return 0;
    }

    /**
     * Any other status code blocks a normal call and speaks the tip for that code. An emergency
     * call passes whatever the status.
     */
    private boolean isPermissionCheckPassed(VoiceCallPayload voiceCallPayload) {
        int errorCode = DialUtils.getCallStatusCode();
        // 3000: call status is OK
        if (errorCode != 3000 && !voiceCallPayload.isEmergency()) {
            VoiceTtsManager.getInstance().speakWithToneFlag(VoiceConstant.getDataTypeTip(errorCode));
            return false;
        }
        return true;
    }
}
