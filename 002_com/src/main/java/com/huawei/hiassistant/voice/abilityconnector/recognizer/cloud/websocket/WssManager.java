/*
 * Keeps one process-wide WebSocket connection to the cloud recognizer and routes traffic through
 * it. registerAndConnect stores a tagged callback and, under the shared lock, opens a socket
 * unless one is already connecting or open. Outgoing text and bytes are queued while the status is
 * not established, and the listener's onOpen sends them in order. Incoming text is parsed into a
 * VoiceKitMessage, given a content-disposition header based on its message name and passed to one
 * tagged callback, while open and failure events go to every registered callback. Events from any
 * socket other than the current one are ignored, and destroy closes the socket and clears the
 * queue, callbacks and state.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.SynchronizedArrayMap;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpConfig;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.OkClientMgr;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Request;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.websocket.WebSocket;
import com.huawei.hms.network.httpclient.websocket.WebSocketListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * An entity class for web socket connection. The class determines whether to send messages from local cache
 * or websocket, which depends on the connection status of the websocket. Call interfaces to initialize
 * and release relevant instances. Call interfaces to send text messages and byte data to the cloud.
 *
 * Socket status values: 0 idle/closed, 1 connecting, 2 failed, 3 established.
 */
public class WssManager {
    /**
     * Static monitor guarding status, socket, the send queue and the listener's open handling;
     * getLock exposes the same object so other classes in this package can synchronize with this
     * manager.
     */
    private static final Object LOCK = new Object();
    private static final String TAG = "WssManager";
    private static final String HEADER_DISPOSITION_NAME = "content-disposition";

    /**
     * FIFO of payloads sent while status is not 3; onOpen drains it, and connect and destroy
     * discard it.
     */
    private LinkedBlockingDeque<SocketCachedData> cachedData;
    /**
     * Callbacks keyed by tag: onInit and onError go to all of them, while onResult goes only to
     * the one matching the event name.
     */
    private SynchronizedArrayMap<String, WssClientCallback> callbacks;
    private WebSocketListener listener;
    private HttpClient httpClient;
    /**
     * The socket currently owned by the manager; every listener method compares its argument
     * against this field, so events from a replaced or destroyed socket are dropped.
     */
    private volatile WebSocket socket;
    /**
     * Hash code of the opened socket, used only in log lines; destroy resets it to 0.
     */
    private volatile int instanceId;
    /**
     * Set in openSocket; onOpen and onFailure subtract it from the current time to log how long
     * connecting or the connection took.
     */
    private long connectStartTime;
    private volatile int status = 0;

    private WssManager() {
        cachedData = new LinkedBlockingDeque<>();
        callbacks = new SynchronizedArrayMap<>(new ArrayMap<>(4));
        listener = new WssListener();
        // Derives a dedicated client from the shared one with longer timeouts and a keep-alive
        // ping; the values are written as seconds times 1000.
        httpClient = OkClientMgr.getInstance().getOkHttpClient()
                .newBuilder()
                .writeTimeout(60 * 1000)
                .readTimeout(60 * 1000)
                .connectTimeout(10 * 1000)
                .pingInterval(20 * 1000)
                .build();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with class
     * initialization making that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final WssManager INSTANCE = new WssManager();
    }

    /**
     * Get the singleton instance.
     *
     * @return the singleton instance
     */
    public static WssManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * get hash lock object
     *
     * @return current hash lock object
     */
    static Object getLock() {
        return LOCK;
    }

    /**
     * Chooses the recognize name used for both the request headers and the events URL. Example:
     * businessType "AiAssistant" gives "startRecognizeForOemLong"; any other value, or none, gives
     * "fullDuplexRecognize".
     */
    private String getRecognizeName() {
        Optional<String> optional = VoiceKitSdkContext.getInstance()
                .getRecognizeContext("businessType", String.class);
        return TextUtils.equals("AiAssistant", optional.orElse(""))
                ? "startRecognizeForOemLong" : "fullDuplexRecognize";
    }

    /**
     * Handles callbacks from the HMS WebSocket client; only onOpen takes LOCK, and the other
     * handlers read the volatile socket and status fields without it.
     */
    private class WssListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response<ResponseBody> response) {
            super.onOpen(webSocket, response);
            if (webSocket == null || response == null) {
                KitLog.error(TAG, "onOpen error");
                return;
            }
            synchronized (LOCK) {
                // Because connect assigns socket while holding LOCK, this check cannot run before
                // that assignment; it rejects an open event from a socket that was replaced or
                // destroyed.
                if (webSocket != socket) {
                    KitLog.error(TAG, "onOpen skip; webSocket not equal");
                    return;
                }
                Optional.ofNullable(response).ifPresent(res ->
                        KitLog.debug(TAG, "onOpen, response code = {} ,body = {}", res.getCode(), res.getBody()));
                instanceId = Optional.ofNullable(webSocket).map(WebSocket::hashCode).orElse(-1);

                // 101: switching protocols
                KitLog.info(TAG, "onOpen, connectSuccess: " + (response.getCode() == 101)
                        + " ,instance: " + instanceId + ", cost time： "
                        + (System.currentTimeMillis() - connectStartTime));
                // Must be set before draining the queue: sendText and sendBytes cache again
                // whenever status is not 3, so with the old status every polled item would be
                // re-offered and the loop would never end.
                status = 3;

                // Start listener call back.
                callbacks.getIterator().forEachRemaining(m -> Optional.ofNullable(m)
                        .map(Map.Entry::getValue).ifPresent(WssClientCallback::onInit));

                // Send the data cached while the connection was not established, in order.
                while (!cachedData.isEmpty()) {
                    // sendText and sendBytes lock LOCK again here; Java monitors are reentrant, so
                    // the thread already holding it proceeds.
                    Optional.ofNullable(cachedData.poll()).ifPresent(data -> {
                        if (data.a() instanceof String) {
                            sendText((String) data.a());
                        } else if (data.a() instanceof byte[]) {
                            sendBytes((byte[]) data.a());
                        } else {
                            KitLog.error(TAG, "onOpen,dataType invalid");
                        }
                    });
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Text frames are processed outside LOCK, on the client's callback thread.
            if (webSocket != socket) {
                KitLog.error(TAG, "onMessage skip; webSocket not equal");
                return;
            }
            handleMessage(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, byte[] data) {
            super.onMessage(webSocket, data);
            if (webSocket != socket) {
                KitLog.error(TAG, "onMessage skip, webSocket not equal");
                return;
            }
            // Binary frames from the server are only logged; nothing is dispatched for them.
            KitLog.debug(TAG, "onMessage bytes, size =" + data.length + " ,instance: " + instanceId);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Only logs; the status stays as it is until onClosed or onFailure changes it.
            super.onClosing(webSocket, code, reason);
            if (webSocket != socket) {
                KitLog.error(TAG, "onClosing skip, webSocket not equal");
                return;
            }
            KitLog.info(TAG,
                    "onClosing, code:" + code + " ,reason:" + reason + " ,current instance: " + instanceId +
                            " old: " + Optional.ofNullable(webSocket).map(WebSocket::hashCode).orElse(-1));
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (webSocket != socket) {
                KitLog.error(TAG, "onClosed skip; webSocket not equal");
                return;
            }

            KitLog.info(TAG, "onClosed, code:" + code + " ,reason:" + reason
                    + " ,current instance: " + instanceId + " ,old: "
                    + Optional.ofNullable(webSocket).map(WebSocket::hashCode).orElse(-1));
            // Returning to 0 lets the next registerAndConnect open a new socket instead of
            // skipping.
            status = 0;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response<ResponseBody> response) {
            super.onFailure(webSocket, t, response);
            if (webSocket != socket) {
                KitLog.error(TAG, "onFailure skip; webSocket not equal");
                return;
            }
            // Status 2 is not one of the states connect skips on, so a later registerAndConnect
            // retries; until then sends are queued.
            status = 2;
            Optional.ofNullable(response).ifPresent(res ->
                    KitLog.debug(TAG, "onFailure, response code = {} ,body = {} ,throwable = {}",
                            res.getCode(), res.getBody(), Optional.ofNullable(t).orElse(null)));
            KitLog.error(TAG, "onFailure current instance: " + instanceId +
                    ", old: " + Optional.ofNullable(webSocket).map(WebSocket::hashCode).orElse(-1) +
                    ", websocket maintained time： " + (System.currentTimeMillis() - connectStartTime));
            // Every registered callback gets the throwable and the response; both may be null,
            // since only the response is null-checked above and only for logging.
            callbacks.getIterator().forEachRemaining(m -> Optional.ofNullable(m).map(Map.Entry::getValue)
                    .ifPresent(wssClientCallback -> wssClientCallback.onError(t, response)));
        }
    }

    /**
     * Sends text through the websocket, or caches it until the connection is established.
     *
     * @param data the event data
     */
    public void sendText(String data) {
        // Null or empty text is dropped without caching.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        synchronized (LOCK) {
            if (status != 3) {
                KitLog.debug(TAG, "socketStatus != STATUS_ESTABLISHEDED, cached text = {}", data);
                // Queued when idle, connecting or failed; this data is only sent if onOpen fires
                // before connect or destroy clears the queue.
                cachedData.offer(new SocketCachedData(SocketCachedData.DataType.TEXT, data));
            } else {
                // If socket is null while the status is 3, nothing is sent and the logged result
                // is false.
                boolean success = Optional.ofNullable(socket).map(s -> s.send(data)).orElse(Boolean.FALSE);
                KitLog.debug(TAG, "sendStringData text = {}, successfully sent = {}", data, success);
            }
        }
    }

    /**
     * Sends bytes through the websocket, or caches them until the connection is established.
     *
     * @param data the event data
     */
    public void sendBytes(byte[] data) {
        // Null or zero-length arrays are dropped without caching.
        if (data == null || data.length == 0) {
            return;
        }
        synchronized (LOCK) {
            if (status != 3) {
                KitLog.debug(TAG, "socketStatus != STATUS_ESTABLISHEDED, cached data.len = {}", data.length);
                // Stored as DataType.BYTE so that onOpen later sends it through sendBytes.
                cachedData.offer(new SocketCachedData(SocketCachedData.DataType.BYTE, data));
            } else {
                boolean success = Optional.ofNullable(socket).map(s -> s.send(data)).orElse(Boolean.FALSE);
                KitLog.debug(TAG, "sendByteData data.len = {}, successfully sent = {}", data.length, success);
            }
        }
    }

    /**
     * Release related webSocket instances, release cache resources, and release listeners.
     */
    public void destroy() {
        synchronized (LOCK) {
            KitLog.info(TAG, "begin socket destroy");
            try {
                // An IllegalArgumentException thrown while closing is logged, and the teardown
                // below still runs.
                Optional.ofNullable(socket).ifPresent(this::closeSocket);
            } catch (IllegalArgumentException e) {
                KitLog.error(TAG, "webSocket close error");
            }
            // Clearing socket makes any later event from the old socket fail the listeners'
            // identity check, and the registered callbacks must be added again after this.
            socket = null;
            status = 0;
            instanceId = 0;
            cachedData.clear();
            callbacks.clear();
        }
    }

    private void closeSocket(WebSocket webSocket) {
        KitLog.info(TAG, "start destroy instance: " + instanceId);
        // Goes through sendText, so the marker is written directly only when the status is 3;
        // otherwise it is queued and then removed by the cachedData.clear in destroy.
        sendText("--end--");
        // Close code 1000 is the normal-closure code of the WebSocket protocol.
        webSocket.close(1000, "client close socket");
    }

    /**
     * Initialize and enable webSocket connections to the cloud.
     *
     * @param appInfo the app info
     */
    private void connect(Bundle appInfo) {
        // Its only caller, registerAndConnect, holds LOCK, so the check and the change to 1 happen
        // without another thread in between.
        if (status == 3 || status == 1) {
            KitLog.info(TAG, "connect skip for socketStatus is "
                    + (status == 3 ? "STATUS_ESTABLISHEDED" : "STATUS_CONNECTING"));
            return;
        }
        status = 1;
        HttpConfig httpConfig = new HttpConfig();
        // Both values fall back to an empty string when the bundle lacks the key.
        httpConfig.setConnectAddress(SecureIntentUtil.getSecureBundleString(appInfo, "recognizeUrl", ""));
        httpConfig.setAccessToken(SecureIntentUtil.getSecureBundleString(appInfo, "accessToken", ""));
        Map<String, String> headers = buildHeaders(httpConfig, appInfo);
        if (IAssistantConfig.getInstance().sdkConfig().isNeedWsDeflate()) {
            KitLog.info(TAG, "do ws deflate");
            headers.put("Sec-WebSocket-Extensions", "permessage-deflate");
        }
        Request request = buildRequest(headers, httpConfig);
        KitLog.debug(TAG, "print websocket Request.headers: {}", request.getHeaders());

        KitLog.info(TAG, "clear socketCachedDataDeque size = " + cachedData.size());
        // Anything queued before this new connection attempt is discarded, so onOpen sends only
        // data queued after this point.
        cachedData.clear();
        openSocket(request);
    }

    /**
     * Register a listener.
     *
     * @param callTag the listener name
     * @param clientCallback the listener
     * @param isRecoder whether a listener already registered under the same tag is replaced
     */
    private void registerCallback(String callTag, WssClientCallback clientCallback, boolean isRecoder) {
        // A null tag or callback leaves the map unchanged.
        if (callTag == null || clientCallback == null) {
            KitLog.warn(TAG, "registerWssClientCallback failed, parameter is incorrect.");
            return;
        }
        // Example: registering tag "t" twice with isRecoder false keeps the first callback; with
        // isRecoder true the second one replaces it.
        if (callbacks.containsKey(callTag)) {
            if (!isRecoder) {
                return;
            }
        }
        KitLog.info(TAG, "registerWssClientCallback, tag = " + callTag);
        callbacks.put(callTag, clientCallback);
    }

    /**
     * Register a listener and connect to the cloud unless already connected or connecting.
     *
     * @param recordStartInfo the app info
     * @param callTag the callback added during one-time listening
     * @param clientCallback the listener
     * @param isRecoder whether a listener already registered under the same tag is replaced
     */
    public void registerAndConnect(Bundle recordStartInfo, String callTag,
                                   WssClientCallback clientCallback, boolean isRecoder) {
        synchronized (LOCK) {
            KitLog.info(TAG, "registerAndConnect");
            registerCallback(callTag, clientCallback, isRecoder);
            connect(recordStartInfo);
            // When a socket was already open, connect returned early and no onOpen will follow, so
            // the new callback is initialized here; while connecting, onOpen later calls onInit
            // for all callbacks.
            if (status == 3) {
                Optional.ofNullable(clientCallback).ifPresent(WssClientCallback::onInit);
            }
        }
    }

    /**
     * Get the callback when a specified event is received, or the default callback if none is registered.
     *
     * @param eventName the event name
     * @return Return the callback of the event.
     */
    private WssClientCallback getCallback(String eventName) {
        // Falls back to WssRspCallBack.BACK_DEFAULT_CALLBACK, so every text frame reaches some
        // callback.
        WssClientCallback clientCallback = callbacks.get(eventName);
        return clientCallback == null ? WssRspCallBack.BACK_DEFAULT_CALLBACK : clientCallback;
    }

    private void handleMessage(String text) {
        KitLog.debug(TAG, "handleWssMsg text = {}", text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The disposition header and the callback tag are both derived from this parsed message;
        // the raw text is what the callback receives.
        VoiceKitMessage voiceKitMessage = GsonUtils.toBean(text, VoiceKitMessage.class);
        Map<String, String> disposition = buildDispositionHeaders(voiceKitMessage);
        String callTag = getVoiceEventName(voiceKitMessage);
        WssClientCallback callback = getCallback(callTag);
        callback.onResult(disposition, text);
    }

    private Map<String, String> buildHeaders(HttpConfig httpConfig, Bundle appInfo) {
        // A new UUID is generated for each connection attempt and passed as the dialog session id.
        String dialogSessionId = UuidUtils.getUuid();
        return httpConfig.getRequestHeaders(getRecognizeName(), dialogSessionId, appInfo);
    }

    private Request buildRequest(Map<String, String> headers, HttpConfig httpConfig) {
        Request.Builder builder = httpClient.newRequest();
        Optional.ofNullable(headers).ifPresent(hdr -> hdr.forEach(builder::addHeader));
        // If getEventsUrl returns null, no URL is set on the builder.
        Optional.ofNullable(httpConfig).map(config -> config.getEventsUrl(getRecognizeName()))
                .ifPresent(url -> {
                    KitLog.debug(TAG, "connect url : " + url);
                    builder.url(url);
                });
        return builder.build();
    }

    private void openSocket(Request request) {
        connectStartTime = System.currentTimeMillis();
        // Assigned before any listener event is matched, since onOpen waits for LOCK, which
        // connect still holds through registerAndConnect.
        socket = httpClient.newWebSocket(request, listener);
        KitLog.info(TAG, "request, connect new websocket has sent.");
    }

    /**
     * Returns a map with one content-disposition entry; a null message, session or message name is
     * treated as an empty name and falls to the default.
     */
    private Map buildDispositionHeaders(VoiceKitMessage message) {
        Map<String, String> headers = new HashMap<>(4);
        String dispositionName = Optional.ofNullable(message).map(VoiceKitMessage::getSession)
                .map(Session::getMessageName).orElse("");
        // Example: messageName "dialogResult" yields form-data; name="dm", "startRecognize" yields
        // name="asr", and anything else yields name="json".
        switch (dispositionName) {
            case "startRecognize":
                headers.put(HEADER_DISPOSITION_NAME, "form-data; name=\"asr\"");
                break;
            case "dialogResult":
                headers.put(HEADER_DISPOSITION_NAME, "form-data; name=\"dm\"");
                break;
            default:
                headers.put(HEADER_DISPOSITION_NAME, "form-data; name=\"json\"");
                break;
        }
        return headers;
    }

    /**
     * The message is not inspected; every text message goes to the callback registered as
     * "startSolleDor", or to the default callback when none is.
     */
    private String getVoiceEventName(VoiceKitMessage message) {
        return "startSolleDor";
    }

}
