package app.connection;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.useractivedisconnect.interfaces.IUserActiveDisconnectMgr;

import app.util3.DraleRiaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 用户主动断连：通过数据通道518告知车机本次断连由用户发起，车机据此不再自动重连
 */
public class UserActiveDisconnectMgrImpl implements ICarDataChannel, IUserActiveDisconnectMgr {
    private static final String TAG = "UserActiveDisconnectMgrImpl ";

    private static final int CHANNEL_TYPE = 518;

    @Override
    public int getDataChannelType() {
        return CHANNEL_TYPE;
    }

    @Override
    public void initDataChannel() {
    }

    @Override
    public void releaseDataChannel() {
    }

    /**
     * 车机对该通道的回复只记录日志
     */
    public void onDataReceive(DMSDPDevice device, int channelType, byte[] data) {
        DraleRiaLog.info(TAG, "onDataReceive channel " + channelType);
    }

    /**
     * 通知车机用户主动断开连接
     */
    @Override
    public void setActionToDevice() {
        JSONObject command = new JSONObject();
        try {
            command.put("userActiveDisconnect", true);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "build command fail");
            return;
        }
        DraleRiaLog.info(TAG, "setActionToDevice");
        ConnectionManager.getInstance().notifyCommandToCar(CHANNEL_TYPE,
                command.toString().getBytes(StandardCharsets.UTF_8));
    }
}
