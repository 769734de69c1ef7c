/*
 * Turns accelerometer, gyroscope and game rotation vector samples into velocity, position and
 * stay/move estimates with a native model. The update methods pass on only samples with strictly
 * increasing timestamps and append them to queues capped at 1500 entries. A Timer thread calls
 * runPdrCycle, which builds a window, runs computePdrResult and hands the result to the listener.
 * Each result after the first takes its position from lastPdrHistroyResult, so every cycle depends
 * on the one before. start must run first to load the model, set mStartTime and schedule the
 * timer. stop cancels the timer, clears the queues and history, and frees the model. Magnetometer
 * and rotation vector samples are queued, but windows never read them.
 */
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
    private static final long MAX_INTERVAL_IN_MILLIS = 1100;
    /**
     * Static, so every PdrProvider instance shares one lock around native model loading, inference
     * and release.
     */
    private static final Object MODEL_LOCK = new Object();
    /**
     * offerSensorData caps each sensor queue at 1500 entries by dropping the oldest one, and only
     * clearQueues empties it. Windows read copies and never remove samples.
     */
    private final LinkedBlockingQueue<NineAxisItem> accQueue = new LinkedBlockingQueue<>();
    /**
     * These fields hold the newest accepted sample of each stream, for the strictly increasing
     * timestamp check in the update methods. clearQueues resets them.
     */
    private NineAxisItem lastAcc;
    private NineAxisItem lastGameRotationVec;
    private NineAxisItem lastGyro;
    private NineAxisItem lastMag;
    private NineAxisItem lastRotationVec;
    private final CsvFileWriter mCSVWriter = new CsvFileWriter();
    /**
     * Set true only after the model loads in start, and set false at the beginning of stop. While
     * it is false, offerSensorData discards samples and runPdrCycle skips its work.
     */
    private AtomicBoolean mRunning = new AtomicBoolean(false);
    protected PdrSetting mSetting;
    protected IPdrProvider.PdrListener mlistener = null;
    /**
     * Held by runPdrCycle and by stop, so a cycle never overlaps the teardown of the timer, queues
     * and model.
     */
    private final Object operationLock = new Object();
    private final LinkedBlockingQueue<NineAxisItem> gyroQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<NineAxisItem> magQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<NineAxisItem> gameRotationVecQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<NineAxisItem> rotationVecQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<PdrResult> resultQueue = new LinkedBlockingQueue<>();
    protected String fileId = "";
    /**
     * Capacity 1000. Only refillSharedQueue fills it and only clearQueues empties it.
     */
    protected LinkedBlockingQueue<NineAxisItem> sharedObjstaticsQueue = new LinkedBlockingQueue<>(1000);
    /**
     * True by default and reset to true by stop. updateMotionStatus sets MAGS_ABNORMAL only while
     * it is false.
     */
    protected boolean mMotionInitialized = true;
    /**
     * Maximum number of samples per window. It also sets the feature array length to sampleCount *
     * 6, which is 1200 for the default of 200.
     */
    protected int sampleCount = 200;
    protected long windowDurationMillis = 1000;
    protected Context context = null;
    /**
     * The previous computed result, whose position integratePosition builds on. It is cleared on
     * stop, and whenever a timer cycle runs while stopped.
     */
    protected PdrResult lastPdrHistroyResult = null;
    /**
     * Long.MAX_VALUE means not started. start sets it to the current boot time, and
     * integratePosition measures the first result from it.
     */
    protected long mStartTime = Long.MAX_VALUE;
    private RiemannPdrJni riemannPdrjni = new RiemannPdrJni();
    private Timer mScheduleTimer = null;
    private TimerTask mScheduleTask = null;
    /**
     * Counters of fast-speed and slow-speed cycles. updateMotionStatus caps them and resets them
     * on every status change, and start also resets them.
     */
    private int pdrNoMoveCount = 0;
    private int pdrMoveCount = 0;
    private PdrResult.MotionStatus mPdrStatus = PdrResult.MotionStatus.STAY;

    /**
     * Per-cycle model input: world-frame motion and orientation samples, the boot time of the
     * newest accelerometer sample, and that time converted by TimeUtils.
     */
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

        public void setBootTime(long bootTime) {
            this.bootTime = bootTime;
        }

        public void setMotionSamples(List<float[]> motionSamples) {
            this.motionSamples = motionSamples;
        }

        public void setOrientationSamples(List<float[]> orientationSamples) {
            this.orientationSamples = orientationSamples;
        }

        public void setFusionWeight(double fusionWeight) {
            this.fusionWeight = fusionWeight;
        }

        public void setOsRandomTime(long osRandomTime) {
            this.osRandomTime = osRandomTime;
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
    public void setFileId(String fileId) {
        this.fileId = fileId;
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
        // Passing null lists skips the magnetometer and rotation vector queues.
        copyQueuesTo(accs, gyros, null, gameRotationVecs, null);
        if (!areWindowsValid(Arrays.asList(accs, gyros, gameRotationVecs))) {
            return Optional.empty();
        }
        // Example: 150 accelerometer, 180 gyroscope and 170 game rotation samples give a count of
        // 150. With 300 samples of each, the count is capped at 200.
        int count = Math.min(this.sampleCount, Math.min(accs.size(), Math.min(gyros.size(), gameRotationVecs.size())));
        List<NineAxisItem> rotations = latest(gameRotationVecs, count);
        List<NineAxisItem> motions = latest(accs, count);
        SensorWindow sensorWindow = new SensorWindow();
        sensorWindow.setMotionSamples(rotateToWorldFrame(motions, rotations));
        sensorWindow.setOrientationSamples(rotateToWorldFrame(latest(gyros, count), rotations));
        // Boot time of the newest accelerometer sample. It dates the result and drives the
        // position integration.
        long bootTime = motions.get(count - 1).getTimestamp();
        sensorWindow.setBootTime(bootTime);
        sensorWindow.setOsRandomTime(TimeUtils.bootTimeToTimestamp(bootTime));
        return Optional.of(sensorWindow);
    }

    /**
     * Returns a view of the last count items. Callers pass a count no larger than the list size,
     * since it comes from the min above.
     */
    private static List<NineAxisItem> latest(List<NineAxisItem> items, int count) {
        return items.subList(items.size() - count, items.size());
    }

    // Each sample takes six slots: orientation xyz followed by motion xyz
    protected float[] buildFeatureArray(List<float[]> motionSamples, List<float[]> orientationSamples) {
        // Sized for a full window, so when fewer samples are given the trailing slots stay 0.
        float[] features = new float[(this.sampleCount * 6)];
        int offset = 0;
        for (int index = 0; index < motionSamples.size(); index++) {
            float[] motion = motionSamples.get(index);
            float[] orientation = orientationSamples.get(index);
            features[offset] = orientation[0];
            features[offset + 1] = orientation[1];
            features[offset + 2] = orientation[2];
            features[offset + 3] = motion[0];
            features[offset + 4] = motion[1];
            features[offset + 5] = motion[2];
            offset += 6;
        }
        return features;
    }

    private boolean runInference(float[] features, float[][] output) {
        boolean isSuccess;
        synchronized (MODEL_LOCK) {
            // Counts as success only when the native call returns 0; the result is written into
            // output.
            isSuccess = this.riemannPdrjni.inference(features, output) == 0;
        }
        return isSuccess;
    }

    private PdrResult buildPdrResult(SensorWindow sensorWindow, float[][] output) {
        PdrResult pdrResult = new PdrResult();
        pdrResult.setTimestamp(sensorWindow.osRandomTime);
        pdrResult.setBootTime(sensorWindow.bootTime);
        // Row 0 of the model output becomes the x, y and z velocity. integratePosition fills in
        // the position fields afterwards.
        pdrResult.setVx(output[0][0]);
        pdrResult.setVy(output[0][1]);
        pdrResult.setVz(output[0][2]);
        return pdrResult;
    }

    private void scheduleTask() {
        this.mScheduleTask = new TimerTask() {
            @Override
            public void run() {
                // On Android, negative priorities run ahead of normal ones, so each cycle runs on
                // a raised-priority timer thread.
                Process.setThreadPriority(-19);
                PdrProvider.this.runPdrCycle();
            }
        };
        this.mScheduleTimer = new Timer("Pdr Provider Operation");
        // The first cycle runs 10 ms after scheduling. Later cycles follow with the configured
        // period as a fixed delay between runs.
        this.mScheduleTimer.schedule(this.mScheduleTask, 10, this.mSetting.getPeriodMillis());
    }

    private void runPdrCycle() {
        synchronized (this.operationLock) {
            // stop clears mRunning before it takes operationLock. A cycle that was waiting for the
            // lock therefore takes the else branch and only drops the last result.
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
                // The listener is called without a null check, so setPdrListener must be called
                // before start.
                this.mlistener.pdrChanged(pdrResult.clone().get());
            } else {
                this.lastPdrHistroyResult = null;
            }
        }
    }

    private void cancelTimer() {
        // Cancels both the task and the timer thread. It is reached only through stop while
        // running, after start has created both.
        this.mScheduleTask.cancel();
        this.mScheduleTimer.cancel();
    }

    private void updateMotionStatus(PdrResult pdrResult) {
        // Horizontal speed from vx and vy; vz is not used.
        double sqrt = Math.sqrt((pdrResult.getVx() * pdrResult.getVx()) + (pdrResult.getVy() * pdrResult.getVy()));
        // While mMotionInitialized is false, a position more than 30 from the origin sets
        // MAGS_ABNORMAL and leaves the counters unchanged.
        if (!this.mMotionInitialized && Math.sqrt((pdrResult.getpX() * pdrResult.getpX()) + (pdrResult.getpY() * pdrResult.getpY())) > 30.0d) {
            this.mPdrStatus = PdrResult.MotionStatus.MAGS_ABNORMAL;
            return;
        }
        this.mMotionInitialized = true;
        // Speeds from 0.5 to 0.8 inclusive, and NaN, change neither counter. Example: vx 0.6 and
        // vy 0.8 give a speed of 1.0, so pdrMoveCount grows and pdrNoMoveCount resets.
        if (Math.abs(sqrt) < 0.5d) {
            this.pdrNoMoveCount++;
            this.pdrMoveCount = 0;
        }
        if (Math.abs(sqrt) > 0.8d) {
            this.pdrMoveCount++;
            this.pdrNoMoveCount = 0;
        }
        // Counters fall back to 50 once they pass 100, so they stay bounded during long stays or
        // walks.
        if (this.pdrMoveCount > 100) {
            this.pdrMoveCount = 50;
        }
        if (this.pdrNoMoveCount > 100) {
            this.pdrNoMoveCount = 50;
        }
        switch (this.mPdrStatus) {
            // STAY switches to MOVE on the 11th fast cycle with no slow cycle in between. MOVE
            // returns to STAY on the 61st slow cycle with no fast one in between. Each switch
            // resets both counters.
            case STAY:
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
            // Any other status, such as MAGS_ABNORMAL, is left unchanged here.
            default:
                break;
        }
    }

    private void integratePosition(PdrResult pdrResult, SensorWindow sensorWindow) {
        long startTime;
        long currentBootTime = sensorWindow.bootTime;
        double vx = pdrResult.getVx();
        double vy = pdrResult.getVy();
        double fallbackVy = 0.0d;
        // A NaN velocity is replaced by the previous result's value, or by 0 if there is none. The
        // replacement is used only for position; the result's stored vx and vy stay NaN.
        if (Double.isNaN(vx)) {
            PdrResult lastResult = this.lastPdrHistroyResult;
            vx = lastResult == null ? 0.0d : lastResult.getVx();
        }
        if (Double.isNaN(vy)) {
            PdrResult lastResult = this.lastPdrHistroyResult;
            if (lastResult != null) {
                fallbackVy = lastResult.getVy();
            }
            vy = fallbackVy;
        }
        // First result after start: there is no previous result, so position is velocity times the
        // seconds since mStartTime, scaled by 1.1, and deltaT is 0. Example: a start of 5000 and a
        // window at 6200 with vx 1.0 give pX = 1.2 * 1.0 * 1.1 = 1.32.
        if (!(this.lastPdrHistroyResult != null || (startTime = this.mStartTime) == Long.MAX_VALUE)) {
            pdrResult.setpX((((double) (currentBootTime - startTime)) / 1000.0d) * vx * 1.1d);
            pdrResult.setpY((((double) (currentBootTime - this.mStartTime)) / 1000.0d) * vy * 1.1d);
            pdrResult.setpZ((((double) (currentBootTime - this.mStartTime)) / 1000.0d) * pdrResult.getVz() * 1.1d);
            pdrResult.setDeltaT(0.0d);
            return;
        }
        // Later results add the displacement since the previous result's boot time. Example: a
        // previous pX of 1.32 at 6200, a window at 7200 and vx 0.5 give pX = 1.32 + 1.0 * 0.5 *
        // 1.1 = 1.87 and deltaT 1.0.
        PdrResult lastResult = this.lastPdrHistroyResult;
        long bootTime = lastResult.getBootTime();
        double pX = lastResult.getpX();
        double elapsedMillis = (double) (currentBootTime - bootTime);
        pdrResult.setpX(pX + ((elapsedMillis / 1000.0d) * vx * 1.1d));
        pdrResult.setpY(lastResult.getpY() + ((elapsedMillis / 1000.0d) * vy * 1.1d));
        pdrResult.setpZ(lastResult.getpZ() + ((elapsedMillis / 1000.0d) * pdrResult.getVz() * 1.1d));
        pdrResult.setDeltaT(elapsedMillis / 1000.0d);
    }

    private void logResult(PdrResult pdrResult) {
        if (this.mSetting.isRecordEnabled()) {
            if (pdrResult != null) {
                this.mCSVWriter.write(pdrResult.toString());
            }
        }
    }

    // Every window needs at least two samples spanning no less than MAX_INTERVAL_IN_MILLIS
    boolean areWindowsValid(List<List<NineAxisItem>> windows) {
        for (List<NineAxisItem> window : windows) {
            // Example: a stream with timestamps from 1000 to 2050 spans 1050, which is under 1100,
            // so the check fails. A stream with a single sample fails as well.
            if (window.size() < 2 || window.get(window.size() - 1).getTimestamp() - window.get(0).getTimestamp() < MAX_INTERVAL_IN_MILLIS) {
                return false;
            }
        }
        return true;
    }

    private void offerSensorData(NineAxisItem t, LinkedBlockingQueue<NineAxisItem> linkedBlockingQueue, long j) {
        if (t != null) {
            if (this.mRunning.get()) {
                // Drops the oldest entry before adding, which keeps at most 1500 entries. Null
                // samples, and samples that arrive while stopped, are discarded.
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

    void copyQueuesTo(List<NineAxisItem> accItems, List<NineAxisItem> gyroItems, List<NineAxisItem> magItems, List<NineAxisItem> gameRotationItems, List<NineAxisItem> rotationItems) {
        if (accItems != null) {
            // Copies the current contents without draining the queues, so later windows see these
            // samples again.
            accItems.addAll(this.accQueue);
        }
        if (gyroItems != null) {
            gyroItems.addAll(this.gyroQueue);
        }
        if (gameRotationItems != null) {
            gameRotationItems.addAll(this.gameRotationVecQueue);
        }
        if (magItems != null) {
            magItems.addAll(this.magQueue);
        }
        if (rotationItems != null) {
            rotationItems.addAll(this.rotationVecQueue);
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
        // With the last samples cleared, the next sample of each stream is accepted whatever its
        // timestamp.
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
        float[] features = buildFeatureArray(sensorWindow.getMotionSamples(), sensorWindow.getOrientationSamples());
        // One row of three floats receives the model output.
        float[][] output = new float[1][3];
        if (!runInference(features, output)) {
            DraleRiaLog.error("PdrProvider ", "pdr perform inference failed ");
            return Optional.empty();
        }
        PdrResult pdrResult = buildPdrResult(sensorWindow, output);
        // Order matters here. The status update reads the position computed first, and
        // lastPdrHistroyResult is replaced only afterwards, so integration still sees the previous
        // result.
        integratePosition(pdrResult, sensorWindow);
        updateMotionStatus(pdrResult);
        pdrResult.setMotionStatus(this.mPdrStatus);
        this.lastPdrHistroyResult = pdrResult.clone().get();
        return Optional.of(pdrResult);
    }

    @Override
    public List<PdrResult> getFinalPdrResult() {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    protected synchronized void refillSharedQueue(List<NineAxisItem> list) {
        if (list != null) {
            // Does nothing for an empty list or a full queue. Otherwise each item is marked shared
            // and added until the queue holds 1000, and an interrupt stops the copy.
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

    List<float[]> rotateToWorldFrame(List<NineAxisItem> vectorItems, List<NineAxisItem> rotationItems) {
        List<float[]> worldVectors = new ArrayList<>();
        // Null inputs or lists of different sizes give an empty list, so buildFeatureArray fills
        // no slots.
        if (vectorItems == null || rotationItems == null) {
            DraleRiaLog.error("PdrProvider ", "fxyzInfos or qFxyzInfos is null");
            return worldVectors;
        } else if (vectorItems.size() != rotationItems.size()) {
            DraleRiaLog.error("PdrProvider ", MessageFormat.format("fxyzInfos size is {0}, qFxyzInfos size is {1}", Integer.valueOf(vectorItems.size()), Integer.valueOf(rotationItems.size())));
            return worldVectors;
        } else {
            for (int i = 0; i < vectorItems.size(); i++) {
                NineAxisItem item = vectorItems.get(i);
                NineAxisItem rotationItem = rotationItems.get(i);
                // The quaternion takes w from the rotation sample's extras under rotationvectw,
                // and x, y and z from the sample itself. Vectors and rotations are paired by
                // index.
                Quaternion quaternion = new Quaternion(((Float) rotationItem.getExtras().get("rotationvectw")).floatValue(), rotationItem.getX(), rotationItem.getY(), rotationItem.getZ());
                double[] vector = {item.getX(), item.getY(), item.getZ()};
                double[] rotated = Quaternion.rotate(vector, quaternion);
                worldVectors.add(new float[]{(float) rotated[0], (float) rotated[1], (float) rotated[2]});
            }
            return worldVectors;
        }
    }

    @Override
    public void release() {
        // Frees the native buffers and drops the instance under MODEL_LOCK. start creates a new
        // RiemannPdrJni, so release followed by start works.
        synchronized (MODEL_LOCK) {
            if (this.riemannPdrjni != null) {
                this.riemannPdrjni.freeBuffer();
                this.riemannPdrjni = null;
            }
        }
    }

    @Override
    public void start() {
        // Calls made while already running are ignored.
        if (!this.mRunning.get()) {
            this.pdrNoMoveCount = 0;
            this.pdrMoveCount = 0;
            this.mPdrStatus = PdrResult.MotionStatus.STAY;
            AssetManager assets = this.context.getAssets();
            synchronized (MODEL_LOCK) {
                this.riemannPdrjni = new RiemannPdrJni();
                // If loading fails, start returns with mRunning still false and no timer, so no
                // samples are queued.
                if (this.riemannPdrjni.loadModelByAssets(assets, "weight.keystore") != 0) {
                    DraleRiaLog.error("PdrProvider ", "load pdr Model failed");
                    return;
                }
            }
            DraleRiaLog.info("PdrProvider ", "PdrProvider start");
            // mStartTime is set before mRunning, so the first integration already has a start
            // time.
            this.mStartTime = TimeUtils.getBootTime();
            this.mRunning.set(true);
            if (this.mSetting.isRecordEnabled()) {
                // The two paths differ only in suffix. Outside seek mode both files are deleted
                // and results go to the record file. In seek mode, results are added to the
                // existing seek file.
                String filePath = String.format(Locale.ROOT, "%s%sPdrResult_post_provider_%s.csv", this.mSetting.getRecordDir(), File.separator, "record");
                String seekFilePath = String.format(Locale.ROOT, "%s%sPdrResult_post_provider_%s.csv", this.mSetting.getRecordDir(), File.separator, "seek");
                if (!this.mSetting.isSeekMode()) {
                    File recordFile = new File(filePath);
                    File seekFile = new File(seekFilePath);
                    recordFile.delete();
                    seekFile.delete();
                } else {
                    filePath = seekFilePath;
                }
                // The header row is written only when the target file does not exist yet, so
                // adding to an existing seek file writes no second header.
                boolean exists = new File(filePath).exists();
                this.mCSVWriter.setFilePath(filePath);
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
            // Cleared before operationLock is taken, so a cycle that is already running finishes
            // first.
            this.mRunning.set(false);
            synchronized (this.operationLock) {
                if (this.mSetting.isRecordEnabled()) {
                    if (this.mCSVWriter != null && this.mCSVWriter.isOpen()) {
                        this.mCSVWriter.close();
                    }
                }
                // Timer cancellation, state reset, queue clearing and model release all happen
                // under operationLock, so no cycle runs between these steps.
                cancelTimer();
                this.mStartTime = Long.MAX_VALUE;
                this.lastPdrHistroyResult = null;
                this.mMotionInitialized = true;
                clearQueues();
                release();
            }
        }
    }

    @Override
    public void updateAcc(NineAxisItem item) {
        NineAxisItem last = this.lastAcc;
        // Only samples with a strictly newer timestamp than the last accepted one pass; duplicates
        // and out-of-order samples are dropped. lastAcc advances even when offerSensorData
        // discards the sample because the provider is stopped.
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.accQueue, 1100);
            this.lastAcc = item.clone();
        }
    }

    @Override
    public void updateGyro(NineAxisItem item) {
        NineAxisItem last = this.lastGyro;
        // Same strictly increasing timestamp filter as updateAcc, applied to gyroscope samples.
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.gyroQueue, 1100);
            this.lastGyro = item.clone();
        }
    }

    @Override
    public void updateMag(NineAxisItem item) {
        NineAxisItem last = this.lastMag;
        // Same filter for magnetometer samples, which are queued but never read by windows.
        if (last == null || Double.compare(item.getTimestamp(), last.getTimestamp()) > 0) {
            offerSensorData(item, this.magQueue, 1100);
            this.lastMag = item.clone();
        }
    }

    @Override
    public void updateGameRotationVec(NineAxisItem item) {
        NineAxisItem last = this.lastGameRotationVec;
        // Same filter for game rotation vector samples, which supply the quaternions for
        // rotateToWorldFrame.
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
