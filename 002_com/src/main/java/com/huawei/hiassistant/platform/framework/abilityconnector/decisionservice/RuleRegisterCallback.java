/*
 * Turns the result of a rule register or unregister request into an operation report. onCallback
 * chooses the error code, then sets the interface name from the session message name, and finally
 * sends the shared register record. The error code is the resultCode inside the dsResult JSON when
 * the call itself returned code 0, and the sub result code otherwise. The small static helpers are
 * the steps of the two Optional chains that parse dsResult, so a null at any step ends a chain at
 * its fallback value.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.northinterface.service.DsPayloadMessage;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.List;
import java.util.Optional;

/**
 * class for Report rule Id register
 */
public class RuleRegisterCallback implements VoicekitCallback {
    @Override
    public void onCallback(VoicekitCallbackInfo voicekitCallbackInfo) {
        KitLog.debug("RuleIdRegisterCallBack", "onCallback");
        // Result code 0 means the call itself succeeded, so the real outcome must be read from the
        // response payload; any other code is reported directly as the sub result code.
        if (voicekitCallbackInfo.getResultCode() == 0) {
            OperationReportUtils.getInstance().getDsRegisterRecord().setRetErrCode(extractErrorCode(voicekitCallbackInfo.getContent()));
        } else {
            OperationReportUtils.getInstance().getDsRegisterRecord().setRetErrCode(voicekitCallbackInfo.getSubResultCode());
        }
        // The interface name is set on both branches; dsResult is parsed a second time from the
        // same bundle to get it.
        OperationReportUtils.getInstance().getDsRegisterRecord().setInterfaceName(getInterfaceName(voicekitCallbackInfo.getContent()));
        // Reporting comes last, so the record already holds both the error code and the interface
        // name when it is sent.
        OperationReportUtils.getInstance().reportDsRegisterInfo();
    }

    private int extractErrorCode(Bundle bundle) {
        // Any step that returns null empties the Optional, so a missing message, content, payload,
        // JSON object or resultCode field ends at -1000. An empty list ends there too. For
        // example, a dsResult whose first content item carries the payload {"resultCode": 0}
        // yields 0.
        return Optional.ofNullable(GsonUtils.toBean(SecureIntentUtil.getSecureBundleString(bundle,
            "dsResult", ""), DsPayloadMessage.class))
            .map(RuleRegisterCallback::extractContent)
            .map(RuleRegisterCallback::extractContentDatas)
            .filter(RuleRegisterCallback::hasItems)
            .map(RuleRegisterCallback::firstHeaderPayload)
            .map(HeaderPayload::getPayload)
            .map(Payload::getJsonObject)
            .map(RuleRegisterCallback::getResultCodeElement)
            .map(RuleRegisterCallback::toResultCode)
            .orElse(-1000);
    }

    /**
     * Guards firstHeaderPayload, so an empty list falls back to -1000 instead of failing on
     * get(0).
     */
    private static boolean hasItems(List contentDatas) {
        return contentDatas.size() > 0;
    }

    private String getInterfaceName(Bundle bundle) {
        String messageName = Optional.ofNullable(GsonUtils.toBean(SecureIntentUtil.getSecureBundleString(bundle,
            "dsResult", ""), DsPayloadMessage.class))
            .map(RuleRegisterCallback::extractSession)
            .map(RuleRegisterCallback::extractMessageName)
            .orElse("");
        // Only these two response message names are mapped. Any other name, or a missing session,
        // reports an empty interface name.
        if (TextUtils.equals(messageName, "registerRulesRsp")) {
            return "RegisterRules";
        }
        if (TextUtils.equals(messageName, "unregisterRulesRsp")) {
            return "UnRegisterRules";
        }
        return "";
    }

    private static DsPayloadMessage.Content extractContent(DsPayloadMessage message) {
        return message.getContent();
    }

    private static List extractContentDatas(DsPayloadMessage.Content content) {
        return content.getContentDatas();
    }

    private static HeaderPayload firstHeaderPayload(List contentDatas) {
        // The cast requires the first content item to be a HeaderPayload.
        return (HeaderPayload) contentDatas.get(0);
    }

    private static JsonElement getResultCodeElement(JsonObject jsonObject) {
        return jsonObject.get("resultCode");
    }

    private static Integer toResultCode(JsonElement resultCodeElement) {
        // getAsInt requires resultCode to hold a number.
        return resultCodeElement.getAsInt();
    }

    private static DsPayloadMessage.Session extractSession(DsPayloadMessage message) {
        return message.getSession();
    }

    private static String extractMessageName(DsPayloadMessage.Session session) {
        return session.getMessageName();
    }
}
