/*
 * Handles the car's reply to a volume request. handleResponse reads the status and current volume
 * from the reply, stores each non-empty value in the shared vehicle status store, then passes the
 * whole reply to the caller's callback. The single instance holds no state of its own.
 */
package vehicle.control;

import android.text.TextUtils;

import com.huawei.draleria.base.listener.VoiceControlCallback;

import app.carcontrol3.VehicleStatusManager;
import app.util3.DraleRiaLog;

import org.json.JSONObject;

/**
 * 音量控制，参数获取，响应处理
 *
 */
public class VolumeManager {
    private static final String TAG = "VolumeManager ";

    private static VolumeManager instance;

    private VolumeManager() {
    }

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    private void updateStatus(JSONObject response, String status) {
        // Empty values are skipped, so a value stored earlier stays in place rather than being
        // cleared.
        if (!TextUtils.isEmpty(status)) {
            // update volume status
            VehicleStatusManager.getInstance().updateStatus("volumeStatus", status);
        }

        String currentStatus = getCurrentVolume(response);
        if (!TextUtils.isEmpty(currentStatus)) {
            // update current volume
            VehicleStatusManager.getInstance().updateStatus("currentVolume", currentStatus);
        }
    }

    /**
     * 音量请求响应处理
     *
     * @param response 请求结果
     * @param callback 回调
     */
    public void handleResponse(JSONObject response, VoiceControlCallback callback) {
        // With a null response or callback, nothing is stored and no callback is made.
        if (response == null || callback == null) {
            DraleRiaLog.warn(TAG, "response or voiceControlCallback is null ");
            return;
        }

        String status = getVolumeStatus(response);
        DraleRiaLog.info(TAG, "response from car:[volume: status-" + status + "]");
        updateStatus(response, status);
        callback.onVolumeResponse(response);
    }

    /**
     * 获取音量值
     *
     * @param response 结果
     * @return 音量值
     */
    String getCurrentVolume(JSONObject response) {
        // optString yields "" when the key is absent, so a reply without a volume leaves the
        // stored volume unchanged.
        return response.optString("currentVolume");
    }

    /**
     * 获取音量状态
     *
     * @param response 结果
     * @return 状态
     */
    String getVolumeStatus(JSONObject response) {
        return response.optString("status");
    }
}
