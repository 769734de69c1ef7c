package com.huawei.hicar.seekcar.elevationdetector;

import android.content.Context;

import app.util3.DraleRiaLog;
import unnamed.SensorSample;

/**
 * 由气压计检测换层：气压换算为高度，高度稳定后按层高换算为换层（规则同FallbackDetector）。
 * <p>
 * Pressure becomes altitude by the international barometric formula of the standard atmosphere,
 * h = 44330 m * (1 - (p / 1013.25 hPa)^(1 / 5.255)); a 3 m storey is about 0.36 hPa. The readings are
 * smoothed with an exponential average of weight SMOOTHING, 0.1, since a phone barometer's noise is
 * of the order of 0.05 hPa (0.4 m).
 */
public class PressureDetector extends FallbackDetector {
    private static final String TAG = "PressureDetector ";

    private static final double SEA_LEVEL_PRESSURE = 1013.25d;

    private static final double SMOOTHING = 0.1d;

    private double smoothedAltitude = Double.NaN;

    private int pressureSensorType;

    private volatile boolean running;

    public PressureDetector(Context context, ElevationDetector.Callback callback) {
        super(context, callback);
    }

    /**
     * 设置气压计类型
     *
     * @param pressureSensorType 气压计类型
     */
    public void setPressureSensorType(int pressureSensorType) {
        this.pressureSensorType = pressureSensorType;
    }

    @Override
    public void start() {
        super.start();
        smoothedAltitude = Double.NaN;
        running = true;
        DraleRiaLog.info(TAG, "start, pressure sensor type " + pressureSensorType);
    }

    @Override
    public void stop() {
        running = false;
        super.stop();
    }

    @Override
    public void onSensorSample(SensorSample sample) {
        if (!running) {
            return;
        }
        if (sample.getType() == 1) {
            checkWalk(sample.getTimestamp(), magnitude(sample.getValues()));
            return;
        }
        // 6 = Sensor.TYPE_PRESSURE, in hPa
        if (sample.getType() != 6 || sample.getValues().length == 0 || sample.getValues()[0] <= 0) {
            return;
        }
        double altitude = 44330.0d * (1.0d - Math.pow(sample.getValues()[0] / SEA_LEVEL_PRESSURE, 1.0d / 5.255d));
        smoothedAltitude = Double.isNaN(smoothedAltitude) ? altitude
                : smoothedAltitude + SMOOTHING * (altitude - smoothedAltitude);
        onAltitude(sample.getTimestamp(), smoothedAltitude);
    }
}
