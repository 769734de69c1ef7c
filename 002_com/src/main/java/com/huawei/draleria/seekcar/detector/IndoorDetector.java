/*
 * Decides indoor versus outdoor from GNSS satellite signal strength and reports the verdict to an
 * IndoorListener. start registers a satellite status callback together with GPS location updates.
 * Each status event is reduced to the share of satellites above 30 dB-Hz and the share below 20
 * dB-Hz, and evaluateSignal feeds these into a state machine held in indoor and strongSightCount.
 * notifyStatus withholds reports until three samples have been evaluated.
 */
package com.huawei.draleria.seekcar.detector;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;

import unnamed.DetectorSwitch;
import app.util3.DraleRiaLog;

public class IndoorDetector {
    private static final String TAG = "SeekCar: IndoorDetector ";
    private IndoorListener listener;
    private LocationManager locationManager;

    /**
     * Starts as indoor; only evaluateSignal changes it, and stop leaves it as it is.
     */
    private boolean indoor = true;

    /**
     * Counts consecutive samples with more than 70% strong satellites; any weaker sample resets it
     * to zero.
     */
    private int strongSightCount = 0;

    private int sampleCount = 0;
    private GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            int numOfSatellite = status.getSatelliteCount();
            // An empty sky reports indoor without counting a sample or changing the indoor field,
            // so it is suppressed during the first three samples; returning here also avoids
            // dividing by zero below.
            if (numOfSatellite == 0) {
                IndoorDetector.this.notifyStatus(true);
                return;
            }
            int numOfHigh = 0;
            int numOfLow = 0;
            for (int index = 0; index < numOfSatellite; index++) {
                float cn0 = status.getCn0DbHz(index);
                // Signals between 20 and 30 dB-Hz fall in neither group, so the two rates need not
                // sum to one.
                if (cn0 > 30.0f) {
                    numOfHigh++;
                } else if (cn0 < 20.0f) {
                    numOfLow++;
                }
            }
            DraleRiaLog.info(IndoorDetector.TAG, "numOfSatellite: " + numOfSatellite + ", numOfLow: " + numOfLow + ", numOfHigh: " + numOfHigh);
            float f = (float) numOfSatellite;
            float highRate = ((float) numOfHigh) / f;
            float lowRate = ((float) numOfLow) / f;
            DraleRiaLog.info(IndoorDetector.TAG, "highRate: " + highRate + ", lowRate: " + lowRate);
            IndoorDetector.this.evaluateSignal(highRate, lowRate);
        }
    };
    /**
     * Fixes themselves are ignored; only satellite status drives the decision.
     */
    private LocationListener locationListener = location -> IndoorDetector.onLocationUpdate(location);

    private static void onLocationUpdate(Location location) {
    }

    public interface IndoorListener {
        void onStatusChange(boolean isIndoor);
    }

    public IndoorDetector(IndoorListener listener2) {
        this.listener = listener2;
    }

    private void evaluateSignal(float highRate, float lowRate) {
        this.sampleCount++;
        // Five consecutive samples above 70% strong force outdoor from either state, for example 8
        // of 10 satellites above 30 dB-Hz five times in a row.
        if (highRate > 0.7f) {
            this.strongSightCount++;
            if (this.strongSightCount >= 5) {
                DraleRiaLog.info(TAG, "mStrongGnssSightCnt >= 5, change to outdoor");
                this.indoor = false;
                notifyStatus(false);
                this.strongSightCount = 0;
                return;
            }
        } else {
            this.strongSightCount = 0;
        }
        if (this.indoor) {
            // While indoor, one sample with fewer than 25% weak or more than 20% strong switches
            // to outdoor. For example, 3 strong of 10 gives 0.3 and switches.
            if (lowRate < 0.25f || highRate > 0.2f) {
                DraleRiaLog.info(TAG, "lowRate < 0.25 || highRate > 0.2, change to outdoor");
                this.indoor = false;
                notifyStatus(false);
                return;
            }
            notifyStatus(true);
        } else if (highRate >= 0.1f || lowRate <= 0.5f) {
            notifyStatus(false);
        } else {
            DraleRiaLog.info(TAG, "highRate < 0.1 && lowRate > 0.5, change to indoor");
            this.indoor = true;
            notifyStatus(true);
        }
    }

    private void notifyStatus(boolean isIndoor) {
        if (this.listener == null) {
            return;
        }
        // The first two evaluated samples never reach the listener.
        if (this.sampleCount < 3) {
            return;
        }
        this.listener.onStatusChange(isIndoor);
    }

    public void stop() {
        LocationManager manager = this.locationManager;
        // Does nothing when start never ran, because locationManager is only set there.
        if (manager != null) {
            manager.removeUpdates(this.locationListener);
            this.locationManager.unregisterGnssStatusCallback(this.gnssCallback);
            this.listener = null;
            this.sampleCount = 0;
            DetectorSwitch.setState(false, false, false);
        }
    }

    public boolean isIndoor() {
        return this.indoor;
    }

    public void start() {
        DraleRiaLog.info(TAG, "startDetector");
        DetectorSwitch.setState(true, true, false);
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) CarApplication.getAppContext().getSystemService("location");
            this.locationManager.getProviders(true);
        }
        if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            DraleRiaLog.info(TAG, "no permission");
            return;
        }
        DraleRiaLog.info(TAG, "registerGnssStatusCallback");
        this.locationManager.registerGnssStatusCallback(this.gnssCallback);
        this.locationManager.requestLocationUpdates("gps", 20, 0.0f, this.locationListener);
    }
}
