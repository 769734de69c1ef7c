/*
 * Runs sensor collection inside an Android service and passes its readings to listeners held in a
 * static list. Each start command reads from the intent extras a sensor selection, a write flag,
 * an output directory, a back-track flag and a file id. It then stops any earlier SensorProvider
 * and starts a new one. The provider reports to a private ProviderListener, which forwards each
 * reading or message to every registered listener while holding the shared LOCK. Listeners can be
 * added or removed at any time, even before the service starts; the service cannot be bound, and
 * it stops its provider in onDestroy.
 */
package com.huawei.draleria.seekcar.pdr.sensor;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.SensorData;
import unnamed.SensorSwitch;

public class SensorForegroundService extends Service {
    /**
     * Guards LISTENERS; every read and write of the list, dispatch included, holds it, so listener
     * callbacks run while the lock is held.
     */
    private static final Object LOCK = new Object();
    /**
     * Static, so registrations outlive any single service instance and are shared by all of them.
     */
    private static final List<SensorProvider.SensorProviderListener> LISTENERS = new ArrayList();
    private SensorProvider sensorProvider;
    private SensorProvider.SensorProviderListener providerListener;

    /**
     * Null is ignored. The same listener may be added twice, and it then receives each event
     * twice.
     */
    public static void addListener(SensorProvider.SensorProviderListener sensorProviderListener) {
        if (sensorProviderListener != null) {
            synchronized (LOCK) {
                LISTENERS.add(sensorProviderListener);
            }
        }
    }

    /**
     * Matches by identity (==) and removes every occurrence, so one call undoes any number of
     * addListener calls made with that object.
     */
    public static void removeListener(SensorProvider.SensorProviderListener sensorProviderListener) {
        synchronized (LOCK) {
            Iterator<SensorProvider.SensorProviderListener> it = LISTENERS.iterator();
            while (it.hasNext()) {
                if (sensorProviderListener == it.next()) {
                    it.remove();
                }
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider is null if no start command with an intent has arrived yet.
        if (sensorProvider != null) {
            sensorProvider.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SensorSwitch sensorSwitch;
        // A sticky restart delivers a null intent. Listeners are told, and START_NOT_STICKY
        // keeps the system from restarting the service again.
        if (intent == null) {
            synchronized (LOCK) {
                Iterator<SensorProvider.SensorProviderListener> it = LISTENERS.iterator();
                while (it.hasNext()) {
                    it.next().onMessageChanged(String.format(Locale.ROOT, "%s intent is null", "SensorService"));
                }
            }
            return START_NOT_STICKY;
        }
        // A missing extra, or one of another type, gives null, which falls through to the default
        // selection below.
        if (intent.getSerializableExtra("sensorSwitch") instanceof SensorSwitch) {
            sensorSwitch = (SensorSwitch) intent.getSerializableExtra("sensorSwitch");
        } else {
            sensorSwitch = null;
        }
        // Default to accelerometer, gyroscope and game rotation vector
        if (sensorSwitch == null) {
            sensorSwitch = new SensorSwitch();
            sensorSwitch.setEnabled(Sensor.TYPE_ACCELEROMETER, true);
            sensorSwitch.setEnabled(Sensor.TYPE_GYROSCOPE, true);
            sensorSwitch.setEnabled(Sensor.TYPE_GAME_ROTATION_VECTOR, true);
        }
        boolean isWriteEnabled = intent.getBooleanExtra("write", false);
        boolean isInBackTrack = intent.getBooleanExtra("isInBackTrack", false);
        String outputDir = intent.getStringExtra("outDir");
        // Each start command replaces the provider: the old one stops, unregistering its sensors
        // and closing its files, before the new one opens them. Repeated starts therefore restart
        // collection with the latest extras.
        if (this.sensorProvider != null) {
            this.sensorProvider.stop();
        }
        // Only the five-argument constructor takes outDir and isInBackTrack; without the write
        // flag both extras are ignored.
        if (isWriteEnabled) {
            this.sensorProvider = new SensorProvider(getApplicationContext(), sensorSwitch, true, outputDir, isInBackTrack);
        } else {
            this.sensorProvider = new SensorProvider(getApplicationContext(), sensorSwitch);
        }
        this.providerListener = createProviderListener();
        String fileId = intent.getStringExtra("fileId");
        this.sensorProvider.setListener(this.providerListener);
        // start is called after setListener so that the very first readings already reach the
        // forwarding listener.
        this.sensorProvider.start(fileId);
        return START_STICKY;
    }

    /**
     * Bridges one provider to all static listeners. Sensor callbacks are tagged with their Sensor
     * type and routed through dispatchSensorData; messages are forwarded directly.
     */
    private class ProviderListener implements SensorProvider.SensorProviderListener {
        private ProviderListener() {
        }

        @Override
        public void onAccChanged(SensorData sensorData) {
            SensorForegroundService.this.dispatchSensorData(sensorData, Sensor.TYPE_ACCELEROMETER);
        }

        @Override
        public void onGyroChanged(SensorData sensorData) {
            SensorForegroundService.this.dispatchSensorData(sensorData, Sensor.TYPE_GYROSCOPE);
        }

        @Override
        public void onMagChanged(SensorData sensorData) {
            SensorForegroundService.this.dispatchSensorData(sensorData, Sensor.TYPE_MAGNETIC_FIELD);
        }

        @Override
        public void onMessageChanged(String message) {
            synchronized (SensorForegroundService.LOCK) {
                Iterator it = SensorForegroundService.LISTENERS.iterator();
                while (it.hasNext()) {
                    ((SensorProvider.SensorProviderListener) it.next()).onMessageChanged(message);
                }
            }
        }

        @Override
        public void onGameRotationVecChanged(SensorData sensorData) {
            SensorForegroundService.this.dispatchSensorData(sensorData, Sensor.TYPE_GAME_ROTATION_VECTOR);
        }

        @Override
        public void onRotationVecChanged(SensorData sensorData) {
            SensorForegroundService.this.dispatchSensorData(sensorData, Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    private SensorProvider.SensorProviderListener createProviderListener() {
        return new ProviderListener();
    }

    /**
     * Picks the callback from sensorType; for example TYPE_GYROSCOPE calls onGyroChanged on each
     * listener. A type outside the five handled ones calls nothing.
     */
    private void dispatchSensorData(SensorData sensorData, int sensorType) {
        synchronized (LOCK) {
            for (SensorProvider.SensorProviderListener sensorProviderListener : LISTENERS) {
                if (sensorType != Sensor.TYPE_ACCELEROMETER) {
                    if (sensorType != Sensor.TYPE_MAGNETIC_FIELD) {
                        if (sensorType != Sensor.TYPE_GYROSCOPE) {
                            if (sensorType != Sensor.TYPE_ROTATION_VECTOR) {
                                if (sensorType == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                                    sensorProviderListener.onGameRotationVecChanged(sensorData);
                                }
                            } else {
                                sensorProviderListener.onRotationVecChanged(sensorData);
                            }
                        } else {
                            sensorProviderListener.onGyroChanged(sensorData);
                        }
                    } else {
                        sensorProviderListener.onMagChanged(sensorData);
                    }
                } else {
                    sensorProviderListener.onAccChanged(sensorData);
                }
            }
        }
    }
}
