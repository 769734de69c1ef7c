/*
 * Builds the kit_query_permission_list request JSON with a header and a body naming the kit
 * category, app uid and sub app id.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.RequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitGetPermissionListRequest extends RequestEntity {
    private String category;

    private int appUid;

    private String subAppId;

    private String sessionId;

    private String packageName;

    private String transactionId;

    public KitGetPermissionListRequest(String category, int appUid, String subAppId, String transactionId, String sessionId, String packageName) {
        this.category = category;
        this.appUid = appUid;
        this.subAppId = subAppId;
        this.transactionId = transactionId;
        this.sessionId = sessionId;
        this.packageName = packageName;
    }

    @Override
    public String buildEntity() {
        // The api level is a fixed value here rather than a constructor argument; it goes to
        // buildHeader in the fourth slot, after the package name.
        int apiLevel = 10101000;
        String name = "kit_query_permission_list";
        JSONObject header = buildHeader(name, sessionId, packageName, apiLevel, transactionId);
        JSONObject entity = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so a null category or subAppId
            // leaves that key out, e.g. body {"app_Uid":7} when both are null.
            body.put("kit_category", category);
            body.put("app_Uid", appUid);
            body.put("sub_app_id", subAppId);
            entity.put("header", header);
            entity.put("body", body);
        } catch (JSONException e) {
            ErrorLogger.error("KitGetPermissionListRequest", "buildJson Exception");
        }
        return entity.toString();
    }
}
