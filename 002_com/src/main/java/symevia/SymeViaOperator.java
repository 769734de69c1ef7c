/*
 * Sends voice-triggered photo requests to the car as JSON commands on data channel 522.
 * querySymeViaAbility sends command 0, and its reply sets the camera mask that operSymeVia needs.
 * operSymeVia then sends command 1 with a camera position and arms a one-second timeout on a
 * private handler thread. onDataReceive routes each reply by command number, and replies and
 * timeouts settle the request through notifyCallback. initDataChannel should run first so timeouts
 * can be posted, and releaseDataChannel resets state and stops the thread.
 */
package symevia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.voicephoto.interfaces.IOperVoicePhoto;

import app.util3.DraleRiaLog;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class SymeViaOperator implements IOperVoicePhoto, ICarDataChannel {
    // Camera position combinations, checked in this order against the supported mask
    private static final List<Integer> cameraMasks = Arrays.asList(
            1 | 1 << 1, 1 | 1 << 5, 1 | 1 << 6, 1 << 0 | 1 << 3, 1 << 0 | 1 << 4, 1 << 0 | 1 << 2
    );
    private Optional<Handler> handler = Optional.empty();
    private HandlerThread handlerThread;
    /**
     * True from sending command 1 until notifyCallback runs. While true, operSymeVia ignores
     * new requests.
     */
    private boolean isCommand0Completed;
    /**
     * Set by a command 2 reply that arrives at least one second after the last command 1 reply.
     * While it is set, the timeout settles as success and the next operSymeVia call succeeds
     * without sending anything.
     */
    private boolean isCommand2Sent;
    private ResponseCallback callback;
    private Runnable command1RunnableTask;
    private int cameraMask = -1;
    /**
     * Holds 0 after a reset, so a command 2 reply with no earlier command 1 reply always passes
     * the one-second check.
     */
    private long lastSendCommand1Time;

    {
        // The same Runnable instance is posted and removed everywhere, so removeCallbacks cancels
        // whichever timeout is pending.
        command1RunnableTask = this::handleCommand1Timeout;
    }

    /**
     * If getLooper gives null, the result is empty and every branch guarded by handler.isPresent()
     * is skipped, so no timeouts are armed.
     */
    private Optional<Handler> initOperSymeViaHandler() {
        handlerThread = new HandlerThread("mdmp-operSymeVia", 10);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            return Optional.empty();
        }
        return Optional.of(new Handler(looper));
    }

    /**
     * Returns the first entry of cameraMasks whose bits all lie in cameraMask, or else the mask
     * itself. Mask 11 contains 3, so it returns 3. Mask 65 fails 3 and 33 and matches 65. Mask 1
     * matches nothing and comes back as 1, which operSymeVia then refuses.
     */
    private int findMostNumberCameraPosition() {
        for (int position : cameraMasks) {
            if ((cameraMask & position) == position) {
                return position;
            }
        }
        return cameraMask;
    }

    private JSONObject getPositionJson(int position) {
        JSONObject jsonObject = new JSONObject();
        JSONObject cameraJson = new JSONObject();
        try {
            cameraJson.put("position", position);
            jsonObject.put("camera", cameraJson);
        } catch (JSONException e) {
            DraleRiaLog.error("OperSymeViaImpl ", "get json value exception");
        }
        return jsonObject;
    }

    /**
     * Only codes 100000 and 100004 settle the pending request, and only when a handler exists.
     * Code 0 and any other code return false and leave the request pending.
     */
    private boolean handleCommand0IncompleteState(int errorCode) {
        if (errorCode == 0) {
            return false;
        }
        if ((errorCode == 100000 || errorCode == 100004) && handler.isPresent()) {
            handler.get().removeCallbacks(command1RunnableTask);
            notifyCallback(errorCode);
            return true;
        }
        return false;
    }

    private void processCommandResult(int command, int errorCode, int commandResult) {
        switch (command) {
            case 0:
                handleCommand0Result(errorCode, commandResult);
                break;
            case 1:
                handleCommand1Result(errorCode);
                break;
            case 2:
                handleCommand2Result();
                break;
            default:
                break;
        }
    }

    /**
     * Runs one second after command 1 if no reply came, ending in failure with 100004. It also
     * runs three seconds after a late command 2 reply; then the flag is cleared and the request
     * ends in success with 100000.
     */
    private void handleCommand1Timeout() {
        DraleRiaLog.info("OperSymeViaImpl ", "don't get reply after one second or command 2 can not wait vision to oper voice");
        if (isCommand2Sent) {
            isCommand2Sent = false;
            handleCommand0IncompleteState(100000);
        } else {
            notifyCallback(100004);
        }
    }

    /**
     * A result of 0 or less, including the -1 used when data.camera is missing, keeps the previous
     * mask. A pending command 1 request is also settled here.
     */
    private void handleCommand0Result(int errorCode, int commandResult) {
        if (commandResult > 0) {
            cameraMask = commandResult;
        }
        notifyCallback(errorCode);
    }

    private void handleCommand1Result(int errorCode) {
        lastSendCommand1Time = System.currentTimeMillis();
        notifyCallback(errorCode);
    }

    private void handleCommand2Result() {
        // Example: with a command 1 reply at t=5000, a command 2 reply at t=5600 is ignored, while
        // one at t=6200 replaces the timer with a three-second one.
        if (System.currentTimeMillis() - lastSendCommand1Time < 1000) {
            return;
        }
        if (!handler.isPresent()) {
            return;
        }
        handler.get().removeCallbacks(command1RunnableTask);
        handler.get().postDelayed(command1RunnableTask, 3000);
        isCommand2Sent = true;
    }

    /**
     * Only 100000 leads to operateSuccess; every other code, including 0, leads to operateFail.
     * The busy flag is cleared even when no callback is stored.
     */
    private void notifyCallback(int errorCode) {
        if (handler.isPresent()) {
            handler.get().removeCallbacks(command1RunnableTask);
        }
        isCommand0Completed = false;
        if (callback == null) {
            DraleRiaLog.warn("OperSymeViaImpl ", "call back is null");
            return;
        }
        if (errorCode == 100000) {
            callback.operateSuccess();
        } else {
            callback.operateFail();
        }
        callback = null;
    }

    private void resetState() {
        isCommand0Completed = false;
        callback = null;
        // -1 means capability unknown. operSymeVia answers notSupport until a command 0 reply
        // sets a positive mask.
        cameraMask = -1;
        isCommand2Sent = false;
        lastSendCommand1Time = 0;
    }

    @Override
    public void initDataChannel() {
        resetState();
        if (!handler.isPresent()) {
            handler = initOperSymeViaHandler();
        }
    }

    public void onDataReceive(DMSDPDevice dpDevice, int type, byte[] data) {
        if (dpDevice == null || type != 522) {
            DraleRiaLog.warn("OperSymeViaImpl ", "dorvotixDevice is null or not symeVia data type");
            return;
        }
        DraleRiaLog.info("OperSymeViaImpl ", "type = " + type + ",whichCameras = " + this.cameraMask);
        Optional<String> command = CommonUtil.bytesToString(data);
        if (!command.isPresent()) {
            DraleRiaLog.warn("OperSymeViaImpl ", "command is empty");
            return;
        }
        try {
            JSONObject commandJson = new JSONObject(command.get());
            // optInt gives 0 for a missing key. A reply without "command" is therefore handled as
            // command 0, and one without "errorCode" as code 0.
            int commandStatus = commandJson.optInt("command");
            int errorCode = commandJson.optInt("errorCode");
            JSONObject messageData = commandJson.optJSONObject("data");
            int commandResult = -1;
            // Example: {"command":0,"data":{"camera":{"isControlSupported":11}}} yields 11.
            if (commandStatus == 0 && messageData != null && messageData.optJSONObject("camera") != null) {
                commandResult = messageData.optJSONObject("camera").optInt("isControlSupported");
            }
            processCommandResult(commandStatus, errorCode, commandResult);
        } catch (JSONException e) {
            DraleRiaLog.error("OperSymeViaImpl ", "onDataReceive voice photo exception");
        }
    }

    @Override
    public void operSymeVia(ResponseCallback callback, int cameraPosition) {
        // While a request is in flight, or when the callback is null, the call is dropped with no
        // answer.
        if (isCommand0Completed || callback == null) {
            return;
        }

        this.callback = callback;
        // The callback stays stored, but the busy flag stays false, so a later call replaces it.
        if (this.cameraMask == -1 || cameraPosition < 1) {
            this.callback.notSupport();
            return;
        }

        if (cameraPosition == 1) {
            cameraPosition = findMostNumberCameraPosition();
        }

        // Example: position 3 against mask 11 gives 3 and goes on. A result of exactly 1 means
        // only bit 0 overlaps, and the request is refused.
        int supportedPosition = cameraPosition & this.cameraMask;
        DraleRiaLog.info("OperSymeViaImpl ", "cameraPosition is " + supportedPosition);
        if (supportedPosition == 1) {
            DraleRiaLog.error("OperSymeViaImpl ", "postion not support");
            this.callback.notSupport();
            return;
        }

        // After a late command 2 reply, the next request succeeds at once without sending command
        // 1.
        if (isCommand2Sent && handler.isPresent()) {
            handler.get().removeCallbacks(command1RunnableTask);
            isCommand2Sent = false;
            notifyCallback(100000);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service", "photo");
            jsonObject.put("subService", "capability");
            jsonObject.put("command", 1);
            JSONObject positionJson = getPositionJson(supportedPosition);
            jsonObject.put("data", positionJson);
        } catch (JSONException e) {
            DraleRiaLog.error("OperSymeViaImpl ", "oper screen exception");
            return;
        }

        isCommand0Completed = true;
        DraleRiaLog.info("OperSymeViaImpl ", "uer oper voice take a photo ");
        ConnectionManager.getInstance().notifyCommandToCar(522, jsonObject.toString().getBytes(CommonUtil.UTF8));
        if (handler.isPresent()) {
            handler.get().removeCallbacks(command1RunnableTask);
            handler.get().postDelayed(command1RunnableTask, 1000);
        }
    }

    @Override
    public void querySymeViaAbility() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service", "photo");
            jsonObject.put("subService", "capability");
            jsonObject.put("command", 0);
        } catch (JSONException e) {
            DraleRiaLog.error("OperSymeViaImpl ", "querySymeViaAbility exception");
            return;
        }
        DraleRiaLog.info("OperSymeViaImpl ", "query voice photo ability");
        ConnectionManager.getInstance().notifyCommandToCar(522, jsonObject.toString().getBytes(CommonUtil.UTF8));
    }

    @Override
    public void releaseDataChannel() {
        resetState();
        if (handler.isPresent()) {
            handler.get().removeCallbacksAndMessages(null);
        }
        handler = Optional.empty();
        if (handlerThread == null) {
            DraleRiaLog.warn("OperSymeViaImpl ", "HandlerThread is null.");
            return;
        }
        handlerThread.quitSafely();
        handlerThread = null;
    }

    @Override
    public int getDataChannelType() {
        return 522;
    }
}
