/*
 * Turns a recognized voice intent into one camera capture request. A TAKE_SELFIE intent goes
 * straight to the capture call with the fixed code 33. Any other intent has its slots scanned for
 * "device" and "mode", and nothing is sent if both are absent. Otherwise the device slot alone
 * decides the code that is passed on, and the mode slot only decides whether a capture happens at
 * all. All members are static and share no state.
 */
package photo.intent;

import android.text.TextUtils;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.entity.NlpRecognizePayload;
import com.huawei.draleria.base.entity.SlotsPayload;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoIntentFilter {
    private static final String TAG = "PhotoIntentFilter";
    private static final String INTENT_TAKE_SELFIE = "TAKE_SELFIE";
    private static final String SLOTS_DEVICE = "device";
    private static final String SLOTS_MODE = "mode";
    private static final String SLOTS_NORMAL_VALUE_FRONT = "FRONT";
    private static final String SLOTS_NORMAL_VALUE_BACK = "BACK";

    /**
     * Logs the chosen code, then hands it with the caller's callback to the proxy singleton, so
     * any response comes back through that callback.
     */
    private static void takePhoto(int camera, ResponseCallback callback) {
        DraleRiaLog.debug(TAG, "takePhoto: " + camera);
        ExternalFeatureProxy2.getInstance().operSymeVia(callback, camera);
    }

    // Maps the "device" slot to the photo mode code: 3 front, 5 back, 1 otherwise
    private static int getCameraFacing(SlotsValuePayload deviceValue) {
        if (deviceValue == null) {
            return 1;
        }
        // Any other normal value, null included, keeps the default 1, and the match is
        // case-sensitive, so "front" also yields 1.
        int camera = 1;
        if (TextUtils.equals(SLOTS_NORMAL_VALUE_FRONT, deviceValue.getNormalValue())) {
            camera = 3;
        }
        if (TextUtils.equals(SLOTS_NORMAL_VALUE_BACK, deviceValue.getNormalValue())) {
            camera = 5;
        }
        return camera;
    }

    private static Map<String, SlotsValuePayload> extractDeviceAndModeSlots(
            NlpRecognizePayload nlpRecognizePayload) {
        // Always returns a map, empty when the payload or its slot list is null or empty, so
        // callers can use get without a null check.
        Map<String, SlotsValuePayload> slotValuesMap = new HashMap<>();
        if (nlpRecognizePayload == null) {
            DraleRiaLog.warn(TAG, "nlpRecognizePayload is empty");
            return slotValuesMap;
        }
        List<SlotsPayload> slotsPayloadList = nlpRecognizePayload.getSlots();
        if (slotsPayloadList == null || slotsPayloadList.isEmpty()) {
            DraleRiaLog.warn(TAG, "slotsPayload is empty");
            return slotValuesMap;
        }

        // Null slots are skipped, only the first value of a slot is kept, and a repeated "device"
        // or "mode" slot overwrites the earlier entry.
        for (SlotsPayload slotPayload : slotsPayloadList) {
            if (slotPayload == null) {
                continue;
            }
            String name = slotPayload.getName();
            List<SlotsValuePayload> value = slotPayload.getValue();
            if ((TextUtils.equals(name, SLOTS_DEVICE) || TextUtils.equals(name, SLOTS_MODE)) &&
                    !CommonWrapperUtil.isListEmpty(value)) {
                slotValuesMap.put(name, value.get(0));
            }
        }
        return slotValuesMap;
    }

    public static void handleIntent(String intent, NlpRecognizePayload nlpRecognizePayload, ResponseCallback callback) {
        // The selfie branch never reads the payload, so it works even when the payload is null.
        if (TextUtils.equals(intent, INTENT_TAKE_SELFIE)) {
            takePhoto(33, callback);
            return;
        }

        Map<String, SlotsValuePayload> slotValuesMap =
                extractDeviceAndModeSlots(nlpRecognizePayload);
        SlotsValuePayload deviceValue = slotValuesMap.get(SLOTS_DEVICE);
        SlotsValuePayload modeValue = slotValuesMap.get(SLOTS_MODE);
        // A mode slot alone is enough to proceed: with mode present and device absent,
        // getCameraFacing(null) returns 1.
        if (deviceValue == null && modeValue == null) {
            DraleRiaLog.warn(TAG, "device and mode value empty");
            return;
        }

        takePhoto(getCameraFacing(deviceValue), callback);
    }
}
