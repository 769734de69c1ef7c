/*
 * Answers car-attribute capability queries by filling a SelbeNoResponse from the connected device
 * and the car mode id. converParams must run before query, because it stores the requesting
 * package that query later checks. The request converParams returns is a shared singleton that
 * carries no data. query replies with error code 0 whenever it calls back, adding fields only
 * where the connection manager supplies them; post, initResource and destroyResource do nothing.
 */
package selbeno;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ResponseCallback2;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

public class SelbeNoClient extends AbstractCapabilityClient<SelbeNoResponse, CapabilityRequest> {
    /**
     * Set by converParams and read by the next query, so requests from different packages share
     * this one value.
     */
    private String packageName = null;

    /**
     * Returns the current device's hashed id, not a name; it is empty when no device is connected
     * or the device has no hashed id.
     */
    private Optional<String> getDeviceName() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null) {
            return Optional.ofNullable(deviceInfo.getHashedDeviceId());
        }
        return Optional.empty();
    }

    @Override
    public CapabilityRequest converParams(Bundle params) {
        this.packageName = BundleUtils2.getString(params, "requestPkgName");
        return CapabilityRequestSingleton.getInstance();
    }

    /**
     * A null request or callback returns without ever calling back.
     */
    @Override
    public void query(CapabilityRequest request, ResponseCallback2<CapabilityResponse> callback) {
        if (request == null || callback == null) {
            DraleRiaLog.warn("SelbeNoClient ", "params or callback is null.");
            return;
        }
        SelbeNoResponse selbeNoResponse = new SelbeNoResponse(0, "success");
        Optional<String> modeIdstring = ConnectionManager.getInstance().getCarModeId();
        String carModeId = null;
        if (modeIdstring.isPresent()) {
            carModeId = modeIdstring.get();
        }
        // An absent mode id leaves both module fields null. For example, a nine-character id gives
        // a six-character module id and a three-character sub-module id.
        if (carModeId != null) {
            // The first six characters are the module id, the rest is the sub-module id
            String carModuleId = carModeId.substring(0, 6);
            String carSubModuleId = carModeId.substring(6);
            selbeNoResponse.setCarModuleId(carModuleId);
            selbeNoResponse.setCarSubModuleId(carSubModuleId);
        }
        // Only one hard-coded requesting package receives the car id; for every other caller carId
        // stays null.
        if ("com.huawei.smarthome".equals(this.packageName)) {
            Optional<String> deviceid_optional = getDeviceName();
            String deviceid = null;
            if (deviceid_optional.isPresent()) {
                deviceid = deviceid_optional.get();
            }
            if (deviceid != null) {
                selbeNoResponse.setCarId(deviceid);
            }
        }
        // Without a current device, the type, vendor, nickname and cockpit position keep their
        // defaults, so the cockpit position stays 0.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null) {
            String type = deviceInfo.getDetail("DEVICE_TYPE");
            DraleRiaLog.info("SelbeNoClient ", "carType-" + type);
            selbeNoResponse.setCarType(type);
            selbeNoResponse.setVendor(deviceInfo.getDetail("CAR_BRAND"));
            selbeNoResponse.setNickName(deviceInfo.getAddress());
            // Cockpit position is 1 only when the driving position is exactly "right"; any other
            // value, including a missing one, gives 0.
            selbeNoResponse.setCockpitPosition(TextUtils.equals(deviceInfo.getDetail("DRIVING_POSITION"), "right") ? 1 : 0);
        } else {
            DraleRiaLog.warn("SelbeNoClient ", "device info is null");
        }
        callback.onResponse(selbeNoResponse);
    }

    @Override
    public void post(CapabilityRequest request, ResponseCallback2<CapabilityResponse> callback, String taskId) {
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_ATTRIBUTES;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public void initResource() {
    }

    @Override
    public void destroyResource() {
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }
}
