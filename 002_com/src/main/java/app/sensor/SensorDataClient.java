/*
 * Exposes car sensor data to third-party callers through the capability framework. initResource
 * registers one callback with the car data channel, and destroyResource unregisters that same
 * callback. Each pushed reading is wrapped as a success result and handed to onChange. post
 * records which data types a caller's package needs, from a small bit mask. query returns the
 * latest reading once. A missing channel is only logged.
 */
package app.sensor;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.hicar.mdmp.cardata.sensordata.interfaces.SensorDataCallback;

import app.capability.callback.ResponseCallback2;
import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;
import sensor2.SensorBeanData;

/**
 * 车端传感器接口
 *
 */
public class SensorDataClient extends AbstractCapabilityClient<SensorData, SensorDataRequest> {
    private SensorDataCallback callback = new SensorDataCallback() {
        @Override
        public void getSensorData(SensorBeanData sensorData) {
            SensorData data = new SensorData(0, "success");
            data.setSensorData(sensorData);
            SensorDataClient.this.onChange(data);
        }
    };

    @Override
    public SensorDataRequest converParams(Bundle extra) {
        SensorDataRequest request = new SensorDataRequest();
        request.initRequest(extra);
        return request;
    }

    @Override
    public void post(SensorDataRequest request, ResponseCallback2 callback, String cardId) {
        // The card id is only checked for emptiness; the package name from the callback is what
        // gets registered.
        if (request == null || callback == null || TextUtils.isEmpty(cardId)) {
            DraleRiaLog.warn("SensorDataClient ", "request or callback null");
            return;
        }
        int command = request.getCommand();
        // the command is a non-negative bit mask of at most 4 bits
        if (command < 0 || Integer.toBinaryString(command).length() > 4) {
            DraleRiaLog.warn("SensorDataClient ", "sensor request format not right");
            return;
        }
        String realPkgName = callback.getPackageName();
        if (TextUtils.isEmpty(realPkgName)) {
            DraleRiaLog.warn("SensorDataClient ", "realPkgName is empty");
            return;
        }
        try {
            CarDataChannelManager.getInstance().getSensorDataOper().setAppNeedDataType(realPkgName, command);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SensorDataClient ", "query CarChannelNotFoundException");
        }
    }

    @Override
    public void query(SensorDataRequest request, ResponseCallback2 callback) {
        if (callback == null) {
            DraleRiaLog.warn("SensorDataClient ", "callback is null");
            return;
        }
        // The result keeps its success code even when the channel is missing, leaving the reading
        // null.
        SensorData data = new SensorData(0, "success");
        try {
            data.setSensorData(CarDataChannelManager.getInstance().getSensorDataOper().getSensorData());
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SensorDataClient ", "query CarChannelNotFoundException");
        }
        callback.onResponse(data);
    }

    @Override
    public void destroyResource() {
        try {
            CarDataChannelManager.getInstance().getSensorDataOper().unRegisterCallback(callback);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SensorDataClient ", "destroy CarChannelNotFoundException");
        }
    }

    @Override
    public void initResource() {
        try {
            CarDataChannelManager.getInstance().getSensorDataOper().registerCallback(callback);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SensorDataClient ", "init CarChannelNotFoundException");
        }
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_SENSOR_DATA;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.CAR_SENSOR_CAPABILITY_PERMISSION;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }
}
