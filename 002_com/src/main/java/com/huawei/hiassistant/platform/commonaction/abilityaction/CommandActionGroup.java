/*
 * Runs command directives that arrive as annotated actions: launching a deep link, sending a
 * message to an app, calling a content provider, and answering Omt requests. It turns each outcome
 * into spoken text, display text and cards for the UI. processMessenger and processCourierEx store
 * their payload in a field and set isHarmonyOs. The asynchronous reply then arrives on
 * MessengerReplyHandler, which reads those fields to choose response templates, card settings and
 * the response strategy. Provider calls are synchronous, so the returned Bundle is processed at
 * once and the client is released. Handled replies and timeouts lead to clear(), which, like
 * stop(), unbinds the service selected by isHarmonyOs.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.action.OperateType;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.AwarenessReqParam;
import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.OmtClientStatus;
import com.huawei.hiassistant.platform.base.bean.OmtInfo;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceEvent;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.common.CourierEx;
import com.huawei.hiassistant.platform.base.bean.recognize.common.DisplayText;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Messenger;
import com.huawei.hiassistant.platform.base.bean.recognize.common.MessengerPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.common.NativeCard;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Speak;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.ui.DisplayCardPayload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.omt.OmtStateManager;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.CommandActionContextUtil;
import com.huawei.hiassistant.platform.base.util.common.HeadsetScoManager;
import com.huawei.hiassistant.platform.base.util.common.HonorNameManager;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.MessengerUtil;
import com.huawei.hiassistant.platform.base.util.common.PackageNameManager;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;
import com.huawei.hiassistant.platform.commonaction.AbstractMessengerActionGroup;
import com.huawei.hiassistant.platform.commonaction.R;
import com.huawei.hiassistant.platform.commonaction.payload.command.Deeplink;
import com.huawei.hiassistant.platform.commonaction.payload.command.OmtPayload;
import com.huawei.hiassistant.platform.commonaction.payload.command.ProviderPayload;
import com.huawei.hiassistant.platform.commonaction.payload.command.util.AppUtils;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;
import com.huawei.hiassistant.platform.commonaction.util.IntelligentUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandActionGroup extends AbstractMessengerActionGroup {
    /**
     * API level at or above which the manufacturer check in processDeeplink, processMessenger and
     * processProvider remaps package names, URLs, actions and provider URIs.
     */
    private static final int ANDROID_S_SDK = 31;

    private static final String CAN_NOT_SUPPORT_ERROR_CODE = "3";

    private static final String CARD_ID = "cardId";

    private static final String CARD_PARAMS = "cardParams";

    private static final String CARD_TYPE = "cardType";

    private static final String CARD_URL = "cardUrl";

    private static final int FIVE_HUNDRED_MILLISECOND = 500;

    private static final String MANUFACTURER_HONOR = "HONOR";

    private static final String NEED_OMT = "needOmt";

    private static final String QUERY_OMT = "queryOmt";

    private static final String RESPONSE_DATA = "responseData";

    private static final String RESULT_CODE = "resultCode";

    private static final int RESULT_CODE_UNLOGIN = 2;

    private static final String TAG = "CommandActionGroup";

    private static final String TTS_TEXT = "ttsText";

    private static final String TYPE_PARAMS = "params";

    private static final String TYPE_STR = "type";

    private static final String VISIBLE_OMT = "visibleOmt";

    /**
     * Last CourierEx payload. When isHarmonyOs is true, getShowText, getTtsText and sendCardToUi
     * read it after the reply arrives. getResponse and getResponseStrategy read it only when
     * messengerInfo cannot supply the value.
     */
    private CourierEx courierExInfo;

    /**
     * Last Messenger payload, assigned only in processMessenger. Whenever it is non-null,
     * getResponse, getResponseStrategy and the handler's ignore-reply check read it first,
     * whatever isHarmonyOs says.
     */
    private Messenger messengerInfo;

    /**
     * Set to true by processCourierEx and to false by processMessenger. It selects which stored
     * payload the text and card lookups use, and which binding clear() and stop() pass to
     * unBindService.
     */
    private boolean isHarmonyOs = false;

    /**
     * The reply handler uses Android's no-argument Handler constructor, so it binds to the Looper
     * of the thread that constructs this group.
     */
    public CommandActionGroup() {
        this.mMessengerHandler = new MessengerReplyHandler();
    }

    /**
     * Builds a card from the reply's cardUrl (str), cardParams text (str2) and cardId (str3), then
     * hands it to sendCardMsgToUi.
     */
    private void buildCardAndSend(String str, String str2, String str3) {
        UiConversationCard uiConversationCard = new UiConversationCard();
        // A non-empty URL selects the "JsCard" template. Otherwise the cardId itself is used as
        // the template name. The three js* keys are set either way.
        if (!TextUtils.isEmpty(str)) {
            uiConversationCard.setTemplateName("JsCard");
        } else {
            uiConversationCard.setTemplateName(str3);
        }
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        templateData.setKeyValue("jsParameters", str2);
        templateData.setKeyValue("jsTemplateId", str3);
        templateData.setKeyValue("jsUrl", str);
        uiConversationCard.setTemplateData(templateData);
        new DisplayCardPayload().setCard(uiConversationCard);
        sendCardMsgToUi(uiConversationCard);
    }

    /**
     * Appends a clientStatus entry to the awareness result only when the payload's first client
     * status carries a non-empty isBtPermissionAttention. The appended shape is
     * {"type":"clientStatus","params":[{"isBtPermissionAttention":{"value":{"status":true|false}}}]}.
     */
    private void checkAndFillBtStatus(OmtPayload omtPayload, JsonArray jsonArray) {
        if (jsonArray == null) {
            KitLog.warn(TAG, "checkAndFillBtStatus result is null");
            return;
        }
        // A null payload, a null or empty client-status list, or a null flag all collapse to "",
        // which skips the upload.
        String string = (String) Optional.ofNullable(omtPayload)
                .map(OmtPayload::getClientStatus)
                .filter(list -> list.size() > 0)
                .map(list -> (OmtClientStatus) list.get(0))
                .map(OmtClientStatus::getIsBtPermissionAttention)
                .orElse("");
        KitLog.debug(TAG, "checkAndFillBtStatus isBtPermissionAttention = {}", string);
        if (TextUtils.isEmpty(string)) {
            KitLog.info(TAG, "checkAndFillBtStatus needn't upload bt status");
            return;
        }
        // The Bluetooth state is read when the awareness callback runs, not when the Omt directive
        // arrived.
        boolean isBtConnectedByAudioMgr = HeadsetScoManager.getInstance().isBtConnectedByAudioMgr();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", Boolean.valueOf(isBtConnectedByAudioMgr));
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.add("value", jsonObject);
        JsonObject jsonObject3 = new JsonObject();
        jsonObject3.add("isBtPermissionAttention", jsonObject2);
        JsonArray jsonArray2 = new JsonArray();
        jsonArray2.add(jsonObject3);
        JsonObject jsonObject4 = new JsonObject();
        jsonObject4.addProperty("type", "clientStatus");
        jsonObject4.add(TYPE_PARAMS, jsonArray2);
        jsonArray.add(jsonObject4);
    }

    /**
     * Accepts only a non-empty action together with call params that are neither empty nor the
     * literal "{}". For example, params that transformCallParams turned into "" are rejected.
     */
    private boolean checkMessengerData(String str, String str2) {
        KitLog.info(TAG, "[checkMessengerData]");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return !TextUtils.isEmpty(str2) && !"{}".equals(str2);
    }

    /**
     * Returns 3 only when the action is empty and 1 in every other case. Failures after validation
     * are reported to the user through the can-not-execute text rather than through the return
     * value.
     */
    private int courierExAbility(CourierEx courierEx) {
        String action = courierEx.getAction();
        if (TextUtils.isEmpty(action)) {
            KitLog.error(TAG, "courierExAbility action is null!");
            return 3;
        }
        // A missing callParamsType defaults to "json", and the same value is stored in the Bundle
        // for the receiver.
        String callParamsType = courierEx.getCallParamsType() == null ? "json" : courierEx.getCallParamsType();
        Bundle bundle = new Bundle();
        bundle.putString("callParams", transformCallParams(courierEx.getCallParams(), callParamsType));
        bundle.putString("callParamsType", callParamsType);
        int i = 1;
        if (!checkMessengerData(action, bundle.getString("callParams"))) {
            KitLog.error(TAG, "courierEx data is null");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 1;
        }
        String packageName = courierEx.getPackageName();
        // A non-empty package name is mapped through PackageNameManager. An empty or null name
        // becomes "" before sending.
        if (!TextUtils.isEmpty(packageName)) {
            packageName = PackageNameManager.getCurrentPackageName(packageName);
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        // Sends with an extra true argument and a 5000 ms timeout. If sendMessage reports failure,
        // the fallback text is spoken and shown at once.
        if (!sendMessage(action, packageName, bundle, true, 5000L)) {
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
        }
        return i;
    }

    /**
     * Builds the provider call arguments. "intentName" and "slots" (Gson JSON of the slot list)
     * are always set. "retContent" is set only when retTemplate has a retContent object, and
     * "callParams" only when non-null.
     */
    private Bundle createRequestBundle(ProviderPayload providerPayload) {
        Bundle bundle = new Bundle();
        bundle.putString("intentName", providerPayload.getIntentName());
        JsonObject asJsonObject = (JsonObject) Optional.ofNullable(providerPayload.getRetTemplate())
                .filter(retTemplate -> retTemplate.get("retContent") != null)
                .map(retTemplate -> retTemplate.get("retContent").getAsJsonObject())
                .orElse(null);
        if (asJsonObject != null) {
            KitLog.debug(TAG, "retContent :" + GsonUtils.toJson(asJsonObject));
            bundle.putString("retContent", GsonUtils.toJson(asJsonObject));
        }
        String json2 = GsonUtils.toJson(providerPayload.getSlots());
        bundle.putString("slots", json2);
        if (providerPayload.getCallParams() != null) {
            bundle.putString("callParams", GsonUtils.toJson(providerPayload.getCallParams()));
        }
        StringBuilder sb = new StringBuilder("intentName: ");
        sb.append(providerPayload.getIntentName());
        sb.append(", slots: ");
        sb.append(json2);
        sb.append(", callParams: ");
        sb.append(providerPayload.getCallParams());
        KitLog.debug(TAG, sb.toString());
        return bundle;
    }

    /**
     * Default display text of the matched response, or "" when there is no response or no display
     * text. processProviderRetBundle passes it to getFormattedText as the fallback.
     */
    private String dealDefaultDisplayText(ProviderPayload.Response response) {
        return (String) Optional.ofNullable(response)
                .map(ProviderPayload.Response::getCommandUserInteractionDisplayText)
                .map(DisplayText::getDefaultText)
                .orElse("");
    }

    /**
     * Default speak text of the matched response, or "" when absent. It is the fallback used when
     * the formatted speech still contains an unresolved brace.
     */
    private String dealDefaultTtsText(ProviderPayload.Response response) {
        return (String) Optional.ofNullable(response)
                .map(ProviderPayload.Response::getCommandUserInteractionSpeak)
                .map(Speak::getDefaultText)
                .orElse("");
    }

    /**
     * Returns the first response whose retCode string equals str exactly, for example "0" matches
     * "0" but not "00", or null when none match.
     */
    private ProviderPayload.Response dealDisplayAndTtsText(ProviderPayload providerPayload, String str) {
        Iterator<ProviderPayload.Response> it = providerPayload.getResponses().iterator();
        while (it.hasNext()) {
            ProviderPayload.Response next = it.next();
            if (TextUtils.equals(str, next.getRetCode())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Posts message 274 after j milliseconds. The handler answers it by calling clear(). Nothing
     * is scheduled if the handler is null.
     */
    private void delayClear(long j) {
        KitLog.info(TAG, "delayClear");
        Handler handler = this.mMessengerHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(274, j);
        }
    }

    /**
     * Records an OmtInfo stamped with SystemClock.elapsedRealtime under this session's and
     * interaction's ids before sending the needOmt event, so the stored state exists when the
     * event is processed.
     */
    private void doNeedOmt(Session session) {
        OmtStateManager.getInstance().saveOmtInfo(InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()), new OmtInfo(SystemClock.elapsedRealtime()));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", NEED_OMT);
        this.intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.UPDATE_EVENT, AssistantMessage.builder(getOmtVoiceEvent(jsonObject), session).build());
    }

    /**
     * Prefers the structured awareness params. When they are missing, the legacy comma-separated
     * ids are converted, each with 0 as its second argument. For example, "3,7" gives (3,0) and
     * (7,0), and empty items such as in "3,,7" are skipped.
     */
    private void doQueryOmt(final OmtPayload omtPayload, final Session session) {
        List<AwarenessReqParam> awarenessParamsV2 = omtPayload.getAwarenessParamsV2();
        if (awarenessParamsV2 == null || awarenessParamsV2.isEmpty()) {
            KitLog.warn(TAG, "use old aware params");
            String[] strArr = (String[]) Optional.ofNullable(omtPayload.getAwarenessParams())
                    .map(params -> params.split(","))
                    .orElse(new String[0]);
            List<AwarenessReqParam> arrayList = new ArrayList<>();
            try {
                Arrays.asList(strArr).stream()
                        .filter(dataId -> !TextUtils.isEmpty(dataId))
                        .forEach(dataId -> arrayList.add(new AwarenessReqParam(Integer.parseInt(dataId), 0)));
            } catch (NumberFormatException unused) {
                KitLog.error(TAG, "dataId not integer");
            }
            // Params parsed before a failing entry are still used
            awarenessParamsV2 = arrayList;
        }
        // The awareness and profile snapshot is delivered asynchronously. The callback first
        // appends the Bluetooth status, then wraps the whole array as an "omtRequest" event under
        // UPDATE_EVENT for the same session.
        ModuleInstanceFactory.Ability.externalDataService().getAwareAndUserProfileShot(awarenessParamsV2, omtPayload.getPengineParams(), jsonArray -> {
            checkAndFillBtStatus(omtPayload, jsonArray);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "omtRequest");
            jsonObject.add(TYPE_PARAMS, jsonArray);
            this.intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.UPDATE_EVENT, AssistantMessage.builder(getOmtVoiceEvent(jsonObject), session).build());
        });
    }

    /**
     * Reports a false CALLBACK_RESULT only on the messenger path (isHarmonyOs false) when the
     * stored messenger's strategy is continue-if-match. It runs after a send failure and after a
     * reply timeout.
     */
    private void dteMatchClear() {
        if (!this.isHarmonyOs && CommandActionContextUtil.isContinueIfMatch(this.messengerInfo)) {
            this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT, false);
        }
    }

    /**
     * Fills placeholders in both the #{key} and ${key} forms. For example, "Set to ${temp}
     * degrees" with {temp:"22"} gives "Set to 22 degrees". If any "{" remains and str2 is
     * non-null, str2 is returned instead, for example "Hi {x}" with an empty map and default
     * "Done" gives "Done".
     */
    private String getFormattedText(String str, Map<String, String> map, String str2) {
        if (str == null) {
            return "";
        }
        if (map == null || map.isEmpty()) {
            return (str.contains("{") && str2 != null) ? str2 : str;
        }
        for (String str3 : map.keySet()) {
            String str4 = map.get(str3);
            if (str4 == null) {
                str4 = "";
            }
            // quoteReplacement keeps "$" and "\" in slot values literal, so a value such as "$5"
            // is inserted as written. A null value becomes "".
            String replacement = Matcher.quoteReplacement(str4);
            str = str.replaceAll("#\\{" + str3 + "\\}", replacement).replaceAll("\\$\\{" + str3 + "\\}", replacement);
        }
        return (str.contains("{") && str2 != null) ? str2 : str;
    }

    /**
     * Wraps the given payload object in a VoiceEvent with one event whose header is built from
     * "Omt" and "System", and returns it as JSON text.
     */
    private String getOmtVoiceEvent(JsonObject jsonObject) {
        Header header = new Header("Omt", "System");
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        Payload payload = new Payload();
        payload.setJsonObject(jsonObject);
        headerPayload.setPayload(payload);
        VoiceEvent voiceEvent = new VoiceEvent();
        voiceEvent.getEvents().add(headerPayload);
        return GsonUtils.toJson(voiceEvent);
    }

    /**
     * The first slot named "carcontrol.deviceType" decides the result: its normalValue, or "" if
     * that value is null. Later slots are not examined, and "" is returned when no slot matches.
     */
    private String getProviderTargetDevice(ProviderPayload providerPayload) {
        Iterator<ProviderPayload.Slot> it = providerPayload.getSlots().iterator();
        while (true) {
            String str = "";
            if (!it.hasNext()) {
                return str;
            }
            ProviderPayload.Slot next = it.next();
            if (next != null && TextUtils.equals(next.getSlotName(), "carcontrol.deviceType")) {
                if (next.getNormalValue() != null) {
                    str = next.getNormalValue();
                }
                return str;
            }
        }
    }

    /**
     * Finds the response template whose resultCode equals the decimal form of i, for example 0
     * matches "0". messengerInfo is used when it has responses, otherwise courierExInfo. Returns
     * null when neither has responses or nothing matches.
     */
    private Response getResponse(int i) {
        MessengerPayload courierEx;
        MessengerPayload messengerPayload = this.messengerInfo;
        if (messengerPayload == null || messengerPayload.getResponses() == null) {
            MessengerPayload courierEx2 = this.courierExInfo;
            if (courierEx2 == null || courierEx2.getResponses() == null) {
                KitLog.debug(TAG, "responseCardData is null");
                return null;
            }
            courierEx = this.courierExInfo;
        } else {
            courierEx = this.messengerInfo;
        }
        for (Response response : courierEx.getResponses()) {
            if (TextUtils.equals(String.valueOf(i), response.getResultCode())) {
                return response;
            }
        }
        return null;
    }

    /**
     * Strategy of messengerInfo whenever it is non-null, otherwise of courierExInfo, otherwise "".
     */
    private String getResponseStrategy() {
        MessengerPayload messengerPayload = this.messengerInfo;
        if (messengerPayload != null) {
            return messengerPayload.getResponseStrategy();
        }
        MessengerPayload messengerPayload2 = this.courierExInfo;
        return messengerPayload2 != null ? messengerPayload2.getResponseStrategy() : "";
    }

    /**
     * Reads "retCode" whether it was stored as an Integer or a String. For example, Integer 5 or
     * "5" gives 5, while "x", a missing key or a null bundle gives 0.
     */
    private int getRetCode(Bundle bundle) {
        if (bundle == null) {
            return 0;
        }
        Object obj = bundle.get("retCode");
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        if (!(obj instanceof String)) {
            return 0;
        }
        try {
            return Integer.parseInt((String) obj);
        } catch (NumberFormatException unused) {
            KitLog.debug(TAG, "getRetCode NumberFormatException");
            return 0;
        }
    }

    /**
     * Finds the display text for result code i and formats it with the slot map. Unlike
     * getResponse, the source payload follows isHarmonyOs. Returns "" when the chosen payload has
     * no responses or no resultCode matches.
     */
    private String getShowText(int i, Map<String, String> map) {
        List<Response> responses;
        List<Response> arrayList = new ArrayList<>();
        if (!this.isHarmonyOs) {
            MessengerPayload messengerPayload = this.messengerInfo;
            if (messengerPayload != null && messengerPayload.getResponses() != null) {
                responses = this.messengerInfo.getResponses();
                arrayList = responses;
            } else {
                KitLog.warn(TAG, "unexpected branch");
            }
        } else {
            MessengerPayload messengerPayload2 = this.courierExInfo;
            if (messengerPayload2 != null && messengerPayload2.getResponses() != null) {
                responses = this.courierExInfo.getResponses();
                arrayList = responses;
            } else {
                KitLog.warn(TAG, "unexpected branch");
            }
        }
        if (arrayList != null && arrayList.size() != 0) {
            for (Response response : arrayList) {
                if (TextUtils.equals(String.valueOf(i), response.getResultCode())) {
                    return getFormattedText(response.getCommandUserInteractionDisplayText() != null ? response.getCommandUserInteractionDisplayText().getText() : null, map, response.getCommandUserInteractionDisplayText() != null ? response.getCommandUserInteractionDisplayText().getDefaultText() : null);
                }
            }
        }
        return "";
    }

    /**
     * Flattens a one-level JSON object into strings. optString turns {"temp":22} into
     * {"temp":"22"}, and nested objects become their JSON text. Empty or invalid input logs an
     * error and yields an empty map.
     */
    private Map<String, String> getSlotInfo(String str) {
        KitLog.debug(TAG, "getSlotInfo stringData = {}", str);
        KitLog.debug(TAG, str);
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(str);
        } catch (JSONException unused) {
            KitLog.error(TAG, "slotinfo json error");
        }
        Map<String, String> hashMap = new HashMap<>();
        if (jSONObject != null) {
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                hashMap.put(next, jSONObject.optString(next));
            }
        }
        return hashMap;
    }

    /**
     * Speech counterpart of getShowText. It uses the same payload selection and code matching but
     * reads the speak template and its default.
     */
    private String getTtsText(int i, Map<String, String> map) {
        List<Response> responses;
        List<Response> arrayList = new ArrayList<>();
        if (!this.isHarmonyOs) {
            MessengerPayload messengerPayload = this.messengerInfo;
            if (messengerPayload != null && messengerPayload.getResponses() != null) {
                responses = this.messengerInfo.getResponses();
                arrayList = responses;
            } else {
                KitLog.warn(TAG, "unexpected branch");
            }
        } else {
            MessengerPayload messengerPayload2 = this.courierExInfo;
            if (messengerPayload2 != null && messengerPayload2.getResponses() != null) {
                responses = this.courierExInfo.getResponses();
                arrayList = responses;
            } else {
                KitLog.warn(TAG, "unexpected branch");
            }
        }
        if (arrayList != null && arrayList.size() != 0) {
            for (Response response : arrayList) {
                if (TextUtils.equals(String.valueOf(i), response.getResultCode())) {
                    return getFormattedText(response.getCommandUserInteractionSpeak() != null ? response.getCommandUserInteractionSpeak().getText() : null, map, response.getCommandUserInteractionSpeak() != null ? response.getCommandUserInteractionSpeak().getDefaultText() : null);
                }
            }
        }
        return "";
    }

    /**
     * Uses the deep link's own action only if some activity in the target package resolves that
     * action with the link's URL as data. A null or empty result list means the caller falls back
     * to VIEW.
     */
    private static boolean isActionValid(Context context, Deeplink deeplink) {
        String action = deeplink.getAction();
        KitLog.debug(TAG, "isActionValid action = {}", action);
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(new Intent(action).setData(Uri.parse(deeplink.getUrl())).setPackage(deeplink.getPackageName()), 0);
        if (queryIntentActivities != null) {
            return !queryIntentActivities.isEmpty();
        }
        KitLog.info(TAG, "action " + action + "is not exist in:" + deeplink.getPackageName());
        return false;
    }

    /**
     * A payload passes only when it is non-null, has a non-empty URI, and comparing the installed
     * app version with the required packageVersion gives 0 or more.
     */
    private boolean isProviderPayloadValid(ProviderPayload providerPayload) {
        if (providerPayload == null) {
            KitLog.error(TAG, "ProviderPayload is null.");
            return false;
        }
        KitLog.debug(TAG, "payload:" + GsonUtils.toJson(providerPayload));
        if (TextUtils.isEmpty(providerPayload.getUri())) {
            KitLog.error(TAG, "ProviderPayload is invalid.");
            return false;
        }
        return PackageUtil.comparePackageVersion(PackageUtil.getAppVersion(IAssistantConfig.getInstance().getAppContext(), providerPayload.getPackageName()), providerPayload.getPackageVersion()) >= 0;
    }

    /**
     * Both the URL and the package name must be non-empty. Each failure is logged separately.
     */
    private boolean isValidDeeplinkData(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            KitLog.error(TAG, "url is error");
            return false;
        } else if (TextUtils.isEmpty(str2)) {
            KitLog.error(TAG, "appName is error");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as courierExAbility, but it also forwards retTemplate.retContent and uses an 8000
     * ms timeout instead of 5000 ms when the messenger is continue-if-match. Returns 3 for an
     * empty action and 1 otherwise.
     */
    private int messengerApplication(Messenger messenger) {
        KitLog.debug(TAG, "Messenger :" + ((String) Optional.ofNullable(messenger).map(Messenger::toString).orElse("null")));
        String action = messenger.getAction();
        if (TextUtils.isEmpty(action)) {
            KitLog.error(TAG, "action is null!");
            return 3;
        }
        int i = 1;
        String callParamsType = messenger.getCallParamsType() == null ? "json" : messenger.getCallParamsType();
        Bundle bundle = new Bundle();
        bundle.putString("callParams", transformCallParams(messenger.getCallParams(), callParamsType));
        bundle.putString("callParamsType", callParamsType);
        if (!checkMessengerData(action, bundle.getString("callParams"))) {
            KitLog.error(TAG, "messenger data is null");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 1;
        }
        JsonObject asJsonObject = (JsonObject) Optional.ofNullable(messenger.getRetTemplate())
                .filter(retTemplate -> retTemplate.get("retContent") != null)
                .map(retTemplate -> retTemplate.get("retContent").getAsJsonObject())
                .orElse(null);
        if (asJsonObject != null) {
            KitLog.debug(TAG, "retContent :" + GsonUtils.toJson(asJsonObject));
            bundle.putString("retContent", GsonUtils.toJson(asJsonObject));
        }
        String packageName = messenger.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            packageName = PackageNameManager.getCurrentPackageName(packageName);
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        long timeout = CommandActionContextUtil.isContinueIfMatch(messenger) ? 8000L : 5000L;
        // On a send failure, dteMatchClear releases a pending continue-if-match flow before the
        // fallback text is shown and spoken.
        if (!sendMessage(action, packageName, bundle, timeout)) {
            dteMatchClear();
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
        }
        return i;
    }

    /**
     * Returns 3 if either serviceName or methodName is empty and 1 when both are present.
     */
    private int messengerSystem(Messenger messenger) {
        String serviceName = messenger.getServiceName();
        String methodName = messenger.getMethodName();
        if (TextUtils.isEmpty(serviceName)) {
            KitLog.error(TAG, "serviceName is null!");
            return 3;
        } else if (TextUtils.isEmpty(methodName)) {
            KitLog.error(TAG, "methodName is null!");
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Acts only when retStrategy is continue-if-match. A "conditionMatch" value other than "1"
     * reports a false result and, if "retContent" parses to a HeaderPayload, pushes it as voice
     * context. A match adds that payload as command context for "NeedReturn", clears the context
     * and then adds it for "NeedCleanLast", and only logs any other returnConfig.
     */
    private void processCommonRetStrategyBundle(JsonObject jsonObject, Bundle bundle, CommandContextType commandContextType) {
        if (jsonObject == null) {
            return;
        }
        if (CommandActionContextUtil.isContinueIfMatch(jsonObject)) {
            String string = bundle.getString("conditionMatch");
            HeaderPayload headerPayload = (HeaderPayload) GsonUtils.toBean(bundle.getString("retContent"), HeaderPayload.class);
            if (!TextUtils.equals("1", string)) {
                KitLog.info(TAG, "conditionMatch result not match");
                this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT, false);
                if (headerPayload != null) {
                    VoiceContext voiceContext = new VoiceContext();
                    voiceContext.getVoiceContexts().add(headerPayload);
                    this.intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.UPDATE_VOICE_CONTEXT, GsonUtils.toJson(voiceContext));
                    return;
                }
                return;
            }
            String str = (String) Optional.ofNullable(jsonObject)
                    .filter(retStrategy -> retStrategy.get("returnConfig") != null)
                    .map(retStrategy -> retStrategy.get("returnConfig").getAsString())
                    .orElse("");
            KitLog.info(TAG, "conditionMatch result match, returnConfig = " + str);
            if (TextUtils.equals(str, "NeedReturn")) {
                CommandActionContextUtil.addContext(headerPayload, commandContextType);
            } else if (TextUtils.equals(str, "NeedCleanLast")) {
                CommandActionContextUtil.clearContext(commandContextType);
                CommandActionContextUtil.addContext(headerPayload, commandContextType);
            } else {
                KitLog.info(TAG, "other returnConfig type");
            }
        }
    }

    /**
     * Handles a provider reply for the "HarmoneyOs" app type. The reply's own speakText and
     * displayText are used unless the strategy is PREFER_SYSTEM_ONLY, in which case the matched
     * template (when its text is non-empty) replaces them. Speak templates are filled from
     * "speakData" and display templates from "displayData". Returns 1 only when there is text to
     * speak.
     */
    private int processHarmonyProviderRetBundle(Bundle bundle, ProviderPayload providerPayload) {
        if (bundle == null) {
            KitLog.error(TAG, "retBundle is null.");
            return 0;
        }
        String string = bundle.getString("retCode", "");
        String string2 = bundle.getString("speakText", "");
        String string3 = bundle.getString("displayText", "");
        KitLog.info(TAG, "retCode: " + string);
        KitLog.debug(TAG, "speakText:{} displayText:{}", string2, string3);
        ProviderPayload.Response response = null;
        // The retCode is compared as the raw string from the Bundle, not through getRetCode.
        Iterator<ProviderPayload.Response> it = providerPayload.getResponses().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProviderPayload.Response next = it.next();
            if (TextUtils.equals(string, next.getRetCode())) {
                response = next;
                break;
            }
        }
        Map<String, String> slotInfo = getSlotInfo(bundle.getString("speakData", ""));
        Map<String, String> slotInfo2 = getSlotInfo(bundle.getString("displayData", ""));
        if (TextUtils.equals(providerPayload.getResponseStrategy(), "PREFER_SYSTEM_ONLY")) {
            if (response != null && response.getCommandUserInteractionSpeak() != null && !TextUtils.isEmpty(response.getCommandUserInteractionSpeak().getText())) {
                string2 = getFormattedText(response.getCommandUserInteractionSpeak().getText(), slotInfo, response.getCommandUserInteractionSpeak().getDefaultText());
            }
            if (response != null && response.getCommandUserInteractionDisplayText() != null && !TextUtils.isEmpty(response.getCommandUserInteractionDisplayText().getText())) {
                string3 = getFormattedText(response.getCommandUserInteractionDisplayText().getText(), slotInfo2, response.getCommandUserInteractionDisplayText().getDefaultText());
            }
        }
        KitLog.debug(TAG, "speakText:{} displayText:{}", string2, string3);
        // The return strategy runs before any output, so context updates happen even when no text
        // is produced.
        processCommonRetStrategyBundle(providerPayload.getRetStrategy(), bundle, CommandContextType.PROVIDER);
        if (!TextUtils.isEmpty(string2)) {
            sendTextToSpeak(string2);
        }
        // A card is sent even when both texts are empty. Its content follows the provider's
        // response strategy.
        sendProviderCardToUi(bundle, providerPayload);
        if (!TextUtils.isEmpty(string3)) {
            sendRobotContentToUi(string3);
        }
        return !TextUtils.isEmpty(string2) ? 1 : 0;
    }

    /**
     * Handles a messenger reply that carries a retCode. Under PREFER_SYSTEM_ONLY both texts are
     * replaced by the templates for the integer code, and a missing template gives "". Output
     * order is display text, data card, return strategy (messenger path only), then speech.
     */
    private void processMessengerRetBundle(Bundle bundle) {
        KitLog.info(TAG, "processMessengerRetBundle");
        if (bundle == null) {
            KitLog.error(TAG, "retBundle is null.");
            return;
        }
        int retCode = getRetCode(bundle);
        String string = bundle.getString("speakText", "");
        String string2 = bundle.getString("displayText", "");
        KitLog.info(TAG, "retCode: " + retCode);
        KitLog.debug(TAG, "speakText:{} displayText:{}", string, string2);
        Map<String, String> slotInfo = getSlotInfo(bundle.getString("speakData", ""));
        Map<String, String> slotInfo2 = getSlotInfo(bundle.getString("displayData", ""));
        if (TextUtils.equals(getResponseStrategy(), "PREFER_SYSTEM_ONLY")) {
            String showText = getShowText(retCode, slotInfo2);
            string = getTtsText(retCode, slotInfo);
            string2 = showText;
        }
        KitLog.debug(TAG, "speakText:{} displayText:{}", string, string2);
        if (!TextUtils.isEmpty(string2)) {
            sendRobotContentToUi(string2);
        }
        sendDataCardToUi(bundle);
        if (!this.isHarmonyOs && this.messengerInfo != null) {
            processCommonRetStrategyBundle(this.messengerInfo.getRetStrategy(), bundle, CommandContextType.MESSAGER);
        }
        // When there is text to speak, this method does not raise the result callback. With
        // nothing to speak, CALLBACK_RESULT true is reported directly.
        if (!TextUtils.isEmpty(string)) {
            sendTextToSpeak(string);
            return;
        }
        KitLog.info(TAG, "tts is null");
        this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT, true);
    }

    /**
     * Handles a provider reply for other app types. The string retCode is recorded as the error
     * code of the execute record. Bundle texts take priority over templates, and both texts are
     * filled from the "responseData" slots. Returns 1 only when the formatted speech is non-empty.
     */
    private int processProviderRetBundle(Bundle bundle, ProviderPayload providerPayload) {
        if (bundle == null) {
            KitLog.error(TAG, "retBundle is null.");
            return 0;
        }
        String string = bundle.getString("retCode", "");
        String string2 = bundle.getString("speakText", "");
        String string3 = bundle.getString("displayText", "");
        String string4 = bundle.getString("responseData", "");
        KitLog.info(TAG, "retCode: " + string);
        KitLog.debug(TAG, "ttsText:{} displayText:{} responseData:{}", string2, string3, string4);
        OperationReportUtils.getInstance().getProviderExecuteRecord().setErrorCode(string);
        // With a need-return strategy, only the car-control voice context is updated and 0 is
        // returned. No text, card or strategy handling follows.
        if (CommandActionContextUtil.isNeedReturn(providerPayload.getRetStrategy())) {
            KitLog.info(TAG, "NoNeedSendTextToSpeak");
            return updateVoiceContext(string);
        }
        Map<String, String> slotInfo = getSlotInfo(string4);
        ProviderPayload.Response dealDisplayAndTtsText = dealDisplayAndTtsText(providerPayload, string);
        String dealDefaultTtsText = dealDefaultTtsText(dealDisplayAndTtsText);
        // A template text is used only when the Bundle's own text is empty and the matched
        // template's text is non-empty.
        if (TextUtils.isEmpty(string2) && dealDisplayAndTtsText != null && dealDisplayAndTtsText.getCommandUserInteractionSpeak() != null && !TextUtils.isEmpty(dealDisplayAndTtsText.getCommandUserInteractionSpeak().getText())) {
            string2 = dealDisplayAndTtsText.getCommandUserInteractionSpeak().getText();
        }
        String dealDefaultDisplayText = dealDefaultDisplayText(dealDisplayAndTtsText);
        if (TextUtils.isEmpty(string3) && dealDisplayAndTtsText != null && dealDisplayAndTtsText.getCommandUserInteractionDisplayText() != null && !TextUtils.isEmpty(dealDisplayAndTtsText.getCommandUserInteractionDisplayText().getText())) {
            string3 = dealDisplayAndTtsText.getCommandUserInteractionDisplayText().getText();
        }
        processCommonRetStrategyBundle(providerPayload.getRetStrategy(), bundle, CommandContextType.PROVIDER);
        // For example, speakText "Temperature ${t}" with responseData {"t":"22"} is spoken as
        // "Temperature 22". If the placeholder stays unfilled, the template's default text is
        // spoken instead, when the template has one.
        String formattedText = getFormattedText(string2, slotInfo, dealDefaultTtsText);
        if (!TextUtils.isEmpty(formattedText)) {
            sendTextToSpeak(formattedText);
        }
        String formattedText2 = getFormattedText(string3, slotInfo, dealDefaultDisplayText);
        if (!TextUtils.isEmpty(formattedText2)) {
            sendRobotContentToUi(formattedText2);
        }
        return !TextUtils.isEmpty(formattedText) ? 1 : 0;
    }

    /**
     * Handles a JSON "serviceReply" string. Text comes from responseText and ttsText, or from the
     * templates for errorCode when those are empty, with slots from responseData. Unparseable JSON
     * only reports CALLBACK_RESULT true.
     */
    private void processReplyResult(String str) {
        KitLog.debug(TAG, "processReplyResult replyString is {}", str);
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(str);
        } catch (JSONException unused) {
            KitLog.error(TAG, "reply json error");
        }
        if (jSONObject == null) {
            onDestroy();
            return;
        }
        // optInt gives 0 for a missing errorCode, so template lookup then matches resultCode "0".
        int optInt = jSONObject.optInt("errorCode");
        // An errorCode of 2 also sends a "MESSENGER" control message carrying it as "resultCode".
        // Normal text and card handling still continue afterwards.
        if (optInt == 2) {
            Intent intent = new Intent();
            intent.putExtra("resultCode", optInt);
            sendControlMessage("MESSENGER", intent);
        }
        // isFinish defaults to true and is only logged.
        boolean optBoolean = jSONObject.optBoolean("isFinish", true);
        KitLog.info(TAG, "errorCode is " + optInt + " isFinish = " + optBoolean);
        Map<String, String> slotInfo = getSlotInfo(jSONObject.optString("responseData"));
        String optString = jSONObject.optString("responseText");
        String optString2 = jSONObject.optString(TTS_TEXT);
        if (TextUtils.isEmpty(optString)) {
            optString = getShowText(optInt, slotInfo);
        }
        if (TextUtils.isEmpty(optString2)) {
            optString2 = getTtsText(optInt, slotInfo);
        }
        KitLog.debug(TAG, "showText is " + optString + " ttsText" + optString2);
        if (!TextUtils.isEmpty(optString)) {
            sendRobotContentToUi(optString);
        }
        // The card goes out after the display text and before speech. With no cardId, the nested
        // card params' "items" are sent as data instead.
        sendCardToUi(jSONObject);
        if (!TextUtils.isEmpty(optString2)) {
            sendTextToSpeak(optString2);
            return;
        }
        KitLog.info(TAG, "tts is null");
        this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT, true);
    }

    /**
     * Starts the deep-link activity in a new task, using the link's own action when isActionValid
     * confirms it and android.intent.action.VIEW otherwise. Returns false for an empty URL or when
     * the launch throws.
     */
    private boolean processStartActivity(Deeplink deeplink) {
        if (TextUtils.isEmpty(deeplink.getUrl())) {
            return false;
        }
        KitLog.info(TAG, "processStartActivity action=" + deeplink.getAction());
        Intent intent = new Intent();
        Context appContext = IAssistantConfig.getInstance().getAppContext();
        if (isActionValid(appContext, deeplink)) {
            KitLog.debug(TAG, "use dm action");
            intent.setAction(deeplink.getAction());
        } else {
            intent.setAction("android.intent.action.VIEW");
        }
        intent.setData(Uri.parse(deeplink.getUrl()));
        String packageName = deeplink.getPackageName();
        // Only a non-empty package name is remapped. An empty or null one is set on the Intent as
        // it stands.
        if (!TextUtils.isEmpty(packageName)) {
            packageName = PackageNameManager.getCurrentPackageName(deeplink.getPackageName());
        }
        intent.setPackage(packageName);
        intent.setFlags(268435456);
        SystemProxyFactory.getProxy().addStringSafelyFlag(intent);
        try {
            appContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException unused) {
            KitLog.error(TAG, "activity is not found");
            AppUtils.searchAppFromWeb(deeplink.getAppName());
            return false;
        } catch (SecurityException unused2) {
            KitLog.error(TAG, "not have the permission for the app");
            return false;
        }
    }

    /**
     * Without a cardId, the reply is routed to sendDataToAPP. Otherwise callParamsType and action
     * are read from the payload that isHarmonyOs selects, defaulting the type to "json", and the
     * card is built from cardUrl, cardParams and the cardId.
     */
    private void sendCardToUi(JSONObject jSONObject) {
        String optString = jSONObject.optString(CARD_ID);
        if (TextUtils.isEmpty(optString)) {
            KitLog.info(TAG, "no need show card");
            sendDataToAPP(jSONObject);
            return;
        }
        KitLog.info(TAG, "reply, cardId=" + optString);
        String callParamsType = "";
        String action = "";
        if (this.isHarmonyOs) {
            MessengerPayload messengerPayload = this.courierExInfo;
            if (messengerPayload != null) {
                callParamsType = messengerPayload.getCallParamsType() != null ? messengerPayload.getCallParamsType() : "json";
                action = messengerPayload.getAction();
            }
        } else {
            MessengerPayload messengerPayload2 = this.messengerInfo;
            if (messengerPayload2 != null) {
                callParamsType = messengerPayload2.getCallParamsType() != null ? messengerPayload2.getCallParamsType() : "json";
                action = messengerPayload2.getAction();
            }
        }
        String cardInfo = jSONObject.optString(CARD_PARAMS);
        // Only for a "string" call-params type (any case): the action's app link, when non-empty,
        // is written into the nested cardParams object. A JSON parse error leaves cardInfo as
        // received.
        if ("string".equalsIgnoreCase(callParamsType)) {
            try {
                JSONObject cardInfoObject = new JSONObject(cardInfo);
                JSONObject optJSONObject = cardInfoObject.optJSONObject(CARD_PARAMS);
                String appLink = MessengerUtil.getAppLink(action);
                if (optJSONObject != null && !TextUtils.isEmpty(appLink)) {
                    KitLog.info(TAG, "add appLink to cardParams");
                    optJSONObject.put("appLink", appLink);
                    cardInfoObject.put(CARD_PARAMS, optJSONObject);
                    cardInfo = cardInfoObject.toString();
                }
            } catch (JSONException unused) {
                KitLog.error(TAG, "cardParams error");
            }
        }
        String cardUrl = jSONObject.optString(CARD_URL);
        KitLog.debug(TAG, "reply, cardUrl =" + cardUrl + " cardInfo = " + cardInfo);
        buildCardAndSend(cardUrl, cardInfo, optString);
    }

    /**
     * Builds the messenger reply card. PREFER_THIRD_ONLY takes the template and data from the
     * Bundle. PREFER_SYSTEM_ONLY uses the matched template's HW card as "FACard" (plural forms
     * before singular), or else the native card's cardTemplate name with the Bundle's cardData.
     * Any other strategy still sends a card with empty template data.
     */
    private void sendDataCardToUi(Bundle bundle) {
        UiConversationCard uiConversationCard = new UiConversationCard();
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        int retCode = getRetCode(bundle);
        String responseStrategy = getResponseStrategy();
        if (TextUtils.equals(responseStrategy, "PREFER_THIRD_ONLY")) {
            uiConversationCard.setTemplateName(bundle.getString("cardTemplate", ""));
            templateData.setKeyValue("cardData", bundle.getString("cardData", ""));
        } else if (TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")) {
            Response response = getResponse(retCode);
            if (response != null && response.getCommandUserInteractionDisplayHWCard() != null) {
                uiConversationCard.setTemplateName("FACard");
                if (response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms() != null) {
                    templateData.setKeyValue("ohosAbilityForms", response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms().toString());
                } else if (response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm() != null) {
                    templateData.setKeyValue("ohosAbilityForm", response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm().toString());
                } else {
                    KitLog.error(TAG, "FA cardData error");
                }
            } else {
                uiConversationCard.setTemplateName((String) Optional.ofNullable(response)
                        .map(Response::getCommandUserInteractionDisplayHWCardData)
                        .map(NativeCard::getCardParams)
                        .map(cardParams -> cardParams.get("cardTemplate"))
                        .map(JsonElement::getAsString)
                        .orElse(""));
                templateData.setKeyValue("cardData", bundle.getString("cardData", ""));
            }
        } else {
            KitLog.error(TAG, "card data error");
        }
        uiConversationCard.setTemplateData(templateData);
        sendCardMsgToUi(uiConversationCard);
    }

    /**
     * Sends the "items" string of the nested cardParams.cardParams object. If either level is
     * missing or not a JSON object, nothing is sent.
     */
    private void sendDataToAPP(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject(CARD_PARAMS);
        if (optJSONObject == null) {
            return;
        }
        JSONObject optJSONObject2 = optJSONObject.optJSONObject(CARD_PARAMS);
        if (optJSONObject2 == null) {
            return;
        }
        sendDataMsgToUi(optJSONObject2.optString("items"));
    }

    /**
     * Provider version of sendDataCardToUi. The strategy comes from the provider payload, and any
     * strategy other than PREFER_THIRD_ONLY uses its responses, matched against the decimal form
     * of the integer retCode. For example, a Bundle retCode "3" matches a response retCode "3".
     */
    private void sendProviderCardToUi(Bundle bundle, ProviderPayload providerPayload) {
        UiConversationCard uiConversationCard = new UiConversationCard();
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        int retCode = getRetCode(bundle);
        if (TextUtils.equals(providerPayload.getResponseStrategy(), "PREFER_THIRD_ONLY")) {
            uiConversationCard.setTemplateName(bundle.getString("cardTemplate", ""));
            templateData.setKeyValue("cardData", bundle.getString("cardData", ""));
        } else if (providerPayload.getResponses() != null) {
            ProviderPayload.Response response = null;
            Iterator<ProviderPayload.Response> it = providerPayload.getResponses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ProviderPayload.Response next = it.next();
                if (TextUtils.equals(String.valueOf(retCode), next.getRetCode())) {
                    response = next;
                    break;
                }
            }
            if (response != null && response.getCommandUserInteractionDisplayHWCard() != null) {
                uiConversationCard.setTemplateName("FACard");
                if (response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms() != null) {
                    templateData.setKeyValue("ohosAbilityForms", response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms().toString());
                } else if (response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm() != null) {
                    templateData.setKeyValue("ohosAbilityForm", response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm().toString());
                } else {
                    KitLog.debug(TAG, "FaCard data is null");
                }
            } else {
                uiConversationCard.setTemplateName((String) Optional.ofNullable(response)
                        .map(ProviderPayload.Response::getCommandUserInteractionDisplayHWCardData)
                        .map(NativeCard::getCardParams)
                        .map(cardParams -> cardParams.get("cardTemplate"))
                        .map(JsonElement::getAsString)
                        .orElse(""));
                templateData.setKeyValue("cardData", bundle.getString("cardData", ""));
            }
        } else {
            KitLog.error(TAG, "card data error");
        }
        uiConversationCard.setTemplateData(templateData);
        sendCardMsgToUi(uiConversationCard);
    }

    /**
     * Repackages an intelligent-card reply as an "IntelligentQuery" directive and passes it to the
     * executor through sendMessageToExecutor.
     */
    private void submitActionQuery(@NonNull Bundle bundle) {
        KitLog.info(TAG, "submitActionQuery");
        Payload payload = new Payload();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "cardId" is absent, so the payload always carries a
            // numeric cardId.
            payload.getJsonObject().addProperty(CARD_ID, Integer.valueOf(bundle.getInt(CARD_ID)));
            payload.getJsonObject().addProperty(CARD_TYPE, bundle.getString(CARD_TYPE));
            payload.getJsonObject().addProperty("displayText", bundle.getString("displayText"));
            payload.getJsonObject().addProperty(TTS_TEXT, bundle.getString(TTS_TEXT));
            payload.getJsonObject().addProperty("link", bundle.getString("link"));
            payload.getJsonObject().addProperty("chips", bundle.getString("chips"));
            payload.getJsonObject().addProperty("clockIntent", bundle.getString("clockIntent"));
            try {
                // "chipsText" is always added to the payload, as an empty array when the list is
                // absent or empty.
                List<String> stringArrayList = bundle.getStringArrayList("chipsText");
                JsonArray jsonArray = new JsonArray();
                if (stringArrayList != null && stringArrayList.size() != 0) {
                    stringArrayList.forEach(chipText -> jsonArray.add(chipText));
                }
                payload.getJsonObject().add("chipsText", jsonArray);
            } catch (ArrayIndexOutOfBoundsException unused) {
                KitLog.error(TAG, "showChips ArrayIndexOutOfBoundsException");
            }
        }
        VoiceKitMessage voiceKitMessage = new VoiceKitMessage();
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header("IntelligentQuery", "HiAssistant"));
        headerPayload.setPayload(payload);
        voiceKitMessage.getDirectives().add(headerPayload);
        sendMessageToExecutor(voiceKitMessage);
    }

    /**
     * Serialises call params: a JsonPrimitive keeps its JSON form (a string primitive keeps its
     * quotes), other objects go through Gson, and null becomes "". Only for the exact type
     * "String" are quotes and braces stripped, so {"a":"b"} becomes a:b.
     */
    private String transformCallParams(Object obj, String str) {
        String str2 = null;
        if (obj != null) {
            KitLog.info(TAG, "callParamsType=" + str + " callParamsObjectClass=" + obj.getClass());
            str2 = obj instanceof JsonPrimitive ? obj.toString() : GsonUtils.toJson(obj);
        } else {
            KitLog.error(TAG, "callParams is null");
        }
        if (str2 == null) {
            str2 = "";
        }
        return "String".equals(str) ? str2.replace("\"", "").replace("{", "").replace("}", "") : str2;
    }

    /**
     * Looks up the recognition Session in sharedDataMap and sends a "CarControlInformation" voice
     * context of the form {"CarControlInfo":{"retCode":str}}. Returns 0 both when that is sent and
     * when no Session is found.
     */
    private int updateVoiceContext(String str) {
        Object obj;
        Map<String, Object> map = this.sharedDataMap;
        Session session = (map == null || !map.containsKey("recognize_session") || (obj = this.sharedDataMap.get("recognize_session")) == null || !(obj instanceof Session)) ? null : (Session) obj;
        if (session == null) {
            KitLog.debug(TAG, "session is null");
            return 0;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("retCode", str);
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.add("CarControlInfo", jsonObject);
        ModuleInstanceFactory.Ability.recognize().updateVoiceContext(session, String.valueOf(CommonUtil.buildVoiceContext("CarControlInformation", "CarControlInfo", jsonObject2)));
        return 0;
    }

    /**
     * Besides the base clear, unbinds the service chosen by isHarmonyOs. The handler calls this on
     * timeout, on an ignored reply and after the delayed clear.
     */
    @Override
    public void clear() {
        super.clear();
        KitLog.info(TAG, "[clear]");
        unBindService(this.isHarmonyOs);
    }

    /**
     * Returns 3 for a null payload. Otherwise it stores the payload, switches to the isHarmonyOs
     * path and runs only the "FeatureAbility" format (any other format returns 0). isDis equal to
     * 1 sends the release-engine message whatever the outcome.
     */
    @Action(name = "CourierEx", nameSpace = "Command", operateType = OperateType.OPER_APP)
    public int processCourierEx(CourierEx courierEx) {
        KitLog.info(TAG, "processCourierEx called");
        int i = 0;
        if (courierEx == null) {
            KitLog.error(TAG, "courierEx is null!");
            return 3;
        }
        this.isHarmonyOs = true;
        this.courierExInfo = courierEx;
        String format = courierEx.getFormat();
        int isDis = courierEx.getIsDis();
        if (TextUtils.equals(format, "FeatureAbility")) {
            i = courierExAbility(courierEx);
        } else {
            KitLog.error(TAG, "format is error!");
        }
        if (isDis == 1) {
            KitLog.info(TAG, "processCourierEx isDis is 1");
            sendReleaseEngineMessage("RELEASE_ENGINE");
        }
        return i;
    }

    /**
     * Returns 18 when the link is null or lacks a URL or package name, and in both cases shows and
     * speaks the fallback text. Otherwise the result is 8 when the activity launched and 16 when
     * it did not.
     */
    @Action(name = "Deeplink", nameSpace = "Command", operateType = OperateType.OPER_APP)
    public int processDeeplink(Deeplink deeplink) {
        KitLog.info(TAG, "processDeeplink called");
        if (deeplink == null) {
            KitLog.info(TAG, "deeplink is null");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 18;
        }
        // When the manufacturer check holds on API 31 or later, the package, URL and action are
        // all remapped before validation, so validation sees the remapped values.
        if (isHonorProduct() && Build.VERSION.SDK_INT >= ANDROID_S_SDK) {
            KitLog.debug(TAG, "processDeeplink honor");
            deeplink.setPackageName(HonorNameManager.getHonorPackageName(deeplink.getPackageName()));
            deeplink.setUrl(HonorNameManager.getHonorDeepLinkUrl(deeplink.getUrl()));
            deeplink.setAction(HonorNameManager.getHonorAction(deeplink.getAction()));
        }
        int isDis = deeplink.getIsDis();
        String url = deeplink.getUrl();
        deeplink.getAppName();
        if (!isValidDeeplinkData(url, deeplink.getPackageName())) {
            KitLog.error(TAG, "data is error");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 18;
        }
        int i = 0 | 16;
        if (processStartActivity(deeplink)) {
            i = 0 | 8;
        }
        KitLog.info(TAG, "deeplink isDis is " + isDis);
        // The release-engine message is sent after the launch attempt, whether or not it
        // succeeded.
        if (isDis == 1) {
            sendReleaseEngineMessage("RELEASE_ENGINE");
        }
        return i;
    }

    /**
     * Returns 3 for a null payload. Otherwise it optionally remaps package and action, stores the
     * payload for the reply handler and dispatches by format.
     */
    @Action(name = "Messenger", nameSpace = "Command", operateType = OperateType.OPER_APP)
    public int processMessenger(Messenger messenger) {
        KitLog.info(TAG, "processMessenger called");
        if (messenger == null) {
            KitLog.error(TAG, "messenger is null!");
            return 3;
        }
        if (isHonorProduct() && Build.VERSION.SDK_INT >= ANDROID_S_SDK) {
            KitLog.debug(TAG, "processMessenger honor");
            messenger.setPackageName(HonorNameManager.getHonorPackageName(messenger.getPackageName()));
            messenger.setAction(HonorNameManager.getHonorAction(messenger.getAction()));
        }
        this.isHarmonyOs = false;
        this.messengerInfo = messenger;
        String format = messenger.getFormat();
        int isDis = messenger.getIsDis();
        int i = 0;
        // An empty format, "Application" or "application" goes to messengerApplication, and
        // "System" goes to messengerSystem. Any other format logs an error and returns 0.
        if (!TextUtils.isEmpty(format) && !TextUtils.equals(format, "Application") && !TextUtils.equals(format, "application")) {
            if (TextUtils.equals(format, "System")) {
                i = messengerSystem(messenger);
            } else {
                KitLog.error(TAG, "format is error!");
            }
        } else {
            i = messengerApplication(messenger);
        }
        int i2 = i | 0;
        if (isDis == 1) {
            KitLog.info(TAG, "isDis is 1");
            sendReleaseEngineMessage("RELEASE_ENGINE");
        }
        return i2;
    }

    /**
     * Always returns 0. It needs the dialog's recognition Session and dispatches on the Omt type.
     * queryOmt and needOmt send events for that session, and visibleOmt only sets "isVisibleOmt"
     * in sharedDataMap.
     */
    @Action(name = "Omt", nameSpace = "Command")
    public int processOmt(OmtPayload omtPayload) {
        KitLog.info(TAG, "processOmt called");
        if (omtPayload == null) {
            KitLog.warn(TAG, "payload is null!");
            return 0;
        }
        Session session = (Session) getSharedDataInDialog("recognize_session", Session.class).orElse(null);
        if (session == null) {
            KitLog.warn(TAG, "session empty");
            return 0;
        }
        String type = omtPayload.getType();
        KitLog.info(TAG, "omtType:" + type);
        switch (type) {
            case QUERY_OMT:
                doQueryOmt(omtPayload, session);
                break;
            case NEED_OMT:
                doNeedOmt(session);
                break;
            case VISIBLE_OMT:
                this.sharedDataMap.put("isVisibleOmt", Boolean.TRUE);
                break;
            default:
                KitLog.warn(TAG, "no deal omtType:" + type);
                break;
        }
        return 0;
    }

    /**
     * Calls the target app's content provider synchronously with method "command" and hands the
     * returned Bundle to the handler for the payload's appType. Start and end times, intent name
     * and target device are recorded and reported around the call.
     */
    @Action(name = "Provider", nameSpace = "Command")
    public int processProvider(ProviderPayload providerPayload) {
        // Package name and provider URI are remapped before isProviderPayloadValid runs, so
        // validation and the version check use the remapped package.
        if (providerPayload != null && isHonorProduct() && Build.VERSION.SDK_INT >= ANDROID_S_SDK) {
            KitLog.debug(TAG, "processProvider honor");
            providerPayload.setPackageName(HonorNameManager.getHonorPackageName(providerPayload.getPackageName()));
            providerPayload.setUri(HonorNameManager.getHonorProviderUri(providerPayload.getUri()));
        }
        // For an invalid but non-null payload, a Bundle with retCode "3" is processed so that the
        // payload's response template for "3" supplies the message. Either invalid case returns 1.
        if (!isProviderPayloadValid(providerPayload)) {
            KitLog.warn(TAG, "invalid payload");
            Bundle bundle = new Bundle();
            bundle.putString("retCode", "3");
            if (providerPayload != null) {
                processProviderRetBundle(bundle, providerPayload);
            } else {
                displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            }
            return 1;
        }
        int currentUser = SystemProxyFactory.getProxy().getCurrentUser();
        Uri parse = Uri.parse(providerPayload.getUri());
        // The current user id is added to the URI, and only its authority is used to acquire an
        // unstable provider client.
        Uri maybeAddUserId = SystemProxyFactory.getProxy().maybeAddUserId(parse, currentUser);
        ContentProviderClient acquireUnstableContentProviderClient = IAssistantConfig.getInstance().getAppContext().getContentResolver().acquireUnstableContentProviderClient(maybeAddUserId.getAuthority());
        if (acquireUnstableContentProviderClient == null) {
            KitLog.warn(TAG, "client is null.");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 1;
        }
        Bundle createRequestBundle = createRequestBundle(providerPayload);
        OperationReportUtils.getInstance().getProviderExecuteRecord().setIntentName(providerPayload.getIntentName()).setStartTime(System.currentTimeMillis()).setTargetDevice(getProviderTargetDevice(providerPayload));
        int i = 1;
        try {
            Bundle call = acquireUnstableContentProviderClient.call("command", null, createRequestBundle);
            if (TextUtils.equals(providerPayload.getAppType(), "HarmoneyOs")) {
                i = 0 | processHarmonyProviderRetBundle(call, providerPayload);
            } else {
                i = 0 | processProviderRetBundle(call, providerPayload);
            }
        } catch (IllegalArgumentException | RemoteException unused) {
            KitLog.error(TAG, "processProvider fail");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
        } finally {
            // The client is released in finally, so it is released on both success and failure.
            acquireUnstableContentProviderClient.release();
        }
        // The end time and report are written whether the call succeeded or failed.
        OperationReportUtils.getInstance().getProviderExecuteRecord().setEndTime(System.currentTimeMillis());
        OperationReportUtils.getInstance().reportProviderExecuteRecord();
        return i;
    }

    /**
     * Besides the base stop, unbinds the service chosen by isHarmonyOs, just as clear() does.
     */
    @Override
    public void stop() {
        super.stop();
        KitLog.info(TAG, "[stop]");
        unBindService(this.isHarmonyOs);
    }

    /**
     * Compares the device manufacturer with a fixed string, ignoring case.
     */
    private static boolean isHonorProduct() {
        return "HONOR".equalsIgnoreCase(PropertyUtil.getManufacturer());
    }

    /**
     * Only reports CALLBACK_RESULT true to the executor callback. It releases nothing.
     */
    private void onDestroy() {
        this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT, true);
    }

    /**
     * Receives app replies and timeout or clear messages on the Looper of the thread that built
     * the group, and routes each to the group's processing methods.
     */
    class MessengerReplyHandler extends Handler {
        MessengerReplyHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // After the group has stopped, every message is dropped, including a pending delayed
            // clear.
            if (CommandActionGroup.this.isStopped) {
                KitLog.info(CommandActionGroup.TAG, "handleMessage action isStopped");
                return;
            }
            KitLog.info(CommandActionGroup.TAG, "received msg what:" + message.what);
            int i = message.what;
            // Message codes 272 and 10000 are both treated as a reply. 273 is handled as a reply
            // timeout, 274 as the delayed clear, and any other code is only logged.
            if (i != 272 && i != 10000) {
                // On timeout, the group unbinds, releases a pending continue-if-match flow and
                // shows and speaks the fallback text.
                if (i == 273) {
                    KitLog.info(CommandActionGroup.TAG, "get messenger time out");
                    CommandActionGroup.this.clear();
                    CommandActionGroup.this.dteMatchClear();
                    CommandActionGroup.this.displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
                    return;
                } else if (i != 274) {
                    KitLog.warn(CommandActionGroup.TAG, "unknown msg what:" + message.what);
                    return;
                } else {
                    CommandActionGroup.this.clear();
                    return;
                }
            }
            KitLog.info(CommandActionGroup.TAG, "get messenger reply");
            Bundle data = message.getData();
            if (data == null) {
                KitLog.error(CommandActionGroup.TAG, "bundle is null");
                CommandActionGroup.this.clear();
                CommandActionGroup.this.onDestroy();
                return;
            }
            // When the stored messenger does not need the reply, the pending 273 message is
            // removed, the binding is cleared and the result is reported at once. This check reads
            // messengerInfo even on the isHarmonyOs path.
            if (CommandActionGroup.this.messengerInfo != null && !CommandActionGroup.this.messengerInfo.isNeedReplay()) {
                KitLog.info(CommandActionGroup.TAG, "ignore reply");
                CommandActionGroup.this.mMessengerHandler.removeMessages(273);
                CommandActionGroup.this.clear();
                CommandActionGroup.this.onDestroy();
                return;
            }
            // Reply content is tried in a fixed order: a JSON "serviceReply", then an intelligent
            // cardType, then a string "retCode". When none is present, the group clears and
            // reports a result.
            String string = data.getString("serviceReply");
            if (!TextUtils.isEmpty(string)) {
                CommandActionGroup.this.processReplyResult(string);
            } else if (IntelligentUtil.isIntelligentIntent(data.getString(CommandActionGroup.CARD_TYPE))) {
                CommandActionGroup.this.submitActionQuery(data);
            } else if (!TextUtils.isEmpty(data.getString("retCode"))) {
                CommandActionGroup.this.processMessengerRetBundle(data);
            } else {
                KitLog.error(CommandActionGroup.TAG, "error, replyString is empty");
                CommandActionGroup.this.clear();
                CommandActionGroup.this.onDestroy();
                return;
            }
            // After a reply is processed, clear() runs 500 ms later through message 274 rather
            // than immediately.
            CommandActionGroup.this.delayClear(500L);
        }
    }
}
