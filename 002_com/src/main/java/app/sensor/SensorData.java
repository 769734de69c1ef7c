/*
 * Sensor callback result: an error code and message plus an optional sensor reading. Cloning
 * copies the reading's gyroscope, acceleration, speed and illumination into a new bean, so the
 * copy does not share that object. On clone failure a plain success instance without a reading is
 * returned.
 */
package app.sensor;

import android.os.Bundle;

import app.capability.callback.ErrorResponse;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import sensor2.SensorBeanData;

/**
 * 传感器能力回调参数,包含传感器数据和错误码
 *
 */
public class SensorData extends ErrorResponse implements Cloneable {
    private SensorBeanData sensorData;

    @Override
    public SensorData clone() {
        try {
            Object obj = super.clone();
            if (!(obj instanceof SensorData)) {
                DraleRiaLog.warn("SensorData ", "object is not instanceof SensorData");
                return new SensorData(0, "success");
            }
            SensorData clone = (SensorData) obj;
            if (sensorData != null) {
                SensorBeanData sensorBeanData = new SensorBeanData();
                sensorBeanData.setGry(sensorData.getGry());
                sensorBeanData.setAcc(sensorData.getAcc());
                sensorBeanData.setSpeed(sensorData.getSpeed());
                sensorBeanData.setIllumination(sensorData.getIllumination());
                clone.setSensorData(sensorBeanData);
            }
            return clone;
        } catch (CloneNotSupportedException exception) {
            DraleRiaLog.error("SensorData ", "clone exception");
        }
        return new SensorData(0, "success");
    }

    public SensorData(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public SensorBeanData getSensorData() {
        return sensorData;
    }

    public final void setSensorData(SensorBeanData sensorData) {
        this.sensorData = sensorData;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // If the base bundle is empty or there is no reading, a new empty bundle is returned, so
        // the error code and message are dropped too.
        if (!BundleUtils2.isEmpty(bundle)
                && sensorData != null) {
            bundle.putString("sensorData", sensorData.toJson().toString());
        } else {
            bundle = new Bundle();
        }
        return bundle;
    }
}
