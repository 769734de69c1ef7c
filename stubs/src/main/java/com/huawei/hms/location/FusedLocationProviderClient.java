/*
 * Stand-in for the maker's fused-location SDK, handing on to the platform's LocationManager: a
 * high-accuracy request follows GPS, any other the network provider.
 */
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fused location.
 */
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new ConcurrentHashMap<>();

    private final LocationManager locationManager;

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The most recent location of any provider.
     *
     * @return a task with the location, or null when none is known; failed without permission
     */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Task.fromResult(best);
        } catch (SecurityException e) {
            return Task.fromException(e);
        }
    }

    /**
     * Follows location updates.
     *
     * @param request interval and priority
     * @param callback receives each update
     * @param looper thread of the callback
     * @return a task that fails without permission or provider
     */
    public Task<Void> requestLocationUpdatesEx(LocationRequest request, LocationCallback callback, Looper looper) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
            ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = location -> callback.onLocationResult(
            new LocationResult(Collections.singletonList(new HWLocation(location))));
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return Task.fromException(e);
        }
        LISTENERS.put(callback, listener);
        return Task.fromResult(null);
    }

    /**
     * Stops the updates of a callback.
     *
     * @param callback the callback
     * @return a task that fails when the callback follows nothing
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener == null) {
            return Task.fromException(new IllegalArgumentException("callback is not registered"));
        }
        locationManager.removeUpdates(listener);
        return Task.fromResult(null);
    }
}
