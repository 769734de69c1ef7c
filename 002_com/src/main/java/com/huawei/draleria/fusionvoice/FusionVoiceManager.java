/*
 * Exchanges JSON messages with the car over data channel type 534 so the car's voice capability
 * can be used. queryFusionVoiceAbility sends an ability query, and when the reply carries a
 * non-empty version, the directive executor is registered and the ability flag is set. Directives
 * received after that are turned into header/payload pairs and passed to DirectiveExecutor, while
 * directives that arrive earlier are answered with result code 2. The session id and speak text of
 * the latest directive are kept so sendResponse can tag replies and getSpeakText can return the
 * text.
 */
package com.huawei.draleria.fusionvoice;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.entity.Payload;
import com.huawei.draleria.fusionvoice.directive.bean.FusionHeadPayload;
import com.huawei.draleria.fusionvoice.directive.bean.FusionRequestBean;
import com.huawei.draleria.fusionvoice.directive.executor.DirectiveExecutor;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import app.util3.BundleUtils2;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * FusionVoiceManager.
 *
 */
public class FusionVoiceManager implements ICarDataChannel {
    private static final String FUSION_VOICE_RESPONSE = "FusionVoiceResponse";

    private static final String RESULT_CODE = "retCode";

    private static final String SESSION_ID = "sessionId";

    private static final String VERSION = "version";

    private static final String FUSION_VOICE_ABILITY = "FusionVoiceAbility";

    private static final String FUSION_VOICE_RESP = "FusionVoiceAbilityResp";

    private static final String FUSION_VOICE_DIRECTIVE = "FusionVoiceDirective";

    private static final int RESULT_CODE_NOT_SUPPORT = 2;

    private static final String TAG = "FusionVoiceManager ";

    /**
     * Session id of the most recently parsed directive; it is empty until one arrives and is sent
     * in every response, including the not-supported reply.
     */
    private String mSessionId = "";

    private String mSpeakText = "";

    /**
     * Set once the car reports a version and never cleared in this class; it gates directive
     * handling and the unregister call in releaseDataChannel.
     */
    private boolean mHasFusionVoiceAbility;

    @Override
    public int getDataChannelType() {
        return 534;
    }

    @Override
    public void initDataChannel() {
    }

    /**
     * onDataReceive.
     *
     * @param dorvotixDevice dorvotixDevice
     * @param type type
     * @param data data
     */
    public void onDataReceive(DMSDPDevice dorvotixDevice, int type, byte[] data) {
        // Only type 534 is handled. The message kind is picked by a substring check on the raw
        // text before the matching object is extracted, so a message that mentions both keys is
        // treated as an ability reply.
        if (dorvotixDevice == null) {
            return;
        }
        if (type == 534) {
            // Bytes that cannot be converted become an empty string and are dropped with a
            // warning.
            String dataStr = CommonUtil.bytesToString(data).orElse("");
            if (TextUtils.isEmpty(dataStr)) {
                DraleRiaLog.warn(TAG, "onDataReceive: data is null");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(dataStr);
                if (dataStr.contains(FUSION_VOICE_RESP)) {
                    JSONObject abilityRespJsonObject = jsonObject.optJSONObject(FUSION_VOICE_RESP);
                    if (abilityRespJsonObject == null) {
                        DraleRiaLog.warn(TAG, "onDataReceive: AbilityResp is null");
                        return;
                    }
                    String versionResp = abilityRespJsonObject.optString(VERSION);
                    // An empty or missing version leaves the flag false, so later directives keep
                    // getting the not-supported reply.
                    if (!TextUtils.isEmpty(versionResp)) {
                        DirectiveExecutor.getInstance().registerDirectiveMgr();
                        mHasFusionVoiceAbility = true;
                    }
                } else if (dataStr.contains(FUSION_VOICE_DIRECTIVE)) {
                    if (!mHasFusionVoiceAbility) {
                        // The directive is not parsed here, so the reply carries whatever session
                        // id is already stored.
                        sendResponse(RESULT_CODE_NOT_SUPPORT, "FusionVoiceDirective", null);
                        return;
                    }
                    JSONObject directiveJsonObject = jsonObject.optJSONObject(FUSION_VOICE_DIRECTIVE);
                    if (directiveJsonObject == null) {
                        DraleRiaLog.warn(TAG, "onDataReceive: directive is null");
                        return;
                    }
                    // Only the inner directive object is parsed, not the wrapper around it.
                    dataStr = directiveJsonObject.toString();
                    parseDirectiveData(dataStr);
                }
            } catch (JSONException e) {
                DraleRiaLog.error(TAG, "onDataReceive: JSONException");
            }
        }
    }

    @Override
    public void releaseDataChannel() {
        // Unregisters only if the ability reply caused a registration, matching onDataReceive.
        if (mHasFusionVoiceAbility) {
            DirectiveExecutor.getInstance().unRegisterDirectiveMgr();
        }
    }

    /**
     * Deserialises the directive, stores its session id and speak text, and builds one
     * FusionHeadPayload for each request whose payload serialises to a JSON object. Other entries
     * are skipped, so the executed list can be shorter than the request list; for example, three
     * requests where the second payload is a string give a list of two.
     */
    private void parseDirectiveData(String dataStr) {
        DraleRiaLog.info(TAG, "parseData");
        if (TextUtils.isEmpty(dataStr)) {
            DraleRiaLog.warn(TAG, "parseData: dataStr is empty");
            return;
        }
        Optional<FusionRequestBean> optionalRequest = GsonWrapperUtils.fromJsonString(
                dataStr, FusionRequestBean.class);
        if (!optionalRequest.isPresent()) {
            DraleRiaLog.warn(TAG, "parseData: json error");
            return;
        }
        ArrayList<FusionRequestBean.RequestData> requestData = optionalRequest.get().getRequest();
        if (requestData == null || requestData.isEmpty()) {
            DraleRiaLog.warn(TAG, "requestData is empty");
            return;
        }

        // Session id and speak text change only for a directive with at least one request, so an
        // empty directive leaves the earlier session in place for responses.
        mSessionId = optionalRequest.get().getSessionId();

        mSpeakText = optionalRequest.get().getSpeakText();
        DraleRiaLog.info(TAG, "parseDirectiveData: speakText = " + mSpeakText);
        int requestSize = requestData.size();
        List<FusionHeadPayload> exeDatas = new ArrayList<>(requestSize);
        for (int i = 0; i < requestSize; i++) {
            FusionRequestBean.RequestData item = requestData.get(i);
            Payload payload = new Payload();
            JsonElement payloadElement = GsonWrapperUtils.toJsonElement(item.getPayload());
            if (!payloadElement.isJsonObject()) {
                DraleRiaLog.warn(TAG, "parseDirectiveData: payload is not an object");
                continue;
            }
            payload.setJsonObject(payloadElement.getAsJsonObject());
            FusionHeadPayload singRequest = new FusionHeadPayload(item.getHeader(), payload);
            exeDatas.add(singRequest);
        }
        // Called even when every payload was skipped, in which case the list is empty.
        DirectiveExecutor.getInstance().startExecute(exeDatas);
    }

    /**
     * query FusionVoice ability.
     */
    public void queryFusionVoiceAbility() {
        DraleRiaLog.info(TAG, "query fusion voice ability");
        // query fusion voice ability
        JSONObject abilityJsonObject = new JSONObject();
        // The query is a single key mapped to an empty object, and the car's answer arrives later
        // through onDataReceive.
        JSONObject sendJsonObject = new JSONObject();
        try {
            sendJsonObject.put(FUSION_VOICE_ABILITY, abilityJsonObject);
            String abilityStr = sendJsonObject.toString();
            byte[] data = abilityStr.getBytes(CommonUtil.UTF8);
            ConnectionManager.getInstance().notifyCommandToCar(534, data);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "queryFusionVoiceAbility exception");
        }
    }

    /**
     * send response .
     *
     * @param result result
     * @param domain domain
     * @param bundle bundle
     */
    public void sendResponse(int result, String domain, Bundle bundle) {
        // Builds {sessionId, FusionVoiceResponse: {retCode, domain, speakText}}, where speakText
        // is included only when the bundle holds a non-empty responseText. The session id is the
        // one from the latest parsed directive.
        JSONObject responseData = new JSONObject();
        try {
            responseData.put(RESULT_CODE, result);
            String responseText = BundleUtils2.getString(bundle, "responseText");
            if (!TextUtils.isEmpty(responseText)) {
                responseData.put("speakText", responseText);
            }
            responseData.put("domain", domain);
            JSONObject fusionResponseData = new JSONObject();
            fusionResponseData.put(SESSION_ID, mSessionId);
            fusionResponseData.put(FUSION_VOICE_RESPONSE, responseData);
            String responseStr = fusionResponseData.toString();
            byte[] data = responseStr.getBytes(CommonUtil.UTF8);
            ConnectionManager.getInstance().notifyCommandToCar(534, data);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "JSONException");
        }
    }

    /**
     * Returns the speak text of the last directive that had requests, or an empty string before
     * any such directive.
     */
    public String getSpeakText() {
        return mSpeakText;
    }
}
