/*
 * Handles the Settings-namespace volume directives and tells the voice context whether the media
 * volume is already at its limit. A CheckVolOverMax directive reports false at once for a null
 * payload, a non-Media type or a downward change; otherwise it only arms mIsCheckVolOverMax. The
 * following Action directive consumes that flag by passing a callback to the phone-alone or car
 * setting handler, which reports the limit through updateVolumeLimit. clearData disarms the flag.
 */
package com.huawei.draleria.voicemodule.intent.control;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.SettingPayload;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;

import mf.SpeakControllerProvider;

import r2.LogUtils2;

import tf.PhoneAloneSettingHandler;

import tf.CarSettingHandler;

public class VolumeControlDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "VolumeControlDirectiveGroup";

    /**
     * Set by checkVolOverMax and cleared by the next dealSetting or by clearData, so only one
     * Action directive per check gets a limit callback.
     */
    private volatile boolean mIsCheckVolOverMax = false;

    private void updateVolumeLimit(boolean volumeLimit) {
        LogUtils2.debug(TAG, "updateVolumeLimit");
        JsonObject volumeJson = new JsonObject();
        volumeJson.addProperty("result", volumeLimit);
        // Publishes a JSON object {"result": volumeLimit} under the System namespace with the name
        // SettingVolOverMax.
        SpeakControllerProvider.getInstance().updateVoiceContext(
            CommonUtil.buildVoiceContext("System", "SettingVolOverMax", volumeJson));
    }

    @Override
    public void clear() {
    }

    @Directive(name = "CheckVolOverMax", nameSpace = "Settings")
    public int checkVolOverMax(SettingPayload settingPayload) {
        if (settingPayload == null) {
            updateVolumeLimit(false);
            return 1;
        }
        if (!TextUtils.equals(settingPayload.getType(), "Media")) {
            SpeakControllerProvider.getInstance().textToSpeak(VoiceConstant.getNotSupportTip());
            updateVolumeLimit(false);
            return 1;
        }

        // 下调则不用检查并播报是否已最大
        if (TextUtils.equals(settingPayload.getVol(), "down")) {
            updateVolumeLimit(false);
            return 0;
        }
        // For any Media request whose vol is not "down", such as "up" or a missing value, nothing
        // is reported here; the answer comes later through the callback built in dealSetting.
        mIsCheckVolOverMax = true;
        return 0;
    }

    @Directive(name = "Action", nameSpace = "Settings")
    public int dealSetting(SettingPayload settingPayload) {
        if (settingPayload == null) {
            return 1;
        }
        VoiceControlCallback voiceControlCallback = null;
        if (mIsCheckVolOverMax) {
            voiceControlCallback = new VoiceControlCallback() {
                @Override
                public void onVolumeLimit(boolean volumeLimit) {
                    updateVolumeLimit(volumeLimit);
                }
            };
            mIsCheckVolOverMax = false;
        }
        // The mode picks the handler. If execute returns false, false is reported even when a
        // callback was attached; the method returns 1 on every path after the null check.
        if (!(VoiceModuleManager.getInstance().getMode() == ModeName.PHONE_ALONE
                ? new PhoneAloneSettingHandler(settingPayload, voiceControlCallback)
                : new CarSettingHandler(settingPayload, voiceControlCallback)).execute()) {
            updateVolumeLimit(false);
        }
        return 1;
    }

    @Override
    public void clearData() {
        mIsCheckVolOverMax = false;
    }
}
