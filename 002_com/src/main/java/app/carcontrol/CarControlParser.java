/*
 * Turns a voice-assistant ProviderPayload into an optional VehicleControlBean that asks for an
 * air-conditioner, sunroof or window action. parse checks the payload, stores the intent name and
 * calls classifySlots, which sorts the slots into three fields. The normal value of the
 * device-type slot then picks one builder. Each builder maps the intent name to a service id and
 * action and adds parameters taken from the other slots. The builders read only fields that parse
 * has just set, so they work only when called from parse.
 */
package app.carcontrol;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.deviceai.message.ProviderPayload;
import com.huawei.draleria.base.entity.VehicleControlBean;

import app.util3.DraleRiaLog;
import app.util3.StringUtils2;

import java.util.List;
import java.util.Optional;

/**
 * Slot fields outlive a parse call, but classifySlots clears them before reading the current
 * payload, so only slots present in that payload are set.
 */
public class CarControlParser {

    private static final String TAG = "CarControlParser ";

    /**
     * Type string given to every VehicleControlBean this parser builds.
     */
    private static final String TYPE_VEHICLE_CONTROL = "VehicleControl";

    /**
     * Set by each parse call and read by the builders to choose service id and action.
     */
    private String intentName;

    /**
     * Slot named carcontrol.charactervalue; its slot type decides which value is read:
     * enumeration, temperature or percent.
     */
    private ProviderPayload.Slot charactervalueSlot;

    /**
     * Its normal value picks which builder parse runs.
     */
    private ProviderPayload.Slot deviceTypeSlot;

    /**
     * Read only by parseWindow, as the windowType parameter.
     */
    private ProviderPayload.Slot desLocationSlot;


    /**
     * Handles five intent names; any other intent returns empty. The params always carry action,
     * charactervalue and Celsius, with empty strings when the slot is missing or of another type.
     * The two type checks exclude each other, so at most one of the two values is non-empty.
     */
    private Optional<VehicleControlBean> parseAirConditioner() {
        String serviceId;
        String funcName;
        String charactervalue = "";
        // A missing slot gives an empty type, so neither type check below matches.
        String charactervalueSlotType = charactervalueSlot == null ? "" : charactervalueSlot.getType();

        switch (intentName) {
            case "CARCONTROL_SWITCH_ON":
                serviceId = "ACSwitch";
                funcName = "Open";
                break;
            case "CARCONTROL_SWITCH_OFF":
                serviceId = "ACSwitch";
                funcName = "Close";
                break;
            case "CARCONTROL_SET_TEMPERATURE":
                serviceId = "SetTemperature";
                funcName = "SetTemperature";
                break;
            case "CARCONTROL_DEC_TEMPERATURE":
                serviceId = "AdjustTemperature";
                funcName = "TurnDown";
                break;
            case "CARCONTROL_INC_TEMPERATURE":
                serviceId = "AdjustTemperature";
                funcName = "TurnUp";
                break;
            default:
                DraleRiaLog.warn(TAG, "AirConditioner: default");
                return Optional.empty();
        }

        JsonObject params = new JsonObject();
        params.addProperty("action", funcName);

        // For example, a carcontrol.enumeration slot whose value has normalValue "auto" gives
        // charactervalue "auto" and Celsius "".
        if (TextUtils.equals(charactervalueSlotType, "carcontrol.enumeration")) {
            charactervalue = getSlotValue(charactervalueSlot, "carcontrol.enumeration", "normalValue");
        }
        params.addProperty("charactervalue", charactervalue);

        String Celsius = "";
        if (TextUtils.equals(charactervalueSlotType, "sys.temperature")) {
            Celsius = getSlotValue(charactervalueSlot, "sys.temperature", "number");
        }
        params.addProperty("Celsius", Celsius);


        return Optional.of(new VehicleControlBean.Builder().create(TYPE_VEHICLE_CONTROL, serviceId, params));
    }

    /**
     * Returns the string under key only when the slot exists, its type equals keyType and the
     * value is non-empty; otherwise it returns "". Because the type is checked here, callers may
     * pass a slot of any type.
     */
    private String getSlotValue(ProviderPayload.Slot slot, String keyType, String key) {
        String charactervalue = "";
        if (slot != null && TextUtils.equals(slot.getType(), keyType)) {
            JsonObject value = slot.getValue();
            if (value != null && value.get(key) != null && !TextUtils.isEmpty(value.get(key).getAsString())) {
                charactervalue = value.get(key).getAsString();
            }
        }
        return charactervalue;
    }

    /**
     * Accepts only switch on and switch off; sets no slot-based parameters.
     */
    private Optional<VehicleControlBean> parseSkyLight() {
        String serviceId;
        String funcName;

        if (TextUtils.equals("CARCONTROL_SWITCH_ON", intentName)) {
            serviceId = "SkyLightSwitch";
            funcName = "Open";
        } else if (TextUtils.equals("CARCONTROL_SWITCH_OFF", intentName)) {
            serviceId = "SkyLightSwitch";
            funcName = "Close";
        } else {
            DraleRiaLog.warn(TAG, "sunroof: default");
            return Optional.empty();
        }

        JsonObject params = new JsonObject();
        params.addProperty("action", funcName);

        return Optional.of(new VehicleControlBean.Builder().create(TYPE_VEHICLE_CONTROL, serviceId, params));
    }

    /**
     * Every supported intent uses the same service id, and CARCONTROL_SET_OPENER opens the window
     * just as switch on does.
     */
    private Optional<VehicleControlBean> parseWindow() {
        String serviceId = "WindowSwitch";
        String funcName;

        switch (intentName) {
            case "CARCONTROL_SWITCH_ON":
            case "CARCONTROL_SET_OPENER":
                funcName = "Open";
                break;
            case "CARCONTROL_SWITCH_OFF":
                funcName = "Close";
                break;
            default:
                DraleRiaLog.warn(TAG, "window: default");
                return Optional.empty();
        }

        JsonObject params = new JsonObject();
        params.addProperty("action", funcName);

        String charactervalue = "";
        // Stays empty unless the charactervalue slot has type sys.percent.
        charactervalue = getSlotValue(charactervalueSlot, "sys.percent", "number");

        // An empty value stays empty. Otherwise the fraction is scaled to a whole percent and cut
        // off: "0.5" gives "50", and text that does not parse gives "0".
        params.addProperty("percent", TextUtils.isEmpty(charactervalue) ? charactervalue : String.valueOf((int)(StringUtils2.parseFloatOrDefault(charactervalue, 0f) * 100)));
        // Empty when no desLocation slot was sent.
        params.addProperty("windowType", desLocationSlot != null ? desLocationSlot.getNormalValue() : "");
        return Optional.of(new VehicleControlBean.Builder().create(TYPE_VEHICLE_CONTROL, serviceId, params));
    }

    /**
     * Clears the three fields first, so a slot missing from this payload does not keep the value
     * from the previous call. Slots with empty or unknown names are skipped. If a name appears
     * twice, the later slot wins.
     */
    private void classifySlots(List<ProviderPayload.Slot> slots) {
        charactervalueSlot = null;
        deviceTypeSlot = null;
        desLocationSlot = null;
        for (ProviderPayload.Slot slot : slots) {
            String slotName = slot.getSlotName();
            if (TextUtils.isEmpty(slotName)) {
                continue;
            }
            switch (slotName) {
                case "carcontrol.charactervalue":
                    charactervalueSlot = slot;
                    break;
                case "carcontrol.deviceType":
                    deviceTypeSlot = slot;
                    break;
                case "carcontrol.desLocation":
                    desLocationSlot = slot;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns empty for a null payload, missing or empty slots, an empty intent name, a missing
     * device type or an unknown device type. Otherwise it returns what the chosen builder gives.
     */
    public Optional<VehicleControlBean> parse(ProviderPayload providerPayload) {
        if (providerPayload == null) {
            DraleRiaLog.warn(TAG, "providerPayload is null");
            return Optional.empty();
        }

        // Assigned before the checks, so the field holds this payload's intent even when the call
        // returns early.
        intentName = providerPayload.getIntentName();
        List<ProviderPayload.Slot> slots = providerPayload.getSlots();
        if (slots == null || slots.isEmpty() || TextUtils.isEmpty(intentName)) {
            DraleRiaLog.warn(TAG, "slots is empty");
            return Optional.empty();
        }
        // Must run before the device-type check, which reads the field this sets.
        classifySlots(slots);

        if (deviceTypeSlot == null || TextUtils.isEmpty(deviceTypeSlot.getNormalValue())) {
            DraleRiaLog.warn(TAG, "mDeviceTypeSlot is empty");
            return Optional.empty();
        }

        String deviceType = deviceTypeSlot.getNormalValue();
        // Exact, case-sensitive match on the device type.
        switch (deviceType) {
            case "airConditioner":
                return parseAirConditioner();
            case "sunRoof":
                return parseSkyLight();
            case "carWindow":
                return parseWindow();
            default:
                DraleRiaLog.warn(TAG, "default");
                return Optional.empty();
        }

    }
}
