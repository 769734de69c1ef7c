/*
 * Collects car position fixes from three independent sources and passes each to one
 * LocationCallback, tagged by source. start checks the callback and fine-location permission and
 * stores the callback. It then launches continuous system provider updates, a one-shot
 * last-location query on the fused client, and a one-shot high-accuracy request through
 * LocationManager2. Results arrive asynchronously and in no fixed order. Every delivery path reads
 * the shared callback field at delivery time, so clearing it in stop silences late results.
 */
package com.huawei.draleria.seekcar.detector;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.location.FusedLocationProviderClient;

import app.location.LocationManager2;
import app.util3.DraleRiaLog;

/**
 * Reports car position from three sources through one callback, tagged 1 for system location
 * updates, 2 for the last known fused location and 3 for the DraleRia location requester.
 */
public class CarLocationDetector {
    private static final String TAG = "SeekCar: LocationDetector ";
    /**
     * Held in a field so that the instance registered in startLocationUpdates is the same one
     * passed to removeUpdates in stop.
     */
    private LocationListener locationListener = location -> notifyLocationChange(location);
    private LocationManager locationManager;
    private LocationCallback callback;
    private FusedLocationProviderClient fusedClient;

    public interface LocationCallback {
        // locationSource: 1 system location updates, 2 last known fused location, 3 DraleRia location manager
        void onLocationChange(Location location, int locationSource);
    }

    private void notifyLocationChange(Location location) {
        // Reads the field once, so the null check and the call use the same reference even if stop
        // clears the field in between.
        LocationCallback locationCallback = this.callback;
        if (locationCallback != null) {
            locationCallback.onLocationChange(location, 1);
        }
    }

    /**
     * Handles completion of the fused last-location task. Failures, with or without an exception,
     * are only logged; a successful result is forwarded as source 2 whatever its value.
     */
    private void onLastLocationComplete(Task<Location> task) {
        if (task == null) {
            DraleRiaLog.warn(TAG, "task is null");
            return;
        }
        if (!task.isSuccessful()) {
            DraleRiaLog.warn(TAG, "can't get last location");
            Exception exception = task.getException();
            if (exception != null) {
                DraleRiaLog.error(TAG, "get last location exception: " + exception.getClass());
                return;
            }
            return;
        }
        Location lastLocation = task.getResult();
        DraleRiaLog.info(TAG, "have gotten last location");
        LocationCallback locationCallback = this.callback;
        if (locationCallback != null) {
            locationCallback.onLocationChange(lastLocation, 2);
        }
    }

    private void requestLastLocation() {
        if (this.fusedClient == null) {
            // Created lazily on the first request and reused by later start calls.
            this.fusedClient = new FusedLocationProviderClient(CarApplication.getAppContext());
        }
        this.fusedClient.getLastLocation().addOnCompleteListener(task -> CarLocationDetector.this.onLastLocationComplete(task));
    }

    private void requestDraleRiaLocation() {
        // Reads the callback field when the result arrives, not when the request is made, so a
        // result that comes after stop is logged and dropped.
        ILocationCallback draleRiaLocationCallback = new ILocationCallback() {
            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.warn(CarLocationDetector.TAG, "onLocationFail: " + errorCode);
            }

            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                LocationCallback locationCallback = CarLocationDetector.this.callback;
                if (locationBean == null) {
                    DraleRiaLog.warn(CarLocationDetector.TAG, "onLocationSuccess, locationBean is null");
                } else if (locationCallback == null) {
                    DraleRiaLog.warn(CarLocationDetector.TAG, "onLocationSuccess, callback is null");
                } else {
                    // Only longitude and latitude are copied, so this Location carries no
                    // accuracy, altitude or time; its provider string marks where it was built.
                    Location location = new Location("DraleRiaLocationManager");
                    location.setLongitude(locationBean.getLongitude());
                    location.setLatitude(locationBean.getLatitude());
                    locationCallback.onLocationChange(location, 3);
                }
            }
        };
        LocationManager2 instance = LocationManager2.getInstance();
        instance.getHighAccuracyLocation(draleRiaLocationCallback, TAG);
    }

    private void startLocationUpdates() {
        Object systemService = CarApplication.getAppContext().getSystemService("location");
        // instanceof also rejects null, so a missing location service ends here with no updates
        // requested.
        if (!(systemService instanceof LocationManager)) {
            DraleRiaLog.warn(TAG, "get location manager failed");
            return;
        }
        this.locationManager = (LocationManager) systemService;
        // Asks for coarse accuracy (2) and low power (1) without altitude or speed; passing true
        // to getBestProvider limits the choice to enabled providers.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(2);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(1);
        String bestProvider = this.locationManager.getBestProvider(criteria, true);
        DraleRiaLog.info(TAG, "best provider name: " + bestProvider);
        // When no enabled provider matches, the name is null or empty, and GPS is requested
        // directly instead.
        if (TextUtils.isEmpty(bestProvider)) {
            bestProvider = "gps";
        }
        if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            DraleRiaLog.info(TAG, "startGetLocationByOriginalApi failed, no permission");
        } else {
            // A minimum time of 20 ms and a minimum distance of 0 m mean every fix the provider
            // emits is forwarded as source 1.
            this.locationManager.requestLocationUpdates(bestProvider, 20, 0.0f, this.locationListener);
        }
    }

    public void start(LocationCallback locationCallback) {
        if (locationCallback == null) {
            DraleRiaLog.warn(TAG, "call back is null.");
            return;
        }
        if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            DraleRiaLog.info(TAG, "startGetLocation failed, no permission");
            return;
        }
        // Stored before the three requests start, because their results may be delivered at any
        // point afterwards.
        this.callback = locationCallback;
        startLocationUpdates();
        requestLastLocation();
        requestDraleRiaLocation();
    }

    public void stop() {
        // Clearing the callback first makes pending last-location and DraleRia results be discarded.
        this.callback = null;
        LocationManager manager = this.locationManager;
        if (manager != null) {
            manager.removeUpdates(this.locationListener);
        }
    }
}
