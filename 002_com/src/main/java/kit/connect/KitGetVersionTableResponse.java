/*
 * Keeps the kit_version_table object from a reply body; getVersionTable returns that same object,
 * so changes a caller makes show up here.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitGetVersionTableResponse extends ResponseEntity {
    private JSONObject versionTable;

    @Override
    public void parseEntity(JSONObject jsonObject) {
        if (jsonObject == null) {
            ErrorLogger.error("KitGetVersionTableResponse", "parse Json failed jsonObject is null");
            return;
        }

        try {
            if (jsonObject.has("body") && jsonObject.get("body") instanceof JSONObject) {
                JSONObject body = (JSONObject)jsonObject.get("body");
                if (body.has("kit_version_table")) {
                    // getJSONObject throws when the value is not an object; the exception is
                    // logged and versionTable stays null or keeps its earlier value.
                    versionTable = body.getJSONObject("kit_version_table");
                }
            }
        } catch (JSONException e) {
            ErrorLogger.error("KitGetVersionTableResponse", "parse Json Exception");
        }
    }

    public JSONObject getVersionTable() {
        return versionTable;
    }

}
