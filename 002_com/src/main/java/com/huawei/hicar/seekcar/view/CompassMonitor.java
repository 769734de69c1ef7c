/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and passes
 * changes to a DegreeChangedListener. startMonitor registers one shared SensorEventListener for
 * both sensors at UI rate, and stopMonitor unregisters it. Each accepted event updates the stored
 * vector for its sensor and rebuilds a rotation matrix from the latest pair. The azimuth from that
 * matrix is smoothed against the last reported heading. It is reported only if it moved enough and
 * at least minInterval milliseconds have passed since the previous report.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

public class CompassMonitor {
    /**
     * Wall-clock time of the last reported heading; it is set only when the listener is called.
     */
    private long lastUpdateTime = 0L;

    private SensorManager sensorManager;

    /**
     * Minimum milliseconds between reports, measured against System.currentTimeMillis().
     */
    private final int minInterval;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        // Latest readings of each sensor; every new event of one type is combined with the last
        // stored values of the other.
        private final float[] accelValues = new float[3];

        private final float[] magneticValues = new float[3];
        private float lastDegree = 0.0f;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null) {
                return;
            }

            // The throttle is checked before the values are copied, so events inside the interval
            // are dropped entirely and do not refresh the stored readings.
            if (System.currentTimeMillis() - lastUpdateTime < minInterval) {
                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, accelValues, 0, 3);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, magneticValues, 0, 3);
            } else {
                return;
            }

            float[] matrix = new float[9];
            // getRotationMatrix returns false when the two vectors cannot give an orientation, for
            // example while one array still holds its initial zeros, so no heading is produced.
            if (!SensorManager.getRotationMatrix(matrix, null, accelValues, magneticValues)) {
                return;
            }

            float degree = smoothDegree(matrix, lastDegree);
            // Only moves of more than 1.5 degrees, the short way round, are reported. A smaller move
            // leaves lastDegree and lastUpdateTime unchanged, so the next event is smoothed against
            // the same base.
            float change = Math.abs(lastDegree - degree);
            if (Math.min(change, 360.0f - change) / 0.5f > 3.0f) {
                lastDegree = degree;
                listener.onDegreeChanged(lastDegree);
                lastUpdateTime = System.currentTimeMillis();
            }
        }

        // Halves small changes of the azimuth, taking the wrap-around at 0/360 degrees into account;
        // large jumps are taken over directly.
        private float smoothDegree(@NonNull float[] matrix, float lastDegree) {
            float[] values = new float[3];
            // values[0] is the azimuth in radians, from -π to π; adding 360 to negative results
            // maps it onto 0 to 360.
            SensorManager.getOrientation(matrix, values);
            float degree = (float) Math.toDegrees(values[0]);
            if (degree < 0.0f) {
                degree += 360.0f;
            }

            float diff = degree - lastDegree;
            if (Math.abs(diff) < 180.0f) {
                if (Math.abs(diff) > 30.0f) {
                    return degree;
                }

                degree = lastDegree + diff * 0.5f;
            } else {
                // Across the wrap: last 350 and new 10 give diff -340 and a short-way gap of 20,
                // so the heading is smoothed. Last 350 and new 100 give a gap of 110, so 100 is
                // returned as it is.
                if (360.0f - Math.abs(diff) > 30.0f) {
                    return degree;
                }

                // Last 350 and new 10: the new value becomes 370, then 350 + 20 * 0.5 = 360, and
                // the wrap below gives 0. Last 10 and new 350 go to the other branch: 10 - 20 *
                // 0.5 = 0.
                if (lastDegree > degree) {
                    degree += 360.0f;
                    degree = lastDegree + (degree - lastDegree) % 360.0f * 0.5f;
                } else {
                    degree = lastDegree - (360.0f - degree + lastDegree) % 360.0f * 0.5f;
                }
                degree = (degree + 360.0f) % 360.0f;
            }

            return degree;
        }
    };

    private final DegreeChangedListener listener;

    public CompassMonitor(@NonNull DegreeChangedListener listener, int interval) {
        this.listener = listener;
        this.minInterval = interval;
    }

    public void startMonitor(Context context) {
        if (context == null) {
            DraleRiaLog.warn("CompassMonitor ", "startMonitor context is null");
            return;
        }

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stopMonitor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public interface DegreeChangedListener {
        void onDegreeChanged(float degree);
    }
}
