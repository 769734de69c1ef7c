/*
 * Routes vehicle control voice directives to ExternalFeatureProxy2 along two paths. The five
 * VehicleControl actions wrap their raw JSON payload and event type in a VehicleControlBean, and
 * their results go to doTts. The Provider action uses the new interface when isNewVersion is true:
 * it stores the payload's responses in mNewResponseList and sends a NewCarBean, and the new
 * listener later picks the cloud TTS that matches the returned retCode. Otherwise CarControlParser
 * turns the Provider payload into a VehicleControlBean. Both listeners stay silent when the
 * bundle's isNeedBroadcast is false.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.deviceai.message.ProviderPayload.Response;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.deviceai.message.ProviderPayload;
import com.huawei.draleria.base.entity.NewCarBean;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.draleria.base.voice.CarControlNewDirectiveListener;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import app.util3.CarControlUtil;
import app.util3.DraleRiaLog;

import app.carcontrol.CarControlParser;

import java.util.List;
import java.util.Optional;
import app.util3.BundleUtils2;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 语音中心分发动作
 */
public class CarControlDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "CarControlDirectiveGroup ";
    /**
     * Responses from the latest new-version Provider payload. getCloudTts reads them once and
     * clears them.
     */
    private List<Response> mNewResponseList;

    /**
     * Success here is resultCode 0, while the new-version listener treats 100 as success. The
     * spoken text is responseText, otherwise a success or error phrase.
     */
    private void doTts(int resultCode, Bundle bundle) {
        if (!isNeedTts(bundle)) {
            controlExecuteAction(true);
            return;
        }
        // 获取tts
        String responseTts = BundleUtils2.getString(bundle, "responseText");
        if (TextUtils.isEmpty(responseTts)) {
            responseTts = resultCode == 0 ? VoiceStringUtil.getRandomString(
                R.array.voice_all_right_array)
                : VoiceStringUtil.getString2(R.string.there_seems_to_be_something_wrong);
        }
        textToSpeak(responseTts, null);
    }

    /**
     * The list is cleared before scanning, so a second callback finds no cloud text. It returns
     * the text of the first response whose retCode matches and that has a speak command. For
     * example, retCode "0" against responses with retCodes "1" and "0" returns the second one's
     * text. It returns an empty string when nothing matches.
     */
    private String getCloudTts(String retCode) {
        if (mNewResponseList == null || mNewResponseList.size() == 0) {
            DraleRiaLog.warn(TAG, "no cloud tts");
            return "";
        }
        List<Response> responseList = mNewResponseList;
        mNewResponseList = null;
        for (Response response : responseList) {
            if (response == null) {
                continue;
            }
            if (TextUtils.equals(retCode, response.getRetCode())) {
                if (response.getCommandUserInteractionSpeak() != null) {
                    return response.getCommandUserInteractionSpeak().getText();
                }
            }
        }
        return "";
    }

    private void handleCarControlDirective(String eventType, JsonObject payload) {
        // An empty event type or a null payload drops the directive silently with no TTS, yet the
        // action methods still return 1.
        if (TextUtils.isEmpty(eventType) || payload == null) {
            return;
        }
        ExternalFeatureProxy2.getInstance().handleVehicleControlEvent(
            new VehicleControlBean.Builder().create("VehicleControl", eventType, payload),
            getCarControlDirectiveListener());
    }

    private boolean isNeedTts(Bundle bundle) {
        // 判断是否需要播TTS
        boolean isNeedTts = BundleUtils2.getBoolean(bundle, "isNeedBroadcast", true);
        if (!isNeedTts) {
            DraleRiaLog.info(TAG, "no need tts");
            return false;
        }
        return true;
    }

    @Action(name = "Provider", nameSpace = "Command")
    public int processProvider(final ProviderPayload providerPayload) {
        if (providerPayload == null) {
            DraleRiaLog.warn(TAG, "providerPayload null");
            return 0;
        }
        if (ExternalFeatureProxy2.getInstance().isNewVersion()) {
            // Stored before dispatch so the listener's getCloudTts can find the responses when the
            // result arrives.
            mNewResponseList = providerPayload.getResponses();
            NewCarBean newCarBean = new NewCarBean.Builder().setSlots(GsonUtils.toJsonElement(providerPayload.getSlots()))
                .setIntentName(providerPayload.getIntentName())
                .setUri(providerPayload.getUri())
                .build();
            ExternalFeatureProxy2.getInstance().handleNewVehicleControlEvent(newCarBean, getCarControlNewDirectiveListener());
            return 1;
        }
        Optional<VehicleControlBean> vehicleControlBeanOptional = new CarControlParser().parse(providerPayload);
        // When the payload cannot be parsed, the voice_sunroof_not_support string is spoken and 1
        // is still returned.
        if (!vehicleControlBeanOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "vehicleControlBean null");
            textToSpeak(VoiceStringUtil.getString2(R.string.voice_sunroof_not_support), null);
            return 1;
        }
        ExternalFeatureProxy2.getInstance().handleVehicleControlEvent(vehicleControlBeanOptional.get(),
            getCarControlDirectiveListener());
        return 1;
    }

    @Action(name = "ACSwitch", nameSpace = "VehicleControl")
    public int acSwitch(final JsonObject payload) {
        handleCarControlDirective("ACSwitch", payload);
        return 1;
    }

    @Action(name = "AdjustTemperature", nameSpace = "VehicleControl")
    public int adjustTemperature(final JsonObject payload) {
        handleCarControlDirective("AdjustTemperature", payload);
        return 1;
    }

    @Action(name = "DisplaySwitch", nameSpace = "VehicleControl")
    public int displaySwitch(final JsonObject payload) {
        handleCarControlDirective("DisplaySwitch", payload);
        return 1;
    }

    @Action(name = "SetTemperature", nameSpace = "VehicleControl")
    public int setTemperature(final JsonObject payload) {
        handleCarControlDirective("SetTemperature", payload);
        return 1;
    }

    @Action(name = "SkyLightSwitch", nameSpace = "VehicleControl")
    public int skyLightSwitch(final JsonObject payload) {
        handleCarControlDirective("SkyLightSwitch", payload);
        return 1;
    }

    @NonNull
    private CarControlDirectiveListener getCarControlDirectiveListener() {
        return (resultCode, bundle) -> doTts(resultCode, bundle);
    }

    @Action(name = "WindowSwitch", nameSpace = "VehicleControl")
    public int windowSwitch(final JsonObject payload) {
        handleCarControlDirective("WindowSwitch", payload);
        return 1;
    }

    @NonNull
    private CarControlNewDirectiveListener getCarControlNewDirectiveListener() {
        // The text is chosen in this order: the matching cloud TTS with placeholders filled from
        // responseDataStr, then the bundle's responseText, then a success phrase for resultCode
        // 100 or the error string for any other code.
        return (resultCode, bundle) -> {
            if (!isNeedTts(bundle)) {
                controlExecuteAction(true);
                return;
            }
            String retCode = BundleUtils2.getString(bundle, "retCode");
            String responseDataStr = BundleUtils2.getString(bundle, "responseDataStr");
            // getCloudTts consumes the stored responses even when retCode is missing, so they
            // cannot be used by a later result.
            String responseTts = CarControlUtil.replacePlaceholders(getCloudTts(retCode),
                CarControlUtil.parseSlotJson(responseDataStr));
            // 获取text
            if (TextUtils.isEmpty(responseTts)) {
                responseTts = BundleUtils2.getString(bundle, "responseText");
            }
            if (TextUtils.isEmpty(responseTts)) {
                responseTts = resultCode == 100 ? VoiceStringUtil.getRandomString(
                    R.array.voice_all_right_array)
                    : VoiceStringUtil.getString2(R.string.there_seems_to_be_something_wrong);
            }
            DraleRiaLog.info(TAG, "CarControlNew doTts: " + resultCode + ", " + responseTts);
            textToSpeak(responseTts, null);
        };
    }
}
