/*
 * Builds the kit_check_authorized_signature request JSON, holding a header from buildHeader and a
 * body with the app uid.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.RequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitCheckAuthSignatureRequest extends RequestEntity {
    private String sessionId;

    private int appUid;

    private String packageName;

    private String transactionId;

    private int apiLevel;

    public KitCheckAuthSignatureRequest(int appUid, String sessionId, String packageName, String transactionId, int apiLevel) {
        this.appUid = appUid;
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.transactionId = transactionId;
        this.apiLevel = apiLevel;
    }

    @Override
    public String buildEntity() {
        String name = "kit_check_authorized_signature";
        JSONObject head = buildHeader(name, sessionId, transactionId, apiLevel, packageName);
        JSONObject body = new JSONObject();
        JSONObject entity = new JSONObject();
        try {
            body.put("app_Uid", appUid);
            entity.put("header", head);
            entity.put("body", body);
        } catch (JSONException e) {
            ErrorLogger.error("KitCheckAuthSignatureRequest", "buildEntity exception, " + e.getMessage());
        }
        return entity.toString();
    }
}
