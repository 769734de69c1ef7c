/*
 * Adapts ObsAbilityInterface onto an ObsRequestClient. uploadData2Obs checks its arguments, packs
 * the URL, file path and current session and interaction ids into a Bundle, and hands it to the
 * client with the headers and callback. The client performs the upload and reports to the
 * callback. Initialization does nothing, the engine always reports ready, and destroy cancels the
 * client's upload.
 */
package com.huawei.hiassistant.voice.abilityconnector.obs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ability.ObsAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Map;

public class ObsAbilityProxy implements ObsAbilityInterface {
    private static final String TAG = "ObsAbilityProxy";

    /**
     * A single client is reused for every upload made through this proxy.
     */
    private ObsRequestClient obsRequestClient = new ObsRequestClient();

    @Override
    public void initConnector() {
    }

    @Override
    public boolean isInitEngineFinished() {
        return true;
    }

    /**
     * destroy when need
     */
    @Override
    public void destroy() {
        if (obsRequestClient != null) {
            obsRequestClient.release();
        }
    }

    @Override
    public void uploadData2Obs(String fileUrl, Map<String, String> headers, String filePath, VoicekitCallback callback) {
        KitLog.info(TAG, "uploadData2Obs");
        // Without a callback no result could be delivered, so the upload is not started.
        if (callback == null) {
            KitLog.error(TAG, "uploadData2Obs callBack is Null");
            return;
        }
        // Invalid arguments end the call after a log entry; the callback is not invoked.
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filePath) || headers == null || headers.isEmpty()) {
            KitLog.error(TAG, "uploadData2Obs params error");
            return;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        Bundle requestBundle = getObsRequestBundle(fileUrl, filePath);
        obsRequestClient.putFileRequest(context, requestBundle, headers, callback);
    }

    private Bundle getObsRequestBundle(String fileUrl, String filePath) {
        Bundle bundle = new Bundle();
        // ObsRequestClient reads only "url" and "filePath" from this bundle. The interaction id is
        // stored as a string.
        bundle.putString("requestEvent", "uploadData2Obs");
        bundle.putString("sessionId", BusinessFlowId.getInstance().getSessionId());
        bundle.putString("interactionId", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        bundle.putString("url", fileUrl);
        bundle.putString("filePath", filePath);
        return bundle;
    }
}
