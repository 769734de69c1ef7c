/*
 * Builds the kit_connect request JSON, which carries only a header and no body.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.RequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitConnectRequest extends RequestEntity {
    private String sessionId;

    private String packageName;

    private int appUid;

    public KitConnectRequest(String sessionId, String packageName, int appUid) {
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.appUid = appUid;
    }

    @Override
    public String buildEntity() {
        String name = "kit_connect";
        JSONObject head = buildHeader(name, sessionId, packageName, appUid, null);
        JSONObject entity = new JSONObject();
        try {
            entity.put("header", head);
        } catch (JSONException e) {
            ErrorLogger.error("KitConnectRequest", "buildEntity exception, " + e.getMessage());
        }
        return entity.toString();
    }
}
