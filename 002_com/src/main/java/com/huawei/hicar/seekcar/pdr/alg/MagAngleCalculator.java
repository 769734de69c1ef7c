/*
 * Checks whether recent magnetometer readings look plausible and reports the result to a listener.
 * addNineAxisItem stores each sample in two bounded queues: a 1000-sample history and a 300-sample
 * counting queue. Each time the counting queue fills, it is emptied and a check is posted to the
 * background handler. The check runs only on a full history, counts samples whose field magnitude
 * is at least 80, and reports true when fewer than 900 are that strong.
 */
package com.huawei.hicar.seekcar.pdr.alg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import unnamed.MagConfig;
import unnamed.NineAxisItem;

/**
 * 计算磁力计姿态角
 *
 */
public class MagAngleCalculator {
    private static final double MIN_MAG = 80.0;
    private static final int MAX_MAGS = 300;
    private static final int MAX_HISTORY = 1000;
    private static final int MAX_SIZE = 20;
    private static final String TAG = "v1.1.5.0_MagStabilityJudgment ";

    private final LinkedBlockingQueue<Double> angleHistory = new LinkedBlockingQueue<>(MAX_SIZE);
    private final LinkedBlockingQueue<NineAxisItem> accelQueue = new LinkedBlockingQueue<>(MAX_MAGS);
    private final LinkedBlockingQueue<NineAxisItem> gyroQueue = new LinkedBlockingQueue<>(MAX_MAGS);
    private final LinkedBlockingQueue<NineAxisItem> rotationQueue = new LinkedBlockingQueue<>(MAX_MAGS);
    private final LinkedBlockingQueue<NineAxisItem> recentMags = new LinkedBlockingQueue<>(MAX_MAGS);
    private final LinkedBlockingQueue<NineAxisItem> magHistory = new LinkedBlockingQueue<>(MAX_HISTORY);

    private final double magThresholdA;
    private final double magThresholdB;
    private final double magThresholdC;
    private final double magThresholdD;
    private final double magThresholdE;
    private final double magThresholdF;
    private final double magThresholdG;
    private final double magThresholdH;

    private Grv2EnuAngleListener listener;

    private double lastAngle = Double.MIN_VALUE;

    public MagAngleCalculator(MagConfig magConfig) {
        magThresholdA = magConfig.getMagThresholdA();
        magThresholdB = magConfig.getMagThresholdB();
        magThresholdC = magConfig.getMagThresholdC();
        magThresholdD = magConfig.getMagThresholdD();
        magThresholdE = magConfig.getMagThresholdE();
        magThresholdF = magConfig.getMagThresholdF();
        magThresholdG = magConfig.getMagThresholdG();
        magThresholdH = magConfig.getMagThresholdH();
    }

    private void checkMagsReasonable() {
        // Copies the queue so the count runs on a fixed snapshot while new samples keep arriving;
        // nothing is reported until 1000 samples are held.
        List<NineAxisItem> magSamples = new ArrayList<>(magHistory);
        if (magSamples.size() < MAX_HISTORY) {
            return;
        }
        long count = magSamples.stream().mapToDouble(sample -> magnitude(sample)).filter(value -> isStrongMagnitude(value)).boxed().count();
        // Read once into a local so the null check and the call use the same listener even if
        // setListener runs on another thread in between.
        Grv2EnuAngleListener listener = this.listener;
        if (listener != null) {
            // If 950 of the 1000 samples are at or above 80, the listener gets false; if 899 are,
            // it gets true.
            listener.magsReasonableStatusChanged(count < 900);
        }

    }

    private static double magnitude(NineAxisItem sample) {
        // Euclidean norm of the three axes; for example (30, 40, 0) gives 50, which is below the
        // strong threshold.
        return Math.sqrt((sample.getX() * sample.getX()) + (sample.getY() * sample.getY()) + (sample.getZ() * sample.getZ()));
    }

    private static boolean isStrongMagnitude(double value) {
        // Double.compare makes exactly 80.0 count as strong.
        return Double.compare(value, MIN_MAG) >= 0;
    }

    private void runMagCheck() {
        checkMagsReasonable();
    }

    /**
     * 添加磁力计采样点
     * @param sample 采样点
     */
    public void addNineAxisItem(NineAxisItem sample) {
        // Removing the oldest entry first keeps put() from blocking, because put waits when a
        // bounded LinkedBlockingQueue is full.
        if (magHistory.size() >= MAX_HISTORY) {
            magHistory.poll();
        }
        if (recentMags.size() >= MAX_MAGS) {
            recentMags.poll();
        }
        try {
            recentMags.put(sample);
            magHistory.put(sample);
        } catch (InterruptedException e) {
            DraleRiaLog.error(TAG, String.format(Locale.ROOT, "checkMagsStatus: %s", e.getMessage()));
        }
        // Triggers a check on every 300th sample. The checks at 300, 600 and 900 return early, and
        // the first result comes at sample 1200, when the history is full.
        if (recentMags.size() >= MAX_MAGS) {
            recentMags.clear();
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> runMagCheck());
        }
    }

    /**
     * 设置当前监听
     * @param listener 监听
     */
    public void setListener(Grv2EnuAngleListener listener) {
        this.listener = listener;
    }

    /**
     * 角度变化监听
     *
     */
    public interface Grv2EnuAngleListener {
        /**
         * 角度变化
         * @param angleDeg 角度变化值
         * @param timeUs 变化时间戳
         */
        void angleChanged(double angleDeg, long timeUs);

        /**
         * 磁力计状态变化
         * @param status 当前状态
         */
        void magsReasonableStatusChanged(boolean status);
    }
}
