/*
 * Collects Android sensor events, buffers them and feeds them in 100 ms batches to one of two
 * elevation detectors, picked by whether the device has a default sensor of type 6. start() first
 * calls stop(), then gets the SensorManager, creates PressureDetector or FallbackDetector, and
 * registers a listener for each available type in SENSOR_TYPES. onSensorChanged then routes every
 * event through handleSensorEvent. Floor changes reported through onFloorChanged go to the active
 * detector at once and also enter the pending buffer as a synthetic sample. With saveLogs, raw
 * samples, floor-change tracks and device info are written as CSV files in a log folder under the
 * app's external files directory.
 */
package com.huawei.hicar.seekcar.elevationdetector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.huawei.draleria.base.entity.seekcar.TrackPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

import app.display4.FoldScreenUtils;
import app.util3.DraleRiaLog;
import unnamed.SensorSample;

public class ElevationDetector implements SensorEventListener {
    private static final String TAG = "ElevationDetector ";
    // Sensor types to register; paired by index with SENSOR_DELAYS
    private static final int[] SENSOR_TYPES = {8, 5, 6, 10, 4, 9, 1};
    /**
     * Static, so it is shared by all instances: the constructor first deletes folders whose names
     * start with its current value, then, with saveLogs, replaces it with a timestamped name that
     * later instances use as their delete prefix.
     */
    private static String logFolderName = "ElevationSensorLog";
    /**
     * Sampling periods passed to registerListener for the type at the same index; for example
     * 100000 asks for events about 100 ms apart.
     */
    private static final int[] SENSOR_DELAYS = {3, 3, 100000, 10000, 10000, 10000, 10000};
    private final Callback callback;
    private final Context context;
    /**
     * Each start() creates only one of these two, depending on sensorMode; the other stays null
     * and every dispatch skips it.
     */
    private FallbackDetector fallbackDetector;
    private PressureDetector pressureDetector;
    /**
     * Copies of samples kept for CSV logging; they are flushed to disk once more than 1500 build
     * up, and again on stop().
     */
    private ArrayDeque<SensorSample> logSamples;
    /**
     * Samples waiting for the next 100 ms dispatch to the active detector.
     */
    private ArrayDeque<SensorSample> pendingSamples;
    private SensorManager sensorManager = null;
    /**
     * 1 when a default sensor of type 6 exists, otherwise 0; start() uses it to choose the
     * detector.
     */
    private int sensorMode;
    private int pressureSensorType;
    /**
     * Event timestamp in ns of the last dispatch; stays -1 until the first event arrives.
     */
    private long lastDispatchTimestamp;
    private boolean saveLogs;
    private String sensorName;

    public interface Callback {
        void onAfterEventWalkDetected(long time);

        void onElevationDebug(Integer type, String message);

        void onElevationDetected(Integer floorChange, double altitude, long startTime, long endTime, String detail);

        void onFileSaved(String path);
    }

    public ElevationDetector(Context context, Callback callback, boolean saveLogs) {
        this.lastDispatchTimestamp = -1;
        this.logSamples = new ArrayDeque<>();
        this.pendingSamples = new ArrayDeque<>();
        this.sensorMode = 0;
        this.pressureSensorType = 0;
        this.sensorName = "";
        this.saveLogs = saveLogs;
        this.context = context;
        this.callback = callback;
        // Old log folders are deleted before the folder name may change, so the prefix used is the
        // static name as it stood on entry.
        deleteLogFolders(logFolderName);
        if (this.saveLogs) {
            logFolderName = "ElevationSensorLog_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd_HH-mm-ss"));
        }
    }

    private void addLogSample(SensorSample sensorSample) {
        if (!this.saveLogs) {
            ArrayDeque<SensorSample> arrayDeque = this.logSamples;
            if (arrayDeque != null) {
                arrayDeque.clear();
            }
        } else if (this.logSamples != null) {
            this.logSamples.add(sensorSample);
        }
    }

    private void addPendingSample(SensorSample sensorSample) {
        if (this.pendingSamples != null) {
            this.pendingSamples.add(sensorSample);
        }
    }

    /**
     * Sets sensorMode. For mode 1 it also records the sensor name for the device-info CSV and the
     * type value later handed to PressureDetector. Does nothing while sensorManager is null.
     */
    private void detectPressureSensor() {
        if (this.sensorManager != null) {
            // 6 = Sensor.TYPE_PRESSURE
            if (this.sensorManager.getDefaultSensor(6) != null) {
                setSensorMode(1);
                this.sensorName = this.sensorManager.getDefaultSensor(6).getName();
                this.pressureSensorType = 2;
                if (isFoldablePhone()) {
                    DraleRiaLog.info(TAG, "this is foldable phone");
                }
            } else {
                setSensorMode(0);
            }
        }
    }

    /**
     * Deletes the children before the directory itself, because File.delete fails on a non-empty
     * directory; if the listing is null, the directory is deleted at once.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                file.delete();
                return;
            }
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    private void deleteLogFolders(String folderPrefix) {
        File externalFilesDir = this.context.getExternalFilesDir(null);
        deleteMatchingDirs(externalFilesDir, folderPrefix);
    }

    /**
     * Walks the tree under file: a subdirectory whose name starts with prefix is deleted whole,
     * any other subdirectory is searched further, and plain files are left in place.
     */
    private void deleteMatchingDirs(File file, String prefix) {
        if (file != null && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    if (!child.isDirectory() || !child.getName().startsWith(prefix)) {
                        if (child.isDirectory()) {
                            deleteMatchingDirs(child, prefix);
                        }
                    } else {
                        deleteRecursive(child);
                    }
                }
            }
        }
    }

    public static int[] getSensorDelays() {
        return SENSOR_DELAYS;
    }

    public static int[] getSensorTypes() {
        return SENSOR_TYPES;
    }

    private boolean isFoldablePhone() {
        boolean foldable = FoldScreenUtils.isFoldable();
        DraleRiaLog.debug(TAG, "isFoldablePhone: = " + foldable);
        return foldable;
    }

    /**
     * Gives each pending sample to both detectors, fallback first, then removes from the head
     * exactly as many samples as were delivered.
     */
    private void dispatchPendingSamples() {
        int count = 0;
        for (SensorSample sensorSample : this.pendingSamples) {
            count++;
            if (this.fallbackDetector != null) {
                this.fallbackDetector.onSensorSample(sensorSample);
            }
            if (this.pressureDetector != null) {
                this.pressureDetector.onSensorSample(sensorSample);
            }
        }
        for (int index = 0; index < count; index++) {
            if (this.pendingSamples != null) {
                this.pendingSamples.removeFirst();
            }
        }
    }

    /**
     * Registers this object for each type in SENSOR_TYPES that the device has, using the delay at
     * the same index; missing types are skipped. Needs sensorManager to be set, as start() does.
     */
    private void registerSensors() {
        int[] sensorTypes = getSensorTypes();
        int[] sensorDelays = getSensorDelays();
        for (int index = 0; index < getSensorTypes().length; index++) {
            int sensorType = sensorTypes[index];
            int sensorDelay = sensorDelays[index];
            if (this.sensorManager.getDefaultSensor(sensorType) != null) {
                this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(sensorType), sensorDelay);
            }
        }
    }

    /**
     * Clearing the manager lets the next start() fetch it again, and a repeated stop() then skips
     * unregistering.
     */
    private void unregisterSensors() {
        this.sensorManager.unregisterListener(this);
        this.sensorManager = null;
    }

    /**
     * Writes logSamples under a header to a CSV named from the prefix and the current time
     * (MM-dd_HH-mm-ss). It then drops the counted samples even if writing failed. With one sample
     * or none, nothing is written or removed.
     */
    private void saveSensorData(String filePrefix) {
        String format = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd_HH-mm-ss"));
        File file = new File(this.context.getExternalFilesDir(null), logFolderName);
        if (file.exists() || file.mkdirs()) {
            File csvFile = new File(file, filePrefix + "_" + format + ".csv");
            if (this.logSamples != null && this.logSamples.size() > 1) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(csvFile)) {
                    fileOutputStream.write(SensorSample.getCsvHeader().getBytes(StandardCharsets.UTF_8));
                    Iterator<SensorSample> it = this.logSamples.iterator();
                    while (it.hasNext()) {
                        fileOutputStream.write((it.next().toString() + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    DraleRiaLog.error(TAG, "saveData2File: " + e.getClass());
                }
                int size = this.logSamples.size();
                for (int index = 0; index < size; index++) {
                    if (this.logSamples != null) {
                        this.logSamples.removeFirst();
                    }
                }
                return;
            }
            return;
        }
        DraleRiaLog.error(TAG, "Creating folder failed!");
    }

    /**
     * Writes one line per track point, with no header. The file name holds both floors, so each
     * floor change gets its own file. A list with one point or fewer is skipped.
     */
    private void saveTrackData(String filePrefix, int fromFloor, int toFloor, List<TrackPoint> list) {
        String format = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd_HH-mm-ss"));
        File file = new File(this.context.getExternalFilesDir(null), logFolderName);
        if (file.exists() || file.mkdirs()) {
            File csvFile = new File(file, filePrefix + "_" + fromFloor + "_" + toFloor + "_" + format + ".csv");
            if (list != null && list.size() > 1) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(csvFile)) {
                    for (TrackPoint trackPoint : list) {
                        fileOutputStream.write((trackPoint.toString() + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    DraleRiaLog.error(TAG, "saveData2File: " + e.getClass());
                }
            }
        } else {
            DraleRiaLog.error(TAG, "Creating folder failed!");
        }
    }

    /**
     * Writes a two-line CSV with the phone model and the pressure sensor name; the name stays
     * empty when no sensor of type 6 was found.
     */
    private void writeDeviceInfo() {
        File file = new File(this.context.getExternalFilesDir(null), logFolderName);
        if (file.exists() || file.mkdirs()) {
            String phoneModel = Build.MODEL;
            File csvFile = new File(file, "sensor_data_phone_and_barometer_type.csv");
            try (FileOutputStream fileOutputStream = new FileOutputStream(csvFile)) {
                fileOutputStream.write(("phone,barometer" + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
                fileOutputStream.write((phoneModel + "," + this.sensorName + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                DraleRiaLog.error(TAG, "writeTypeInfo: " + e.getClass());
            }
        } else {
            DraleRiaLog.error(TAG, "Creating folder failed!");
        }
    }

    /**
     * Each accepted event becomes two separate SensorSample objects, one for the detector buffer
     * and one for the log, so draining one queue leaves the other intact.
     */
    public void handleSensorEvent(SensorEvent sensorEvent) {
        // 10 = Sensor.TYPE_LINEAR_ACCELERATION, ignored here
        if (sensorEvent != null && sensorEvent.sensor != null && sensorEvent.sensor.getType() != 10) {
            // The first event starts the clock, so the first dispatch happens only when a later
            // event arrives more than 100 ms after it.
            if (this.lastDispatchTimestamp < 0) {
                this.lastDispatchTimestamp = sensorEvent.timestamp;
            }
            SensorSample sensorSample = new SensorSample(sensorEvent);
            SensorSample logSample = new SensorSample(sensorEvent);
            // The sample is buffered before the time check so it leaves in this batch: with the
            // last dispatch at 0 ns, an event at 100000001 ns is added and then dispatched with
            // everything queued before it.
            addPendingSample(sensorSample);
            // Dispatch buffered samples every 100 ms (timestamps in ns)
            if (sensorEvent.timestamp - this.lastDispatchTimestamp > 100000000) {
                this.lastDispatchTimestamp = sensorEvent.timestamp;
                dispatchPendingSamples();
            }
            if (this.saveLogs) {
                addLogSample(logSample);
                // Flushes to CSV once the log holds 1501 samples, which keeps memory bounded
                // during long recordings.
                if (this.logSamples.size() > 1500) {
                    saveSensorData("sensor_data_");
                }
            }
        }
    }

    /**
     * Tells the active detector about the change at once. It then queues a synthetic sample
     * holding the floor delta (2 to 4 gives 2.0) and the last dispatch time, so the change also
     * reaches the detectors in the next batch.
     */
    public void onFloorChanged(int fromFloor, int toFloor, List<TrackPoint> list) {
        float floorDelta = (float) (toFloor - fromFloor);
        SensorSample sensorSample = new SensorSample(5000, this.lastDispatchTimestamp, floorDelta);
        SensorSample logSample = new SensorSample(5000, this.lastDispatchTimestamp, floorDelta);
        if (this.saveLogs) {
            saveTrackData("sensor_data_floor_change", fromFloor, toFloor, list);
        }
        if (this.fallbackDetector != null) {
            this.fallbackDetector.onFloorChanged(fromFloor, toFloor, list);
        }
        if (this.pressureDetector != null) {
            this.pressureDetector.onFloorChanged(fromFloor, toFloor, list);
        }
        addPendingSample(sensorSample);
        if (this.saveLogs) {
            addLogSample(logSample);
        }
    }

    /**
     * Unregisters sensors first, then flushes the remaining log samples, then stops and drops both
     * detectors. Each step checks its own state first, so calling it again does little.
     */
    public void stop() {
        if (this.sensorManager != null) {
            unregisterSensors();
        }
        if (this.saveLogs) {
            saveSensorData("sensor_data_");
        }
        if (this.fallbackDetector != null) {
            this.fallbackDetector.stop();
            this.fallbackDetector = null;
        }
        if (this.pressureDetector != null) {
            this.pressureDetector.stop();
            this.pressureDetector = null;
        }
    }

    public void setSensorMode(int mode) {
        this.sensorMode = mode;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        handleSensorEvent(sensorEvent);
    }

    public void start() {
        // Calling stop() first ends any earlier session, so repeated start() calls do not register
        // the listener twice or leave an old detector running.
        stop();
        if (this.sensorManager == null) {
            // "sensor" is the value of Context.SENSOR_SERVICE.
            this.sensorManager = (SensorManager) this.context.getApplicationContext().getSystemService("sensor");
        }
        detectPressureSensor();
        if (this.sensorMode == 1) {
            DraleRiaLog.info(TAG, "has pressure");
            this.pressureDetector = new PressureDetector(this.context, this.callback);
            this.pressureDetector.setPressureSensorType(this.pressureSensorType);
            this.pressureDetector.start();
        } else {
            this.fallbackDetector = new FallbackDetector(this.context, this.callback);
            this.fallbackDetector.start();
        }
        // Sensors are registered only after the detector exists, so the first dispatched batch has
        // somewhere to go.
        registerSensors();
        if (this.saveLogs) {
            writeDeviceInfo();
        }
    }
}
