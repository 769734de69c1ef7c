/*
 * Holds the shared flow of a voice volume request. process stores the listener, validates the
 * payload, asks the subclass whether control is supported, turns the payload slots into a
 * ConfigData and passes it to the up, down or set-volume handler. Each handler computes a target
 * from the current and maximum volume and stops early when a limit is already reached or when the
 * target is above the subclass threshold. It then bounds the target and calls the subclass
 * sendVolume. intentName and slotType are recorded here so that subclasses can word their replies.
 */
package app.volume;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.SettingPayload;
import com.huawei.draleria.base.entity.SlotsPayload;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.draleria.base.voice.VolumeControlListener;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.R;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.voice2.VoiceCommonUtil;

import java.util.List;
import java.util.Optional;

import org.json.JSONException;

public class VolumeProcess {

    /**
     * The step for a plain up or down is 20% of the maximum, truncated to a whole number: 3.0 for
     * a maximum of 15 and 7.0 for 39.
     */
    private double getStepVolume() {
        try {
            return (int) (0.2 * getMaxVolume());
        } catch (NumberFormatException e) {
            DraleRiaLog.error("VolumeProcess", "NumberFormatException occurs");
        }
        return 0;
    }

    /**
     * Slot name of the request being handled (percent, number or extremeValue), set by each
     * handler before it sends.
     */
    protected String slotType;

    /**
     * Intent of the current request, set by process before the handlers and the default-slot
     * suppliers run.
     */
    protected String intentName;

    /**
     * Receives the single result of a process call; process sets it and sendResult resets it.
     */
    protected VolumeControlListener listener;

    /**
     * Default reply text, filled in by the subclass constructors.
     */
    protected String message = "";

    /**
     * Reply spoken when a down request starts at or below the minimum.
     */
    protected String minMessage = "";

    protected SettingPayload payload;

    protected VoiceControlCallback callback;

    // Implemented by the concrete volume processes
    protected double getCurrentVolume() {
        throw null;
    }

    protected double getMaxVolume() {
        throw null;
    }

    protected double getMinVolume() {
        return 0;
    }

    /**
     * Bounds a target to the subclass range; with a maximum of 15 and a minimum of 0, a target of
     * 18 becomes 15 and -2 becomes 0.
     */
    private double clampVolume(double expectVolume) {
        double maxVolume = getMaxVolume();
        double minVolume = getMinVolume();
        if (Double.compare(expectVolume, maxVolume) > 0) {
            return maxVolume;
        } else if (Double.compare(expectVolume, minVolume) < 0) {
            return minVolume;
        } else {
            return expectVolume;
        }
    }

    /**
     * Up adds and down subtracts a change chosen by slot type. For percent, the change is the
     * maximum times the parsed ratio, truncated to an int. For number, it is the spoken value.
     * Otherwise it is the 20% step. With a maximum of 15, a ratio of 0.2 and a current volume of
     * 5, up gives 8 and down gives 2. Any other intent leaves the current volume as it is, and
     * callers bound the result.
     */
    private double computeTargetVolume(String intentName, String slotsType, String slotsValue) {
        double currentVolume = getCurrentVolume();
        double ratio = VoiceCommonUtil.parsePercent(slotsValue);
        double result;
        if (TextUtils.equals("Volume.up", intentName)) {
            if (TextUtils.equals(slotsType, "percent")) {
                result = (int) (getMaxVolume() * ratio);
                result = result + currentVolume;
            } else if (!TextUtils.equals(slotsType, "number")) {
                result = currentVolume + getStepVolume();
            } else {
                result = CommonWrapperUtil.parseDoubleSafe(slotsValue);
                result = result + currentVolume;
            }
        } else if (TextUtils.equals("Volume.down", intentName)) {
            double step;
            if (TextUtils.equals(slotsType, "percent")) {
                step = (int) (getMaxVolume() * ratio);
            } else if (TextUtils.equals(slotsType, "number")) {
                step = CommonWrapperUtil.parseDoubleSafe(slotsValue);
            } else {
                step = getStepVolume();
            }
            result = currentVolume - step;
        } else {
            DraleRiaLog.error("VolumeProcess", "no matched action");
            result = currentVolume;
        }
        DraleRiaLog.info("VolumeProcess", "currentVolume -> expectVolume -> result: " + currentVolume + ", "
                + ratio + ", " + result);
        return result;
    }

    protected boolean isAboveThreshold(double result) {
        throw null;
    }

    protected boolean checkSupported() {
        throw null;
    }

    protected void sendVolume(double resultVolume, String slotsType) throws JSONException {
        throw null;
    }

    /**
     * Both default suppliers read the intentName field, so process must set it before orElseGet
     * calls them.
     */
    private ConfigData defaultUpSlot() {
        return defaultSlot(intentName);
    }

    private ConfigData defaultDownSlot() {
        return defaultSlot(intentName);
    }

    /**
     * A 20 percent slot, used when up or down carries no slot or only a Media type slot.
     */
    private ConfigData defaultSlot(String intentName) {
        return new ConfigData(intentName, "percent", "20%");
    }

    /**
     * Reads the first value of each slot, and any slot with no values makes the whole result
     * empty. A percent, number or extremeValue slot wins, and the last one wins if there are
     * several. A Media type slot without such a slot yields the 20% default. Anything else,
     * including no slots, gives empty.
     */
    private Optional<ConfigData> parseSlots(SettingPayload payload) {
        List<SlotsPayload> slots = payload.getSlots();
        if (slots ==null || slots.size() == 0) {
            return Optional.empty();
        }
        String intentName = payload.getIntentName();
        ConfigData mediaState = null;
        ConfigData volume = null;
        for (SlotsPayload slotItem : slots) {
            String name = slotItem.getName();
            List<SlotsValuePayload> values = slotItem.getValue();
            if (values == null || values.size() == 0) {
                return Optional.empty();
            }
            String value = values.get(0).getNormalValue();
            if (TextUtils.equals(name, "type") && TextUtils.equals(value, "Media")) {
                mediaState = new ConfigData(intentName, "type", "Media");
                continue;
            }
            if (TextUtils.equals(name, "percent") || TextUtils.equals(name, "number")
                    || TextUtils.equals(name, "extremeValue")) {
                volume = new ConfigData(intentName, name, value);
                continue;
            }
        }
        if (volume != null) {
            return Optional.of(volume);
        }
        if (mediaState != null) {
            return Optional.of(this.defaultSlot(intentName));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Sends an already-at-limit reply and returns true when the request cannot change anything. Up
     * checks only that the current volume equals the maximum exactly. Jump blocks a rise at or
     * above the maximum and a non-rise at or below the minimum; a current volume of 0, a minimum
     * of 0 and a target of 0 count as already at minimum. Down blocks at or below the minimum.
     * Because the reply goes through sendResult, it uses up the listener.
     */
    private boolean isVolumeLimitReached(String intentName, double result) {
        switch (intentName) {
            case "Volume.up":
                if (Double.compare(getMaxVolume(), getCurrentVolume()) == 0) {
                    sendResult(-1, new ResponseBuilder().setResponseText(
                            VoiceStringUtil.getString(R.string.voice_volume_already_max))
                            .build(), null);
                    return true;
                }
                return false;
            case "Volume.jump":
                if (Double.compare(getCurrentVolume(), getMaxVolume()) >= 0
                        && Double.compare(result, getCurrentVolume()) > 0) {
                    sendResult(-1, new ResponseBuilder().setResponseText(
                            VoiceStringUtil.getString(R.string.voice_volume_already_max))
                            .build(), null);
                    return true;
                } else if (Double.compare(getCurrentVolume(), getMinVolume()) <= 0
                        && Double.compare(result, getCurrentVolume()) <= 0) {
                    sendResult(-1, new ResponseBuilder().setResponseText(
                            VoiceStringUtil.getString(R.string.voice_volume_already_min))
                            .build(), null);
                    return true;
                }
                return false;
            case "Volume.down":
                if (Double.compare(getCurrentVolume(), getMinVolume()) <= 0) {
                    sendResult(-1, new ResponseBuilder()
                            .setResponseText(minMessage).build(), null);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * A null payload or an empty intent name is invalid, and process then sends the default
     * message.
     */
    private boolean isValidPayload(SettingPayload payload) {
        if (payload == null) {
            return false;
        }
        String intentName = payload.getIntentName();
        if (TextUtils.isEmpty(intentName)) {
            DraleRiaLog.error("VolumeProcess", "intentName: " + intentName);
            return false;
        }
        return true;
    }


    /**
     * extremeValue picks the maximum for "max" and the minimum for any other value. number uses
     * the spoken value. percent multiplies the maximum by the ratio without truncating, so 15
     * times 0.5 gives 7.5. An empty or unknown slot name returns false.
     */
    private boolean handleSetVolume(ConfigData configData, VoiceControlCallback callback) {
        String slots = configData.getName();
        String slotsValue = configData.getValue();
        if (TextUtils.isEmpty(slots)) {
            return false;
        }
        double expectVolume = 0;
        double volumeSize = getMaxVolume();
        slotType = slots;
        switch (slots) {
            case "extremeValue":
                expectVolume = TextUtils.equals(slotsValue, "max")
                        ? getMaxVolume()
                        : getMinVolume();
                break;
            case "number":
                expectVolume = CommonWrapperUtil.parseDoubleSafe(slotsValue);
                break;
            case "percent":
                double percent = VoiceCommonUtil.parsePercent(slotsValue);
                expectVolume = volumeSize * percent;
                break;
            default:
                DraleRiaLog.error("VolumeProcess", "setVolume with unknown intent: " + slots);
                return false;
        }
        // A blocked jump still reports onVolumeLimit(false) and counts as handled.
        if (isVolumeLimitReached("Volume.jump", expectVolume)) {
            if (callback != null) {
                callback.onVolumeLimit(false);
            }
            return true;
        }
        // The threshold check runs only when a callback exists. Above the threshold, the callback
        // gets onVolumeLimit(true), no volume is sent, and true is returned.
        if (callback != null) {
            if (isAboveThreshold(expectVolume)) {
                callback.onVolumeLimit(true);
                return true;
            } else {
                callback.onVolumeLimit(false);
            }
        }
        // Clamping comes after the limit and threshold checks, so those checks see the unbounded
        // target.
        expectVolume = clampVolume(expectVolume);
        try {
            sendVolume(expectVolume, "Volume.jump");
        } catch (JSONException JSONException) {
            DraleRiaLog.error("VolumeProcess", "JSON Exception");
        }
        return true;
    }

    /**
     * An empty slot name returns true here. Number and percent slots lower the volume, floored at
     * the minimum: a current volume of 5, a step of 3 and a minimum of 4 send 4. Any other slot
     * name sends nothing and still returns true.
     */
    private boolean handleVolumeDown(ConfigData configData, VoiceControlCallback callback) {
        String slots = configData.getName();
        String slotsValue = configData.getValue();
        if (TextUtils.isEmpty(slots)) {
            DraleRiaLog.warn("VolumeProcess", "name is empty");
            return true;
        }
        slotType = slots;
        switch (slots) {
            case "number":
            case "percent":
                double minVolume = getMinVolume();
                if (isVolumeLimitReached("Volume.down", minVolume)) {
                    return true;
                }
                double result = computeTargetVolume("Volume.down", slots, slotsValue);
                if (Double.compare(result, minVolume) < 0) {
                    result = minVolume;
                }
                try {
                    sendVolume(result, "Volume.down");
                } catch (JSONException JSONException) {
                    DraleRiaLog.error("VolumeProcess", "JSON Exception");
                }
                break;
            default:
                DraleRiaLog.error("VolumeProcess", "JSON Exception");
                break;
        }
        return true;
    }


    /**
     * Only number and percent slots are handled. Other slot names, such as extremeValue, return
     * false, and so does the already-at-maximum case, after its reply has been sent. A target at
     * or above the maximum is replaced by the maximum before sending.
     */
    private boolean handleVolumeUp(ConfigData configData, VoiceControlCallback callback) {
        String slots = configData.getName();
        String slotsValue = configData.getValue();
        if (TextUtils.isEmpty(slots)) {
            return false;
        }
        slotType = slots;
        switch (slots) {
            case "number":
            case "percent":
                double maxVolume = getMaxVolume();
                boolean isVolumeLimit = isVolumeLimitReached("Volume.up", maxVolume);
                if (isVolumeLimit) {
                    return false;
                }
                double result = computeTargetVolume("Volume.up", slots, slotsValue);
                if (callback != null) {
                    if (isAboveThreshold(result)) {
                        callback.onVolumeLimit(true);
                        return true;
                    } else {
                        callback.onVolumeLimit(false);
                    }
                }
                if (Double.compare(result, maxVolume) >= 0) {
                    result = getMaxVolume();
                }
                try {
                    sendVolume(result, "Volume.up");
                } catch (JSONException JSONException) {
                    DraleRiaLog.error("VolumeProcess", "JSON Exception");
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * With no listener the call does nothing, so any TTS callback passed in is dropped as well.
     */
    protected void sendResult(int responseCode, Bundle params,
                                 DirectiveTtsCallback directiveTtsCallback) {
        if (listener == null) {
            return;
        }
        listener.onResult(responseCode, params, directiveTtsCallback);
        // Each listener receives at most one result
        listener = null;
    }

    /**
     * Returns false for an invalid payload, for unsupported control, for an unknown intent and for
     * a set-volume request without a usable slot; otherwise it returns the handler's result. Of
     * these, only the invalid-payload path replies here.
     */
    public boolean process(VolumeControlListener renewalListener) {
        listener = renewalListener;
        if (!isValidPayload(payload)) {
            sendResult(-1,
                    new ResponseBuilder().setResponseText(message).build(), null);
            return false;
        }
        if (!checkSupported()) {
            return false;
        }
        String intentName = payload.getIntentName();
        Optional<ConfigData> config = this.parseSlots(payload);
        // This must come before the switch, because the default-slot suppliers read this field.
        this.intentName = intentName;
        boolean isExecute = true;
        // Up and down fall back to the 20% default slot when parsing gives nothing, while
        // Volume.jump has no default.
        switch (intentName) {
            case "Volume.up":
                isExecute = handleVolumeUp(config.orElseGet(this::defaultUpSlot), callback);
                break;
            case "Volume.down":
                isExecute = handleVolumeDown(config.orElseGet(this::defaultDownSlot), callback);
                break;
            case "Volume.jump":
                if (!config.isPresent()) {
                    DraleRiaLog.error("VolumeProcess", "parse volume error");
                    return false;
                }
                isExecute = handleSetVolume(config.get(), callback);
                break;
            default:
                DraleRiaLog.warn("VolumeProcess", "no matched intentName");
                return false;
        }
        return isExecute;
    }
}
