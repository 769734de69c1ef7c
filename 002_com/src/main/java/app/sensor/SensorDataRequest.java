/*
 * Holds the sensor type mask read from the "sensorCommand" bundle key; SensorDataClient validates
 * it.
 */
package app.sensor;

import android.os.Bundle;

import app.util3.BundleUtils2;
import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

/**
 * 传感器数据订阅接口参数，用于区分到底需要哪种数据
 *
 */
public class SensorDataRequest implements CapabilityRequest {
    private int command;

    int getCommand() {
        return command;
    }

    @Override
    public void initRequest(Bundle extra) {
        command = BundleUtils2.getInt(extra, "sensorCommand");
    }
}
