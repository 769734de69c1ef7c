/*
 * Fills the authorization flag and app uid from the body object of a reply; missing keys keep
 * false and 0, and a null reply only logs.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitCheckAuthSignatureResponse extends ResponseEntity {
    private int appUid;

    private boolean authorized;

    @Override
    public void parseEntity(JSONObject jsonObject) {
        if (jsonObject == null) {
            ErrorLogger.error("KitCheckAuthSignatureResponse", "parse Json failed jsonObject is null");
            return;
        }
        try {
            if (jsonObject.has("body") && jsonObject.get("body") instanceof JSONObject) {
                JSONObject body = (JSONObject)jsonObject.get("body");
                if (body.has("is_authorized_signature")) {
                    // Boolean.parseBoolean is true only for the text true in any case, so "TRUE"
                    // gives true while "yes" or "1" give false.
                    this.authorized = Boolean.parseBoolean(body.getString("is_authorized_signature"));
                }
                if (body.has("app_Uid")) {
                    // If app_Uid is not an int the exception is logged, but authorized stays as
                    // already set.
                    this.appUid = body.getInt("app_Uid");
                }
            }
        } catch (JSONException e) {
            ErrorLogger.error("KitCheckAuthSignatureResponse", "parse Json Exception");
        }
    }

    public int getAppUid() {
        return appUid;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
