package com.huawei.hicar.voicemodule.action;

import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.intent.common.payload.PrilaViaCall;
import com.huawei.draleria.voicemodule.intent.common.payload.PrilaViaDevicePayload;
import com.huawei.draleria.voicemodule.intent.phone.bean.MeetTimeInfo;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.voicemodule.R;

import app.assistant.AssistantManager;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import app.voicelist.DialInformationList;
import caas.CaasManager;
import voice.tts.VoiceTtsManager;

/**
 * Handles the PrilaVia (network call) directives of a voice call: the dialog asks whether a
 * contact can be called through PrilaVia, which is answered as voice context, and then places the
 * PrilaVia call. Handlers return 2 on null input or when PrilaVia is not enabled, and 0 when the
 * directive was handled.
 */
public class PrilaViaDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "PrilaViaDirectiveGroup ";

    private static final String CALL_MODE_VIDEO = "video";

    @Action(name = "GetPrilaViaDevice", nameSpace = "Communication")
    public int getPrilaViaDevice(PrilaViaDevicePayload devicePayload) {
        if (devicePayload == null) {
            DraleRiaLog.w(TAG, "devicePayload is null");
            return 2;
        }
        MeetTimeInfo meetTimeInfo = new MeetTimeInfo();
        meetTimeInfo.setContactId(devicePayload.getContactId());
        meetTimeInfo.setPhoneNumberId(devicePayload.getPhoneNumberId());
        meetTimeInfo.setIsSupportPrilaVia(DialUtils.isCaasEnabled() && DialUtils.hasPrilaviaPermissions());
        DraleRiaLog.i(TAG, "isSupportPrilaVia " + meetTimeInfo.isSupportPrilaVia());

        Payload payload = new Payload();
        payload.setJsonObject(GsonUtils.toBean(GsonUtils.toJson(meetTimeInfo), JsonObject.class));
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header("MeetTimeInfo", "Communication"));
        headerPayload.setPayload(payload);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headerPayload);
        Session session = getSharedDataInDialog("recognize_session", Session.class).orElse(null);
        ModuleInstanceFactory.Ability.recognize().updateVoiceContext(session, GsonUtils.toJson(voiceContext));
        return 0;
    }

    @Action(name = "PrilaViaCall", nameSpace = "Communication")
    public int callByPrilaVia(PrilaViaCall prilaViaCall) {
        if (prilaViaCall == null) {
            DraleRiaLog.w(TAG, "prilaViaCall is null");
            return 2;
        }
        if (!DialUtils.isCaasEnabled()) {
            DraleRiaLog.i(TAG, "prilavia is not enabled");
            VoiceTtsManager.getInstance().speakWithToneFlag(VoiceStringUtil.getString2(R.string.voice_common_fail));
            return 2;
        }
        // A number in the payload wins; otherwise it is looked up from the contact id and phone
        // number id, as for a phone call.
        String phoneNumber = TextUtils.isEmpty(prilaViaCall.getPhoneNumber())
                ? DialUtils.getContactNumber(prilaViaCall.getContactId(), prilaViaCall.getPhoneNumberId())
                : prilaViaCall.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            DraleRiaLog.w(TAG, "no number to call");
            return 2;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        if (TextUtils.equals(CALL_MODE_VIDEO, prilaViaCall.getCallMode())) {
            callIntent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE, VideoProfile.STATE_BIDIRECTIONAL);
        }
        DialInformationList.getInstance().recycleDataList();
        CaasManager.initialize(VoiceEngine.getInstance().getAppContext());
        CaasManager.getInstance().getCaasInterface()
                .placeCall(VoiceEngine.getInstance().getCurrentContext(), callIntent);
        AssistantManager.getInstance().interruptContinueSpeech();
        return 0;
    }
}
