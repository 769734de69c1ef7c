/*
 * Abstract sensor listener that subscribes itself to the device's accelerometer, gravity and
 * rotation-vector sensors, leaving onSensorChanged to subclasses. The SensorManager is looked up
 * once in the constructor. register and unregister both do nothing when it is absent. Accuracy
 * changes are ignored.
 */
package com.huawei.hicar.seekcar.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.DraleRiaLog;

public abstract class SensorListener implements SensorEventListener {
    private static final String TAG = "SensorListener ";
    private static final int UPDATE_FREQUENCY = 30000;
    private final SensorManager mSensorManager;

    public SensorListener(@NonNull Context context) {
        // Can be null when the service is unavailable, which is why register and unregister both
        // check it.
        mSensorManager = context.getSystemService(SensorManager.class);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void register(@Nullable Context context) {
        if (context == null || mSensorManager == null) {
            DraleRiaLog.error(TAG, "register: context or sensor manager is invalid");
            return;
        }
        
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // Rate 1 is SensorManager.SENSOR_DELAY_GAME. A sensor the device lacks is skipped, so
            // the subclass may receive only some of the three types.
            mSensorManager.registerListener(this, accelerometer, 1);
        }
        
        Sensor gravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravitySensor != null) {
            mSensorManager.registerListener(this, gravitySensor, 1);
        }
        
        Sensor rotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVectorSensor != null) {
            DraleRiaLog.debug(TAG, "register: use TYPE_ROTATION_VECTOR");
            // Registering the same listener for all three sensors means one onSensorChanged
            // receives every type and must dispatch on sensor type.
            mSensorManager.registerListener(this, rotationVectorSensor, 1);
        }
    }

    public void unregister() {
        if (mSensorManager != null) {
            // A single call detaches this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
        }
    }
}
