/*
 * Gets a one-shot position from the network location provider and reverse-geocodes it into a city
 * before reporting it. startLocating stores the callback, checks that the provider is enabled,
 * arms a 5-second timeout and posts requestLocation to the background handler. Each
 * onLocationChanged geocodes the fix, then either reports a LocationBean and stops, or re-requests
 * until MAX_RETRY_TIMES attempts have failed and then reports failure. Timeout, missing
 * permission, exhausted retries and provider disabling each end the attempt with one failure or
 * disabled report. The volatile timedOut flag makes fixes that arrive after the timeout do
 * nothing.
 */
package app.navigation2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.hicar.coreplatform.navigation.LocationCallback;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import mapnav.MapUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 华为网络定位
 */
public class HwNetworkLocationProvider implements LocationListener {
    private static final String TAG = "HwNetworkLocation ";

    // 当前重试次数
    private int retryCount = 0;

    // 总重试次数
    private static final int MAX_RETRY_TIMES = 3;

    /**
     * 5 × 1000 = 5000 ms from start until the timeout fires.
     */
    private static final long MAX_REQUEST_TIME_OUT = 5 * 1000;

    private LocationCallback callback;

    private LocationManager locationManager;

    // 超时标志位
    private volatile boolean timedOut = false;

    /**
     * Keeping one Runnable instance lets removeCallbacks cancel a pending post of it.
     */
    private Runnable requestRunnable = this::requestLocation;

    /**
     * Removes updates before setting timedOut, then reports failure once for the network provider.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DraleRiaLog.debug(TAG, "location timeout");
            stopLocation();
            timedOut = true;
            if (callback != null) {
                callback.onLocationFail(LocationManager.NETWORK_PROVIDER);
            }
        }
    };

    private void scheduleRequest() {
        // Removing the pending request before posting keeps at most one request queued.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(requestRunnable);
        TaskExecutor.getInstance().getBackgroundHandler().post(requestRunnable);
    }

    private void requestLocation() {
        DraleRiaLog.debug(TAG, "requestLocation");
        if (!MapUtil.isLocationGranted()) {
            DraleRiaLog.warn(TAG, "no permission");
            // The pending timeout is cancelled so the permission failure is the only failure
            // reported.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutRunnable);
            if (callback != null) {
                callback.onLocationFail(LocationManager.NETWORK_PROVIDER);
            }
            return;
        }
        if (locationManager != null) {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix. Because this runs
            // on the background handler, fixes arrive on that thread's looper.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this);
        }
    }

    private void startTimeout() {
        DraleRiaLog.debug(TAG, "start timeout");
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutRunnable);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(timeoutRunnable, MAX_REQUEST_TIME_OUT);
        // The flag is cleared after the new timeout is posted, re-arming late-fix handling for
        // this attempt.
        timedOut = false;
    }

    private void stopLocation() {
        DraleRiaLog.debug(TAG, "stopLocation");
        if (!MapUtil.isLocationGranted()) {
            DraleRiaLog.warn(TAG, "no permission");
            return;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public Optional<Address> reverseGeocode(Location location) {
        List<Address> addressList = null;
        try {
            if (location != null) {
                // Addresses are requested in the Chinese locale, with at most one result.
                Geocoder geocoder = new Geocoder(AppContext.getAppContext(), Locale.CHINESE);
                addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }
        } catch (IOException | IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "Exception: " + e.getClass());
        }
        // A null location, a failed lookup or an empty list all give an empty Optional.
        if (addressList != null && addressList.size() > 0) {
            return Optional.of(addressList.get(0));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 生活服务定位开始定位入口
     *
     * @param locationCallback 定位信息变化回调
     * @return true 开始定位， false 无法开始定位
     */
    public boolean startLocating(LocationCallback locationCallback) {
        if (locationCallback == null) {
            DraleRiaLog.warn(TAG, "LocationCallback is null");
            return false;
        }
        callback = locationCallback;
        Object service = AppContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // The instanceof check turns a null or unexpected service object into null.
        locationManager = (service instanceof LocationManager) ? (LocationManager) service : null;
        if (locationManager == null) {
            DraleRiaLog.warn(TAG, "LocationManager is null");
            return false;
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            DraleRiaLog.warn(TAG, "no NETWORK_PROVIDER");
            return false;
        }
        try {
            startTimeout();
            scheduleRequest();
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "SecurityException");
            return false;
        }
        // 初次进来时
        retryCount = 1;
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        DraleRiaLog.debug(TAG, "onLocationChanged");
        // Fixes that arrive after the timeout are ignored, because failure has already been
        // reported.
        if (timedOut) {
            DraleRiaLog.debug(TAG, "timeout");
            return;
        }
        Optional<Address> result = reverseGeocode(location);
        // Success needs both a location and a geocoded address. The reported latitude and
        // longitude come from the address, not from the raw fix, and the city comes from its
        // locality.
        if (location != null && result.isPresent()) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutRunnable);
            stopLocation();
            Address address = result.get();
            LocationBean locationBean = new LocationBean.LocationBeanBuilder()
                    .setCity(address.getLocality())
                    .setLatitude(address.getLatitude())
                    .setLongitude(address.getLongitude()).create();
            if (callback != null) {
                callback.onLocationChanged(locationBean);
            }
        } else if (retryCount < MAX_RETRY_TIMES) {
            retryCount++;
            scheduleRequest();
            DraleRiaLog.debug(TAG, "retry: " + retryCount);
        } else {
            DraleRiaLog.debug(TAG, "location is null");
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutRunnable);
            stopLocation();
            if (callback != null) {
                callback.onLocationFail(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        DraleRiaLog.warn(TAG, "onProviderDisabled: " + provider);
        // Only the network provider being disabled is handled; other providers are ignored.
        if (!TextUtils.equals(provider, LocationManager.NETWORK_PROVIDER)) {
            DraleRiaLog.debug(TAG, "not handle");
            return;
        }
        if (timedOut) {
            DraleRiaLog.debug(TAG, "timeout");
            return;
        }
        // The timeout is cancelled so the disabled report is not followed by a timeout failure.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutRunnable);
        stopLocation();
        if (callback != null) {
            callback.onLocationDisabled(provider);
        }
    }
}
