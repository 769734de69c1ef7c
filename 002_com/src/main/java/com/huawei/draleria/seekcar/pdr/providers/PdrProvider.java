package com.huawei.draleria.seekcar.pdr.providers;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Process;

import com.huawei.draleria.base.entity.seekcar.PdrResult;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CsvFileWriter;
import app.util3.DraleRiaLog;
import unnamed.NineAxisItem;
import unnamed.PdrSetting;
import unnamed.Quaternion;
import unnamed.TimeUtils;

/**
 * Sensor updates only queue samples. A Timer thread runs runPdrCycle every period, and each window
 * it gets from nextSensorWindow goes through the native model.
 */
public class PdrProvider implements IPdrProvider {
    /**
     * Minimum time span, in milliseconds, that each window needs for areWindowsValid to accept it.
     */
    private static final long MAX_INTERVAL_IN_MILLIS = 1100;
    /**
     * Static, so native load, inference and free calls from every instance run one at a time.
     */
    private static final Object MODEL_LOCK = new Object();
    private final LinkedBlockingQueue<NineAxisItem> accQueue = new LinkedBlockingQueue<>();
    private NineAxisItem lastAcc;
    private NineAxisItem lastGameRotationVec;
    private NineAxisItem lastGyro;
    private NineAxisItem lastMag;
    private NineAxisItem lastRotationVec;
    private final CsvFileWriter mCSVWriter = new CsvFileWriter();
    private AtomicBoolean mRunning = new AtomicBoolean(false);
    protected PdrSetting mSetting;
    protected IPdrProvider.PdrListener mlistener = null;
    private final Object operationLock = new Object();
    private final LinkedBlockingQueue<NineAxisItem> gyroQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<NineAxisItem> magQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<NineAxisItem> gameRotationVecQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<NineAxisItem> rotationVecQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<PdrResult> resultQueue = new LinkedBlockingQueue<>();
    protected String fileId = "";
    /**
     * Bounded at 1000; refillSharedQueue stops adding at that size.
     */
    protected LinkedBlockingQueue<NineAxisItem> sharedObjstaticsQueue = new LinkedBlockingQueue<>(1000);
    /**
     * While true, the displacement check in updateMotionStatus is skipped. Only a subclass can set
     * it false, and stop() sets it back to true.
     */
    protected boolean mMotionInitialized = true;
    protected int sampleCount = 200;
    protected long windowDurationMillis = 1000;
    protected Context context = null;
    protected PdrResult lastPdrHistroyResult = null;
    /**
     * Long.MAX_VALUE means not started. start() replaces it with the boot time, which the first
     * result integrates from.
     */
    protected long mStartTime = Long.MAX_VALUE;
    private RiemannPdrJni riemannPdrjni = new RiemannPdrJni();
    private Timer mScheduleTimer = null;
    private TimerTask mScheduleTask = null;
    private int pdrNoMoveCount = 0;
    private int pdrMoveCount = 0;
    private PdrResult.MotionStatus mPdrStatus = PdrResult.MotionStatus.STAY;

    class SensorWindow {
        private double fusionWeight = 0.0d;
        private List<float[]> motionSamples = new ArrayList<>();
        private List<float[]> orientationSamples = new ArrayList<>();
        private long osRandomTime = 0;
        private long bootTime = 0;
        private float[] rotationMatrix3D = null;

        public List<float[]> getMotionSamples() {
            return this.motionSamples;
        }

        public List<float[]> getOrientationSamples() {
            return this.orientationSamples;
        }

        public double getFusionWeight() {
            return this.fusionWeight;
        }

        public void setBootTime(long j) {
            this.bootTime = j;
        }

        public void setMotionSamples(List<float[]> list) {
            this.motionSamples = list;
        }

        public void setOrientationSamples(List<float[]> list) {
            this.orientationSamples = list;
        }

        public void setFusionWeight(double d) {
            this.fusionWeight = d;
        }

        public void setOsRandomTime(long j) {
            this.osRandomTime = j;
        }
    }

    public PdrProvider(Context context) {
        this(context, new PdrSetting());
    }

    public PdrProvider(Context context, PdrSetting setting) {
        this.context = context;
        this.mSetting = setting;
    }

    @Override
    public void setPdrListener(IPdrProvider.PdrListener pdrListener) {
        this.mlistener = pdrListener;
    }

    @Override
    public void setFileId(String str) {
        this.fileId = str;
    }

    /**
     * An empty window makes runPdrCycle return without a result or callback. A window holds the
     * latest sampleCount accelerometer (motion) and gyroscope (orientation) samples, each rotated
     * into the world frame by the game rotation vector sample at the same index; it is empty until
     * each of the three streams spans at least MAX_INTERVAL_IN_MILLIS.
     */
    protected Optional<SensorWindow> nextSensorWindow() {
        List<NineAxisItem> accs = new ArrayList<>();
        List<NineAxisItem> gyros = new ArrayList<>();
        List<NineAxisItem> gameRotationVecs = new ArrayList<>();
        copyQueuesTo(accs, gyros, null, gameRotationVecs, null);
        if (!areWindowsValid(Arrays.asList(accs, gyros, gameRotationVecs))) {
            return Optional.empty();
        }
        int count = Math.min(this.sampleCount, Math.min(accs.size(), Math.min(gyros.size(), gameRotationVecs.size())));
        List<NineAxisItem> rotations = latest(gameRotationVecs, count);
        List<NineAxisItem> motions = latest(accs, count);
        SensorWindow sensorWindow = new SensorWindow();
        sensorWindow.setMotionSamples(rotateToWorldFrame(motions, rotations));
        sensorWindow.setOrientationSamples(rotateToWorldFrame(latest(gyros, count), rotations));
        long bootTime = motions.get(count - 1).getTimestamp();
        sensorWindow.setBootTime(bootTime);
        sensorWindow.setOsRandomTime(TimeUtils.bootTimeToTimestamp(bootTime));
        return Optional.of(sensorWindow);
    }

    private static List<NineAxisItem> latest(List<NineAxisItem> items, int count) {
        return items.subList(items.size() - count, items.size());
    }

    // Each sample takes six slots: orientation xyz followed by motion xyz
    protected float[] buildFeatureArray(List<float[]> list, List<float[]> list2) {
        // Sized from sampleCount, not from the list sizes. With the default 200 samples this is
        // 1200 floats. Fewer samples leave a zero tail, more than sampleCount overrun the array,
        // and the second list must be at least as long as the first.
        float[] fArr = new float[(this.sampleCount * 6)];
        int i = 0;
        for (int i2 = 0; i2 < list.size(); i2++) {
            float[] fArr2 = list.get(i2);
            float[] fArr3 = list2.get(i2);
            fArr[i] = fArr3[0];
            fArr[i + 1] = fArr3[1];
            fArr[i + 2] = fArr3[2];
            fArr[i + 3] = fArr2[0];
            fArr[i + 4] = fArr2[1];
            fArr[i + 5] = fArr2[2];
            i += 6;
        }
        return fArr;
    }

    private boolean runInference(float[] fArr, float[][] fArr2) {
        boolean z;
        synchronized (MODEL_LOCK) {
            // Counts as success only when the native call returns 0; the output is written into
            // fArr2.
            z = this.riemannPdrjni.inference(fArr, fArr2) == 0;
        }
        return z;
    }

    private PdrResult buildPdrResult(SensorWindow sensorWindow, float[][] fArr) {
        PdrResult pdrResult = new PdrResult();
        pdrResult.setTimestamp(sensorWindow.osRandomTime);
        pdrResult.setBootTime(sensorWindow.bootTime);
        // Only the first row of the 1x3 output is used, as vx, vy, vz.
        pdrResult.setVx(fArr[0][0]);
        pdrResult.setVy(fArr[0][1]);
        pdrResult.setVz(fArr[0][2]);
        return pdrResult;
    }

    private void scheduleTask() {
        this.mScheduleTask = new TimerTask() {
            @Override
            public void run() {
                // Raised to -19 on every run so the cycle keeps pace with the period.
                Process.setThreadPriority(-19);
                PdrProvider.this.runPdrCycle();
            }
        };
        this.mScheduleTimer = new Timer("Pdr Provider Operation");
        // The first run is after 10 ms. Timer.schedule uses fixed delay, so a slow cycle pushes
        // every later one back.
        this.mScheduleTimer.schedule(this.mScheduleTask, 10, this.mSetting.getPeriodMillis());
    }

    private void runPdrCycle() {
        // Holding operationLock keeps stop() from closing the CSV writer or clearing state while a
        // cycle is running.
        synchronized (this.operationLock) {
            if (this.mRunning.get()) {
                Optional<SensorWindow> nextSensorWindow = nextSensorWindow();
                if (!nextSensorWindow.isPresent()) {
                    return;
                }
                Optional<PdrResult> computePdrResult = computePdrResult(nextSensorWindow.get());
                if (!computePdrResult.isPresent()) {
                    return;
                }
                PdrResult pdrResult = computePdrResult.get();
                logResult(computePdrResult.get());
                // The listener must be set before start(). It receives a clone, so changing it
                // does not affect the logged or stored result.
                this.mlistener.pdrChanged(pdrResult.clone().get());
            } else {
                // A cycle that runs after stop clears the history, so no stale position survives.
                this.lastPdrHistroyResult = null;
            }
        }
    }

    private void cancelTimer() {
        this.mScheduleTask.cancel();
        this.mScheduleTimer.cancel();
    }

    private void updateMotionStatus(PdrResult pdrResult) {
        // Horizontal speed only; vz is ignored.
        double sqrt = Math.sqrt((pdrResult.getVx() * pdrResult.getVx()) + (pdrResult.getVy() * pdrResult.getVy()));
        // Until the first passing check, a horizontal displacement over 30 gives MAGS_ABNORMAL and
        // leaves the counters untouched. After one pass the flag stays true, so the check is not
        // made again.
        if (!this.mMotionInitialized && Math.sqrt((pdrResult.getpX() * pdrResult.getpX()) + (pdrResult.getpY() * pdrResult.getpY())) > 30.0d) {
            this.mPdrStatus = PdrResult.MotionStatus.MAGS_ABNORMAL;
            return;
        }
        this.mMotionInitialized = true;
        // Speeds between 0.5 and 0.8 change neither counter, which keeps the status from
        // flickering near a single threshold.
        if (Math.abs(sqrt) < 0.5d) {
            this.pdrNoMoveCount++;
            this.pdrMoveCount = 0;
        }
        if (Math.abs(sqrt) > 0.8d) {
            this.pdrMoveCount++;
            this.pdrNoMoveCount = 0;
        }
        // Counters over 100 drop back to 50, so they stay bounded but still well past both switch
        // thresholds.
        if (this.pdrMoveCount > 100) {
            this.pdrMoveCount = 50;
        }
        if (this.pdrNoMoveCount > 100) {
            this.pdrNoMoveCount = 50;
        }
        switch (this.mPdrStatus) {
            case STAY:
                // Entering MOVE takes 11 moving cycles in a row, and leaving it takes 61 still
                // ones. With a 1000 ms period, that is about 11 s to start and 61 s to stop.
                if (this.pdrMoveCount > 10) {
                    this.mPdrStatus = PdrResult.MotionStatus.MOVE;
                    this.pdrNoMoveCount = 0;
                    this.pdrMoveCount = 0;
                }
                break;
            case MOVE:
                if (this.pdrNoMoveCount > 60) {
                    this.mPdrStatus = PdrResult.MotionStatus.STAY;
                    this.pdrNoMoveCount = 0;
                    this.pdrMoveCount = 0;
                }
                break;
            // Any other status, MAGS_ABNORMAL included, is never left here; only start() resets it
            // to STAY.
            default:
                break;
        }
    }

    /**
     * Each step adds elapsed seconds times velocity times 1.1 to the last position. For example,
     * 1000 ms at vx 1.2 adds 1.32 to pX. A NaN vx or vy falls back to the last result's value, or
     * to 0 if there is none.
     */
    private void integratePosition(PdrResult pdrResult, SensorWindow sensorWindow) {
        long j;
        long j2 = sensorWindow.bootTime;
        double vx = pdrResult.getVx();
        double vy = pdrResult.getVy();
        double d = 0.0d;
        if (Double.isNaN(vx)) {
            PdrResult pdrResult2 = this.lastPdrHistroyResult;
            vx = pdrResult2 == null ? 0.0d : pdrResult2.getVx();
        }
        if (Double.isNaN(vy)) {
            PdrResult pdrResult3 = this.lastPdrHistroyResult;
            if (pdrResult3 != null) {
                d = pdrResult3.getVy();
            }
            vy = d;
        }
        // The first result after start has no history, so it integrates from mStartTime and
        // reports deltaT 0.
        if (!(this.lastPdrHistroyResult != null || (j = this.mStartTime) == Long.MAX_VALUE)) {
            pdrResult.setpX((((double) (j2 - j)) / 1000.0d) * vx * 1.1d);
            pdrResult.setpY((((double) (j2 - this.mStartTime)) / 1000.0d) * vy * 1.1d);
            pdrResult.setpZ((((double) (j2 - this.mStartTime)) / 1000.0d) * pdrResult.getVz() * 1.1d);
            pdrResult.setDeltaT(0.0d);
            return;
        }
        PdrResult pdrResult4 = this.lastPdrHistroyResult;
        long bootTime = pdrResult4.getBootTime();
        double pX = pdrResult4.getpX();
        double d2 = (double) (j2 - bootTime);
        pdrResult.setpX(pX + ((d2 / 1000.0d) * vx * 1.1d));
        pdrResult.setpY(pdrResult4.getpY() + ((d2 / 1000.0d) * vy * 1.1d));
        pdrResult.setpZ(pdrResult4.getpZ() + ((d2 / 1000.0d) * pdrResult.getVz() * 1.1d));
        pdrResult.setDeltaT(d2 / 1000.0d);
    }

    private void logResult(PdrResult pdrResult) {
        // Writes only when recording is on; start() opens the writer in that case.
        if (this.mSetting.isRecordEnabled()) {
            if (pdrResult != null) {
                this.mCSVWriter.write(pdrResult.toString());
            }
        }
    }

    // Every window needs at least two samples spanning no less than MAX_INTERVAL_IN_MILLIS
    boolean areWindowsValid(List<List<NineAxisItem>> list) {
        for (List<NineAxisItem> list2 : list) {
            // An empty outer list has no windows to reject and returns true.
            if (list2.size() < 2 || list2.get(list2.size() - 1).getTimestamp() - list2.get(0).getTimestamp() < MAX_INTERVAL_IN_MILLIS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores null items and anything that arrives while stopped. At 1500 queued items the oldest
     * is dropped, so the queue holds the latest 1500.
     */
    private void offerSensorData(NineAxisItem t, LinkedBlockingQueue<NineAxisItem> linkedBlockingQueue, long j) {
        if (t != null) {
            if (this.mRunning.get()) {
                if (linkedBlockingQueue.size() >= 1500) {
                    linkedBlockingQueue.poll();
                }
                try {
                    linkedBlockingQueue.put(t);
                } catch (InterruptedException e) {
                    DraleRiaLog.error("PdrProvider ", e.getMessage());
                }
            }
        }
    }

    /**
     * Argument order is acc, gyro, mag, game rotation, rotation. Null targets are skipped, and the
     * queues are copied without being drained.
     */
    void copyQueuesTo(List<NineAxisItem> list, List<NineAxisItem> list2, List<NineAxisItem> list3, List<NineAxisItem> list4, List<NineAxisItem> list5) {
        if (list != null) {
            list.addAll(this.accQueue);
        }
        if (list2 != null) {
            list2.addAll(this.gyroQueue);
        }
        if (list4 != null) {
            list4.addAll(this.gameRotationVecQueue);
        }
        if (list3 != null) {
            list3.addAll(this.magQueue);
        }
        if (list5 != null) {
            list5.addAll(this.rotationVecQueue);
        }
    }

    protected void clearQueues() {
        this.accQueue.clear();
        this.gyroQueue.clear();
        this.magQueue.clear();
        this.gameRotationVecQueue.clear();
        this.rotationVecQueue.clear();
        this.resultQueue.clear();
        this.sharedObjstaticsQueue.clear();
        // Resetting the last samples lets the first sample after a restart be accepted whatever
        // its timestamp.
        this.lastAcc = null;
        this.lastGyro = null;
        this.lastMag = null;
        this.lastGameRotationVec = null;
        this.lastRotationVec = null;
    }

    protected Optional<PdrResult> computePdrResult(SensorWindow sensorWindow) {
        if (sensorWindow == null) {
            return Optional.empty();
        }
        float[] buildFeatureArray = buildFeatureArray(sensorWindow.getMotionSamples(), sensorWindow.getOrientationSamples());
        float[][] fArr = new float[1][3];
        if (!runInference(buildFeatureArray, fArr)) {
            DraleRiaLog.error("PdrProvider ", "pdr perform inference failed ");
            return Optional.empty();
        }
        PdrResult buildPdrResult = buildPdrResult(sensorWindow, fArr);
        integratePosition(buildPdrResult, sensorWindow);
        updateMotionStatus(buildPdrResult);
        buildPdrResult.setMotionStatus(this.mPdrStatus);
        // History keeps its own copy, so later changes to the returned result do not shift the
        // next integration step.
        this.lastPdrHistroyResult = buildPdrResult.clone().get();
        return Optional.of(buildPdrResult);
    }

    @Override
    public List<PdrResult> getFinalPdrResult() {
        return new ArrayList<>();
    }

    /**
     * Marks each item shared and adds it until the queue reaches 1000. Items beyond that are
     * dropped, and an interrupt stops the fill.
     */
    protected synchronized void refillSharedQueue(List<NineAxisItem> list) {
        if (list != null) {
            if (!list.isEmpty() && this.sharedObjstaticsQueue.size() != 1000) {
                for (NineAxisItem item : list) {
                    if (this.sharedObjstaticsQueue.size() >= 1000) {
                        break;
                    }
                    item.markShared();
                    try {
                        this.sharedObjstaticsQueue.put(item);
                    } catch (InterruptedException e) {
                        DraleRiaLog.error("PdrProvider ", String.format(Locale.ROOT, "dumpingSharedObjs: %s", e.getMessage()));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rotates each vector by the quaternion at the same index. Every rotation item must carry a
     * Float "rotationvectw" extra for w. Null or unequal lists give an empty result.
     */
    List<float[]> rotateToWorldFrame(List<NineAxisItem> list, List<NineAxisItem> list2) {
        List<float[]> arrayList = new ArrayList<>();
        if (list == null || list2 == null) {
            DraleRiaLog.error("PdrProvider ", "fxyzInfos or qFxyzInfos is null");
            return arrayList;
        } else if (list.size() != list2.size()) {
            DraleRiaLog.error("PdrProvider ", MessageFormat.format("fxyzInfos size is {0}, qFxyzInfos size is {1}", Integer.valueOf(list.size()), Integer.valueOf(list2.size())));
            return arrayList;
        } else {
            for (int i = 0; i < list.size(); i++) {
                NineAxisItem item = list.get(i);
                NineAxisItem rotationItem = list2.get(i);
                Quaternion quaternion = new Quaternion(((Float) rotationItem.getExtras().get("rotationvectw")).floatValue(), rotationItem.getX(), rotationItem.getY(), rotationItem.getZ());
                double[] dArr = {item.getX(), item.getY(), item.getZ()};
                double[] d = Quaternion.rotate(dArr, quaternion);
                arrayList.add(new float[]{(float) d[0], (float) d[1], (float) d[2]});
            }
            return arrayList;
        }
    }

    @Override
    public void release() {
        // Taking MODEL_LOCK keeps the buffer from being freed during inference. Nulling the field
        // makes a second call do nothing.
        synchronized (MODEL_LOCK) {
            if (this.riemannPdrjni != null) {
                this.riemannPdrjni.freeBuffer();
                this.riemannPdrjni = null;
            }
        }
    }

    @Override
    public void start() {
        // Calling start() while running does nothing. A model load failure returns with mRunning
        // false and no timer scheduled.
        if (!this.mRunning.get()) {
            this.pdrNoMoveCount = 0;
            this.pdrMoveCount = 0;
            this.mPdrStatus = PdrResult.MotionStatus.STAY;
            AssetManager assets = this.context.getAssets();
            synchronized (MODEL_LOCK) {
                this.riemannPdrjni = new RiemannPdrJni();
                if (this.riemannPdrjni.loadModelByAssets(assets, "weight.keystore") != 0) {
                    DraleRiaLog.error("PdrProvider ", "load pdr Model failed");
                    return;
                }
            }
            DraleRiaLog.info("PdrProvider ", "PdrProvider start");
            this.mStartTime = TimeUtils.getBootTime();
            this.mRunning.set(true);
            if (this.mSetting.isRecordEnabled()) {
                // Outside seek mode, both files are deleted and the record file is written fresh.
                // In seek mode the seek file is appended to. The header goes in only when the file
                // did not exist.
                String str = String.format(Locale.ROOT, "%s%sPdrResult_post_provider_%s.csv", this.mSetting.getRecordDir(), File.separator, "record");
                String str2 = String.format(Locale.ROOT, "%s%sPdrResult_post_provider_%s.csv", this.mSetting.getRecordDir(), File.separator, "seek");
                if (!this.mSetting.isSeekMode()) {
                    File file = new File(str);
                    File file2 = new File(str2);
                    file.delete();
                    file2.delete();
                } else {
                    str = str2;
                }
                boolean exists = new File(str).exists();
                this.mCSVWriter.setFilePath(str);
                if (!exists) {
                    this.mCSVWriter.write(new PdrResult().head());
                }
            }
            scheduleTask();
        }
    }

    @Override
    public void stop() {
        if (this.mRunning.get()) {
            DraleRiaLog.debug("PdrProvider ", "PdrProvider stop");
            // Cleared before taking the lock, so a cycle waiting on it takes the stopped branch
            // instead of computing.
            this.mRunning.set(false);
            synchronized (this.operationLock) {
                if (this.mSetting.isRecordEnabled()) {
                    if (this.mCSVWriter != null && this.mCSVWriter.isOpen()) {
                        this.mCSVWriter.close();
                    }
                }
                cancelTimer();
                this.mStartTime = Long.MAX_VALUE;
                this.lastPdrHistroyResult = null;
                this.mMotionInitialized = true;
                clearQueues();
                // Frees the native model; the next start() loads it again.
                release();
            }
        }
    }

    @Override
    public void updateAcc(NineAxisItem item) {
        NineAxisItem last = this.lastAcc;
        // Accepts only strictly newer timestamps, so duplicate or out-of-order samples are
        // dropped. The stored copy advances even while stopped.
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.accQueue, 1100);
            this.lastAcc = item.clone();
        }
    }

    @Override
    public void updateGyro(NineAxisItem item) {
        NineAxisItem last = this.lastGyro;
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.gyroQueue, 1100);
            this.lastGyro = item.clone();
        }
    }

    @Override
    public void updateMag(NineAxisItem item) {
        NineAxisItem last = this.lastMag;
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.magQueue, 1100);
            this.lastMag = item.clone();
        }
    }

    @Override
    public void updateGameRotationVec(NineAxisItem item) {
        NineAxisItem last = this.lastGameRotationVec;
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.gameRotationVecQueue, 1100);
            this.lastGameRotationVec = item.clone();
        }
    }

    @Override
    public void updateRotationVec(NineAxisItem item) {
        NineAxisItem last = this.lastRotationVec;
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.rotationVecQueue, 1100);
            this.lastRotationVec = item.clone();
        }
    }
}
