/*
 * Maps a JSON message to an empty response object of the matching kit type. getRespEntity parses
 * the text, reads header.api_name and hands that name to createEntityByKitName, which builds a new
 * instance of one of five response classes by reflection. Every failure path ends in null, so
 * callers must check the result: bad JSON, a missing header or name, an unknown name, or a failed
 * instantiation.
 */
package app.messagecenter;

import android.text.TextUtils;

import com.huawei.hmskit.kit.api.ResponseEntity;

import kit.connect.KitCheckAuthSignatureResponse;
import kit.connect.KitConnectResponse;
import kit.connect.KitDisconnectResponse;
import kit.connect.KitGetPermissionListResponse;
import kit.connect.KitGetVersionTableResponse;
import log.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageCenter {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static MessageCenter INSTANCE = new MessageCenter();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    private ResponseEntity createEntityByKitName(String kitName) {
        try {
            switch (kitName) {
                case "kit_connect":
                    // Class.newInstance needs an accessible no-argument constructor; otherwise the
                    // exception below is logged and null is returned.
                    return KitConnectResponse.class.newInstance();
                case "kit_disconnect":
                    return KitDisconnectResponse.class.newInstance();
                case "kit_query_permission_list":
                    return KitGetPermissionListResponse.class.newInstance();
                case "kit_query_version_table":
                    return KitGetVersionTableResponse.class.newInstance();
                case "kit_check_authorized_signature":
                    return KitCheckAuthSignatureResponse.class.newInstance();
                default:
                    ErrorLogger.error("MessageCenter", "other message" + kitName);
                    break;
            }
        } catch (InstantiationException | IllegalAccessException e) {
            ErrorLogger.error("MessageCenter", "getRespEntityByKitNaming Exception");
        }
        return null;
    }

    public ResponseEntity getRespEntity(String input) {
        ResponseEntity response = null;
        try {
            JSONObject jsonObject = new JSONObject(input);
            if (jsonObject.has("header")) {
                JSONObject header = jsonObject.getJSONObject("header");
                if (header.has("api_name")) {
                    String kitName = header.getString("api_name");
                    // The empty check keeps an empty name from reaching the switch, where it would
                    // only hit the default branch and be logged.
                    if (!TextUtils.isEmpty(kitName)) {
                        response = createEntityByKitName(kitName);
                    }
                }
            }
        } catch (JSONException e) {
            ErrorLogger.error("MessageCenter", "getRespEntity error. " + e.getMessage());
        }
        return response;
    }
}
