/*
 * Asks the car for its virtual-modem ability with a JSON request and stores each changed answer in
 * the current DeviceInfo's "virtualModem" detail. isSupportVirtualModem derives its boolean from
 * that detail, and enableVoiceAndCapsule holds the voice/capsule flag; EvleBexController.init
 * reads both. Replies flow from onDataReceive to handleCapabilityResponse and then to
 * updateVirtualModemAbility, which stores a change and notifies the audio controller and
 * EvleBexController.
 */
package app.evlebex;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.hicar.mdmp.cardata.evlebex.interfaces.IEvleBex;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * Tracks the car's virtual-modem ability over data channel 523 and pushes changes to
 * EvleBexController and the audio controller.
 */
public class EvleBexImpl implements IEvleBex, ICarDataChannel {
    /**
     * Starts true and is reset to true whenever the channel is initialised or released. Only a
     * reply with code 100003 and a data object can set it false.
     */
    private boolean enableVoiceAndCapsule = true;
    /**
     * Caches the result of the last refreshSupportVirtualModem. updateVirtualModemAbility compares
     * against it but never writes it.
     */
    private boolean supportVirtualModem;

    /**
     * Has three outcomes. The first 100000 reply with no stored detail is only logged, leaving the
     * detail empty, which refresh already reads as supported. A reply matching the cached ability
     * and flag is ignored. Anything else is stored and pushed: for example, with the cached value
     * true, a 100003 reply gives (false == true) = false, so "100003" is stored and the controller
     * is told false.
     */
    private void updateVirtualModemAbility(int ability, boolean enableVoiceAndCapsules) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceInfo.getDetail("virtualModem")) && 100000 == ability) {
            DraleRiaLog.info("EvleBexImpl ", "init ability");
        } else if (ability == 100000 == this.supportVirtualModem && enableVoiceAndCapsules == this.enableVoiceAndCapsule) {
            DraleRiaLog.info("EvleBexImpl ", "ability not change");
        } else {
            deviceInfo.putDetail("virtualModem", String.valueOf(ability));
            this.enableVoiceAndCapsule = enableVoiceAndCapsules;
            AudioChangeController.getInstance().notifyChangeVirtualModem();
            EvleBexController.getInstance().notifyVirtualModemChange(100000 == ability, enableVoiceAndCapsules);
            if ("2".equals(deviceInfo.getDetail("CONNECT_ABILITY_KEY"))) {
                BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
                if (bluetoothManager != null) {
                    bluetoothManager.startWaitingForPeer(deviceInfo.getHashedDeviceName(), deviceInfo.getScreenHeight());
                }
            } else {
                DraleRiaLog.warn("EvleBexImpl ", "not support usb only");
            }
        }
    }

    /**
     * No current device, or no stored ability, counts as supported. Otherwise only the exact
     * string "100000" does.
     */
    private void refreshSupportVirtualModem() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn("EvleBexImpl ", "cur device is null");
            this.supportVirtualModem = true;
            return;
        }
        String ability = deviceInfo.getDetail("virtualModem");
        if (TextUtils.isEmpty(ability)) {
            DraleRiaLog.info("EvleBexImpl ", "ability is null");
            this.supportVirtualModem = true;
        } else {
            this.supportVirtualModem = String.valueOf(100000).equals(ability);
        }
    }

    /**
     * Replies for other services or subservices are dropped, and a missing errorCode reads as 0.
     * Only code 100003 with a data object changes the flag: showCallUI 1 or absent gives true, and
     * any other value gives false. Malformed JSON is logged and changes nothing.
     */
    private void handleCapabilityResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (!"virtualModem".equals(json.optString("service")) || !"capability".equals(json.optString("subService"))) {
                return;
            }
            int ability = json.optInt("errorCode");
            DraleRiaLog.info("EvleBexImpl ", "ability = " + ability);
            boolean isEnableVoiceAndCapsule = this.enableVoiceAndCapsule;
            if (ability == 100003) {
                JSONObject jsonData = json.optJSONObject("data");
                if (jsonData != null) {
                    boolean isShowCallUi;
                    if (jsonData.optInt("showCallUI", 1) == 1) {
                        isShowCallUi = true;
                    } else {
                        isShowCallUi = false;
                    }
                    isEnableVoiceAndCapsule = isShowCallUi;
                    DraleRiaLog.info("EvleBexImpl ", "isEnableVoiceAndCapsule = " + isEnableVoiceAndCapsule);
                }
            }
            updateVirtualModemAbility(ability, isEnableVoiceAndCapsule);
        } catch (JSONException e) {
            DraleRiaLog.error("EvleBexImpl ", "handle exception");
        }
    }

    @Override
    public boolean isSupportVirtualModem() {
        refreshSupportVirtualModem();
        DraleRiaLog.info("EvleBexImpl ", "isSupportVirtualModem, " + this.supportVirtualModem);
        return this.supportVirtualModem;
    }

    /**
     * Acts only on a non-null device, channel type 523 and a non-empty payload. A payload that
     * cannot be turned into a string is dropped.
     */
    public void onDataReceive(DMSDPDevice device, int dataType, byte[] data) {
        DraleRiaLog.info("EvleBexImpl ", "on data receive");
        if (device != null && dataType == 523 && data != null && data.length != 0) {
            CommonUtil.bytesToString(data).ifPresent(new Consumer<String>() {
                @Override
                public void accept(String data) {
                    EvleBexImpl.this.handleCapabilityResponse(data);
                }
            });
        }
    }

    @Override
    public void querySupportVirtualModem() {
        JSONObject json = new JSONObject();
        try {
            json.put("service", "virtualModem");
            json.put("subService", "capability");
            json.put("command", 0);
            DraleRiaLog.info("EvleBexImpl ", "query modem ability");
            ConnectionManager.getInstance().notifyCommandToCar(523, json.toString().getBytes(CommonUtil.UTF8));
        } catch (JSONException e) {
            DraleRiaLog.error("EvleBexImpl ", "notifyCommandToDevice json data error");
        }
    }

    @Override
    public int getDataChannelType() {
        return 523;
    }

    @Override
    public void initDataChannel() {
        this.enableVoiceAndCapsule = true;
    }

    @Override
    public boolean isEnableVoiceAndCapsule() {
        return this.enableVoiceAndCapsule;
    }

    @Override
    public void releaseDataChannel() {
        this.enableVoiceAndCapsule = true;
    }
}
