/*
 * Gives a data-service ability empty lifecycle hooks and turns an IDS callback into a
 * VoiceKitMessage that carries an error code and text. The lifecycle methods only log, so all
 * engine handling is left to subclasses. A subclass can pass its callback info to
 * parseCallbackInfo to get the result.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.ability.DataServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IdsCloudDataUpload provides the method of uploading to the IDS
 *
 */
public abstract class IdsCloudDataUpload implements DataServiceAbilityInterface {
    private static final String TAG = "IdsCloudDataUpload";

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
    }

    @Override
    public boolean isInitEngineFinished() {
        KitLog.info(TAG, "isInitEngineFinished");
        // Always reports false, since no engine state is kept here.
        return false;
    }

    @Override
    public void initDataServiceEngine() {
        KitLog.info(TAG, "initDataServiceEngine");
    }

    /**
     * Parse the returned result of IDS
     *
     * @param callbackInfo the returned result of IDS
     * @return VoiceKitMessage Information carried by IDS processing errors
     */
    protected VoiceKitMessage parseCallbackInfo(VoicekitCallbackInfo callbackInfo) {
        // A null callback or a missing content bundle gives the generic -10 "access server error"
        // message.
        if (callbackInfo == null || callbackInfo.getContent() == null) {
            KitLog.warn(TAG, "callbackinfo is null");
            return generateVoicekitMessage(-10, "access server error");
        }
        String operationResponse = BaseUtils.getStringFromBundle(callbackInfo.getContent(), "operationResponse");
        try {
            // An empty operationResponse or invalid JSON falls through to the same -10 default
            // below.
            if (!TextUtils.isEmpty(operationResponse)) {
                JSONObject jsonObject = new JSONObject(operationResponse);
                // A missing retCode becomes -10 and a missing description becomes an empty string,
                // so {"retCode":0,"description":"ok"} gives code 0 with "ok", while {} gives -10
                // with "".
                return generateVoicekitMessage(jsonObject.optInt("retCode", -10),
                        jsonObject.optString("description"));
            }
        } catch (JSONException e) {
            KitLog.error(TAG, "msg parse error");
        }
        return generateVoicekitMessage(-10, "access server error");
    }

    private VoiceKitMessage generateVoicekitMessage(int errorCode, String errorMsg) {
        VoiceKitMessage msg = new VoiceKitMessage();
        msg.setErrorCode(errorCode);
        msg.setErrorMsg(errorMsg);
        return msg;
    }
}
