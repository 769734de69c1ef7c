/*
 * Produces the device position as a "longitude,latitude" string through a singleton, trying the
 * network provider first, then GPS, then an AES-encrypted copy kept in the session state. Each
 * provider lookup also registers a listener for updates every ten minutes or 1000 metres. A
 * listener that receives a fix refreshes mLocationInfo and the cache and unregisters both
 * listeners. getLngAndLat also unregisters them itself once it has any answer. getErrorCode
 * classifies why no position could be obtained.
 */
package com.huawei.hiassistant.platform.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;

/**
 * LocationUtil
 */
public class LocationUtil {
    /**
     * number of parts when both longitude and latitude exist
     */
    public static final int LNG_AND_LAT_EXIST_SIZE = 2;
    private static final String TAG = "LocationUtils";
    /**
     * Minimum distance in metres and minimum interval in milliseconds (10 * 60 * 1000 = 600000,
     * ten minutes) passed to requestLocationUpdates.
     */
    private static final int MIN_DISTANCE_OF_SCAN = 1000;
    private static final int TIME_INTERVAL_OF_SCAN = 10 * 60 * 1000;
    private static final String COMMA = ",";

    /**
     * Last known position string, written by getLngAndLat and by the listener callbacks; a
     * disabled provider resets it to empty.
     */
    private String mLocationInfo = "";
    /**
     * Each provider gets its own listener instance, and removeLocationUpdates unregisters both of
     * them.
     */
    private LocationListener mGpsLocationListener = new InnerLocationListener();

    private LocationListener mNetworkLocationListener = new InnerLocationListener();

    private LocationUtil() {
    }

    /**
     * @return LocationUtil
     */
    public static LocationUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization guarantees it is created once.
     */
    private static class SingletonHolder {
        private static final LocationUtil INSTANCE = new LocationUtil();
    }

    /**
     * get error code when get lng and lat
     *
     * @param context Context
     * @return int
     */
    public int getErrorCode(Context context) {
        // The checks run in order, so a missing permission is reported even if location is also
        // off. When both checks pass, the failure is put down to the phone with ERROR_PHONE;
        // SUCCESS is never returned here.
        if (!hasPermission(context)) {
            return LocationCode.ERROR_PERMISSION;
        }
        if (!isLocationServiceOn(context)) {
            return LocationCode.ERROR_LOCATION_SERVICE;
        }
        return LocationCode.ERROR_PHONE;
    }

    /**
     * get longitude and latitude
     *
     * @param context Context
     * @return String
     */
    @NonNull
    public String getLngAndLat(Context context) {
        KitLog.debug(TAG, "getLngAndLat");
        if (context == null) {
            KitLog.warn(TAG, "getLngAndLat context is null.");
            return "";
        }
        // isLocationServiceOn also requires both location permissions, so lacking either one
        // returns an empty string here.
        if (!isLocationServiceOn(context)) {
            return "";
        }

        // GPS is tried only when the network gave nothing. A fresh value is written to the cache,
        // while an empty result falls back to the decrypted cached value.
        mLocationInfo = getLngAndLatWithNetwork(context);
        if (TextUtils.isEmpty(mLocationInfo)) {
            mLocationInfo = getLngAndLatWithGps(context);
        }
        if (TextUtils.isEmpty(mLocationInfo)) {
            mLocationInfo = getLocationFromCache();
        } else {
            setLocationToCache(mLocationInfo);
        }

        // Listeners are removed only when some value, possibly the cached one, is returned;
        // otherwise they stay registered so a later fix can still update the cache.
        if (!TextUtils.isEmpty(mLocationInfo)) {
            removeLocationUpdates(context);
        }
        return mLocationInfo;
    }

    @SuppressLint("MissingPermission")
    @NonNull
    private String getLngAndLatWithNetwork(Context context) {
        KitLog.debug(TAG, "getLngAndLatWithNetwork");
        if (context == null) {
            KitLog.warn(TAG, "getLngAndLatWithNetwork context is null.");
            return "";
        }
        // This path requires both fine and coarse permission, whereas the GPS path checks only
        // fine permission.
        if (hasPermission(context)) {
            LocationManager locationManager = context.getSystemService(LocationManager.class);
            if (locationManager == null) {
                KitLog.error(TAG, "get locationManager fail");
                return "";
            }
            // Registers for future updates before reading the last known fix, so with no fix yet a
            // listener is still left waiting for one.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_INTERVAL_OF_SCAN,
                MIN_DISTANCE_OF_SCAN, mNetworkLocationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Longitude comes first: latitude 39.9 and longitude 116.4 give "116.4,39.9".
                return longitude + COMMA + latitude;
            } else {
                KitLog.warn(TAG, "get location info by NETWORK_PROVIDER is null.");
                return "";
            }
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    @NonNull
    private String getLngAndLatWithGps(Context context) {
        KitLog.debug(TAG, "getLngAndLatWithGps");
        if (context == null) {
            KitLog.warn(TAG, "getLngAndLatWithGps context is null.");
            return "";
        }
        // Only fine location is checked here, since the GPS provider needs it.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            LocationManager locationManager = context.getSystemService(LocationManager.class);
            if (locationManager == null) {
                KitLog.error(TAG, "get locationManager fail");
                return "";
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_INTERVAL_OF_SCAN,
                MIN_DISTANCE_OF_SCAN, mGpsLocationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                return longitude + COMMA + latitude;
            } else {
                KitLog.warn(TAG, "get location info by GPS_PROVIDER is null.");
                return "";
            }
        }
        return "";
    }

    /**
     * remove location updates
     *
     * @param context Context
     */
    @SuppressLint("MissingPermission")
    public void removeLocationUpdates(Context context) {
        KitLog.debug(TAG, "removeLocationUpdates");
        if (context == null) {
            return;
        }
        // Returns without unregistering either listener when either location permission is
        // missing.
        if (!hasPermission(context)) {
            return;
        }
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(mGpsLocationListener);
        locationManager.removeUpdates(mNetworkLocationListener);
    }

    /**
     * location service status
     *
     * @param context Context
     * @return the status of location service
     */
    public boolean isLocationServiceOn(Context context) {
        KitLog.debug(TAG, "isLocationServiceOn");
        if (!hasPermission(context)) {
            return false;
        }
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        if (locationManager == null) {
            KitLog.error(TAG, "get locationManager fail");
            return false;
        }
        // One enabled provider, GPS or network, is enough for the service to count as on.
        boolean isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGpsOn && !isNetworkOn) {
            KitLog.warn(TAG, "location service is off.");
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private boolean hasPermission(Context context) {
        KitLog.debug(TAG, "hasPermission");
        if (context == null) {
            KitLog.error(TAG, "context is null");
            return false;
        }
        // Both results are logged as the raw PackageManager codes (0 for granted, -1 for denied).
        int perFd = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        KitLog.debug(TAG, " ACCESS_FINE_LOCATION permission is : {}", perFd);
        int perCo = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        KitLog.debug(TAG, " ACCESS_COARSE_LOCATION permission is : {}", perCo);
        if (!(perFd == PackageManager.PERMISSION_GRANTED && perCo == PackageManager.PERMISSION_GRANTED)) {
            KitLog.warn(TAG, "please request ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION permission first");
            return false;
        }
        return true;
    }

    /**
     * Only non-empty values are stored, and they are encrypted with WhiteboxCipher before they
     * reach the session state.
     */
    private void setLocationToCache(String locationInfo) {
        if (!TextUtils.isEmpty(locationInfo)) {
            ModuleInstanceFactory.State.platformState().getSessionState().setLocationInfo(
                WhiteboxCipher.encrypt4Aes(locationInfo));
        }
    }

    /**
     * Reverses setLocationToCache; an empty cache returns an empty string without decrypting
     * anything.
     */
    private String getLocationFromCache() {
        String cacheStr = ModuleInstanceFactory.State.platformState().getSessionState().getLocationInfo();
        if (!TextUtils.isEmpty(cacheStr)) {
            return WhiteboxCipher.decrypt4Aes(cacheStr);
        }
        return "";
    }

    /**
     * LocationCode
     */
    public static class LocationCode {
        /**
         * location service status normal
         */
        public static final int SUCCESS = 0;

        /**
         * location service error
         */
        public static final int ERROR_LOCATION_SERVICE = 1;

        /**
         * no location permissions
         */
        public static final int ERROR_PERMISSION = 2;

        /**
         * other error
         */
        public static final int ERROR_PHONE = 3;
    }

    /**
     * Shared by the GPS and network registrations. A non-null fix replaces mLocationInfo, is
     * cached, and unregisters both listeners using the app context from IAssistantConfig.
     */
    private class InnerLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                KitLog.debug(TAG, "onLocationChanged");
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                mLocationInfo = longitude + COMMA + latitude;
                setLocationToCache(mLocationInfo);
                removeLocationUpdates(IAssistantConfig.getInstance().getAppContext());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            KitLog.debug(TAG, "onStatusChanged, provider=" + provider + ", status=" + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            KitLog.debug(TAG, "onProviderEnabled, provider={}", provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            KitLog.debug(TAG, "onProviderDisabled, provider={}", provider);
            // Clears only the in-memory position; the encrypted cached copy is kept, and
            // getLngAndLat can still fall back to it.
            mLocationInfo = "";
        }
    }
}
