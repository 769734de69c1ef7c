/*
 * Turns a voice intent into a vehicle-control command, sends it over the car control channel and
 * reports at most one result to the stored directive listener. execute stores the listener, builds
 * {"VehicleControl":{slots,intentName,uri}}, resets the two flags, sends the bytes with a response
 * callback and arms a 5-second timeout on the background handler. Whichever finishes first, the
 * car response or the timeout, calls notifyResult, which clears the listener so the other path has
 * nothing to notify. The result codes are 100 for a car answer, 102 for a timeout and -100 for
 * build, channel or null-response failures.
 */
package app.carcontrol3;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.thread.TaskExecutor;
import app.util3.CarControlUtil;
import app.util3.DraleRiaLog;

import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.NewCarBean;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.CarControlNewDirectiveListener;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceControlExecutor {
    /**
     * Starts true so a timeout fired before any request does nothing. execute clears it just before
     * the command is sent and the timeout is armed.
     */
    private volatile boolean responded = true;
    /**
     * Once set, every later car response is dropped until the next execute, so the listener never
     * gets a second result after the timeout one.
     */
    private volatile boolean timedOut = false;
    /**
     * Set by execute and cleared by notifyResult after its single onResult call.
     */
    private CarControlNewDirectiveListener directiveListener;
    private static Optional<JSONObject> buildPayload(NewCarBean bean) {
        if (bean == null) {
            DraleRiaLog.warn("CarControlNewExecutor ", "newCarBean is null");
            return Optional.empty();
        }

        String intentName = bean.getIntentName();
        // Slots must be non-null and both the URI and the intent name non-empty; otherwise no
        // command is built.
        if (bean.getSlots() == null || TextUtils.isEmpty(bean.getUri()) || TextUtils.isEmpty(intentName)) {
            DraleRiaLog.warn("CarControlNewExecutor ", "invalid payload");
            return Optional.empty();
        }

        try {
            JSONObject intent = new JSONObject();
            intent.put("slots", bean.getSlots());
            intent.put("intentName", intentName);

            DraleRiaLog.warn("CarControlNewExecutor ",
                    "intentName = " + intentName);

            intent.put("uri", bean.getUri());
            JSONObject root = new JSONObject();
            root.put("VehicleControl", intent);

            return Optional.of(root);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }
    /**
     * Only logs when no listener is stored, for example on a second outcome for the same request.
     */
    private void notifyResult(int result, @Nullable Bundle bundle) {
        if (directiveListener == null) {
            DraleRiaLog.warn("CarControlNewExecutor ", "mCarControlDirectiveListener null");
            return;
        }
        directiveListener.onResult(result, bundle);
        directiveListener = null;
    }

    private void onTimeout() {
        // The timer is not removed when the response wins, so it still fires later, finds
        // responded set and returns here without notifying.
        if (responded) {
            return;
        }
        responded = true;
        DraleRiaLog.info("CarControlNewExecutor ", "response timeout");
        timedOut = true;
        notifyResult(102,
                createBundle(null, null, VoiceStringUtil.getString(R.string.network_unavilable)));
    }

    private void scheduleTimeout() {
        // Removing the pending task first keeps at most one timeout queued, so a new execute
        // restarts the 5-second window instead of adding a second timer.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(timeoutTask, 5000L);
    }
    private final Runnable timeoutTask = this::onTimeout;
    private void sendToCar(byte[] command) {
        VoiceControlCallback callback = new VoiceControlCallback() {
            @Override
            public void onCarControlResponse(JSONObject response) {
                if (timedOut) {
                    DraleRiaLog.warn("CarControlNewExecutor ", "timeout");
                    return;
                }
                // Set before any outcome is reported, so a timeout firing after this point does
                // nothing even if the response is null or malformed.
                responded = true;
                if (response == null) {
                    DraleRiaLog.warn("CarControlNewExecutor ", "response is null");
                    notifyResult(-100,
                            null);
                    return;
                }
                String retCode = "";
                String clientTts = "";
                String responseData = "";
                // getString throws on the first missing key and skips the rest. "speakText" is
                // optional and read without throwing.
                try {
                    retCode = response.getString("retCode");
                    clientTts = response.optString("speakText", "");
                    responseData = response.getString("responseData");
                } catch (JSONException ignored) {
                    DraleRiaLog.error("CarControlNewExecutor ", "parseCommandFromCar JSONException");
                }
                // Without speakText, the raw retCode and responseData are returned. With it,
                // placeholders in the text are filled from slots parsed out of responseData, and
                // only the finished text is returned. Example: retCode "0", no speakText and
                // responseData "{}" give a bundle with retCode "0" and responseDataStr "{}".
                if (TextUtils.isEmpty(clientTts)) {
                    notifyResult(100,
                            createBundle(retCode, responseData, null));
                } else {
                    DraleRiaLog.info("CarControlNewExecutor ", "device response tts");
                    String formatTtsText =
                            CarControlUtil.replacePlaceholders(clientTts, CarControlUtil.parseSlotJson(responseData));
                    notifyResult(100,
                            createBundle(null, null, formatTtsText));
                    DraleRiaLog.info("CarControlNewExecutor ",
                            "retCode: " + retCode + ", clientTts: " + clientTts + ", formatTtsText: " + formatTtsText);
                }
            }
        };

        try {
            CarDataChannelManager.getInstance().getChannel526().sendCommand(command, callback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("CarControlNewExecutor ", "CarChannelNotFoundException");
            // The listener receives an empty Bundle here, since createBundle skips empty strings.
            notifyResult(-100,
                    createBundle("", "", ""));
        }
    }
    @Nullable
    private Bundle createBundle(String code, String data, String text) {
        // Keys are added only for non-empty arguments, so createBundle(null, null, "text") holds
        // just responseText.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(code)) {
            bundle.putString("retCode", code);
        }
        if (!TextUtils.isEmpty(data)) {
            bundle.putString("responseDataStr", data);
        }
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("responseText", text);
        }
        return bundle;
    }
    public void execute(NewCarBean newCarBean, CarControlNewDirectiveListener callback) {
        this.directiveListener = callback;
        if (newCarBean == null) {
            notifyResult(-100,
                    createBundle("", "", ""));
            return;
        }

        Optional<JSONObject> payload = buildPayload(newCarBean);
        if (!payload.isPresent()) {
            notifyResult(-100,
                    createBundle("", "", ""));
            return;
        }
        // The flags are cleared before sending so the callback sees the new request's state.
        // Rejected requests return earlier and leave the flags as they were.
        byte[] command = payload.get().toString().getBytes(StandardCharsets.UTF_8);
        responded = false;
        timedOut = false;
        sendToCar(command);
        scheduleTimeout();
    }
}
