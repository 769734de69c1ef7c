/*
 * Tells the car, on channel type 532, whether the projected screen has gone to the background, and
 * logs the car's reply. notifyScreenToBackground builds
 * {"ProjectAction":{"Background":true|false}} and sends it as UTF-8 bytes through
 * ConnectionManager. onDataReceive filters by device and type and only logs RespCode. Init and
 * release only log, since the class holds no state.
 */
package car.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import app.util3.DraleRiaLog;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机屏幕背屏通道实现类
 *
 */
public class ScreenToBackgroundImpl implements ICarDataChannel {
    /**
     * 消息打印TAG
     **/
    private static final String TAG = ":ScreenToBackgroundImpl ";

    /**
     * 投屏消息类型键名
     **/
    private static final String KEY_PROJECT_ACTION = "ProjectAction";

    /**
     * 背景投屏消息键名
     **/
    private static final String KEY_BACKGROUND = "Background";

    /**
     * 背屏状态消息键值
     **/
    private static final String KEY_RESP_CODE = "RespCode";

    /**
     * 通知车机背屏状态
     *
     * @param mIsBackground 当前状态
     */
    public void notifyScreenToBackground(boolean mIsBackground) {
        DraleRiaLog.info(TAG, "notifyScreenToBackground: toBackground is " + mIsBackground);
        JSONObject statusInfo = new JSONObject();
        JSONObject projectAction = new JSONObject();
        // The catch only logs; statusInfo is still sent afterwards, and it may lack the
        // ProjectAction entry if a put failed.
        try {
            projectAction.put(KEY_BACKGROUND, mIsBackground);
            statusInfo.put(KEY_PROJECT_ACTION, projectAction);
        } catch (com.alibaba.fastjson.JSONException e) {
            DraleRiaLog.error(TAG, "write version 2 json error");
        }
        // Sent without waiting for a reply; any answer comes later through onDataReceive and is
        // not matched to this call.
        ConnectionManager.getInstance().notifyCommandToCar(532, statusInfo.toString().getBytes(CommonUtil.UTF8));
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int code, byte[] data) {
        // Data from a missing device or on any other channel type is logged and ignored.
        if (dorvotixDevice == null || code != 532) {
            DraleRiaLog.warn(TAG, "invalid device or type is not SCREEN_TO_BACKGROUND");
            return;
        }
        Optional<String> command = CommonUtil.bytesToString(data);
        if (!command.isPresent()) {
            DraleRiaLog.warn(TAG, "receive without data");
            return;
        }
        try {
            JSONObject statusJson = JSON.parseObject(command.get());
            // The reply's code is only logged; it changes no state and triggers no retry.
            DraleRiaLog.info(TAG, "respCode = " + statusJson.getIntValue(KEY_RESP_CODE));
        } catch (com.alibaba.fastjson.JSONException e) {
            DraleRiaLog.error(TAG, "get data status exception");
        }
    }

    @Override
    public void initDataChannel() {
        DraleRiaLog.info(TAG, "init screen to background data channel");
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.info(TAG, "release screen to background data channel");
    }

    @Override
    public int getDataChannelType() {
        return 532;
    }
}
