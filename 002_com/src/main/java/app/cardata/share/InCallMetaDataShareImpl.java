/*
 * Pushes in-call metadata to the car as JSON on channel type 516 while audio is routed to the car.
 * setInCallData stores the bean and starts a send loop on a handler obtained from the metadata
 * ability object. On each tick the runnable sends the bean and re-posts itself one second later,
 * until the call status is 0 or 7. It sends only once per start when the socket channel supports
 * the new channel. sendingFlag keeps a single loop alive, and initDataChannel must run first
 * because it fetches the ability object that supplies the handler.
 */
package app.cardata.share;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.socketlog.SocketDataChannel;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IInCallMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.InCallMetaDataBean;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class InCallMetaDataShareImpl implements IInCallMetaDataOper, ICarDataChannel,
        AudioChangeController.AudioOutputChangeListener {
    private static final String TAG = "InCallMetaDataShareImpl ";

    /**
     * Empty until the first startSending; each start refreshes it from the ability object.
     */
    private Optional<Handler> handler = Optional.empty();
    /**
     * Latest bean, written by setInCallData and cacheData and read by the runnable; cleared when
     * the call ends or the channel is released.
     */
    private InCallMetaDataBean inCallData;
    private boolean audioFromCar = true;
    private IMetaDataAbilityOper metaDataOper;
    /**
     * True while the runnable is posted or running; every stop path inside the runnable clears it
     * so a later startSending can begin a new loop.
     */
    private AtomicBoolean sendingFlag = new AtomicBoolean(false);

    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if (!audioFromCar) {
                DraleRiaLog.warn(TAG, "sound is not from car");
                sendingFlag.set(false);
                return;
            }

            if (inCallData == null) {
                DraleRiaLog.warn(TAG, "mInCallMetaDataBean is null");
                sendingFlag.set(false);
                return;
            }

            if (!handler.isPresent()) {
                DraleRiaLog.warn(TAG, "mHandle is null");
                sendingFlag.set(false);
                return;
            }

            sendMetaData(inCallData);
            // On the new channel one send per start is enough, so the loop ends here; later
            // updates arrive through setInCallData.
            if (SocketDataChannel.getInstance().isSupportNewChannel()) {
                sendingFlag.set(false);
                return;
            }

            int callStatus = inCallData.getCallStatus();
            // Statuses 0 and 7 end the loop and drop the cached bean, so a later
            // sendCurrentDataToCar sends nothing.
            if (callStatus == 0 || callStatus == 7) {
                DraleRiaLog.warn(TAG, "call finished,stop send incall data to HMI");
                sendingFlag.set(false);
                inCallData = null;
            } else {
                // Removing before re-posting keeps at most one pending copy; with status 1 the
                // bean is sent at 0 ms, 1000 ms, 2000 ms and so on.
                handler.get().removeCallbacks(sendRunnable);
                handler.get().postDelayed(sendRunnable, 1000L);
            }
        }
    };

    @Override
    public int getDataChannelType() {
        return 516;
    }

    @Override
    public void initDataChannel() {
        AudioChangeController.getInstance().addAudioOutputChangeListener(this);
        audioFromCar = true;
        metaDataOper = null;
        // If the lookup throws, metaDataOper stays null, getHandler returns empty and startSending
        // clears the flag without sending.
        try {
            metaDataOper = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get media meta data ability mgr error");
        }
        sendingFlag.set(false);
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.debug(TAG, "releaseDataChannel");
        // Clearing the flag and removing the pending run stops the loop; the handler reference
        // itself is kept.
        sendingFlag.set(false);
        if (handler.isPresent()) {
            handler.get().removeCallbacks(sendRunnable);
        }
        AudioChangeController.getInstance().removeAudioOutputChangeListener(this);
        audioFromCar = true;
        inCallData = null;
        InCallMetaDataAuthManager.getInstance().release();
    }

    public void onDataReceive(DMSDPDevice device, int type, byte[] payload) {
        // Only non-null devices on type 516 are decoded, and the parsed reply is only logged.
        if (device == null || type != 516) {
            return;
        }
        Optional<String> optionalString = CommonUtil.bytesToString(payload);
        if (optionalString.isPresent()) {
            parseResponse(optionalString.get());
        }
    }

    @Override
    public void sendCurrentDataToCar() {
        if (inCallData == null) {
            DraleRiaLog.warn(TAG, "send data is null");
            return;
        }
        // Statuses 7 and 8 are skipped; any other status re-enters setInCallData, so the car-need
        // check still applies.
        if (inCallData.getCallStatus() != 7
                && inCallData.getCallStatus() != 8) {
            DraleRiaLog.debug(TAG, "send cached data");
            setInCallData(inCallData);
        } else {
            DraleRiaLog.warn(TAG, "call data is disconnect, no need to send");
        }
    }

    @Override
    public void onAudioOutputChanged(AudioDeviceType deviceType) {
        if (deviceType == null) {
            DraleRiaLog.warn(TAG, "deviceType is null");
            return;
        }
        // The flag is true only for DEVICE_CAR, and sending resumes only in that case.
        audioFromCar = deviceType == AudioDeviceType.DEVICE_CAR;
        // Switching away from the car does not cancel a pending run; the runnable sees
        // audioFromCar false on its next tick and stops itself.
        if (audioFromCar && inCallData != null && isNeedMetaData()) {
            startSending();
        }
    }

    @Override
    public void setInCallData(@Nullable InCallMetaDataBean data) {
        DraleRiaLog.debug(TAG, "send incall data");
        if (data == null || !isNeedMetaData()) {
            DraleRiaLog.warn(TAG, "inCallData is null or HMI no need incall meta data");
            return;
        }
        // Replacing the bean while a loop runs is enough: the loop reads the field on its next
        // tick.
        inCallData = data;
        startSending();
    }

    @Override
    public void cacheData(InCallMetaDataBean data) {
        if (data == null) {
            DraleRiaLog.warn(TAG, "data is null");
            return;
        }
        DraleRiaLog.debug(TAG, "cache data");
        inCallData = data;
    }

    private void startSending() {
        // getAndSet checks and claims the flag in one step, so two callers cannot both post the
        // runnable.
        if (sendingFlag.getAndSet(true)) {
            return;
        }
        handler = getHandler();
        if (!handler.isPresent()) {
            DraleRiaLog.warn(TAG, "mHandler no aviliable");
            sendingFlag.set(false);
            return;
        }

        DraleRiaLog.debug(TAG, "postDelayed");
        handler.get().removeCallbacks(sendRunnable);
        handler.get().post(sendRunnable);
    }

    /**
     * Returns empty without touching the field when metaDataOper is null; otherwise the ability
     * object's handler is stored in the field and returned.
     */
    private Optional<Handler> getHandler() {
        if (metaDataOper == null) {
            DraleRiaLog.warn(TAG, "mMetaDataAlibityOper is null");
            return Optional.empty();
        }
        Optional<Handler> temp = metaDataOper.provideMetaDataHandler();
        if (handler.isPresent()) {
            if (handler != temp) {
                handler = temp;
            }
        } else {
            DraleRiaLog.debug(TAG, "getHandler InCall");
            handler = temp;
        }
        return handler;
    }

    /**
     * Asks the manager each time rather than using the cached metaDataOper; a missing channel
     * counts as not needed.
     */
    private boolean isNeedMetaData() {
        try {
            IMetaDataAbilityOper metaDataOperTemp = CarDataChannelManager.getInstance()
                    .getMetaDataAbilityOper();
            return metaDataOperTemp != null && metaDataOperTemp.isNeedCallMetaData();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get call meta data ability mgr error");
            return false;
        }
    }

    private void parseResponse(String responseStr) {
        if (TextUtils.isEmpty(responseStr)) {
            DraleRiaLog.warn(TAG, "command is empty");
            return;
        }
        try {
            JSONObject responseObject = new JSONObject(responseStr);
            // optInt yields 0 when RespCode is absent; the value is only logged.
            int responseCode = responseObject.optInt("RespCode");
            DraleRiaLog.debug(TAG, "responseData=" + responseCode);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "onDataReceive sensor data exception");
        }
    }

    /**
     * Builds {"CallData":{...bean fields...}} and sends it only if the car still needs call data
     * and the device is authorized; a failed serialization returns silently.
     */
    private void sendMetaData(InCallMetaDataBean bean) {
        if (bean == null) {
            return;
        }
        Optional<String> optionalString = GsonWrapperUtils.toJsonString(bean);
        if (!optionalString.isPresent()) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("CallData", new JSONObject(optionalString.get()));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "json exception");
            return;
        }
        if (!isNeedMetaData()) {
            DraleRiaLog.warn(TAG, "no need to send meta data");
            return;
        }
        if (!InCallMetaDataAuthManager.getInstance().isCanSendMetadata()) {
            DraleRiaLog.warn(TAG, "current device not authorized");
            return;
        }
        SocketDataChannel.getInstance().sendDataToRemote(516,
                jsonObj.toString());
    }
}
