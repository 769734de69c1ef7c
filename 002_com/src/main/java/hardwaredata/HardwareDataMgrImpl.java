/*
 * Exchanges hardware and network information with the car over data channel 17. Each ask method
 * sends a bare command id and then a JSON form with version 2.0. Replies come in through
 * onDataReceive, are parsed as JSON and are routed by cmdId to the validator, the socket managers
 * or the socket data channel. A cmdId 2 reply stores the car and phone IPs and sets up the WLAN
 * whitelist and the socket services. initDataChannel and releaseDataChannel clear the stored IPs.
 */
package hardwaredata;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.hardwaredata.interfaces.IHardwareDataMgr;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.obnolio.interfaces.IObnoLioMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import mivenia.MiveNiaValidator;

import app.util3.DraleRiaLog;

import app.socketlog.DataSocketManager;
import app.socketlog.SocketDataChannel;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;

import wlan.WlanChannelWhiteOper;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class HardwareDataMgrImpl implements IHardwareDataMgr, ICarDataChannel {
    private static final String TAG = "HardwareDataMgrImpl ";

    /**
     * Null until a cmdId 2 reply arrives and again after initDataChannel; a reply without the key
     * stores an empty string.
     */
    private String carIp;

    private String phoneIp;

    private void initObnoLio() {
        try {
            IObnoLioMgr mgr = CarDataChannelManager.getInstance().getObnoLioMgr();
            // A null manager is skipped and a missing channel is only logged, so applyCarInfo
            // still goes on to requestInitServer.
            if (mgr != null) {
                mgr.init();
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "internet mgr not found");
        }
    }

    private void parseEngineData(String data) {
        if (TextUtils.isEmpty(data)) {
            DraleRiaLog.warn(TAG, "parseEngineData command null");
            return;
        }
        Optional<JSONObject> object = CommonUtil.toJsonObject(data);
        if (!object.isPresent()) {
            DraleRiaLog.warn(TAG, "parseEngineData json error");
            return;
        }
        // A missing cmdId gives an empty string, and the switch has no default, so that case and
        // unknown ids are only logged. For example {"cmdId":"4"} passes the raw text to
        // connectEvent.
        String cmdId = object.get().optString("cmdId");
        DraleRiaLog.info(TAG, "cmdId = " + cmdId);
        switch (cmdId) {
            case "1":
                MiveNiaValidator.getInstance().onHardwareInfoReceived(data);
                break;
            case "2":
                // Only cmdId 2 reads the nested info object; the other branches get the raw text.
                applyCarInfo(object.get().optJSONObject("info"));
                break;
            case "3":
                DataSocketManager.getInstance().connectLog(data);
                break;
            case "4":
                DataSocketManager.getInstance().connectEvent(data);
                break;
            case "5":
                SocketDataChannel.getInstance().requestAccept(data);
                break;
            case "6":
                SocketDataChannel.getInstance().setSupportNewChannel(true);
                break;
        }
    }

    private void applyCarInfo(JSONObject info) {
        if (info == null) {
            return;
        }
        carIp = info.optString("carIp");
        phoneIp = info.optString("phoneIp");
        // The app's own package is added before enabling; the browser package is added only when
        // the current device's DEVICE_TYPE is "2".
        WlanChannelWhiteOper.getInstance().addPackageToWhite(CarApplication.getAppContext().getPackageName());
        WlanChannelWhiteOper.getInstance().enable();
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && "2".equals(deviceInfo.getDetail("DEVICE_TYPE"))) {
            WlanChannelWhiteOper.getInstance().addPackageToWhite("com.huawei.browser");
        }
        // These steps run after both IP fields have been updated.
        DataSocketManager.getInstance().register();
        initObnoLio();
        SocketDataChannel.getInstance().requestInitServer();
    }

    @Override
    public void askHardwareInfo() {
        DraleRiaLog.info(TAG, "ask hardware info");
        // The bare "1" goes out first, then the same request as JSON; both use channel 17.
        ConnectionManager.getInstance().notifyCommandToCar(17,
            "1".getBytes(CommonUtil.UTF8));
        JSONObject object = new JSONObject();
        try {
            object.put("cmdId", "1");
            object.put("version", "2.0");
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "write version 2 json error");
        }
        ConnectionManager.getInstance().notifyCommandToCar(17,
            object.toString().getBytes(CommonUtil.UTF8));
    }

    @Override
    public void askNetworkInfo() {
        DraleRiaLog.info(TAG, "ask network info");
        ConnectionManager.getInstance().notifyCommandToCar(17,
            "2".getBytes(CommonUtil.UTF8));
        JSONObject object = new JSONObject();
        try {
            object.put("cmdId", "2");
            object.put("version", "2.0");
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "write version 2 json error");
        }
        ConnectionManager.getInstance().notifyCommandToCar(17,
            object.toString().getBytes(CommonUtil.UTF8));
    }

    @Override
    public void initDataChannel() {
        carIp = null;
        phoneIp = null;
    }

    @Override
    public void releaseDataChannel() {
        initDataChannel();
        WlanChannelWhiteOper.getInstance().release();
    }

    @Override
    public String getCarIp() {
        return carIp;
    }

    @Override
    public int getDataChannelType() {
        // Matches the channel id that onDataReceive filters on and that the outgoing commands use.
        return 17;
    }

    @Override
    public String getPhoneIp() {
        return phoneIp;
    }

    public void onDataReceive(DMSDPDevice device, int channelId, byte[] data) {
        // Data from a null device or another channel is dropped, as are bytes that bytesToString
        // cannot decode.
        if (device == null || channelId != 17) {
            return;
        }
        Optional<String> command = CommonUtil.bytesToString(data);
        if (!command.isPresent()) {
            return;
        }
        parseEngineData(command.get());
    }
}
