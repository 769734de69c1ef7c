/*
 * Handles volume voice directives, sometimes in two steps. CheckVolOverMax inspects a Settings
 * payload; for a Media request whose vol is not "down", it sets mIsCheckVolOverMax and finishes
 * the session. The next Settings Action call then attaches a callback that pushes the volume-limit
 * result into the voice context. dealSetting picks a phone or car volume processor by the current
 * mode, and their results are spoken through this class's doTts.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.SettingPayload;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.SessionManager;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import app.volume.CarVolumeProcess;
import app.volume.PhoneVolumeProcess;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 音量动作
 *
 */
public class VolumeControlDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "VolumeControlDirectiveGroup";

    /**
     * Set by checkVolOverMax, consumed by the next dealSetting call and reset by clear; volatile
     * so a write on one thread is visible to another.
     */
    private volatile boolean mIsCheckVolOverMax;

    public VolumeControlDirectiveGroup() {
        mIsCheckVolOverMax = false;
    }

    /**
     * With isNeedBroadcast false, it only finishes the action without speaking. Otherwise a
     * missing responseText becomes a random success phrase for code 0 or the something-wrong
     * string for any other code.
     */
    private void doTts(int errorCode, Bundle bundle, DirectiveTtsCallback ttsCallback) {
        String responseText = BundleUtils2.getString(bundle, "responseText");
        boolean isNeedBroadcast = BundleUtils2.getBoolean(bundle, "isNeedBroadcast", true);
        if (!isNeedBroadcast) {
            controlExecuteAction(true);
            return;
        }
        if (TextUtils.isEmpty(responseText)) {
            if (errorCode == 0) {
                responseText = VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
            } else {
                responseText = VoiceStringUtil.getString2(R.string.there_seems_to_be_something_wrong);
            }
        }
        textToSpeak(responseText, ttsCallback);
    }

    /**
     * Pushes an object {"result": result} into the voice context under System and
     * SettingVolOverMax.
     */
    private void updateVolumeLimit(boolean result) {
        DraleRiaLog.debug(TAG, "updateVolumeLimit");
        JsonObject object = new JsonObject();
        object.addProperty("result", result);
        VoiceClientProxy.getInstance().updateVoiceContext(
                CommonUtil.buildVoiceContext("System", "SettingVolOverMax", object));
    }

    /**
     * Returns 2 for a null payload, 1 after a no-handle tip for any type other than Media, and 0
     * otherwise. Each early branch reports false to the voice context; only a Media request whose
     * vol is not "down" arms the over-max check instead.
     */
    @Action(name = "CheckVolOverMax", nameSpace = "Settings")
    public int checkVolOverMax(SettingPayload payload) {
        if (payload == null) {
            updateVolumeLimit(false);
            return 2;
        } else if (!TextUtils.equals(payload.getType(), "Media")) {
            sendTextToSpeak(VoiceConstant.getNoHandleTip());
            updateVolumeLimit(false);
            return 1;
        } else if (TextUtils.equals(payload.getVol(), "down")) {
            updateVolumeLimit(false);
            return 0;
        }

        mIsCheckVolOverMax = true;
        SessionManager.getInstance().setSessionFinished();
        return 0;
    }

    @Override
    public void clear() {
        super.clear();
        mIsCheckVolOverMax = false;
    }

    @Action(name = "Action", nameSpace = "Settings")
    public int dealSetting(SettingPayload payload) {
        if (payload == null) {
            return 2;
        }
        VoiceControlCallback voiceControlCallback = null;
        // The flag is cleared in this branch, so only the first dealSetting call after
        // CheckVolOverMax gets the limit callback.
        if (mIsCheckVolOverMax) {
            SessionManager.getInstance().setSessionFinished();
            voiceControlCallback = new VoiceControlCallback() {
                @Override
                public void onVolumeLimit(boolean result) {
                    updateVolumeLimit(result);
                }
            };
            mIsCheckVolOverMax = false;
        }
        // PHONE_ALONE mode uses PhoneVolumeProcess, any other mode CarVolumeProcess. When process
        // returns false, false is pushed to the voice context; the method returns 1 either way.
        boolean isProcessed = (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE
                ? new PhoneVolumeProcess(payload, voiceControlCallback)
                : new CarVolumeProcess(payload, voiceControlCallback))
                .process((errorCode, bundle, ttsCallback) -> doTts(errorCode, bundle, ttsCallback));
        if (!isProcessed) {
            updateVolumeLimit(false);
        }

        return 1;
    }
}
