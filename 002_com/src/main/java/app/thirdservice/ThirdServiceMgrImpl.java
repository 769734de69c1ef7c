/*
 * Exchanges JSON messages with the car over data channel 508: it sends service requests and raw
 * commands, and sorts incoming messages into car service details, data for registered callbacks,
 * or answers to earlier requests. requestServiceInfo stores the caller's response callback under a
 * random session id before sending, and handleResponseService removes it when the car answers, so
 * each request is resolved at most once. While the phone or car IP is unknown, the request is
 * reposted through RetryHandler once a second until its count passes MAX_RETRY_NUM.
 * initDataChannel must run before callbacks are registered, because it clears them and creates the
 * handler.
 */
package app.thirdservice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.cardata.CarDataChannelManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.CarThirdServiceCallBack;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.ICarThirdServiceMgr;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.ICarThirdServiceResponse;

import app.exception.CarChannelNotFoundException;

import wlan.WlanChannelWhiteOper;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class ThirdServiceMgrImpl implements ICarThirdServiceMgr, ICarDataChannel {
    /**
     * Null until initDataChannel and again after releaseDataChannel; while it is null, failed IP
     * lookups are not retried.
     */
    private Handler handler;

    /**
     * Turns a delayed WHAT_REQUEST message back into a requestServiceInfo call with arg1 plus one
     * as the retry count. The manager is held weakly, so a queued retry does not keep it alive,
     * and the retry is dropped if it has been collected. The no-argument Handler constructor binds
     * to the creating thread's Looper, so initDataChannel must be called on a thread that has one.
     */
    private static class RetryHandler extends Handler {
        private WeakReference<ThirdServiceMgrImpl> mCarThirdServiceMgrReference;

        RetryHandler(ThirdServiceMgrImpl carThirdServiceMgr) {
            mCarThirdServiceMgrReference = new WeakReference<>(carThirdServiceMgr);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || mCarThirdServiceMgrReference == null) {
                DraleRiaLog.warn(LOG_TAG, "msg or mCarThirdServiceMgrReference is null");
                return;
            }
            switch (msg.what) {
                case WHAT_REQUEST:
                    Object object = msg.obj;
                    if (!(object instanceof RetryRequest)) {
                        DraleRiaLog.warn(LOG_TAG, "object is not MessageBean");
                        return;
                    }
                    RetryRequest retryRequest = (RetryRequest) object;
                    int repeatCount = msg.arg1 + 1;
                    ThirdServiceMgrImpl carThirdServiceMgr = mCarThirdServiceMgrReference.get();
                    if (retryRequest.isValid() && carThirdServiceMgr != null) {
                        DraleRiaLog.info(LOG_TAG, "retry requestServiceInfo repeatCount:" + repeatCount);
                        carThirdServiceMgr.requestServiceInfo(RetryRequest.getResponseCallback(retryRequest),
                                RetryRequest.getRequestInfo(retryRequest), RetryRequest.getServiceId(retryRequest),
                                repeatCount);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the arguments of a request that failed for lack of an IP so the handler can reissue
     * it; isValid repeats requestServiceInfo's argument checks.
     */
    private static class RetryRequest {
        private ICarThirdServiceResponse responseCallback;

        private String requestInfo;

        private String serviceId;

        RetryRequest(ICarThirdServiceResponse responseCallback, String requestInfo, String serviceId) {
            this.responseCallback = responseCallback;
            this.requestInfo = requestInfo;
            this.serviceId = serviceId;
        }

        static ICarThirdServiceResponse getResponseCallback(RetryRequest retryRequest) {
            return retryRequest.responseCallback;
        }

        static String getServiceId(RetryRequest retryRequest) {
            return retryRequest.serviceId;
        }

        static String getRequestInfo(RetryRequest retryRequest) {
            return retryRequest.requestInfo;
        }

        public boolean isValid() {
            return responseCallback != null && !TextUtils.isEmpty(requestInfo) && !TextUtils.isEmpty(serviceId);
        }
    }

    private static final String LOG_TAG = "CarThirdServiceMgrImpl ";

    /**
     * Channel type used both when sending to the car and to filter received data.
     */
    private static final int THIRD_SERVICE_CHANNEL = 508;

    private static final int WHAT_REQUEST = 100;

    /**
     * Delay between retries, in milliseconds.
     */
    private static final int RETRY_DELAY_TIME = 1000;

    /**
     * A request is rejected once its retry count exceeds this value; see the trace in
     * requestServiceInfo.
     */
    private static final int MAX_RETRY_NUM = 5;

    /**
     * Set from the permission field of the car's serviceInfo; sendCommand refuses to send while it
     * is null or empty.
     */
    private String servicePackageName;

    private String carBrand;

    private String carModel;

    private String carVersion;

    /**
     * Receivers of dataToApp payloads; duplicates are skipped on registration and the list is
     * emptied by resetState.
     */
    private CopyOnWriteArrayList<CarThirdServiceCallBack> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Maps a session id to a single-entry map of serviceId to the callback waiting for the car's
     * responseService.
     */
    private Map<Integer, Map<String, ICarThirdServiceResponse>> pendingResponses =
            new ConcurrentHashMap<>(1);

    @Override
    public void initDataChannel() {
        // Also clears callbacks, so any registered before this call are lost.
        resetState();
        handler = new RetryHandler(this);
    }

    @Override
    public void registerDataCallback(CarThirdServiceCallBack callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void releaseDataChannel() {
        resetState();
        // Drops queued retries so no request is reissued after release.
        if (handler != null && handler.hasMessages(WHAT_REQUEST)) {
            handler.removeMessages(WHAT_REQUEST);
        }
        handler = null;
    }

    @Override
    public boolean requestServiceInfo(ICarThirdServiceResponse response, String requestInfo, String serviceId,
        int retryCount) {
        // Invalid arguments fail immediately without invoking the callback.
        if (response == null || TextUtils.isEmpty(requestInfo) || TextUtils.isEmpty(serviceId)) {
            return false;
        }
        JSONObject sendData = new JSONObject();
        JSONObject requestServiceInfo = new JSONObject();
        // A random id from 0 to 99999 that the car echoes back in responseService so the answer
        // can be matched.
        int sessionId = generateSessionId();
        try {
            String phoneIpInfo = CarDataChannelManager.getInstance().getHardwareDataMgr().getPhoneIp();
            String carIpInfo = CarDataChannelManager.getInstance().getHardwareDataMgr().getCarIp();
            // Missing IP: a call with retryCount 0 reposts itself, and the handler calls again
            // with 1, 2 and so on; the call with 6 exceeds MAX_RETRY_NUM and rejects. A caller
            // starting at 0 therefore gets up to six delayed retries about a second apart. Every
            // attempt here returns false, and the final outcome reaches the caller only through
            // the callback.
            if (TextUtils.isEmpty(phoneIpInfo) || TextUtils.isEmpty(carIpInfo)) {
                if (retryCount > MAX_RETRY_NUM) {
                    DraleRiaLog.info(LOG_TAG, "can not get ip,pls try again later");
                    response.reject("can not get ip,pls try again later");
                    return false;
                } else if (handler != null) {
                    RetryRequest retryRequest = new RetryRequest(response, requestInfo, serviceId);
                    Message msg = handler.obtainMessage(WHAT_REQUEST);
                    msg.obj = retryRequest;
                    msg.arg1 = retryCount;
                    handler.sendMessageDelayed(msg, RETRY_DELAY_TIME);
                }
                return false;
            }
            // The request goes out as a requestService object carrying requestInfo, the phone IP
            // as clientIp, the car IP as serviceIp, and the session id.
            requestServiceInfo.put("requestInfo", requestInfo);
            requestServiceInfo.put("clientIp", phoneIpInfo);
            requestServiceInfo.put("serviceIp", carIpInfo);
            requestServiceInfo.put("sessionId", sessionId);
            sendData.put("requestService", requestServiceInfo);
        } catch (JSONException e) {
            DraleRiaLog.error(LOG_TAG, "request json fail");
            return false;
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(LOG_TAG, exception.getMessage());
            return false;
        }
        // Registered before sending, so a reply that arrives quickly still finds its callback.
        Map<String, ICarThirdServiceResponse> responseMap = new HashMap<>(1);
        responseMap.put(serviceId, response);
        pendingResponses.put(sessionId, responseMap);
        ConnectionManager.getInstance()
                .notifyCommandToCar(THIRD_SERVICE_CHANNEL, sendData.toString().getBytes(CommonUtil.UTF8));
        DraleRiaLog.info(LOG_TAG, "send requestService");
        return true;
    }

    @Override
    public void sendCommand(String command) {
        // Commands are dropped until the car has sent serviceInfo with a non-empty permission
        // field; the text is wrapped in a dataToCar field.
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(servicePackageName)) {
            return;
        }
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("dataToCar", command);
        } catch (JSONException e) {
            DraleRiaLog.error(LOG_TAG, "sendCommand json exception");
            return;
        }
        ConnectionManager.getInstance()
                .notifyCommandToCar(THIRD_SERVICE_CHANNEL, sendData.toString().getBytes(CommonUtil.UTF8));
        DraleRiaLog.info(LOG_TAG, "send dataToCar");
    }

    /**
     * These getters return null before any serviceInfo arrives and after a reset, and an empty
     * string when the car left the field out.
     */
    @Override
    public String getCarServiceBrand() {
        return carBrand;
    }

    @Override
    public String getCarServiceModel() {
        return carModel;
    }

    @Override
    public String getCarServicePackageName() {
        return servicePackageName;
    }

    @Override
    public String getCarServiceVersion() {
        return carVersion;
    }

    @Override
    public int getDataChannelType() {
        return THIRD_SERVICE_CHANNEL;
    }

    public void onDataReceive(DMSDPDevice deviceInfo, int channelType, byte[] data) {
        // Data on other channels or without a device is ignored; bytes that fail to convert become
        // null and are rejected by parseEngineData.
        if (deviceInfo != null && channelType == THIRD_SERVICE_CHANNEL) {
            String dataString = CommonUtil.bytesToString(data).orElse(null);
            parseEngineData(dataString);
        }
    }

    @Override
    public void unRegisterDataCallback(CarThirdServiceCallBack callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    private int generateSessionId() {
        return new SecureRandom().nextInt(100000);
    }

    private void parseServiceInfo(JSONObject serviceInfo) {
        if (serviceInfo == null) {
            return;
        }
        DraleRiaLog.info(LOG_TAG, "receive serviceInfo");
        // optString yields an empty string for a missing field, which still blocks sendCommand.
        servicePackageName = serviceInfo.optString("permission");
        carBrand = serviceInfo.optString("carBrand");
        carModel = serviceInfo.optString("carModel");
        carVersion = serviceInfo.optString("version");
    }

    private void dispatchDataToApp(String dataToApp) {
        if (TextUtils.isEmpty(dataToApp)) {
            return;
        }
        DraleRiaLog.info(LOG_TAG, "receive dataToApp");
        // Callbacks run in registration order; the copy-on-write iterator works on a snapshot, so
        // registering or unregistering during dispatch cannot break the loop.
        for (CarThirdServiceCallBack callback : callbacks) {
            callback.onReceiveData(dataToApp);
        }
    }

    private void handleResponseService(JSONObject responseService) {
        if (responseService == null) {
            return;
        }
        // optInt yields 0 when sessionId is missing or not numeric, which matches only a pending
        // request that happened to get id 0.
        int sessionId = responseService.optInt("sessionId");
        // Removal makes each session answerable once; unknown or repeated ids are ignored.
        Map<String, ICarThirdServiceResponse> responseMap = pendingResponses.remove(sessionId);
        if (responseMap == null) {
            return;
        }
        String serviceId = null;
        ICarThirdServiceResponse response = null;
        // The map built in requestServiceInfo holds exactly one entry, so the first entry is the
        // whole request.
        Iterator<Map.Entry<String, ICarThirdServiceResponse>> iterator = responseMap.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, ICarThirdServiceResponse> entry = iterator.next();
            serviceId = entry.getKey();
            response = entry.getValue();
        }
        if (!TextUtils.isEmpty(serviceId) && null != response) {
            String result = responseService.optString("result");
            String responseInfo = responseService.optString("responseInfo");
            String channelInfo = responseService.optString("channelInfo");
            // Only the exact string accept counts; any other or missing result rejects. The
            // serviceId is passed to WlanChannelWhiteOper's add or remove before the callback runs
            // on a TaskExecutor thread rather than the receiving thread.
            if ("accept".equals(result)) {
                DraleRiaLog.info(LOG_TAG, "response:accept");
                WlanChannelWhiteOper.getInstance().addPackageToWhite(serviceId);
                ICarThirdServiceResponse finalResponse = response;
                TaskExecutor.getInstance().execute(() -> acceptResponse(finalResponse, responseInfo, channelInfo));
            } else {
                DraleRiaLog.info(LOG_TAG, "response:reject");
                WlanChannelWhiteOper.getInstance().removePackageFromWhite(serviceId);
                ICarThirdServiceResponse finalResponse = response;
                TaskExecutor.getInstance()
                        .execute(() -> rejectResponse(finalResponse, responseInfo));
            }
        }
    }

    private void parseEngineData(String command) {
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn(LOG_TAG, "parseEngineData command null");
            return;
        }
        Optional<JSONObject> dataOptional = CommonUtil.toJsonObject(command);
        if (!dataOptional.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "parseEngineData json error");
            return;
        }
        JSONObject serviceInfo = dataOptional.get().optJSONObject("serviceInfo");
        String dataToApp = dataOptional.get().optString("dataToApp");
        JSONObject responseService = dataOptional.get().optJSONObject("responseService");
        // Each message is handled as one kind only, checked in this order; for example, a message
        // holding both serviceInfo and responseService updates the service details and leaves the
        // request pending.
        if (serviceInfo != null) {
            parseServiceInfo(serviceInfo);
        } else if (!TextUtils.isEmpty(dataToApp)) {
            dispatchDataToApp(dataToApp);
        } else if (responseService != null) {
            handleResponseService(responseService);
        } else {
            DraleRiaLog.warn(LOG_TAG, "invalid");
        }
    }

    /**
     * Leaves the handler untouched; the callers decide whether it is recreated or dropped.
     */
    private void resetState() {
        servicePackageName = null;
        carBrand = null;
        carModel = null;
        carVersion = null;
        pendingResponses.clear();
        callbacks.clear();
    }

    private static void acceptResponse(ICarThirdServiceResponse response, String responseInfo, String channelInfo) {
        // Names the executor thread after the log tag before the callback runs.
        Thread.currentThread().setName(LOG_TAG);
        response.accept(responseInfo, channelInfo);
    }

    private static void rejectResponse(ICarThirdServiceResponse response, String responseInfo) {
        Thread.currentThread().setName(LOG_TAG);
        response.reject(responseInfo);
    }
}
