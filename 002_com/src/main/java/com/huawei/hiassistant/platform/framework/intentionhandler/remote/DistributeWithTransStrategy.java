/*
 * Sends a remote request's command data to the distributed service as command type 3 and handles
 * the reply. On a result, the final code comes from the reply's resultCode field when present. If
 * the request asks for upload, that code and any voiceContext in the reply are wrapped as a
 * System/UploadClientInfo voice context and pushed to the recognizer. The callback receives the
 * final code, while fullSceneReport records the raw service result. On timeout, ERROR_DIS_TIMEOUT
 * follows the same path, and only the error code is uploaded.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler.remote;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.CommandData;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RemoteRequest;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.DisCallbackAdapter;
import com.huawei.hiassistant.platform.base.util.KitLog;

import org.json.JSONException;
import org.json.JSONObject;

class DistributeWithTransStrategy extends AbstractDistributeStrategy {
    @Override
    public void distribute(final RemoteRequest remoteRequest, final Callback callback) {
        long startTime = System.currentTimeMillis();
        final CommandData commandData = remoteRequest.getCommandData();
        String commandDataStr = GsonUtils.toJson(commandData);
        ModuleInstanceFactory.Ability.disService().sendDisCommand(3,
                commandDataStr, new DisCallbackAdapter() {
                    @Override
                    public void onResult(int errorCode, int result, String resultData) {
                        KitLog.info("DistributeWithTrans", "transToRemoteDevice result type is " + result);
                        // For example, result 0 with resultData {"resultCode":7} gives 7 to the
                        // upload and the callback, while the report still records 0.
                        int resultCode = parseResultCode(result, resultData);
                        if (remoteRequest.isUploadFlag()) {
                            // The upload is sent before the callback runs. Its payload has the
                            // shape {"errorCode":code,"infos":{...}}, the same keys
                            // ClientInfoProcessor reads when building an APP response.
                            String infos = extractVoiceContext(resultData);
                            uploadResult(infos, resultCode);
                        }
                        callback.onDone(resultCode);
                        fullSceneReport(startTime, commandData, result);
                    }

                    @Override
                    public void onTimeout() {
                        KitLog.info("DistributeWithTrans", "transToRemoteDevice timeout");
                        if (remoteRequest.isUploadFlag()) {
                            uploadErrorCode(ERROR_DIS_TIMEOUT);
                        }
                        callback.onDone(ERROR_DIS_TIMEOUT);
                        fullSceneReport(startTime, commandData, ERROR_DIS_TIMEOUT);
                    }
                });
    }

    private void uploadErrorCode(int errCode) {
        // The uploaded payload is {"errorCode":-10} with no infos.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", errCode);
        } catch (JSONException jsonException) {
            KitLog.error("DistributeWithTrans", "put errorCode JSONException");
        }

        ModuleInstanceFactory.Ability.recognize().updateVoiceContext(null,
                String.valueOf(buildVoiceContext("System", "UploadClientInfo",
                        jsonObject.toString())));
    }

    /**
     * Only a 0 result with non-empty data is inspected; a nonzero result is returned unchanged.
     * For example, result 3 gives 3 even if resultData holds a resultCode. Data without a
     * resultCode key, or data that fails to parse, leaves the code at 0.
     */
    private int parseResultCode(int result, String resultData) {
        int resultCode = result;
        if (result == RESULT_OK && !TextUtils.isEmpty(resultData)) {
            KitLog.debug("DistributeWithTrans", "resultData is {}", resultData);
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                if (jsonObject.has("resultCode")) {
                    resultCode = jsonObject.getInt("resultCode");
                }
            } catch (JSONException e) {
                // Falls back to RESULT_OK; this branch is reached only when the result was already
                // 0.
                resultCode = RESULT_OK;
                KitLog.error("DistributeWithTrans", "JSONException");
            }
        } else {
            KitLog.info("DistributeWithTrans", "resultData is empty");
        }
        return resultCode;
    }

    /**
     * Returns an empty string when the key is absent or the data does not parse as a JSON object.
     */
    private String extractVoiceContext(String resultData) {
        String voiceContexts = "";
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            if (jsonObject.has("voiceContext")) {
                voiceContexts = jsonObject.getString("voiceContext");
            }
        } catch (JSONException jsonException) {
            KitLog.error("DistributeWithTrans", "JSONException");

        }

        return voiceContexts;
    }

    private void uploadResult(String voiceContexts, int resultCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", resultCode);
        } catch (JSONException e) {
            KitLog.error("DistributeWithTrans", "put errorCode Exception");
        }

        // Infos is added only when the voice context text parses as a JSON object; otherwise only
        // errorCode is uploaded.
        if (!TextUtils.isEmpty(voiceContexts)) {
            try {
                jsonObject.put("infos", new JSONObject(voiceContexts));
            } catch (JSONException jsonException) {
                KitLog.error("DistributeWithTrans", "jsonException");
            }
        }

        ModuleInstanceFactory.Ability.recognize().updateVoiceContext(null,
                String.valueOf(buildVoiceContext("System", "UploadClientInfo",
                        jsonObject.toString())));
    }

    /**
     * Builds the same single header/payload voice context as ClientInfoProcessor. Header receives
     * name before domainName, and the payload string is reparsed into a Gson JsonObject.
     */
    private String buildVoiceContext(String domainName, String name, String payload) {
        KitLog.info("DistributeWithTrans", "buildVoiceContext called");
        Header header = new Header(name, domainName);
        Payload payloadObj = new Payload();
        payloadObj.setJsonObject(GsonUtils.toBean(payload, JsonObject.class));
        HeaderPayload headPayload = new HeaderPayload();
        headPayload.setHeader(header);
        headPayload.setPayload(payloadObj);

        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headPayload);
        return GsonUtils.toJson(voiceContext);
    }
}
