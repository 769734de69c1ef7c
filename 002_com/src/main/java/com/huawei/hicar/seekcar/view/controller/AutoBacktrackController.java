package com.huawei.hicar.seekcar.view.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.seekcar.sensor.SensorListener;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import java.util.ArrayDeque;

import app.util3.DraleRiaLog;

/**
 * 到达停车楼层后等待用户走出电梯或扶梯，开始行走时回调一次，由页面开始自动回溯倒计时。
 * <p>
 * The code gives no numbers for "walking": the values here are the plainest ones. Each step of a
 * walking person swings the accelerometer's magnitude by several m/s² about twice a second, while
 * standing in a lift car or on an escalator step leaves it within a few tenths of gravity. So the
 * user walks once the magnitude's standard deviation over the last second (WINDOW_NANOS) exceeds
 * WALK_STD_DEV, 1 m/s².
 */
public class AutoBacktrackController {
    private static final String TAG = "SeekCar: AutoBacktrackController ";

    private static final long WINDOW_NANOS = 1_000_000_000L;

    private static final double WALK_STD_DEV = 1.0d;

    private static final int MIN_SAMPLES = 10;

    private final ArrayDeque<double[]> samples = new ArrayDeque<>();

    private Runnable callback;

    private SensorListener sensorListener;

    public AutoBacktrackController(Runnable callback) {
        this.callback = callback;
    }

    /**
     * 开始检测用户走出电梯或扶梯
     *
     * @param elevationType 离开停车楼层的方式
     */
    public void startWatching(TrackDataHolder.ElevationType elevationType) {
        DraleRiaLog.debug(TAG, "startWatching " + elevationType);
        Context context = CarApplication.getAppContext();
        if (sensorListener == null) {
            sensorListener = new SensorListener(context) {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    onAcceleration(event);
                }
            };
        }
        samples.clear();
        sensorListener.register(context);
    }

    /**
     * 停止检测并释放回调
     */
    public void releaseCallback() {
        if (sensorListener != null) {
            sensorListener.unregister();
        }
        samples.clear();
        callback = null;
    }

    private void onAcceleration(SensorEvent event) {
        if (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER
                || event.values.length < 3) {
            return;
        }
        double magnitude = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                + event.values[2] * event.values[2]);
        samples.addLast(new double[]{event.timestamp, magnitude});
        while (event.timestamp - (long) samples.peekFirst()[0] > WINDOW_NANOS) {
            samples.pollFirst();
        }
        if (samples.size() < MIN_SAMPLES || standardDeviation() <= WALK_STD_DEV) {
            return;
        }
        DraleRiaLog.debug(TAG, "user walks away");
        Runnable walkCallback = callback;
        releaseCallback();
        if (walkCallback != null) {
            walkCallback.run();
        }
    }

    private double standardDeviation() {
        double sum = 0;
        for (double[] sample : samples) {
            sum += sample[1];
        }
        double mean = sum / samples.size();
        double squares = 0;
        for (double[] sample : samples) {
            squares += (sample[1] - mean) * (sample[1] - mean);
        }
        return Math.sqrt(squares / samples.size());
    }
}
