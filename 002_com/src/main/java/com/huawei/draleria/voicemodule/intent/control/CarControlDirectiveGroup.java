/*
 * Carries a "Provider" command directive to the car and speaks the outcome. When the car's
 * "version" property compares above 0, the payload's intent name, uri and slots are wrapped as
 * JSON under a "VehicleControl" key and sent as UTF-8 bytes over the car control channel.
 * Otherwise the payload is converted to a VehicleControlBean and handed off. On the JSON path, a
 * 5000 ms runnable on the main-thread handler and two volatile flags decide whether the car's
 * reply or the timeout gets to speak. The spoken text is the reply's speak text, or else the
 * stored cloud text matching its retCode, with ${key} placeholders filled from the reply's
 * responseData.
 */
package com.huawei.draleria.voicemodule.intent.control;

import android.text.TextUtils;

import com.huawei.deviceai.message.ProviderPayload;
import com.huawei.deviceai.util.GsonUtils;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mf.SpeakControllerProvider;

import org.json.JSONException;
import org.json.JSONObject;

import p2.CarChannelException;

import r2.LogUtils2;
import r2.VersionUtils;

import zf.MainThreadHelper;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class CarControlDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "CarControlDirectiveGroup ";
    /**
     * Delay in milliseconds given to postDelayed for the timeout runnable.
     */
    private static final int VEHICLE_CONTROL_TIMEOUT = 5000;
    private static final String INTENT_NAME_KEY = "intentName";
    private static final String SLOTS_KEY = "slots";
    private static final String URI_KEY = "uri";
    private static final String VEHICLE_CONTROL_RESULT_CODE = "retCode";
    private static final String SPEAK_TEXT = "speakText";
    private static final String RESPONSE_DATA = "responseData";
    /**
     * True means no reply is awaited. The timeout runnable speaks only while this is false, so it
     * starts true, sendProviderCommand sets it false, and a spoken car reply sets it back.
     */
    private volatile boolean mIsResponseBack = true;
    /**
     * Set by the timeout runnable so that a car reply arriving later is dropped. It is reset
     * before each send and by clearData.
     */
    private volatile boolean mIsTimeout = false;
    /**
     * Cloud responses of the most recently sent payload, kept so the reply callback can pick text
     * by retCode. Each send overwrites it.
     */
    private List<ProviderPayload.Response> mResponseList;
    /**
     * Runs 5000 ms after a send. It speaks the fallback resource string and marks the round as
     * timed out, but only if no reply has been handled by then.
     */
    private Runnable mVehicleControlTimeout = () -> {
        if (!this.mIsResponseBack) {
            LogUtils2.d(TAG, "response timeout");
            this.mIsTimeout = true;
            SpeakControllerProvider.getInstance().textToSpeak(
                VoiceStringUtil.getString(R.string.voice_sunroof_not_support));
        }
    };

    @Override
    public void clearData() {
        mIsResponseBack = true;
        mIsTimeout = false;
        // Removing the pending runnable stops a cleared session from later speaking the timeout
        // text.
        MainThreadHelper.getInstance().getHandler().removeCallbacks(mVehicleControlTimeout);
    }

    @Override
    public void clear() {
    }

    @Directive(name = "Provider", nameSpace = "Command")
    public int processProvider(ProviderPayload providerPayload) {
        // 判断车机支持能力版本
        String version = VoiceModuleManager.getInstance().getCarProperty("version");
        LogUtils2.d(TAG, "car control ability version: " + version);
        // The JSON path gets reply handling and a timeout, while the bean path gets neither. The
        // method returns 1 on both paths.
        if (VersionUtils.compareVersion(version, 0) > 0) {
            sendProviderCommand(providerPayload);
        } else {
            transferProvider(providerPayload);
        }
        return 1;
    }

    private void sendProviderCommand(ProviderPayload providerPayload) {
        Optional<JSONObject> vehicleJsonOptional = createVehicleJson(providerPayload);
        // An invalid payload sends nothing and posts no timeout, and both flags keep their
        // previous values.
        if (!vehicleJsonOptional.isPresent()) {
            return;
        }
        mResponseList = providerPayload.getResponses();
        // The flag is cleared before sending so that the previous round's timeout does not cause
        // this command's reply to be discarded.
        mIsTimeout = false;
        sendToCar(vehicleJsonOptional.get().toString().getBytes(StandardCharsets.UTF_8));
        // Removing before posting leaves at most one pending timeout, so each send restarts the
        // 5000 ms countdown.
        resetTimeoutRunnable();
        mIsResponseBack = false;
    }

    private void resetTimeoutRunnable() {
        MainThreadHelper.getInstance().getHandler().removeCallbacks(mVehicleControlTimeout);
        MainThreadHelper.getInstance().getHandler().postDelayed(mVehicleControlTimeout, VEHICLE_CONTROL_TIMEOUT);
    }

    private void sendToCar(byte[] data) {
        VoiceControlCallback callback = new VoiceControlCallback() {
            @Override
            public void onCarControlResponse(JSONObject responseJson) {
                // A null reply returns before mIsResponseBack is set, so the pending timeout still
                // speaks when it runs.
                if (responseJson == null) {
                    LogUtils2.w(TAG, "response is null");
                    return;
                }
                // Dropping a late reply here prevents the user from hearing both the timeout text
                // and the car's answer.
                if (mIsTimeout) {
                    LogUtils2.w(TAG, "timeout");
                    return;
                }
                String retCode = "";
                String clientTts = "";
                String responseData = "";
                // getString throws on the first missing key, so that field and every later one
                // stay empty. For example, a reply without speakText also leaves responseData as
                // "".
                try {
                    retCode = responseJson.getString(VEHICLE_CONTROL_RESULT_CODE);
                    clientTts = responseJson.getString(SPEAK_TEXT);
                    responseData = responseJson.getString(RESPONSE_DATA);
                } catch (JSONException e) {
                    LogUtils2.e(TAG, "parseCommandFromCar JSONException");
                }
                JSONObject responseDataJson = null;
                // An empty or non-JSON responseData leaves this null. getSlotInfo then returns an
                // empty map, and the text is spoken unformatted.
                try {
                    responseDataJson = new JSONObject(responseData);
                } catch (JSONException e) {
                    LogUtils2.e(TAG, "new JSONObject JSONException");
                }
                Map<String, String> slotInfo = getSlotInfo(responseDataJson);
                // The car's own speak text wins. Only when it is empty is the cloud text for the
                // same retCode used, and that can be empty as well.
                String ttsText = TextUtils.isEmpty(clientTts) ? getCloudTts(mResponseList, retCode) : clientTts;
                String formatTtsText = getFormattedTextWithDollar(ttsText, slotInfo);
                SpeakControllerProvider.getInstance().textToSpeak(formatTtsText);
                LogUtils2.d(TAG, "retCode: " + retCode + ", ttsText: " + ttsText + ", clientTts: " + clientTts +
                        ", formatTtsText: " + formatTtsText);
                // Marking the round answered makes the pending timeout do nothing when it later
                // runs.
                mIsResponseBack = true;
            }
        };
        try {
            // A channel exception is only logged. sendProviderCommand still posts the timeout
            // afterwards, so the fallback text is spoken 5000 ms later.
            VoiceModuleManager.getInstance().sendCarControlData(data, callback);
        } catch (CarChannelException exception) {
            LogUtils2.e(TAG, "CarChannelNotFoundException");
        }
    }

    private void transferProvider(ProviderPayload providerPayload) {
        // A failed conversion speaks the fallback string at once. A successful one is handed off,
        // with no reply or timeout handling in this class.
        Optional<VehicleControlBean> vehicleControlBeanOptional = new VehicleBeanConverter().convert(providerPayload);
        if (vehicleControlBeanOptional.isPresent()) {
            VoiceModuleManager.getInstance().sendVehicleControl(vehicleControlBeanOptional.get());
        } else {
            SpeakControllerProvider.getInstance().textToSpeak(
                VoiceStringUtil.getString(R.string.voice_sunroof_not_support));
        }
    }

    /**
     * Each key is quoted so regex characters in it match literally, and quoteReplacement keeps $
     * or \ in values literal. For example, "Set to ${temp}" with temp=22 becomes "Set to 22".
     * Placeholders with no matching key are left as written.
     */
    private String getFormattedTextWithDollar(String spokenText, Map<String, String> slotInfo) {
        if (spokenText == null) {
            return "";
        }
        if (slotInfo == null || slotInfo.isEmpty()) {
            return spokenText;
        }
        for (String key : slotInfo.keySet()) {
            String value = slotInfo.get(key);
            if (value == null) {
                value = "";
            }
            spokenText = spokenText.replaceAll("\\$\\{" + Pattern.quote(key) + "\\}", Matcher.quoteReplacement(value));
        }
        return spokenText;
    }

    /**
     * Returns the text of the first non-null response whose retCode equals the given one
     * (TextUtils.equals, so two nulls also match) and that has a speak object. Returns "" when no
     * response matches.
     */
    private String getCloudTts(List<ProviderPayload.Response> responses, String retCode) {
        if (responses == null || responses.isEmpty()) {
            LogUtils2.w(TAG, "no cloud tts");
            return "";
        }
        for (ProviderPayload.Response response : responses) {
            if (response == null) {
                continue;
            }
            String responseRetCode = response.getRetCode();
            if (!TextUtils.equals(retCode, responseRetCode)) {
                continue;
            }
            if (response.getCommandUserInteractionSpeak() == null) {
                continue;
            }
            return response.getCommandUserInteractionSpeak().getText();
        }
        return "";
    }

    /**
     * Copies every top-level key with optString, so values that are not strings are stored in
     * their text form. A null input yields an empty map.
     */
    private Map<String, String> getSlotInfo(JSONObject responseDataJson) {
        Map<String, String> slotInfo = new HashMap<>();
        if (responseDataJson != null) {
            Iterator<String> keysIterator = responseDataJson.keys();
            while (keysIterator.hasNext()) {
                String keyStr = keysIterator.next();
                String value = responseDataJson.optString(keyStr);
                slotInfo.put(keyStr, value);
            }
        }
        return slotInfo;
    }

    /**
     * Requires a non-null payload, at least one slot, and a non-empty uri and intent name. The
     * result has the shape {"VehicleControl":{"slots":…,"intentName":…,"uri":…}}.
     */
    private Optional<JSONObject> createVehicleJson(ProviderPayload providerPayload) {
        if (providerPayload == null) {
            LogUtils2.w(TAG, "providerPayload is null");
            return Optional.empty();
        }
        List<ProviderPayload.Slot> slots = providerPayload.getSlots();
        if (slots == null || slots.isEmpty() || TextUtils.isEmpty(providerPayload.getUri()) ||
                TextUtils.isEmpty(providerPayload.getIntentName())) {
            LogUtils2.w(TAG, "invalid payload");
            return Optional.empty();
        }
        String intent = providerPayload.getIntentName();
        try {
            JSONObject slots2 = new JSONObject();
            slots2.put(SLOTS_KEY, GsonUtils.toJsonElement(providerPayload.getSlots()));
            slots2.put(INTENT_NAME_KEY, intent);
            slots2.put(URI_KEY, providerPayload.getUri());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("VehicleControl", slots2);
            return Optional.of(jsonObject);
        } catch (JSONException exception) {
            return Optional.empty();
        }
    }
}
