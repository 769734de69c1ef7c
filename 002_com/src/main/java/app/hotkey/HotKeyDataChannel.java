/*
 * Receives hard-key data of channel type 509 from a connected device, decodes the bytes to a JSON
 * string, and broadcasts its KEYCODE value as a dock click. Init and release do nothing.
 */
package app.hotkey;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import app.util3.BroadcastWrapperUtil;
import app.util3.DraleRiaLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 硬按键透传
 *
 */
public class HotKeyDataChannel implements ICarDataChannel {
    @Override
    public void initDataChannel() {
    }

    @Override
    public void releaseDataChannel() {
    }

    @Override
    public int getDataChannelType() {
        return 509;
    }

    private void dispatchKeyCode(String value) {
        // 解析发送过来的key code
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject hotKeyJson = new JSONObject(value);
            // optString yields an empty string when KEYCODE is missing, and that empty code is
            // still broadcast.
            String keyCode = hotKeyJson.optString("KEYCODE");
            DraleRiaLog.info("HotKeyManager ", "key code = " + keyCode);
            BroadcastWrapperUtil.sendDockClickBroadcast(keyCode);
        } catch (JSONException e) {
            DraleRiaLog.error("HotKeyManager ", "get hot key fail");
        }
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int dataType, byte[] bytes) {
        if (dorvotixDevice == null || dataType != 509) {
            return;
        }
        // Bytes that fail to decode become null, which dispatchKeyCode drops as empty.
        dispatchKeyCode(CommonUtil.bytesToString(bytes).orElse(null));
    }
}
