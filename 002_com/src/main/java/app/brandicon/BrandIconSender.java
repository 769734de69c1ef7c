/*
 * Requests the car's brand icon over a car data channel and passes the reply on. askBrandIconData
 * reads the current device's CAR_BRAND detail; if a brand is present, it sends a small JSON
 * command on channel 502 asking for PNG data. onDataReceive hands any payload that arrives on that
 * same channel to the connection manager's brand icon handler. initDataChannel and
 * releaseDataChannel do nothing, because the class keeps no channel state of its own.
 */
package app.brandicon;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.brandicon.interfaces.IBrandIconOper;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 品牌索取
 *
 */
public class BrandIconSender implements IBrandIconOper, ICarDataChannel {
    private static final String LOG_TAG = "BrandIconOperImpl ";

    private static final int CHANNEL_BRAND_ICON = 502;

    @Override
    public void initDataChannel() {
    }

    @Override
    public void releaseDataChannel() {
    }

    @Override
    public void askBrandIconData() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }
        String brand = deviceInfo.getDetail("CAR_BRAND");
        // A missing, empty or "notsupport" brand means the car offers no icon, so no request is
        // sent.
        if ("notsupport".equals(brand) || TextUtils.isEmpty(brand)) {
            DraleRiaLog.info(LOG_TAG, "car not support brand information");
            return;
        }
        JSONObject jobj = new JSONObject();
        try {
            // The command body is {"brandIconData":"PNG"}, encoded as UTF-8 before it is sent.
            jobj.put("brandIconData", "PNG");
        } catch (JSONException e) {
            DraleRiaLog.error(LOG_TAG, "notifyCommandToDevice json data error");
        }
        ConnectionManager.getInstance().notifyCommandToCar(CHANNEL_BRAND_ICON,
                jobj.toString().getBytes(CommonUtil.UTF8));
    }

    @Override
    public int getDataChannelType() {
        return CHANNEL_BRAND_ICON;
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int channel, byte[] data) {
        // Payloads on other channel numbers, or that arrive with no device, are dropped.
        if (dorvotixDevice != null && channel == CHANNEL_BRAND_ICON) {
            ConnectionManager.getInstance().handleBrandIcon(data);
        }
    }
}
