/*
 * Handles data channel 535. Each message is decoded to text and parsed as JSON, and its isBlocking
 * flag is passed to FpsControlManager.updateFpsLock. Init does nothing and release only logs.
 */
package datachannel;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import camera.status.FpsControlManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.common.CommonUtil;

/**
 * 通道号：535
 *
 */
public class CodecAbilityChannel implements ICarDataChannel {
    @Override
    public int getDataChannelType() {
        return 535;
    }

    @Override
    public void initDataChannel() {

    }

    public void onDataReceive(DMSDPDevice device, int dataType, byte[] data) {
        if (device == null || dataType != 535) {
            DraleRiaLog.warn(":CodecAbilityImpl: ", "device is null or type is not CODEC_ABILITY");
            return;
        }
        // Bytes that decode to nothing become an empty string and are dropped by the emptiness
        // check below.
        String command = CommonUtil.bytesToString(data).orElse("");
        DraleRiaLog.debug(":CodecAbilityImpl: ", " command : " + command);
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn(":CodecAbilityImpl: ", "empty command");
            return;
        }
        try {
            JSONObject commandJson = JSON.parseObject(command);
            // getBooleanValue yields false when the key is absent. For example,
            // {"isBlocking":true} locks the frame rate, while {} calls updateFpsLock(false).
            boolean isBlocking = commandJson.getBooleanValue("isBlocking");
            FpsControlManager.updateFpsLock(isBlocking);
        } catch (JSONException exception) {
            DraleRiaLog.error(":CodecAbilityImpl: ", "get calender data status exception");
        }
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.debug(":CodecAbilityImpl: ", "release codec ability channel");
    }
}
