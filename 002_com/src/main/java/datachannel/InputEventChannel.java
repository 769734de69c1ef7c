/*
 * Handles data channel 8 in two phases, switched by paramsApplied. Until a message with a usable
 * fps parameter arrives, each message is parsed as JSON, and fps, width and height are passed to
 * FpsControlManager.initFps. After that, only one-byte messages count, and they set the calling
 * status. Both initDataChannel and releaseDataChannel reset the flag, so the next session starts
 * in the parameter phase again.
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

import java.util.HashMap;
import java.util.Map;
import com.huawei.hicar.common.CommonUtil;

/**
 * 通道号：8。首条消息携带帧率参数，之后每条消息为单字节状态
 *
 */
public class InputEventChannel implements ICarDataChannel {
    /**
     * The flag becomes true only after initFps has been given an fps value. It is reset on init
     * and on release.
     */
    private boolean paramsApplied = false;

    @Override
    public int getDataChannelType() {
        return 8;
    }

    @Override
    public void initDataChannel() {
        paramsApplied = false;
    }

    private void parseParams(byte[] data) {
        String command = CommonUtil.bytesToString(data).orElse("");
        DraleRiaLog.debug(":InputEventMgrImpl: ", " command : " + command);
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn(":InputEventMgrImpl: ", "empty command");
            return;
        }
        JSONObject commandJson = JSON.parseObject(command);

        if (commandJson.containsKey("params")) {
            String params = commandJson.getString("params");
            // params holds comma-separated "key value" pairs. For example, "fps 30,width
            // 1920,height 1080" maps to fps=30, width=1920 and height=1080. A pair without a space
            // aborts the whole message with nothing applied, so the next message is parsed as
            // parameters again.
            String[] paramList = params.split(",");
            Map<String, String> paramMap = new HashMap<>();
            for (String param : paramList) {
                String[] paramItem = param.split(" ");
                if (paramItem.length <= 1) {
                    return;
                }
                paramMap.put(paramItem[0], paramItem[1]);
            }
            // 获取targetFps
            String targetFpsStr = paramMap.get("fps");
            // fps is required. width and height may be absent and are then passed as null.
            if (TextUtils.isEmpty(targetFpsStr)) {
                return;
            }
            String widthStr = paramMap.get("width");
            String heightStr = paramMap.get("height");
            paramsApplied = true;
            FpsControlManager.initFps(targetFpsStr, widthStr, heightStr);
        }
    }

    public void onDataReceive(DMSDPDevice device, int dataType, byte[] data) {
        if (device == null || dataType != 8) {
            DraleRiaLog.warn(":InputEventMgrImpl: ", "device is null or type is not SCENE_META_DATA");
            return;
        }
        if (data == null) {
            return;
        }
        if (paramsApplied) {
            // Once the parameters are applied, any message longer or shorter than one byte is
            // ignored.
            if (data.length != 1) {
                return;
            }
            // A byte of 0 means calling is true and a byte of 1 means false. Any other value
            // leaves the calling status unchanged.
            int eventStatus = data[0];
            if (eventStatus == 0 || eventStatus == 1) {
                boolean isCalling = (eventStatus == 0);
                FpsControlManager.setCallingStatic(isCalling);
            }
        } else {
            try {
                parseParams(data);
            } catch (JSONException exception) {
                DraleRiaLog.error(":InputEventMgrImpl: ", "get car some message failed");
            }
        }
    }

    @Override
    public void releaseDataChannel() {
        paramsApplied = false;
    }
}
