/*
 * Carries out voice alarm actions by sending commands to the clock service through the
 * AlarmConnectService singleton, then reports a spoken result to the caller's listener.
 * handleAction stores the listener and sends AlarmRingControl requests to handleControl. A "stop"
 * request makes two blocking round trips: a ring query, then a ring disable only if the query
 * found alarm items. Each request puts the command string into the shared command field, wraps it
 * in a JSON Intent and calls initService first, so the connection is started or reused before
 * sending. release stops the service and drops the singleton together with its listener.
 */
package voice.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import alarm.AlarmResult;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.intent.alarm.bean.AlarmListener;
import com.huawei.draleria.voicemodule.intent.alarm.bean.AlarmPayload;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 闹钟动作管理.
 *
 */
public class AlarmActionManager {
    private static final String TAG = "AlarmActionManager";

    private static AlarmActionManager instance;

    /**
     * Replaced by every accepted handleAction call and read by respond, so a response always goes
     * to the most recent caller; only release clears it.
     */
    private AlarmListener listener;

    /**
     * Written just before each buildIntent call, so buildParams reads the command of the request
     * being sent; it keeps its last value between calls.
     */
    private String command;

    private Intent buildIntent() {
        Intent intent = new Intent();
        intent.putExtra("recognition_domain", "huawei.clock");
        intent.putExtra("recognition_result", buildParams());
        return intent;
    }

    private String buildParams() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("command", command);
            DraleRiaLog.debug(TAG, "RequestJson:" + requestJson);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "buildAlarmParams JSONException!");
        }
        return requestJson.toString();
    }

    /**
     * Only "stop" reaches the clock service; "delay" answers with code 0 and a no-action message
     * without any service call; any other action only logs, so the listener gets no callback.
     */
    private void handleControl(AlarmPayload alarmPayload) {
        if (TextUtils.equals("stop", alarmPayload.getControlAction())) {
            disableAlarmRing();
        } else if (TextUtils.equals("delay", alarmPayload.getControlAction())) {
            respond(0, VoiceStringUtil.getString2(R.string.voice_no_alarm_action));
        } else {
            DraleRiaLog.warn(TAG, "unsupported control action.");
        }
    }

    private void destroyService() {
        DraleRiaLog.info(TAG, "destroy.");
        AlarmConnectService.getInstance().stopService();
    }

    private AlarmResult disableRing() {
        initService();
        command = "ring.disable";
        return new AlarmResult(AlarmConnectService.getInstance().handleEventSync(buildIntent()));
    }

    /**
     * An empty or null message sets isNeedBroadcast to false instead of adding responseText;
     * without a listener nothing is sent.
     */
    private void respond(int resultCode, String message) {
        if (listener == null) {
            DraleRiaLog.warn(TAG, "doResponse mListener is null.");
            return;
        }
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(message)) {
            bundle.putBoolean("isNeedBroadcast", false);
        } else {
            bundle.putString("responseText", message);
        }
        listener.onResult(resultCode, bundle, null);
    }

    /**
     * 获取实例.
     *
     * @return AlarmActionManager
     */
    public static synchronized AlarmActionManager getInstance() {
        if (instance == null) {
            instance = new AlarmActionManager();
        }
        return instance;
    }

    private void initService() {
        DraleRiaLog.info(TAG, "initService isConnected :" + isConnected());
        // startService returns at once when connected with its callback set up; a connection
        // that came after the bind wait still gets its handler and callback there.
        AlarmConnectService.getInstance().startService();
    }

    private AlarmResult queryRing() {
        initService();
        command = "ring.query";
        return new AlarmResult(AlarmConnectService.getInstance().handleEventSync(buildIntent()));
    }

    /**
     * 释放资源.
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, " release");
        if (instance != null) {
            // service had unbind, when destroy manager
            instance.destroyService();
            // The listener is dropped after the service stops, so no response follows a release;
            // the next getInstance builds a fresh manager.
            instance.clearListener();
            instance = null;
        }
    }

    /**
     * Trace: a query with no alarm items gives code 0 and alarm_ring_none; items found and disable
     * code 0 gives code 0 and alarm_ring_disable_ok; any other disable code gives -1 and
     * alarm_execute_fail.
     */
    private void disableAlarmRing() {
        int errorCode = 0;
        String message;
        AlarmResult isRingResult = queryRing();
        if (!isRingResult.hasAlarmItems()) {
            DraleRiaLog.warn(TAG, "disable alarm ring, no ring alarm");
            message = VoiceStringUtil.getString2(R.string.alarm_ring_none);
        } else {
            AlarmResult result = disableRing();
            if (result.getResultCode() == 0) {
                message = VoiceStringUtil.getString2(R.string.alarm_ring_disable_ok);
            } else {
                errorCode = -1;
                DraleRiaLog.warn(TAG, "disable alarm ring failed!");
                message = VoiceStringUtil.getString2(R.string.alarm_execute_fail);
            }
        }
        respond(errorCode, message);
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 根据Action处理请求.
     *
     * @param payload payload
     * @param action action name
     * @param listener listener
     */
    public void handleAction(AlarmPayload payload, @NonNull String action, AlarmListener listener) {
        // A rejected call sends no response and leaves the previously stored listener in place.
        if (payload == null || listener == null) {
            DraleRiaLog.warn(TAG, "empty alarmPayload, listener is null");
            return;
        }
        this.listener = listener;
        DraleRiaLog.info(TAG, "action: " + action);
        switch (action) {
            case "AlarmRingControl":
                handleControl(payload);
                break;
            default:
                DraleRiaLog.warn(TAG, "not support action");
                // Unknown actions are answered with -1 so the caller still gets a result.
                respond(-1, VoiceStringUtil.getString2(R.string.alarm_execute_fail));
                break;
        }
    }

    /**
     * Returns 0 when already connected or when startService brings up the binder, and 1 when
     * binding produced no service.
     */
    public int connectService() {
        if (isConnected()) {
            return 0;
        }
        return !AlarmConnectService.getInstance().startService()
                ? 1 : 0;
    }

    /**
     * 连接状态.
     *
     * @return boolean
     */
    public boolean isConnected() {
        return AlarmConnectService.getInstance().isConnected();
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private AlarmActionManager() {
    }
}
