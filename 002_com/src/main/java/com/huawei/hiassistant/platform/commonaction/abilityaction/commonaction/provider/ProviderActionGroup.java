/*
 * Handles the "Provider" command by calling a content provider's "command" method and routing its
 * result. processProvider may remap the package and URI names on some devices, then validates the
 * payload. Validation failures build a bundle carrying only the failure code and take the same
 * result path as a real reply. Apps whose appType is not harmonyos are called through an acquired
 * ContentProviderClient with a bundle of intent name, slots and JSON extras. Apps whose appType is
 * harmonyos are called through ContentResolver.call with callParams flattened into string keys.
 * processProviderRetBundle reports non-"0" codes as faults, then either writes the reply into the
 * voice context or passes it to ProcessorController. The OperationReportUtils execute record gets
 * its start fields before the Android call, and its end time and report after the result is
 * processed.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.provider;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.ProviderFaultReporter;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.common.HonorNameManager;
import com.huawei.hiassistant.platform.commonaction.R;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.ActionGroupCallback;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.ProcessorController;
import com.huawei.hiassistant.platform.commonaction.payload.command.ProviderPayload;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;

import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用provider处理Group
 */
public class ProviderActionGroup extends BaseActionGroup {
    private static final String TAG = "ProviderActionGroup";

    /**
     * Result codes from checkProviderPayloadValid; they are put into a bundle under "retCode" when
     * validation fails.
     */
    private static final String RET_CODE_OK = "0";

    private static final String RET_CODE_SYSTEM_APP_VERSION_NOT_MATCH = "3";

    private static final String RET_CODE_SYSTEM_APP_DISABLED = "SYSTEM_APP_DISABLED";

    /**
     * Returns "0", "3" or "SYSTEM_APP_DISABLED". A harmonyos appType, matched case-insensitively,
     * skips the URI, version and enabled checks.
     */
    private String checkProviderPayloadValid(ProviderPayload payload) {
        if (payload == null) {
            KitLog.error(TAG, "ProviderPayload is null.");
            return RET_CODE_SYSTEM_APP_VERSION_NOT_MATCH;
        }

        if (!TextUtils.isEmpty(payload.getAppType()) && TextUtils
                .equals(payload.getAppType().toLowerCase(), "harmonyos")) {
            KitLog.debug(TAG, "ProviderPayload is HarmonyOS.");
            return RET_CODE_OK;
        }

        KitLog.debug(TAG, "payload:" + GsonUtils.toJson(payload));
        if (TextUtils.isEmpty(payload.getUri())) {
            KitLog.error(TAG, "ProviderPayload is invalid.");
            return RET_CODE_SYSTEM_APP_VERSION_NOT_MATCH;
        }

        // 检查当前支持的版本
        String systemAppVersion = PackageUtil
                .getAppVersion(IAssistantConfig.getInstance().getAppContext(), payload.getPackageName());
        // A negative result means the installed version of the target package is older than the
        // version the payload requires.
        int compare = PackageUtil.comparePackageVersion(systemAppVersion, payload.getPackageVersion());
        if (compare < 0) {
            return RET_CODE_SYSTEM_APP_VERSION_NOT_MATCH;
        }

        // 检查system app是否是禁用状态
        if (isNeedCheckAppEnabled(payload) && !PackageUtil
                .isApplicationEnabled(IAssistantConfig.getInstance().getAppContext(), payload.getPackageName())) {
            return RET_CODE_SYSTEM_APP_DISABLED;
        }
        return RET_CODE_OK;
    }

    /**
     * Used for the "NeedReturn" config: the provider's reply goes into the recognizer's voice
     * context instead of being dispatched. It always returns 0, and does nothing when the
     * recognize_session entry is missing or not a Session.
     */
    private int commonUpdateVoiceContext(Bundle retBundle) {
        KitLog.debug(TAG, "commonUpdateVoiceContext start");
        Session session;
        if (sharedDataMap != null && sharedDataMap.containsKey("recognize_session")
                && sharedDataMap.get("recognize_session") instanceof Session) {
            session = (Session) sharedDataMap.get("recognize_session");
        } else {
            session = null;
        }
        if (session == null) {
            KitLog.debug(TAG, "session is null");
            return 0;
        }
        String retContent = SecureIntentUtil.getSecureBundleString(retBundle, "retContent", "");
        KitLog.debug(TAG, "retContent:{}", retContent);

        // A non-JSON reply still produces context: the retCode alone is wrapped as CarControlInfo
        // inside a "CarControlInformation" voice context.
        if (!GsonUtils.isJsonValid(retContent)) {
            KitLog.debug(TAG, "json is invalid");
            String retCode = SecureIntentUtil.getSecureBundleString(retBundle, "retCode", "");
            JsonObject infoObject = new JsonObject();
            infoObject.addProperty("retCode", retCode);
            JsonObject value = new JsonObject();
            value.add("CarControlInfo", infoObject);
            ModuleInstanceFactory.Ability.recognize().updateVoiceContext(session,
                    String.valueOf(CommonUtil.buildVoiceContext("CarControlInformation", "CarControlInfo", value)));
            return 0;
        }

        // Valid JSON is taken as one HeaderPayload and sent as a single-entry VoiceContext; if it
        // cannot be mapped, no update is sent.
        HeaderPayload headerPayload = GsonUtils.toBean(retContent, HeaderPayload.class);
        if (headerPayload != null) {
            KitLog.debug(TAG, "headerPayload is not null");
            VoiceContext voiceContext = new VoiceContext();
            voiceContext.getVoiceContexts().add(headerPayload);
            ModuleInstanceFactory.Ability.recognize().updateVoiceContext(session, GsonUtils.toJson(voiceContext));
        }
        KitLog.debug(TAG, "commonUpdateVoiceContext finish");
        return 0;
    }

    /**
     * Adds the current user id to the URI before taking its authority, so the provider is resolved
     * for the foreground user. The caller owns the returned client and must close it.
     */
    private ContentProviderClient getProviderClient(Uri providerUri) {
        int userId = SystemProxyFactory.getProxy().getCurrentUser();
        Uri uri = SystemProxyFactory.getProxy().maybeAddUserId(providerUri, userId);
        return IAssistantConfig.getInstance().getAppContext().getContentResolver().acquireUnstableContentProviderClient(uri.getAuthority());
    }

    /**
     * The retContent, callParams and retStrategy keys are added only when present, so the provider
     * must treat them as optional. The intentName and slots keys are always put.
     */
    private Bundle createAndroidRequestBundle(ProviderPayload payload) {
        // 组装Provider数据
        Bundle requestBundle = new Bundle();
        requestBundle.putString("intentName", payload.getIntentName());
        payload.getRetContent().ifPresent(retContent -> requestBundle.putString("retContent", GsonUtils.toJson(retContent)));
        String slotsJson = GsonUtils.toJson(payload.getSlots());
        requestBundle.putString("slots", slotsJson);

        if (payload.getCallParams() != null) {
            requestBundle.putString("callParams", GsonUtils.toJson(payload.getCallParams()));
        }

        if (payload.getRetStrategy() != null) {
            requestBundle.putString("retStrategy", GsonUtils.toJson(payload.getRetStrategy()));
        }

        KitLog.debug(TAG, "intentName: " + payload.getIntentName() + ", slots: " + slotsJson + ", callParams: " +
                payload.getCallParams());

        return requestBundle;
    }

    /**
     * Primitives return their raw text and other elements return JSON text. For example, in
     * {"a":"x","b":{"c":1}}, "a" gives x without quotes, "b" gives {"c":1}, and a missing key
     * gives "".
     */
    private String getParamsKeyValue(JsonObject callParams, String key) {
        JsonElement value = callParams.get(key);
        if (value != null && value.isJsonPrimitive()) {
            KitLog.debug(TAG, "jsonPrimitive ");
            return Optional.of(value)
                    .map(JsonElement::getAsString)
                    .orElse("");
        }
        KitLog.debug(TAG, "toString");
        return Optional.ofNullable(value)
                .map(JsonElement::toString)
                .orElse("");
    }

    /**
     * Puts the whole callParams JSON under "callParams" and also each top-level entry as its own
     * string key. A null callParams yields an empty bundle.
     */
    private Bundle createOhosRequestBundle(ProviderPayload payload) {
        Bundle requestBundle = new Bundle();
        JsonObject ohosParams = payload.getCallParams();
        if (ohosParams != null) {
            requestBundle.putString("callParams", GsonUtils.toJson(payload.getCallParams()));
            for (Map.Entry<String, JsonElement> entry : ohosParams.entrySet()) {
                String key = entry.getKey();
                String value = getParamsKeyValue(ohosParams, key);
                KitLog.debug(TAG, "key = {}; value = {}  ", key, value);
                requestBundle.putString(key, value);
            }
        }
        return requestBundle;
    }

    /**
     * Returns the normalized value of the first non-null slot named carcontrol.deviceType, or ""
     * when there is none; this is used only for the execute record.
     */
    private String getProviderTargetDevice(ProviderPayload payload) {
        for (ProviderPayload.Slot slot: payload.getSlots()) {
            if (slot != null && TextUtils.equals(slot.getSlotName(), "carcontrol.deviceType")) {
                return slot.getNormalValue() == null ? "" : slot.getNormalValue();
            }
        }
        return "";
    }

    /**
     * Reads targetScreenLocation from callParams as a string for the execute record, giving ""
     * when callParams is null.
     */
    private String getProviderTargetScreenLocation(ProviderPayload payload) {
        return Optional.ofNullable(payload.getCallParams())
                .map(jsonObject -> jsonObject.get("targetScreenLocation"))
                .map(JsonElement::getAsString)
                .orElse("");
    }

    private boolean isNeedCheckAppEnabled(ProviderPayload payload) {
        if (payload != null && payload.getResponses() != null) {
            for (Response response : payload.getResponses()) {
                if (response != null && RET_CODE_SYSTEM_APP_DISABLED.equals(response.getRetCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "-1" when the reply is not a JSON object or has no errorSource key.
     */
    private String parseErrorSource(String responseData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseData);
        } catch (JSONException exception) {
            KitLog.error(TAG, "parseErrorSource json error");
        }
        if (jsonObject != null && jsonObject.has("errorSource")) {
            return jsonObject.optString("errorSource");
        }
        return "-1";
    }

    /**
     * The session may be null here; it is passed on to ProviderFaultReporter unchanged.
     */
    private void processProviderFault(String retCode, String responseData) {
        Session sharedSession = BaseUtils.getTargetInstance(sharedDataMap
                .get("recognize_session"), Session.class).orElse(null);
        ProviderFaultReporter.processProviderFault(sharedSession, retCode, parseErrorSource(responseData));
    }

    /**
     * The fault report runs before routing, so a failed code is reported even when its bundle is
     * then dispatched normally.
     */
    private int processProviderRetBundle(Bundle retBundle, ProviderPayload payload) {
        KitLog.info(TAG, "processHarmonyProviderRetBundle.");
        if (retBundle == null) {
            KitLog.error(TAG, "retBundle is null.");
            return 0;
        }
        String retCode = SecureIntentUtil.getSecureBundleString(retBundle, "retCode", "");
        if (!TextUtils.equals(retCode, RET_CODE_OK)) {
            String responseData = SecureIntentUtil.getSecureBundleString(retBundle, "responseData", "");
            processProviderFault(retCode, responseData);
        }
        // "NeedReturn" stops the dispatch path; the reply only updates the voice context and the
        // method returns 0.
        if (TextUtils.equals(payload.getReturnConfig(), "NeedReturn")) {
            KitLog.info(TAG, "NoNeedSendTextToSpeak");
            return commonUpdateVoiceContext(retBundle);
        }
        // Other configs let ProcessorController interpret the bundle, and its result becomes this
        // command's return value.
        return ProcessorController.dispatch(retBundle, CommandContextType.PROVIDER,
                payload, new ActionGroupCallback(this));
    }

    /**
     * 处理 Provider 命令
     *
     * @param payload ProviderPayload
     * @return int
     */
    @Action(name = "Provider", nameSpace = "Command")
    public int processProvider(ProviderPayload payload) {
        if (payload == null) {
            KitLog.error(TAG, "payload is null!");
            // A null payload returns 3 directly, without building a failure bundle.
            return 3;
        }
        // On these devices the package name and URI are remapped first, so every later check and
        // call uses the remapped values.
        if (PropertyUtil.isHonorProduct() && PropertyUtil.isAndroidSdkGreaterThanS()) {
            KitLog.debug(TAG, "processProvider honor");
            payload.setPackageName(HonorNameManager.getHonorPackageName(payload.getPackageName()));
            payload.setUri(HonorNameManager.getHonorProviderUri(payload.getUri()));
        }
        String retCode = checkProviderPayloadValid(payload);
        if (!RET_CODE_OK.equals(retCode)) {
            KitLog.warn(TAG, "invalid payload");
            Bundle retBundle = new Bundle();
            retBundle.putString("retCode", retCode);
            // The synthetic bundle holds only retCode, so the NeedReturn path sees non-JSON
            // retContent and writes the code as CarControlInfo.
            return processProviderRetBundle(retBundle, payload);
        }
        Uri providerUri = Uri.parse(payload.getUri());
        Bundle retBundle;

        if (TextUtils.isEmpty(payload.getAppType()) ||
                !TextUtils.equals(payload.getAppType().toLowerCase(), "harmonyos")) {
            // Only this branch uses a ContentProviderClient; a null client means the authority
            // could not be resolved, and the user is told the command cannot run.
            ContentProviderClient providerClient = getProviderClient(providerUri);
            if (providerClient == null) {
                KitLog.warn(TAG, "client is null.");
                displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
                return 1;
            }
            Bundle requestBundle = createAndroidRequestBundle(payload);
            OperationReportUtils.getInstance().getProviderExecuteRecord()
                    .setIntentName(payload.getIntentName())
                    .setStartTime(System.currentTimeMillis())
                    .setTargetDevice(getProviderTargetDevice(payload))
                    .setTargetScreenLocation(getProviderTargetScreenLocation(payload));

            // Failures here show and speak the same message and return 1; no retBundle is
            // processed and the execute record is not reported.
            try {
                //提供给provider处理命令，返回执行结果
                retBundle = providerClient.call("command", null, requestBundle);
            } catch (IllegalArgumentException | RemoteException ex) {
                KitLog.error(TAG, "processProvider fail");
                displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
                return 1;
            } finally {
                // The client is closed on every outcome, including success, because the reply
                // bundle is already held in retBundle.
                providerClient.close();
            }
        } else {
            Bundle ohosRequestBundle = createOhosRequestBundle(payload);
            try {
                // Calls the provider URI directly without adding the user id. Only
                // IllegalArgumentException is handled on this path.
                retBundle = IAssistantConfig.getInstance().getAppContext().
                        getContentResolver().call(providerUri, "command",
                                null, ohosRequestBundle);
            } catch (IllegalArgumentException ex) {
                KitLog.error(TAG, "processProvider fail");
                displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
                return 1;
            }
        }
        // Reaching this point means a provider call returned. The end time is set after result
        // processing, so the recorded duration includes dispatch.
        int result = processProviderRetBundle(retBundle, payload);
        OperationReportUtils.getInstance().getProviderExecuteRecord()
                .setEndTime(System.currentTimeMillis());
        OperationReportUtils.getInstance().reportProviderExecuteRecord();
        return result;
    }
}
