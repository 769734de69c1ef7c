/*
 * Receives a kit reply over AIDL and turns its JSON into the response entity that MessageCenter
 * picks for it. It then passes the header status code, the header text and that entity to the
 * stored KitCallback.
 */
package kit.connect;

import android.os.RemoteException;

import app.messagecenter.MessageCenter;

import com.huawei.hms.kit.aidl.IKitAIDLCallback;
import com.huawei.hms.kit.aidl.KitDataBuffer;
import com.huawei.hmskit.kit.api.ResponseEntity;
import com.huawei.hmskit.kitsupport.api.client.KitCallback;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitAIDLCallback extends IKitAIDLCallback.Stub {
    private KitCallback callback;

    public KitAIDLCallback(KitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(KitDataBuffer kitDataBuffer) throws RemoteException {
        ErrorLogger.info("KitAIDLCallback", "call KitAIDLCallback");
        JSONObject statuscode = new JSONObject();
        int status = 0;
        ResponseEntity response = null;
        try {
            // Bad JSON jumps to the catch with status 0 and an empty header, so the callback still
            // gets onResult(0, "{}", null).
            JSONObject jsonObject = new JSONObject(kitDataBuffer.json);
            response = MessageCenter.getInstance().getRespEntity(kitDataBuffer.json);
            if (response != null) {
                response.parseEntity(jsonObject);
            } else {
                ErrorLogger.error("KitAIDLCallback", "response json is invalid, don't have KitNaming. ");
            }

            if (jsonObject.has("header")) {
                statuscode = jsonObject.getJSONObject("header");
                if (statuscode.has("status_code")) {
                    status = statuscode.getInt("status_code");
                    // A nonzero code returns here so onResult runs only once; e.g. a header with
                    // status_code 5 gives onResult(5, that header's JSON text, response).
                    if (status != 0) {
                        this.callback.onResult(status, statuscode.toString(), response);
                        return;
                    }
                }
            } else {
                ErrorLogger.error("KitAIDLCallback", "response json is invalid, don't have header. ");
            }
        } catch (JSONException e) {
            ErrorLogger.error("KitAIDLCallback", "build json Object error.");
        }
        // Reached with status 0 when the code is zero or absent, the header is missing, or parsing
        // failed; the entity may be null or only partly filled.
        this.callback.onResult(status, statuscode.toString(), response);
    }
}
