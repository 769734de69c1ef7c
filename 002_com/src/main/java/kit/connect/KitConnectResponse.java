/*
 * Parses a connect reply so getSessionId can hand back the session id taken from its header.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

/**
 * Reads the session id from the reply header. It stays null when the reply lacks a header or
 * session_id.
 */
public class KitConnectResponse extends ResponseEntity {
    private String sessionId;

    @Override
    public void parseEntity(JSONObject jsonObject) {
        // A null reply logs and returns, leaving any earlier id in place.
        if (jsonObject == null) {
            ErrorLogger.error("KitConnectResponse", "parse Json failed jsonObject is null");
            return;
        }
        try {
            // The header must be a JSON object; a header given as a string or array is skipped.
            // Because the field is written only when session_id is present, a second parse without
            // it keeps the old id.
            if (jsonObject.has("header") && jsonObject.get("header") instanceof JSONObject) {
                JSONObject header = (JSONObject)jsonObject.get("header");
                if (header.has("session_id")) {
                    this.sessionId = header.getString("session_id");
                }
            }
        } catch (JSONException e) {
            ErrorLogger.error("KitConnectResponse", "parseEntity exception, " + e.getMessage());
        }
    }

    public String getSessionId() {
        return sessionId;
    }

}
