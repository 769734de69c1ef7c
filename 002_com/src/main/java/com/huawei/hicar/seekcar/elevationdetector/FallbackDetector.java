package com.huawei.hicar.seekcar.elevationdetector;

import android.content.Context;

import com.huawei.draleria.base.entity.seekcar.TrackPoint;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;

import app.util3.DraleRiaLog;
import unnamed.SensorSample;

/**
 * 没有气压计时的换层检测：由加速度计推算高度变化，高度稳定后按层高换算为换层，换层后检测到行走时再回调一次。
 * <p>
 * The code gives the interface but no numbers; these are the plainest ones. The height comes from
 * the accelerometer's magnitude less gravity, integrated twice (a lift pushes the phone up or down
 * only at its start and its stop, so the deviation within DEADBAND, 0.15 m/s², is sensor noise and is
 * taken as gravity). A change starts when the height leaves its base by CHANGE_START, 0.5 m, and ends
 * when it has stayed within STABLE_RANGE, 0.3 m, for STABLE_NANOS, 3 s; it counts whole storeys of
 * FLOOR_HEIGHT, 3 m, a common floor-to-floor height of car parks and malls. Walking (the magnitude's
 * standard deviation over the last second above WALK_STD_DEV, 1 m/s²) is no lift ride: it resets the
 * integration.
 */
public class FallbackDetector {
    private static final String TAG = "FallbackDetector ";

    private static final double FLOOR_HEIGHT = 3.0d;

    private static final double CHANGE_START = 0.5d;

    private static final double STABLE_RANGE = 0.3d;

    private static final long STABLE_NANOS = 3_000_000_000L;

    private static final double DEADBAND = 0.15d;

    private static final double WALK_STD_DEV = 1.0d;

    private static final long WALK_WINDOW_NANOS = 1_000_000_000L;

    private static final int MIN_WALK_SAMPLES = 10;

    protected final Context context;

    protected final ElevationDetector.Callback callback;

    private final ArrayDeque<double[]> accWindow = new ArrayDeque<>();

    private boolean isStarted;

    private boolean isWaitingForWalk;

    private double baseAltitude = Double.NaN;

    private double stableAltitude;

    private long changeStartTime = -1;

    private long stableSince;

    private double gravity = Double.NaN;

    private long lastAccTime;

    private double velocity;

    private double height;

    public FallbackDetector(Context context, ElevationDetector.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 开始检测
     */
    public void start() {
        isStarted = true;
        isWaitingForWalk = false;
        baseAltitude = Double.NaN;
        changeStartTime = -1;
        gravity = Double.NaN;
        accWindow.clear();
    }

    /**
     * 停止检测
     */
    public void stop() {
        isStarted = false;
    }

    /**
     * 处理一个传感器采样
     *
     * @param sample 采样
     */
    public void onSensorSample(SensorSample sample) {
        if (!isStarted || sample.getType() != 1) {
            return;
        }
        double magnitude = magnitude(sample.getValues());
        boolean isWalking = checkWalk(sample.getTimestamp(), magnitude);
        integrateHeight(sample.getTimestamp(), magnitude, isWalking);
    }

    /**
     * 已知的换层：当前高度成为新楼层的基准
     *
     * @param fromFloor 原楼层
     * @param toFloor 新楼层
     * @param trackPoints 换层时的轨迹
     */
    public void onFloorChanged(int fromFloor, int toFloor, List<TrackPoint> trackPoints) {
        DraleRiaLog.info(TAG, "onFloorChanged " + fromFloor + " -> " + toFloor);
        baseAltitude = Double.NaN;
        changeStartTime = -1;
    }

    /**
     * 处理一个高度值，高度稳定后上报整层的换层
     *
     * @param timestamp 时间戳，纳秒
     * @param altitude 高度，米
     */
    protected void onAltitude(long timestamp, double altitude) {
        if (Double.isNaN(baseAltitude)) {
            baseAltitude = altitude;
            return;
        }
        if (changeStartTime < 0) {
            if (Math.abs(altitude - baseAltitude) > CHANGE_START) {
                changeStartTime = timestamp;
                stableAltitude = altitude;
                stableSince = timestamp;
            }
            return;
        }
        if (Math.abs(altitude - stableAltitude) > STABLE_RANGE) {
            stableAltitude = altitude;
            stableSince = timestamp;
            return;
        }
        if (timestamp - stableSince < STABLE_NANOS) {
            return;
        }
        int floorChange = (int) Math.round((altitude - baseAltitude) / FLOOR_HEIGHT);
        long startTime = changeStartTime;
        changeStartTime = -1;
        baseAltitude = altitude;
        if (floorChange == 0) {
            return;
        }
        isWaitingForWalk = true;
        callback.onElevationDetected(floorChange, altitude, startTime / 1_000_000L, stableSince / 1_000_000L,
                String.format(Locale.ROOT, "%s floors %d altitude %.2f", TAG.trim(), floorChange, altitude));
    }

    /**
     * 按加速度判断是否在行走；换层后第一次行走时回调
     *
     * @param timestamp 时间戳，纳秒
     * @param magnitude 加速度大小
     * @return true表示在行走
     */
    protected boolean checkWalk(long timestamp, double magnitude) {
        accWindow.addLast(new double[]{timestamp, magnitude});
        while (timestamp - (long) accWindow.peekFirst()[0] > WALK_WINDOW_NANOS) {
            accWindow.pollFirst();
        }
        if (accWindow.size() < MIN_WALK_SAMPLES) {
            return false;
        }
        double sum = 0;
        double squares = 0;
        for (double[] sample : accWindow) {
            sum += sample[1];
            squares += sample[1] * sample[1];
        }
        double mean = sum / accWindow.size();
        boolean isWalking = squares / accWindow.size() - mean * mean > WALK_STD_DEV * WALK_STD_DEV;
        if (isWalking && isWaitingForWalk) {
            isWaitingForWalk = false;
            callback.onAfterEventWalkDetected(timestamp / 1_000_000L);
        }
        return isWalking;
    }

    private void integrateHeight(long timestamp, double magnitude, boolean isWalking) {
        if (Double.isNaN(gravity) || isWalking) {
            gravity = magnitude;
            lastAccTime = timestamp;
            velocity = 0;
            return;
        }
        double seconds = (timestamp - lastAccTime) / 1_000_000_000.0d;
        lastAccTime = timestamp;
        double vertical = magnitude - gravity;
        if (Math.abs(vertical) < DEADBAND) {
            vertical = 0;
        }
        velocity += vertical * seconds;
        height += velocity * seconds;
        onAltitude(timestamp, height);
    }

    /**
     * 三轴读数的大小
     *
     * @param values 读数
     * @return 大小
     */
    protected static double magnitude(float[] values) {
        if (values.length < 3) {
            return values.length == 0 ? 0 : values[0];
        }
        return Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
    }
}
