/*
 * Builds the URLs, HTTP headers and request tags for requests to a cloud voice service, choosing
 * each by an event-name string from HiVoiceConstants. An instance holds a connect address and an
 * access token that callers set. getEventsUrl appends a path chosen by event to that address, or
 * builds a secure WebSocket or heartbeat URL. getRequestHeaders fills one map from the request
 * Bundle, device and app utilities and the SDK context. The static tag lookups and the static
 * latency value need no instance, so set the address before building URLs, or only bare paths such
 * as "/auth/v3/generateToken" come back.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.CountryUtil;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.common.HiVoiceConstants;
import com.huawei.hms.network.base.common.MediaType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class HttpConfig {
    public static final String HTTP_AUDIO_EVENT_TAG = "startSolleDor";

    public static final String HTTP_WAKEUP_WORDS_TAG = "wakeupWords";

    public static final String HTTP_FREE_WAKEUP_TAG = "lorveDorTag";

    public static final String HTTP_TEXT_EVENT_TAG = "startTextRecognize";

    public static final String HTTP_VOICE_EVENT_TAG = "updateVoiceEventTag";

    public static final String HTTP_VOICE_CONTEXT_TAG = "updateVoiceContextTag";

    public static final String HTTP_CONTACT_UPDATE_TAG = "contactUpdateTag";

    public static final String HTTP_LOGIN_EVENT_TAG = "generateToken";

    public static final String HTTP_ACCESS_TOKEN_EVENT_TAG = "accessTokenEventTag";

    public static final String HTTP_GET_TAG = "downchannel";

    public static final String HTTP_PREPARE_TAG = "prepare";

    public static final String HTTP_POST_OPERATION_TAG = "operationRecordMessageTag";

    public static final int MAX_IDLE_CONNECTIONS = 5;

    /**
     * Boundary token placed in the multipart content-type header by addHttpExtraInfo; request
     * bodies must be split with this same string.
     */
    public static final String BOUNDARY = "hivoice-boundary";
    public static final String PING_URI = "/hivoice/v3/ping";
    public static final String HEART_URI = "/hivoice/v3/hi";
    private static final String TAG = "HttpConfig";
    private static final String AUTH_URI = "/auth/v3/generateToken";
    private static final String IDS_URI = "/hiai/v3/ids";
    private static final String VOICE_URI = "/hivoice/v3/voice/fullduplex";
    private static final String WAKEUP_WORDS_URI = "/hivoice/v3/wakeup";
    private static final String TEXT_URI = "/hivoice/v3/text";
    private static final String EVENTS_URI = "/hivoice/v3/events";
    private static final String POST_FILE_URI = "/hivoice/v3/file";
    private static final String POST_OPERATION_URI = "/hivoice/v3/operation";
    private static final String WSS_VOICE_URL = "/hivoice/v4/voice/ws";

    /**
     * Static, so one value is shared by every instance and read and written only through the
     * static accessors below.
     */
    private static int netLatency;

    private String connectAddress = "";
    /**
     * Fallback token for addToken when the request Bundle carries no "accessToken" entry.
     */
    private String accessToken = "";
    private void addDeviceInfo(Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addDeviceInfo headers is null");
            return;
        }
        // A null device id becomes an empty string and a null device name becomes "phone"; the
        // model is put as returned.
        headers.put("deviceId", Optional.ofNullable(DeviceUtil.getCompatUdid()).orElse(""));
        headers.put("deviceCategory", Optional.ofNullable(DeviceUtil.getDeviceName()).orElse("phone"));
        headers.put("deviceModel", DeviceUtil.getDeviceModel());
    }

    private void addHttpExtraInfo(Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addExtraInfo headers is null");
            return;
        }
        headers.put("locate", CountryUtil.getDeviceLocate());
        // Every request is labelled multipart with BOUNDARY, whatever event it carries.
        headers.put("content-type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    private void addHuaweiAtAndHwUid(String event, Bundle param, Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addHuaweiAtAndHwUid headers is null");
            return;
        }
        String huaweiAt = BaseUtils.getStringFromBundle(param, "huaweiAT");
        String hwUid = BaseUtils.getStringFromBundle(param, "hwUid");
        // Both values are only sent together.
        if (!TextUtils.isEmpty(huaweiAt) && !TextUtils.isEmpty(hwUid)) {
            headers.put("huaweiAT", huaweiAt);
            headers.put("hwUid", hwUid);
        }
    }

    private void addRequestType(Bundle param, Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addRequestType headers is null");
            return;
        }
        String requestType = BaseUtils.getStringFromBundle(param, "requestType");
        // The Bundle value wins; the SDK-wide "requestType" is used only when the Bundle has none,
        // and if both are empty the header is left out.
        if (TextUtils.isEmpty(requestType)) {
            requestType = VoiceKitSdkContext.getInstance().get("requestType", String.class).orElse("");
        }
        if (!TextUtils.isEmpty(requestType)) {
            headers.put("requestType", requestType);
        }
    }

    private void addBusinessType(Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addBusinessType headers is null");
            return;
        }
        // Read from the recognize context, not from the request Bundle, so it applies to every
        // request until that context changes.
        String businessType = VoiceKitSdkContext.getInstance().getRecognizeContext(
            "businessType", String.class)
            .orElse("");
        if (!TextUtils.isEmpty(businessType)) {
            headers.put("businessType", businessType);
        }
    }

    /**
     * In HTTPReq, add token information to headers
     *
     * @param event Action name
     * @param param Parameter in bundle format
     */
    private void addToken(String event, Bundle param, Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addToken headers is null");
            return;
        }
        // Login, token-update and switch events go to the auth URI and carry no token header;
        // every other event gets one.
        if (!isAuthEvent(event) && !isUpdateTokenEvent(event) && !HiVoiceConstants.EVENT_AUTH_SWITCH.equals(event)) {
            // The per-request token in the Bundle takes priority over the stored accessToken.
            String token = BaseUtils.getStringFromBundle(param, "accessToken");
            if (TextUtils.isEmpty(token)) {
                token = getAccessToken();
            }
            // An empty token is only logged; the header is still written as "Bearer " with nothing
            // after it.
            if (TextUtils.isEmpty(token)) {
                KitLog.error(TAG, "token is empty");
            }
            headers.put("token", "Bearer " + token);
        }
    }

    private void addAppInfo(Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addAppInfo headers is null");
            return;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        headers.put("appName", context.getPackageName());
        headers.put("appVersion", PackageUtil.getAppVersionByCache(context));
    }

    private void addSessionInfo(String messageId, Bundle param, Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addSessionInfo headers is null");
            return;
        }
        // Values are copied from the Bundle as they are, so a missing sessionId or interactionId
        // is stored as whatever the Bundle lookup returns.
        headers.put("sessionId", BaseUtils.getStringFromBundle(param, "sessionId"));
        headers.put("interactionId", BaseUtils.getStringFromBundle(param, "interactionId"));
        headers.put("messageId", messageId);
    }

    private void addPostOperationInfo(String event, Bundle params, Map<String, String> headers) {
        if (headers == null) {
            KitLog.warn(TAG, "addPostOperationInfo headers is null");
            return;
        }
        // Operation messages, file posts and Bundles whose messageName is "commandHandle" or the
        // cancel-by-device-uid name take messageName, sender and receiver from the Bundle; all
        // other requests derive them from the event.
        if (HiVoiceConstants.EVENT_POST_OPERATION_MESSAGE.equals(event)
                || HiVoiceConstants.EVENT_POST_FILE.equals(event)
                || TextUtils.equals(BaseUtils.getStringFromBundle(params, "messageName"), "commandHandle")
                || TextUtils.equals(BaseUtils.getStringFromBundle(params, "messageName"),
                HiVoiceConstants.EVENT_CANCEL_PRIVACY_BY_DEV_UID)) {
            headers.put("messageName", BaseUtils.getStringFromBundle(params, "messageName"));
            headers.put("sender", BaseUtils.getStringFromBundle(params, "sender"));
            headers.put("receiver", BaseUtils.getStringFromBundle(params, "receiver"));
        } else {
            headers.put("messageName", event);
            headers.put("sender", "APP");
            // getReceiver switches on the string, which would throw on null, so a null event skips
            // the lookup; an unknown event yields null and the receiver header is then omitted.
            String receiver = null == event ? "" : getReceiver(event);
            if (!TextUtils.isEmpty(receiver)) {
                headers.put("receiver", receiver);
            }
        }
    }

    /**
     * With a null Bundle neither flag header is sent; with a Bundle, a missing key yields "false".
     */
    private void addUserDataSetting(Bundle bundle, Map<String, String> headers) {
        if (bundle == null || headers == null) {
            KitLog.warn(TAG, "addUserDataSetting param is null");
            return;
        }
        headers.put("x-recommend-flag",
                String.valueOf(SecureIntentUtil.getSecureBundleBoolean(bundle,
                        "userCharacteristicsRecommend", false)));
        headers.put("x-ad-recommend-flag",
                String.valueOf(SecureIntentUtil.getSecureBundleBoolean(bundle, "advertisementSwitch", false)));
    }

    private String buildHeartbeatUrl(String event, Bundle params) {
        String connectAddress;
        if (TextUtils.equals(event, HiVoiceConstants.EVENT_NETWORK_PING)) {
            connectAddress = PING_URI;
        } else {
            connectAddress = HEART_URI;
        }
        String heartbeatUrl;
        if (params != null) {
            short heartbeatId = SecureIntentUtil.getSecureBundleShort(params, "id", (short) 0);
            String dataType = SecureIntentUtil.getSecureBundleString(params, "dataType", "Long");
            heartbeatUrl = getConnectAddress() + connectAddress + "?id=" + heartbeatId + "&dataType=" + dataType;
        } else {
            heartbeatUrl = getConnectAddress() + connectAddress;
        }
        KitLog.debug(TAG, "heartbeat url: " + heartbeatUrl);
        return heartbeatUrl;
    }

    /**
     * Maps an event to the service name written in the receiver header; several events share one
     * receiver, and any event not listed returns null after a warning.
     */
    private String getReceiver(String action) {
        String receiver;
        switch (action) {
            case HiVoiceConstants.EVENT_HISKILL:
                receiver = "HISKILL";
                break;
            case HiVoiceConstants.EVENT_PERSONAL_DATA_MANAGER:
                receiver = "DataManager";
                break;
            case HiVoiceConstants.EVENT_NETWORK_CHECK:
            case HiVoiceConstants.EVENT_AUTH:
            case HiVoiceConstants.EVENT_AUTH_UPDATE:
            case HiVoiceConstants.EVENT_AUTH_AT_UPDATE:
            case HiVoiceConstants.EVENT_AUTH_SWITCH:
            case HiVoiceConstants.EVENT_PRREPARE_HTTPS_CONNECT:
            case HiVoiceConstants.EVENT_ACCESS_TOKEN_AUTH:
                receiver = "AS";
                break;
            case HiVoiceConstants.EVENT_UPDATE_USER_EVENT:
            case HiVoiceConstants.EVENT_UPDATE_VOICE_CONTEXT:
            case HiVoiceConstants.EVENT_TEXT_RECOGNIZER:
            case HiVoiceConstants.EVENT_SCENARIO_RECOGNIZER:
            case HiVoiceConstants.EVENT_RESEND_NLU:
                receiver = "DM";
                break;
            case HiVoiceConstants.EVENT_SPEECH_RECOGNIZER:
            case HiVoiceConstants.EVENT_CREATE_WEBSOCKET:
                receiver = "ASR";
                break;
            case HiVoiceConstants.EVENT_CREATE_WEBSOCKET_OEM_LONG:
                receiver = "ASR-OEM-LONG";
                break;
            case HiVoiceConstants.EVENT_WAKEUP_WORDS:
                receiver = "accessService";
                break;
            case HiVoiceConstants.EVENT_COMMON_UPDATE_MESSAGENAME:
            case HiVoiceConstants.EVENT_COMMON_DELETE_MESSAGENAME:
            case HiVoiceConstants.EVENT_CONTACT_UPDATE_MESSAGENAME:
            case HiVoiceConstants.EVENT_CONTACT_DELETE_MESSAGENAME:
                receiver = "IDS";
                break;
            case HiVoiceConstants.EVENT_DELETE_VOICE:
            case HiVoiceConstants.EVENT_CANCEL_PRIVACY:
                receiver = "APA";
                break;
            default:
                receiver = null;
                KitLog.warn(TAG, "unknown request event:" + action);
                break;
        }
        return receiver;
    }

    /**
     * Second-stage lookup for events getEventsUrl does not list: the prepare event uses the
     * heartbeat path, user-data and contact events use the IDS path, and network check and ping
     * get a heartbeat URL with query parameters. Any other event returns the bare connect address
     * after a warning.
     */
    private String getEventsUrlInner(String event, Bundle params) {
        String url = getConnectAddress();
        switch (event) {
            case HiVoiceConstants.EVENT_PRREPARE_HTTPS_CONNECT:
                url = getConnectAddress() + HEART_URI;
                break;
            case HiVoiceConstants.EVENT_COMMON_DELETE_MESSAGENAME:
            case HiVoiceConstants.EVENT_COMMON_UPDATE_MESSAGENAME:
            case HiVoiceConstants.EVENT_CONTACT_UPDATE_MESSAGENAME:
            case HiVoiceConstants.EVENT_CONTACT_DELETE_MESSAGENAME:
                url = getConnectAddress() + IDS_URI;
                break;
            case HiVoiceConstants.EVENT_NETWORK_CHECK:
            case HiVoiceConstants.EVENT_NETWORK_PING:
                url = buildHeartbeatUrl(event, params);
                break;
            default:
                KitLog.warn(TAG, "unknown request event:" + event);
                break;
        }
        return url;
    }

    private boolean isAuthEvent(String event) {
        return HiVoiceConstants.EVENT_AUTH.equals(event) || HiVoiceConstants.EVENT_ACCESS_TOKEN_AUTH.equals(event);
    }

    private boolean isUpdateTokenEvent(String event) {
        return HiVoiceConstants.EVENT_AUTH_AT_UPDATE.equals(event) || HiVoiceConstants.EVENT_AUTH_UPDATE.equals(event);
    }

    private String makeWssRequestUrl() {
        return Optional.ofNullable(connectAddress)
                .map(url -> "wss://" + url.replace("https://", "") + WSS_VOICE_URL)
                .orElse("");
    }

    /**
     * Same as the two-argument form with null params, so heartbeat URLs built this way carry no id
     * or dataType query.
     */
    public String getEventsUrl(String event) {
        return getEventsUrl(event, null);
    }

    /**
     * Each helper writes its own set of keys, so no helper overwrites another and the call order
     * does not change the resulting map. A null Bundle still gives device, app, extra-info and
     * messageName/sender headers, but no user-data flags.
     */
    public Map<String, String> getRequestHeaders(String event, String messageId, Bundle bundle) {
        Map<String, String> headers = new HashMap<>();

        addPostOperationInfo(event, bundle, headers);
        addDeviceInfo(headers);
        addRequestType(bundle, headers);
        addBusinessType(headers);
        addToken(event, bundle, headers);
        addHuaweiAtAndHwUid(event, bundle, headers);
        addSessionInfo(messageId, bundle, headers);
        addHttpExtraInfo(headers);
        addAppInfo(headers);
        addUserDataSetting(bundle, headers);

        KitLog.debug(TAG, "headers: {}", headers.toString());//NOSONAR
        return headers;
    }

    public String getEventsUrl(String event, Bundle params) {
        String url = getConnectAddress();
        // A null event would throw in the string switch, so it returns the bare address instead.
        if (event == null) {
            return url;
        }
        switch (event) {
            case HiVoiceConstants.EVENT_AUTH_SWITCH:
            case HiVoiceConstants.EVENT_AUTH:
            case HiVoiceConstants.EVENT_AUTH_UPDATE:
            case HiVoiceConstants.EVENT_AUTH_AT_UPDATE:
            case HiVoiceConstants.EVENT_ACCESS_TOKEN_AUTH:
                url = getConnectAddress() + AUTH_URI;
                break;
            case HiVoiceConstants.EVENT_SPEECH_RECOGNIZER:
                url = getConnectAddress() + VOICE_URI;
                break;
            case HiVoiceConstants.EVENT_CREATE_WEBSOCKET:
            case HiVoiceConstants.EVENT_CREATE_WEBSOCKET_OEM_LONG:
                // Both WebSocket events share one URL; they are told apart only by the receiver
                // header set in addPostOperationInfo.
                url = makeWssRequestUrl();
                break;
            case HiVoiceConstants.EVENT_UPDATE_USER_EVENT:
            case HiVoiceConstants.EVENT_DELETE_VOICE:
            case HiVoiceConstants.EVENT_CANCEL_PRIVACY:
            case HiVoiceConstants.EVENT_SCENARIO_RECOGNIZER:
                url = getConnectAddress() + EVENTS_URI;
                break;
            case HiVoiceConstants.EVENT_WAKEUP_WORDS:
                url = getConnectAddress() + WAKEUP_WORDS_URI;
                break;
            case HiVoiceConstants.EVENT_HISKILL:
            case HiVoiceConstants.EVENT_TEXT_RECOGNIZER:
            case HiVoiceConstants.EVENT_UPDATE_VOICE_CONTEXT:
            case HiVoiceConstants.EVENT_RESEND_NLU:
                url = getConnectAddress() + TEXT_URI;
                break;
            case HiVoiceConstants.EVENT_POST_FILE:
                url = getConnectAddress() + POST_FILE_URI;
                break;
            case HiVoiceConstants.EVENT_POST_OPERATION_MESSAGE:
            case HiVoiceConstants.EVENT_PERSONAL_DATA_MANAGER:
            case HiVoiceConstants.EVENT_CANCEL_PRIVACY_BY_DEV_UID:
                url = getConnectAddress() + POST_OPERATION_URI;
                break;
            default:
                // Events not matched here, such as network check, ping, prepare and user-data
                // events, are resolved by getEventsUrlInner.
                url = getEventsUrlInner(event, params);
                break;
        }
        KitLog.debug(TAG, "url: {}", url);
        return url;
    }

    /**
     * Picks a tag for an event request; null and every event not listed fall back to the
     * text-recognize tag.
     */
    public static String getEventsTag(String event) {
        if (event == null) {
            return HttpConfig.HTTP_TEXT_EVENT_TAG;
        }
        switch (event) {
            case HiVoiceConstants.EVENT_SPEECH_RECOGNIZER:
                return HttpConfig.HTTP_AUDIO_EVENT_TAG;
            case HiVoiceConstants.EVENT_POST_OPERATION_MESSAGE:
                return HttpConfig.HTTP_POST_OPERATION_TAG;
            case HiVoiceConstants.EVENT_UPDATE_USER_EVENT:
                return HttpConfig.HTTP_VOICE_EVENT_TAG;
            case HiVoiceConstants.EVENT_UPDATE_VOICE_CONTEXT:
                return HttpConfig.HTTP_VOICE_CONTEXT_TAG;
            case HiVoiceConstants.EVENT_CONTACT_UPDATE_MESSAGENAME:
                return HttpConfig.HTTP_CONTACT_UPDATE_TAG;
            default:
                return HttpConfig.HTTP_TEXT_EVENT_TAG;
        }
    }

    /**
     * Only the access-token auth event gets its own tag; null and all other events share the login
     * tag.
     */
    public static String getLoginTag(String event) {
        if (event == null) {
            return HttpConfig.HTTP_LOGIN_EVENT_TAG;
        }
        String loginTag;
        switch (event) {
            case HiVoiceConstants.EVENT_ACCESS_TOKEN_AUTH:
                loginTag = HttpConfig.HTTP_ACCESS_TOKEN_EVENT_TAG;
                break;
            default:
                loginTag = HttpConfig.HTTP_LOGIN_EVENT_TAG;
                break;
        }
        return loginTag;
    }

    public static int getNetLatency() {
        return netLatency;
    }

    public static void setNetLatency(int latency) {
        netLatency = latency;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    /**
     * No check is made here; addToken logs when the token it finally uses is empty.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setConnectAddress(String connectAddress) {
        this.connectAddress = connectAddress;
    }

    /**
     * Media types parsed once when the class loads, for JSON and raw byte request bodies.
     */
    public static class MediaTypes {
        public static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

        public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    }
}
