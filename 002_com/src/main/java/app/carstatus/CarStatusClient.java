/*
 * Relays the car's alarm states (oil, tp, battery) to capability clients in two ways: pushed
 * changes and one-shot queries. initResource registers the single carAlarmCallback instance with
 * the car alarm data manager, and destroyResource unregisters that same instance. Each pushed
 * change builds a fresh CarStatusResponse with only the changed field set and hands it to
 * onChange. query instead reads all four values at once and always answers the callback, even when
 * the car channel is missing.
 */
package app.carstatus;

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
import com.huawei.hicar.mdmp.cardata.alarmdata.interfaces.CarAlarmDataCallBack;

public class CarStatusClient extends AbstractCapabilityClient<CarStatusResponse, CapabilityRequest> {
    /**
     * Kept as one field so the object that initResource registers is the same one that
     * destroyResource unregisters. Each event sets one field only, so in a pushed response the
     * other three fields, including carType, stay at -1.
     */
    private CarAlarmDataCallBack carAlarmCallback = new CarAlarmDataCallBack() {
        @Override
        public void onOilStateChanged(int state) {
            CarStatusResponse response = new CarStatusResponse();
            response.setOilState(state);
            CarStatusClient.this.onChange(response);
        }

        @Override
        public void onTpStateChanged(int state) {
            CarStatusResponse response = new CarStatusResponse();
            response.setTpState(state);
            CarStatusClient.this.onChange(response);
        }

        @Override
        public void onBatteryStateChanged(int state) {
            CarStatusResponse response = new CarStatusResponse();
            response.setBatteryState(state);
            CarStatusClient.this.onChange(response);
        }
    };

    @Override
    public void destroyResource() {
        // A missing car channel is logged and swallowed. Nothing is retried, so the callback stays
        // registered or unregistered as it was.
        try {
            CarDataChannelManager.getInstance().getCarAlarmDataMgr().unRegisterCallback(carAlarmCallback);
        } catch (CarChannelNotFoundException error) {
            DraleRiaLog.error("CarStatusClient ", "destroy CarChannelNotFoundException");
        }
    }

    @Override
    public void initResource() {
        try {
            CarDataChannelManager.getInstance().getCarAlarmDataMgr().registerCallback(carAlarmCallback);
        } catch (CarChannelNotFoundException error) {
            DraleRiaLog.error("CarStatusClient ", "init CarChannelNotFoundException");
        }
    }

    @Override
    public void query(CapabilityRequest request, ResponseCallback2 callback) {
        // With no callback there is nobody to answer, so the manager is not read at all.
        if (callback == null) {
            DraleRiaLog.warn("CarStatusClient ", "query car status callback is null");
            return;
        }
        CarStatusResponse response = new CarStatusResponse();
        // If the channel lookup throws partway, fields set before the throw keep their values and
        // the rest stay -1. For example, a throw on the first lookup leaves all four at -1, and
        // that response is still delivered below.
        try {
            response.setOilState(CarDataChannelManager.getInstance().getCarAlarmDataMgr().getOilState());
            response.setTpState(CarDataChannelManager.getInstance().getCarAlarmDataMgr().getTpState());
            response.setBatteryState(CarDataChannelManager.getInstance().getCarAlarmDataMgr().getBatteryState());
            response.setCarType(CarDataChannelManager.getInstance().getCarAlarmDataMgr().getCarType());
        } catch (CarChannelNotFoundException error) {
            DraleRiaLog.error("CarStatusClient ", "query CarChannelNotFoundException");
        }
        callback.onResponse(response);
    }

    @Override
    public void post(CapabilityRequest request, ResponseCallback2 callback, String duration) { }

    @Override
    public CapabilityRequest converParams(Bundle request) {
        // The Bundle is ignored, because query does not use the request.
        return CapabilityRequestSingleton.getInstance();
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_STATUS;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }
}
