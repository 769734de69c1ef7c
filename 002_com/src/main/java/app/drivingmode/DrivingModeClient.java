/*
 * Exposes the vehicle's driving mode as a capability, both pushed on change and pulled on request.
 * initResource registers the callback field with the car data channel's driving-mode manager, and
 * destroyResource unregisters that same instance. Each reported change is wrapped in a
 * DrivingModeResponse with code 0 and passed to onChange. query reads the current mode on demand
 * and answers the caller's callback directly. A missing car channel is logged rather than thrown
 * in init, destroy and query, so none of them fails on it.
 */
package app.drivingmode;

import android.os.Bundle;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ResponseCallback2;
import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.DrivingModeCallBack;

/**
 * 驾驶模式capability Client
 *
 */
public class DrivingModeClient extends AbstractCapabilityClient<DrivingModeResponse,
        CapabilityRequest> {
    /**
     * 驾驶模式变化回调
     */
    private DrivingModeCallBack callback = new DrivingModeCallBack() {
        @Override
        public void onDrivingModeChanged(int drivingMode) {
            // Every change is reported as success with code 0, and the mode value is passed
            // through unchanged from the manager.
            DrivingModeResponse response = new DrivingModeResponse(0, "success");
            response.setDrivingMode(drivingMode);
            onChange(response);
        }
    };

    @Override
    public void destroyResource() {
        try {
            // Passes the same field instance that initResource registered.
            CarDataChannelManager.getInstance().getDrivingModeMgr().unRegisterCallback(callback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("DrivingModelClient ", "destroy CarChannelNotFoundException");
        }
    }

    /**
     * Requests sent through post are ignored, so results reach callers only through query or
     * through the change callback.
     */
    @Override
    public void post(CapabilityRequest request, ResponseCallback2 callback, String packageName) {
        //do nothing
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.DRIVING_MODEL;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public void initResource() {
        try {
            CarDataChannelManager.getInstance().getDrivingModeMgr().registerCallback(callback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("DrivingModelClient ", "init CarChannelNotFoundException");
        }
    }

    @Override
    public CapabilityRequest converParams(Bundle bundle) {
        // The bundle's contents are ignored, and every call returns the object from
        // CapabilityRequestSingleton.getInstance().
        return CapabilityRequestSingleton.getInstance();
    }

    @Override
    public void query(CapabilityRequest request, ResponseCallback2 callback) {
        // A null callback ends the query early because there is nowhere to deliver the response.
        if (callback == null) {
            DraleRiaLog.warn("DrivingModelClient ", "callback is null");
            return;
        }
        DrivingModeResponse response = new DrivingModeResponse(0, "success");
        try {
            response.setDrivingMode(CarDataChannelManager.getInstance()
                    .getDrivingModeMgr().getDrivingMode());
        } catch (CarChannelNotFoundException e) {
            // When the car channel is missing, the response is still sent with code 0, but the
            // mode keeps its default of -1 from DrivingModeResponse.
            DraleRiaLog.error("DrivingModelClient ", "query CarChannelNotFoundException");
        }
        callback.onResponse(response);
    }
}
