/*
 * Drives volume changes on the car side. It reads the maximum, minimum and current volume and a
 * support flag from ExternalFeatureProxy2 fields, packs the chosen target into a VehicleControl
 * JSON command and sends it to the car. It then builds the spoken reply from the current volume
 * that the car reports back. VolumeProcess decides the target, while this class supplies the
 * car-side limits, the 79% loudness threshold and the reply wording. Every reply here goes through
 * sendResult, so only the first reply of a process call reaches the listener.
 */
package app.volume;

import android.text.TextUtils;

import com.huawei.draleria.base.entity.SettingPayload;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;

import app.exception.CarChannelNotFoundException;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CarVolumeProcess extends VolumeProcess {
    /**
     * Fills the texts that VolumeProcess reads. The min-volume phrase is picked at random once
     * here, so later at-minimum replies from the base logic reuse that pick.
     */
    public CarVolumeProcess(SettingPayload payload, VoiceControlCallback callback) {
        this.payload = payload;
        this.callback = callback;
        message = VoiceStringUtil.getString(
                R.string.voice_sunroof_not_support);
        minMessage = VoiceStringUtil.getRandomString(R.array.volume_min_random);
    }

    /**
     * Chooses the spoken text after the car answers. A percent slot with a positive maximum gets a
     * random percent phrase whatever the intent is. An empty or unrecognised intent falls back to
     * the default message. Up, down and jump fill the volume_set_result format with their action
     * word and the volume cut to an int, so Volume.up at 7.8 reports 7.
     */
    private String buildResponse(double resultVolume, String intentName, String slotsType) {
        if (TextUtils.equals(slotsType, "percent") && Double.compare(getMaxVolume(), 0) > 0) {
            return VoiceStringUtil.getRandomString(R.array.volume_percent_response);
        }
        String resultMessage = message;
        if (TextUtils.isEmpty(intentName)) {
            return resultMessage;
        }
        String volumeAction;
        switch (intentName) {
            case "Volume.up":
                volumeAction = VoiceStringUtil.getString(
                        R.string.volume_up_action);
                break;
            case "Volume.down":
                volumeAction = VoiceStringUtil.getString(
                        R.string.volume_down_action);
                break;
            case "Volume.jump":
                volumeAction = VoiceStringUtil.getString(
                        R.string.volume_jump_action);
                break;
            default:
                return resultMessage;
        }
        int target = (int) resultVolume;
        resultMessage = String.format(Locale.ROOT, VoiceStringUtil.getString(
                R.string.volume_set_result), volumeAction, target + "");
        return resultMessage;
    }

    /**
     * Sends the text with code -1 and no TTS callback.
     */
    private void speak(String message) {
        sendResult(-1, new ResponseBuilder()
                .setResponseText(message).build(), null);
    }

    @Override
    protected boolean checkSupported() {
        // Support requires the "volumeSupport" field to be exactly the string "true". Anything
        // else, including a null value, sends the not-supported reply and makes process return
        // false.
        String supportVolume = ExternalFeatureProxy2.getInstance()
                .getFieldValue("volumeSupport");
        if (!Boolean.TRUE.toString().equals(supportVolume)) {
            DraleRiaLog.warn("CarVolumeProcess ", "not support voice control");
            sendResult(-1, new ResponseBuilder().setResponseText(
                    VoiceStringUtil.getString(
                            R.string.voice_sunroof_not_support)).build(), null);
            return false;
        }
        return true;
    }


    @Override
    protected void sendVolume(double resultVolume, String slotsType) throws JSONException {
        // The BigDecimal keeps the double's exact binary value before rounding half-up to two
        // places, so 3.14159 becomes 3.14.
        BigDecimal bigDecimal = new BigDecimal(resultVolume);
        double round = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        DraleRiaLog.info("CarVolumeProcess ", "setVolume: " + round);
        // The command nests as VehicleControl, then volume, then an object with intent "setvolume"
        // and the rounded volume as a string, and it is sent as UTF-8 bytes.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("intent", "setvolume");
        jsonObject.put("volume", String.valueOf(round));
        JSONObject params = new JSONObject();
        JSONObject paramsKey = new JSONObject();
        params.put("volume", jsonObject);
        paramsKey.put("VehicleControl", params);
        byte[] data = paramsKey.toString().getBytes(Charset.forName("UTF-8"));

        try {
            // slotsType carries the intent tag that the base handlers pass (Volume.up, Volume.down
            // or Volume.jump), not the slot name.
            ExternalFeatureProxy2.getInstance().sendCommandToCar(data,
                    slotsType, "Action", new VoiceControlCallback() {
                        @Override
                        public void onVolumeResponse(JSONObject jsonObject) {
                            DraleRiaLog.info("CarVolumeProcess ", "responseVolume: " + jsonObject);
                            // The reply is based on the volume that the car reports back, not on
                            // the requested one.
                            double currentVolume = CommonWrapperUtil
                                    .parseDoubleSafe(parseCurrentVolume(jsonObject));
                            // At or below the computed minimum, a down request gets a random
                            // at-minimum phrase and a jump gets the fixed minimum phrase. Every
                            // other case is worded by buildResponse from the recorded intent and
                            // slot type.
                            if (TextUtils.equals(intentName, "Volume.down")
                                && Double.compare(currentVolume, getMinVolume()) <= 0) {
                                speak(VoiceStringUtil.getRandomString(R.array.volume_min_random));
                            } else if (TextUtils.equals(intentName, "Volume.jump")
                                    && Double.compare(currentVolume, getMinVolume()) <= 0) {
                                speak(VoiceStringUtil.getString(R.string.volume_minimum));
                            } else {
                                speak(buildResponse(currentVolume, intentName, slotType));
                            }
                        }
                    });
        } catch (CarChannelNotFoundException exception) {
            // When the channel is missing, the error is logged and the default message is sent
            // as the result.
            DraleRiaLog.error("CarVolumeProcess ", "CarChannelNotFoundException");
            speak(message);
        }
    }

    @Override
    protected boolean isAboveThreshold(double resultedVolume) {
        // The threshold is 79% of the maximum, which is 31.6 for a maximum of 40. If the current
        // volume is already above it, no warning is raised. Otherwise, only a target above it,
        // such as 35 when the current volume is 20, counts, and the base handlers then call
        // onVolumeLimit(true) instead of sending.
        double thresholdVolume = getMaxVolume() * 0.79;
        if (Double.compare(getCurrentVolume(), thresholdVolume) > 0) {
            return false;
        }
        return Double.compare(resultedVolume, thresholdVolume) > 0;
    }

    @Override
    protected double getMinVolume() {
        // Returns a tenth of the span between the reported maximum and minimum, so a maximum of 40
        // and a minimum of 10 give 3. This value is the floor for clamping and for the at-minimum
        // checks.
        double maxVolume = CommonWrapperUtil.parseDoubleSafe(ExternalFeatureProxy2.getInstance()
                .getFieldValue("maxVolume"));
        double minVolume = CommonWrapperUtil.parseDoubleSafe(ExternalFeatureProxy2.getInstance()
                .getFieldValue("minVolume"));
        return (maxVolume - minVolume) * 0.1;
    }

    @Override
    protected double getCurrentVolume() {
        return CommonWrapperUtil.parseDoubleSafe(ExternalFeatureProxy2.getInstance()
                .getFieldValue("currentVolume"));
    }

    @Override
    protected double getMaxVolume() {
        return CommonWrapperUtil.parseDoubleSafe(ExternalFeatureProxy2.getInstance()
                .getFieldValue("maxVolume"));
    }

    /**
     * A null response gives an empty string, and so does a missing key, through optString.
     */
    private String parseCurrentVolume(JSONObject jsonObject) {
        return jsonObject == null ? "" : jsonObject.optString("currentVolume");
    }
}
