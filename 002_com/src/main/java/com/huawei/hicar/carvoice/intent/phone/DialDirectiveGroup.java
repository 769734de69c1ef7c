/*
 * Adds the VoiceCall directive on top of the inherited Communication directives. dial rejects a
 * null payload and checks dialing permission, then dismisses the contact window and voice mask. It
 * resolves the number, schedules the dial in a speech callback and reports a CALL event.
 */
package com.huawei.hicar.carvoice.intent.phone;

import android.text.TextUtils;

import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.annotation.Directive;
import com.huawei.hicar.carvoice.util.CarVoiceCapability;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.hicar.carvoice.constant.VoiceConstant;
import com.huawei.hicar.carvoice.intent.common.VoiceToastUtil;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceCallPayload;
import com.huawei.hicar.carvoice.ui.floatwindow.FloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.MusicFloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.VoiceMaskManager;
import com.huawei.draleria.common.BdReporter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceServicesState;

/**
 * 拨打电话指令
 *
 */
public class DialDirectiveGroup extends CommunicationDirectiveGroup {
    private static final String TAG = "DialDirectiveGroup ";

    private boolean isPermissionCheckPassed(VoiceCallPayload voiceCallPayload) {
        // Only permission state 3000 passes. Any other state blocks the call with a matching toast
        // unless the payload is marked as an emergency.
        int networkValidity = CarVoiceCapability.getDialPermissionState();
        if (networkValidity != 3000 && !voiceCallPayload.isEmergency()) {
            VoiceToastUtil.showToast(VoiceConstant.getDialErrorText(networkValidity));
            return false;
        }
        return true;
    }

    /**
     * 拨打电话
     */
    @Directive(name = "VoiceCall", nameSpace = "Communication")
    public int dial(VoiceCallPayload voiceCallPayload) {
        if (voiceCallPayload == null) {
            DraleRiaLog.warn(TAG, "voiceCallPayload is null");
            return 1;
        }
        FloatWindowManager.getInstance().updateVoiceState(2);
        if (!isPermissionCheckPassed(voiceCallPayload)) {
            DraleRiaLog.info(TAG, "check dialing permission failed");
            return 1;
        }
        MusicFloatWindowManager.getInstance().dismiss();
        VoiceMaskManager.getInstance().hideMask();
        // A non-empty number in the payload wins. Otherwise the number is looked up from the
        // contact id and phone number id.
        String callNumber = TextUtils.isEmpty(voiceCallPayload.getPhoneNumber())
                ? CarVoiceCapability.getPhoneNumber(voiceCallPayload.getContactId(),
                voiceCallPayload.getPhoneNumberId()) : voiceCallPayload.getPhoneNumber();
        DraleRiaLog.info(TAG, "start dialing");
        // The dial runs inside the callback given to speakWithCallback rather than directly, and
        // reads the current context when it fires. dial therefore returns 0 before the call is
        // placed.
        VoiceTtsManager.getInstance().speakWithCallback(null,
                () -> CarVoiceCapability.dial(HiVoiceEngine.getInstance().getCurrentContext(), callNumber));
        // Reported once for each dial that passes the checks, whether or not the scheduled call
        // later succeeds.
        BdReporter.report(BdVoiceConstant$VoiceServicesState.CALL);
        return 0;
    }
}
