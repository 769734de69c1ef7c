/*
 * Reports fatigue-driving style events under a name built from the header name and the payload's
 * durationTime, then runs the common recognize flow. The factory also routes updateReminder and
 * LowBattery headers here. The "message" extra is parsed into DsPayloadMessage, and only the first
 * HeaderPayload of its content data is used. getHeaderPayload reparses the message on each call,
 * up to three times per executeMsg. The report type depends on network availability and the
 * payload's startTextRecognize flag.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.northinterface.service.DsPayloadMessage;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.List;
import java.util.Optional;

/**
 * 疲劳驾驶、更新提醒和低电量推荐
 */
public class FatigueDrivingEventExecutor extends RecognizeEventExecutor {
    /**
     * Builds "<headerName>_<durationTime>". For example, header FatigueDriving with durationTime
     * 120 gives "FatigueDriving_120". A missing header name or durationTime yields "", which
     * suppresses the report.
     */
    private String getEventName(Intent intent) {
        String headerName = Optional.ofNullable(getHeaderPayload(intent))
            .map(HeaderPayload::getHeader)
            .map(Header::getName)
            .orElse("");
        if (TextUtils.isEmpty(headerName)) {
            return "";
        }
        String durationTime = Optional.ofNullable(getHeaderPayload(intent))
            .map(HeaderPayload::getPayload)
            .map(Payload::getJsonObject)
            .map(FatigueDrivingEventExecutor::getDurationTime)
            .map(JsonElement::getAsString)
            .orElse("");
        if (TextUtils.isEmpty(durationTime)) {
            return "";
        }
        return headerName + "_" + durationTime;
    }

    private static JsonElement getDurationTime(JsonObject jsonObject) {
        return jsonObject.get("durationTime");
    }

    private HeaderPayload getHeaderPayload(Intent intent) {
        String secureIntentString = SecureIntentUtil.getSecureIntentString(intent, "message", "");
        KitLog.debug("FatigueDrivingEventExecutor", "parseDsPayload message:{}", secureIntentString);
        DsPayloadMessage dsPayloadMessage = GsonUtils.toBean(secureIntentString,
                DsPayloadMessage.class);
        // Empty content lists are filtered out before get(0), so an empty list gives null instead
        // of throwing.
        return Optional.ofNullable(dsPayloadMessage)
                .map(DsPayloadMessage::getContent)
                .map(DsPayloadMessage.Content::getContentDatas)
                .filter(FatigueDrivingEventExecutor::hasContent)
                .map(FatigueDrivingEventExecutor::getFirstHeaderPayload).orElse(null);
    }

    @Override
    boolean executeMsg(Intent intent) {
        String eventName = getEventName(intent);
        // An invalid name only skips the report; the intent is still forwarded through the base
        // flow.
        if (TextUtils.isEmpty(eventName)) {
            KitLog.warn("FatigueDrivingEventExecutor", "eventName is invalid");
        } else {
            OperationReportUtils.getInstance().reportActiveInteractionRequestRecord(eventName, getReportType(intent));
        }
        return super.executeMsg(intent);
    }

    private String getReportType(Intent intent) {
        boolean isStartTextRecognize = Optional.ofNullable(getHeaderPayload(intent))
                .map(HeaderPayload::getPayload)
                .map(Payload::getJsonObject)
                .map(FatigueDrivingEventExecutor::getStartTextRecognize)
                .map(JsonElement::getAsBoolean).orElse(false);
        // Both conditions are needed for activeSuggest. For example, startTextRecognize true with
        // no network still reports broadcast, and so does a missing flag.
        if (NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext()) && isStartTextRecognize) {
            return "activeSuggest";
        } else {
            return "broadcast";
        }
    }

    private static boolean hasContent(List<HeaderPayload> content) {
        return !content.isEmpty();
    }

    private static JsonElement getStartTextRecognize(JsonObject jsonObject) {
        return jsonObject.get("startTextRecognize");
    }

    /**
     * Called only after hasContent has passed, so the list holds at least one element.
     */
    private static HeaderPayload getFirstHeaderPayload(List<HeaderPayload> content) {
        return content.get(0);
    }

    @Override
    boolean isConflict() {
        return true;
    }
}
