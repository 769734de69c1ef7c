/*
 * Handles the VoiceCall directive by placing a phone call, and inherits all contact and
 * call-control directives from CommunicationDirectiveGroup. dial first checks the read-phone-state
 * permission and the dialing permission code. It then closes the car contact list and the voice
 * mask, picks the number, and places the call through ReplyManager.speakThenRun.
 */
package com.huawei.draleria.voicemodule.intent.phone;

import android.text.TextUtils;

import bg.CarContactManager;

import cg.CallEventReporter;
import cg.TelephonyUtil;

import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceContextHolder;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceCallPayload;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import kf.AppLaunchReporter;

import nf.ReplyManager;

import r2.LogUtils2;

import sf.ContinuousListeningController;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceServicesState;

/**
 * 电话模块 Communication域, VoiceCall意图指令接收类
 */
public class DialDirectiveGroup extends CommunicationDirectiveGroup {
    private static final String TAG = "DialDirectiveGroup ";

    private boolean isPermissionCheckPassed(VoiceCallPayload payload) {
        int callErrorCode = TelephonyUtil.getCallPermissionCode();
        // 3000 表示可以拨号
        if (callErrorCode == 3000 || payload.isEmergency()) {
            return true;
        }
        ContinuousListeningController.playTip(VoiceConstant.getCallErrorTip(callErrorCode));
        return false;
    }

    @Directive(name = "VoiceCall", nameSpace = "Communication")
    public int dial(VoiceCallPayload voiceCallPayload) {
        if (voiceCallPayload == null) {
            LogUtils2.error(TAG, "voiceCallPayload is null");
            return 1;
        }

        CallEventReporter.reportEvent(2);

        if (!TelephonyUtil.hasReadPhoneStatePermission()) {
            LogUtils2.debug(TAG, "check read phone status permission failed");
            ContinuousListeningController.playTip(
                    VoiceStringUtil.getString(R.string.voice_no_read_phone_status_permission));
            return 1;
        }

        // A failed check has already played its tip inside isPermissionCheckPassed, so this branch
        // only logs and returns 1.
        if (!isPermissionCheckPassed(voiceCallPayload)) {
            LogUtils2.debug(TAG, "check dialing permission failed");
            return 1;
        }

        CarContactManager.getInstance().closeContactList();
        VoiceMaskManager.getInstance().dismissMask();
        // A number given in the payload wins; only when it is empty is the number looked up from
        // the contact id and phone-number id.
        String phoneNumber = TextUtils.isEmpty(voiceCallPayload.getPhoneNumber()) ? TelephonyUtil.getPhoneNumber(
            voiceCallPayload.getContactId(), voiceCallPayload.getPhoneNumberId()) : voiceCallPayload.getPhoneNumber();
        LogUtils2.debug(TAG, "start dialing");
        // No text is passed, so the call is placed by the run step of speakThenRun; the CALL
        // service state is reported right after scheduling and 0 is returned.
        ReplyManager.getInstance().speakThenRun(null, () -> TelephonyUtil.makeCall(
                VoiceContextHolder.getInstance().getContext(), phoneNumber, voiceCallPayload.isEmergency()));
        AppLaunchReporter.reportServiceState(BdVoiceConstant$VoiceServicesState.CALL);
        return 0;
    }
}
