/*
 * Registers the selected device sensors, turns each event into SensorData, hands it straight to
 * one listener and queues it per sensor type for CSV output. A Timer flushes the queues every
 * second: with writing enabled, each type with an open writer gets its queued lines appended, and
 * otherwise the queue is emptied. start prepares writers, registers sensors and starts the timer,
 * in that order. stop unregisters sensors, cancels the timer, writes what is left and closes the
 * files. The sensor callback thread fills the concurrent queues and the timer thread drains them;
 * flushQueues and stopWriterTimer share the instance lock.
 */
package com.huawei.draleria.seekcar.pdr.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CsvFileWriter;
import app.util3.DraleRiaLog;
import unnamed.SensorData;
import unnamed.SensorSwitch;
import unnamed.SensorTypes;
import unnamed.TimeUtils;

public class SensorProvider {
    private final Context context;
    /**
     * Makes start and stop idempotent: a second start, or a stop before any start, returns at
     * once.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final ConcurrentHashMap<Integer, CsvFileWriter> writers = new ConcurrentHashMap<>();
    /**
     * One queue per sensor type, filled on the sensor thread and drained on the timer thread.
     */
    private final ConcurrentHashMap<Integer, LinkedBlockingQueue<SensorData>> queues = new ConcurrentHashMap<>();
    private SensorSwitch sensorSwitch = null;
    private SensorProviderListener listener = null;
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Event timestamp is in nanoseconds since boot
            long bootTimeMillis = sensorEvent.timestamp / 1000000;
            int type = sensorEvent.sensor.getType();
            SensorData data = createSensorData(sensorEvent, bootTimeMillis);
            // bootTimeMillis is milliseconds since boot, e.g. 5,000,000,000 ns gives 5000. The
            // constructor keeps it, and TimeUtils turns it into the timestamp.
            data.setTimestamp(TimeUtils.bootTimeToTimestamp(bootTimeMillis));
            // Rotation vector events add the w component values[3] and values[4] as extras; game
            // rotation vector events add only w.
            if (type == Sensor.TYPE_ROTATION_VECTOR) {
                data.putExtra("rotationvectw", sensorEvent.values[3]);
                data.putExtra("headingAcc[rad]", sensorEvent.values[4]);
            } else if (type == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                data.putExtra("rotationvectw", sensorEvent.values[3]);
            }
            // The listener sees the reading at once, before it waits in the queue for the next
            // flush.
            notifyListener(data, type);
            enqueueData(data, type);
        }

        // Single-value sensors keep only values[0], the others keep x, y and z
        private SensorData createSensorData(SensorEvent sensorEvent, long bootTimeMillis) {
            int type = sensorEvent.sensor.getType();
            if (type == 5 || type == 6 || type == 8 || type == 34 || type == 12 || type == 13 || type == 29 || type == 30 || type == 17 || type == 18 || type == 19) {
                return new SensorData(bootTimeMillis, sensorEvent.values[0]);
            }
            // Every type not in the list above reads three values, so its events must carry at
            // least three entries.
            return new SensorData(bootTimeMillis, sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
        }

        private void notifyListener(SensorData sensorData, int sensorType) {
            // Without a listener the reading is still queued by enqueueData.
            if (sensorData == null || SensorProvider.this.listener == null) {
                return;
            }
            // For example TYPE_MAGNETIC_FIELD calls onMagChanged; types outside the five return
            // without any call.
            if (sensorType != Sensor.TYPE_ACCELEROMETER) {
                if (sensorType != Sensor.TYPE_MAGNETIC_FIELD) {
                    if (sensorType != Sensor.TYPE_GYROSCOPE) {
                        if (sensorType != Sensor.TYPE_ROTATION_VECTOR) {
                            if (sensorType != Sensor.TYPE_GAME_ROTATION_VECTOR) {
                                return;
                            }
                            SensorProvider.this.listener.onGameRotationVecChanged(sensorData);
                            return;
                        }
                        SensorProvider.this.listener.onRotationVecChanged(sensorData);
                        return;
                    }
                    SensorProvider.this.listener.onGyroChanged(sensorData);
                    return;
                }
                SensorProvider.this.listener.onMagChanged(sensorData);
                return;
            }
            SensorProvider.this.listener.onAccChanged(sensorData);
        }

        private void enqueueData(SensorData sensorData, int sensorType) {
            if (sensorData == null) {
                return;
            }
            // Creates the queue on first use, so types that prepareWriters did not reset, as when
            // writing is off, still get one; flushQueues then empties it each second.
            if (!SensorProvider.this.queues.containsKey(Integer.valueOf(sensorType))) {
                SensorProvider.this.queues.put(Integer.valueOf(sensorType), new LinkedBlockingQueue());
            }
            // put on this unbounded queue does not wait for space; if the thread is interrupted,
            // the reading is logged and dropped.
            try {
                ((LinkedBlockingQueue) SensorProvider.this.queues.get(Integer.valueOf(sensorType))).put(sensorData);
            } catch (InterruptedException e) {
                DraleRiaLog.error("v1.1.5.0_SensorProvider ", e.getMessage());
            }
        }
    };
    private SensorManager sensorManager = null;
    private String fileId;
    /**
     * Set only by the five-argument constructor; when false no files are prepared and each flush
     * just clears the queues.
     */
    private boolean writeEnabled;
    private boolean inBackTrack;
    private String outputDir;
    private Timer timer = null;
    private TimerTask timerTask = null;

    public SensorProvider(Context context, SensorSwitch sensorSwitch) {
        this.writeEnabled = false;
        this.inBackTrack = false;
        this.outputDir = "";
        this.fileId = null;
        this.context = context;
        this.sensorSwitch = sensorSwitch;
        this.writeEnabled = false;
        this.inBackTrack = false;
        this.outputDir = "";
    }

    public SensorProvider(Context context, SensorSwitch sensorSwitch, boolean writeEnabled, String outputDir, boolean inBackTrack) {
        this.writeEnabled = false;
        this.inBackTrack = false;
        this.outputDir = "";
        this.fileId = null;
        this.context = context;
        this.sensorSwitch = sensorSwitch;
        this.writeEnabled = writeEnabled;
        this.outputDir = outputDir;
        this.inBackTrack = inBackTrack;
    }

    /**
     * Takes at most the size seen on entry, so it ends even while the sensor thread keeps adding:
     * with size 3 it polls three times, and later items wait for the next flush. A null poll or an
     * interrupt ends it early, returning what was already taken.
     */
    private List<SensorData> drainQueue(LinkedBlockingQueue<SensorData> linkedBlockingQueue) {
        ArrayList items = new ArrayList();
        int size = linkedBlockingQueue.size();
        for (int i = 0; i < size; i++) {
            try {
                SensorData item = linkedBlockingQueue.poll(0L, TimeUnit.MILLISECONDS);
                if (item == null) {
                    break;
                }
                items.add(item);
            } catch (InterruptedException e) {
                DraleRiaLog.error("v1.1.5.0_SensorProvider ", e.getMessage());
                return items;
            }
        }
        return items;
    }

    /**
     * Does nothing when writing is off. Otherwise it empties the queues, closes and drops old
     * writers, and recreates a queue for each enabled supported type. It then opens one CSV file
     * per enabled type and writes its header as the first line.
     */
    private void prepareWriters() {
        if (!this.writeEnabled) {
            return;
        }
        this.queues.clear();
        this.writers.entrySet().stream().forEach(entry -> closeWriter(entry));
        this.writers.clear();
        SensorTypes.SUPPORTED_TYPES.stream().forEach(type -> resetQueue(type));
        for (Integer num : SensorTypes.SUPPORTED_TYPES) {
            if (this.sensorSwitch.isEnabled(num.intValue())) {
                Pair<String, String> fileInfo = buildFileInfo(num.intValue());
                CsvFileWriter writer = new CsvFileWriter();
                writer.setFilePath(fileInfo.second);
                writer.write(fileInfo.first);
                this.writers.put(num, writer);
            }
        }
    }

    private static void closeWriter(Map.Entry<Integer, CsvFileWriter> entry) {
        entry.getValue().close();
    }

    /**
     * Only enabled types get a queue here; disabled ones are skipped.
     */
    private void resetQueue(Integer type) {
        if (this.sensorSwitch.isEnabled(type)) {
            if (this.queues.containsKey(type)) {
                this.queues.get(type).clear();
            } else {
                this.queues.put(type, new LinkedBlockingQueue<>());
            }
        }
    }

    /**
     * Runs on the timer thread every second. It is synchronized with stopWriterTimer, so a flush
     * and the final drain never interleave.
     */
    private synchronized void flushQueues() {
        Iterator<Map.Entry<Integer, LinkedBlockingQueue<SensorData>>> it = this.queues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, LinkedBlockingQueue<SensorData>> next = it.next();
            int intValue = next.getKey().intValue();
            // A type with no writer is checked against a new CsvFileWriter, and that writer's
            // isOpen result decides whether the queue is written or cleared.
            if (this.writeEnabled && this.writers.getOrDefault(Integer.valueOf(intValue), new CsvFileWriter()).isOpen()) {
                writeData(intValue, drainQueue(next.getValue()));
            } else {
                next.getValue().clear();
            }
        }
    }

    /**
     * Looks up the default sensor for each enabled supported type and skips types the device lacks
     * (null). The rate 10000 is a sampling period in microseconds, which is 10 ms or about 100
     * events per second.
     */
    private void registerSensors() {
        if (this.context.getSystemService("sensor") instanceof SensorManager) {
            this.sensorManager = (SensorManager) this.context.getSystemService("sensor");
        }
        Iterator<Integer> it = SensorTypes.SUPPORTED_TYPES.iterator();
        while (it.hasNext()) {
            int intValue = it.next().intValue();
            if (this.sensorSwitch.isEnabled(intValue)) {
                Sensor defaultSensor = this.sensorManager.getDefaultSensor(intValue);
                if (defaultSensor != null) {
                    this.sensorManager.registerListener(this.sensorEventListener, defaultSensor, 10000);
                }
            }
        }
    }

    // Returns the CSV header and the output file path for the given sensor type
    private Pair<String, String> buildFileInfo(int sensorType) {
        StringBuilder sb = new StringBuilder();
        String header = "";
        // Example: outputDir "/data/x" with TYPE_GYROSCOPE gives the base "/data/x/gyro_", which
        // resolveFilePath turns into "/data/x/gyro_record.csv". A type outside the five leaves
        // both the header and the base empty.
        if (sensorType != Sensor.TYPE_ACCELEROMETER) {
            if (sensorType != Sensor.TYPE_MAGNETIC_FIELD) {
                if (sensorType != Sensor.TYPE_GYROSCOPE) {
                    if (sensorType != Sensor.TYPE_ROTATION_VECTOR) {
                        if (sensorType == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                            sb.append(this.outputDir);
                            sb.append(File.separator);
                            sb.append("gameRotationVec_");
                            header = String.format(Locale.ROOT, "timestamp[ms],boottime[ms],x,y,z,%s,headingAcc[rad]", "rotationvectw");
                        }
                    } else {
                        sb.append(this.outputDir);
                        sb.append(File.separator);
                        sb.append("rotation_");
                        header = String.format(Locale.ROOT, "timestamp[ms],boottime[ms],rotationvectx,rotationvecty,rotationvectz,%s,headingAcc[rad]", "rotationvectw");
                    }
                } else {
                    sb.append(this.outputDir);
                    sb.append(File.separator);
                    sb.append("gyro_");
                    header = "timestamp[ms],boottime[ms],x[rad/s],y[rad/s],z[rad/s]";
                }
            } else {
                sb.append(this.outputDir);
                sb.append(File.separator);
                sb.append("mag_");
                header = "timestamp[ms],boottime[ms],x[uT],y[uT],z[uT]";
            }
        } else {
            sb.append(this.outputDir);
            sb.append(File.separator);
            sb.append("acc_");
            header = "timestamp[ms],boottime[ms],x[m/s^2],y[m/s^2],z[m/s^2]";
        }
        return new Pair<>(header, resolveFilePath(sb));
    }

    private void startWriterTimer() {
        // When called from start, started is still false here because start sets it afterwards, so
        // this check only stops a call made while already running.
        if (this.started.get()) {
            return;
        }
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                SensorProvider.this.flushQueues();
            }
        };
        Timer timer = new Timer("Pdr sensor writer");
        this.timer = timer;
        // The first run comes at once (delay 0) and later ones every 1000 ms on the Timer's own
        // thread.
        timer.schedule(this.timerTask, 0L, 1000L);
        DraleRiaLog.info("v1.1.5.0_SensorProvider ", "开始写sensor文件");
    }

    // Outside back-tracking, old files are deleted and data goes to record.csv; otherwise seek.csv is used
    private String resolveFilePath(StringBuilder basePath) {
        StringBuilder recordPathBuilder = new StringBuilder(basePath.toString());
        StringBuilder seekPathBuilder = new StringBuilder(basePath.toString());
        recordPathBuilder.append("record.csv");
        seekPathBuilder.append("seek.csv");
        String recordPath = recordPathBuilder.toString();
        String seekPath = seekPathBuilder.toString();
        File recordFile = new File(recordPath);
        File seekFile = new File(seekPath);
        // Deleting both files keeps a new recording from landing on top of an earlier record.csv
        // or seek.csv; in back-track mode the earlier files stay and seek.csv is used.
        if (!this.inBackTrack) {
            recordFile.delete();
            seekFile.delete();
            return recordPathBuilder.toString();
        }
        return seekPathBuilder.toString();
    }

    /**
     * Cancels the timer first so no new flush is scheduled; a flush already running holds the
     * lock, so this method waits for it to finish. Each queue with an open writer is then drained
     * line by line into its file and the writer closed, and other queues are just cleared. Both
     * maps are emptied at the end, which is why start calls prepareWriters again.
     */
    private synchronized void stopWriterTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        TimerTask timerTask = this.timerTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.timerTask = null;
        }
        for (Map.Entry<Integer, LinkedBlockingQueue<SensorData>> entry : this.queues.entrySet()) {
            int intValue = entry.getKey().intValue();
            if (!this.writers.containsKey(Integer.valueOf(intValue))) {
                entry.getValue().clear();
            } else {
                CsvFileWriter writer = this.writers.get(Integer.valueOf(intValue));
                if (writer.isOpen()) {
                    Iterator<SensorData> it = drainQueue(entry.getValue()).iterator();
                    while (it.hasNext()) {
                        writer.write(it.next().toCsvLine());
                    }
                    writer.close();
                } else {
                    entry.getValue().clear();
                }
            }
        }
        this.queues.clear();
        this.writers.clear();
        DraleRiaLog.info("v1.1.5.0_SensorProvider ", "写sensor文件停止");
    }

    /**
     * Joins the lines with the system line separator and adds none at the end: two items give "a",
     * a separator, then "b". Nothing is written for an empty list or a type without a writer.
     */
    private void writeData(int sensorType, List<SensorData> items) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < items.size(); index++) {
            if (index != 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(items.get(index).toCsvLine());
        }
        CsvFileWriter writer = this.writers.get(Integer.valueOf(sensorType));
        if (writer != null && sb.length() > 0) {
            writer.write(sb.toString());
        }
    }

    public void setListener(SensorProviderListener sensorProviderListener) {
        this.listener = sensorProviderListener;
    }

    /**
     * Writers and queues exist before the sensors are registered, so the first events find their
     * queue, and the timer starts last.
     */
    public void start(String fileId) {
        if (this.started.get()) {
            return;
        }
        this.fileId = fileId;
        prepareWriters();
        registerSensors();
        startWriterTimer();
        this.started.set(true);
        DraleRiaLog.info("v1.1.5.0_SensorProvider ", "采集sensor启动");
    }

    /**
     * started is cleared first so a second stop returns early. Sensors are unregistered before the
     * final drain so the queues stop growing while the files are closed.
     */
    public void stop() {
        if (!this.started.get()) {
            return;
        }
        this.started.set(false);
        SensorManager sensorManager = this.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this.sensorEventListener);
            this.sensorManager = null;
        }
        stopWriterTimer();
        DraleRiaLog.info("v1.1.5.0_SensorProvider ", "采集停止");
    }

    /**
     * Every method has an empty default, so implementers override only the callbacks they need.
     */
    public interface SensorProviderListener {
        default void onAccChanged(SensorData sensorData) {
        }

        default void onMagChanged(SensorData sensorData) {
        }

        default void onGyroChanged(SensorData sensorData) {
        }

        default void onRotationVecChanged(SensorData sensorData) {
        }

        default void onGameRotationVecChanged(SensorData sensorData) {
        }

        default void onMessageChanged(String message) {
        }
    }
}
