/*
 * Keeps a process-wide, string-keyed snapshot of vehicle capabilities and states (volume, air
 * conditioner, skylight, windows, version) that callers read and write as plain strings. The
 * lazily created singleton is filled by updateAll from a capability JSON. Each section present
 * there overwrites its flat keys with values or defaults, and absent sections leave earlier values
 * untouched. release frees the vehicle command manager's resources, empties and drops the map, and
 * forgets the instance, so the next getInstance starts a new, empty one while older references see
 * a null map.
 */
package app.carcontrol3;

import android.text.TextUtils;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class VehicleStatusManager {
    private static VehicleStatusManager instance = null;
    /**
     * A ConcurrentHashMap, so it accepts no null keys or values. clearResources sets it to null,
     * which is why the public methods check it.
     */
    private Map<String, String> statusMap;

    private void clearResources() {
        try {
            CarDataChannelManager.getInstance().getVehicleCommandMgr().releaseResources();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("VehicleStatusManager ", e.getMessage());
        }
        // Runs even when releasing the command manager threw, since that failure is only logged.
        if (statusMap != null) {
            statusMap.clear();
            statusMap = null;
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; release uses the same
     * lock.
     */
    public static synchronized VehicleStatusManager getInstance() {
        if (instance == null) {
            instance = new VehicleStatusManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance.clearResources();
        instance = null;
    }

    private VehicleStatusManager() {
        statusMap = new ConcurrentHashMap<>(16);
    }

    private void updateAirConditioner(JSONObject jsonObject) {
        // The generic support and status fields are renamed per section here. putIfValid stores
        // the other fields under their own JSON names, so those names must not clash across
        // sections.
        statusMap.put("airConditionerSupport", jsonObject.optString("support", Boolean.FALSE.toString()));
        putIfValid("maxTemperature", jsonObject, "35.0");
        putIfValid("minTemperature", jsonObject, "15.0");
        statusMap.put("airConditionerStatus", jsonObject.optString("status", "off"));
        putIfValid("currentTemperature", jsonObject, "20.0");
    }

    private void putIfValid(String key, JSONObject jsonObject, String defaultValue) {
        if (statusMap == null || jsonObject == null || TextUtils.isEmpty(defaultValue)) {
            DraleRiaLog.warn("VehicleStatusManager ", "valid parameter and jsonObject =" + jsonObject + " defaultValue is" + defaultValue);
            return;
        }
        // optString turns numbers into text. For example, a volume object
        // {"support":"true","currentVolume":7} leaves volumeSupport "true", volumeStatus "unmute",
        // maxVolume "10", minVolume "0" and currentVolume "7".
        statusMap.put(key, jsonObject.optString(key, defaultValue));
    }

    private void updateSkyLight(JSONObject jsonObject) {
        statusMap.put("skyLightSupport", jsonObject.optString("support", Boolean.FALSE.toString()));
        statusMap.put("skyLightStatus", jsonObject.optString("status", "close"));
    }

    private void updateVehicleWindow(JSONObject jsonObject) {
        putIfValid("leftFront", jsonObject, Boolean.FALSE.toString());
        putIfValid("leftFrontStatus", jsonObject, "close");
        putIfValid("rightFront", jsonObject, Boolean.FALSE.toString());
        putIfValid("rightFrontStatus", jsonObject, "close");
        putIfValid("leftBack", jsonObject, Boolean.FALSE.toString());
        putIfValid("leftBackStatus", jsonObject, "close");
        putIfValid("rightBack", jsonObject, Boolean.FALSE.toString());
        putIfValid("rightBackStatus", jsonObject, "close");
        putIfValid("isPercentSupport", jsonObject, Boolean.FALSE.toString());

    }

    private void updateVolume(JSONObject jsonObject) {
        statusMap.put("volumeSupport", jsonObject.optString("support", Boolean.FALSE.toString()));
        statusMap.put("volumeStatus", jsonObject.optString("status", "unmute"));
        putIfValid("maxVolume", jsonObject, "10");
        putIfValid("minVolume", jsonObject, "0");
        putIfValid("currentVolume", jsonObject, "5");

    }
    public String getStatus(String field) {
        if (TextUtils.isEmpty(field) || statusMap == null) {
            DraleRiaLog.warn("VehicleStatusManager ", "the filed is valid or mVehicleStatusMaps is null,field is " + field);
            // Missing fields and empty stored values both come back as an empty string, never
            // null.
            return "";
        }
        String status = statusMap.get(field);
        return TextUtils.isEmpty(status) ? "" : status;
    }
    public void updateStatus(String field, String status) {
        // An empty value is rejected rather than stored, so a field cannot be cleared through this
        // method.
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(status) || statusMap == null) {
            DraleRiaLog.warn("VehicleStatusManager ", "update status failed, field is " + field + " newValue is " + status);
            return;
        }
        DraleRiaLog.info("VehicleStatusManager ", "field is " + field);
        statusMap.put(field, status);
    }

    void updateAll(JSONObject jsonObject) {
        if (statusMap == null || jsonObject == null) {
            DraleRiaLog.warn("VehicleStatusManager ", "map init failed or object is null");
            return;
        }
        JSONObject volumeObject = jsonObject.optJSONObject("volume");
        if (volumeObject != null) {
            updateVolume(volumeObject);
        }
        JSONObject conditionerObject = jsonObject.optJSONObject("airConditioner");
        if (conditionerObject != null) {
            updateAirConditioner(conditionerObject);
        }
        JSONObject skyLightObject = jsonObject.optJSONObject("skyLight");
        if (skyLightObject != null) {
            updateSkyLight(skyLightObject);
        }
        JSONObject vehicleWindowObject = jsonObject.optJSONObject("vehicleWindow");
        if (vehicleWindowObject != null) {
            updateVehicleWindow(vehicleWindowObject);
        }
        // Only a non-empty version is written, so a reply without one keeps the previous version.
        String version = jsonObject.optString("version");
        if (!TextUtils.isEmpty(version)) {
            statusMap.put("version", version);
        }
    }
}
