/*
 * Gets one-shot high-accuracy positions from the AMap location client for waiting callbacks. The
 * constructor starts a background HandlerThread and posts creation of the client to it, so
 * locationClient stays null until that task has run. A request adds its callback and starts the
 * client unless a fix is already in progress. If the client does not exist yet, it posts a retry
 * behind the creation task. Each AMap result clears the locating flag. On success it builds a
 * LocationBean, delivers it to every callback and empties the list; on failure it reports an error
 * code and keeps the callbacks. destroyInstance() stops and destroys the client, quits the thread
 * and drops all state.
 */
package carservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;

import app.util3.LatLngUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Park location manager to get high accuracy gps
 *
 *
 */
public class ParkLocationManager {
    private static final String TAG = "ParkLocationManager ";

    private static ParkLocationManager instance;

    /**
     * Iteration in dispatchLocation works on a snapshot, so callers can add or remove callbacks
     * while a result is being delivered.
     */
    private List<ILocationCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Set by startLocation and cleared by any result or by stopLocating; while true, new requests
     * only join the callback list.
     */
    private AtomicBoolean locating = new AtomicBoolean(false);

    private volatile LocationBean location;

    /**
     * Stays empty if the looper could not be obtained, and is reset to empty in reset().
     */
    private Optional<Handler> handler = Optional.empty();

    private HandlerThread handlerThread;

    private LocationBean.LocationBeanBuilder locationBuilder;

    private AMapLocationClient locationClient;

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation mapLocation) {
            dispatchLocation(mapLocation);
        }
    };

    private ParkLocationManager() {
        initHandler();
        // Without a handler the client is never created, so startLocation keeps returning false
        // and no retry is posted.
        if (!handler.isPresent()) {
            DraleRiaLog.info(TAG, "can not get thread handler");
            return;
        }
        // Client creation runs on the handler thread, not the caller's, which is why requests made
        // right after construction may find locationClient null.
        handler.get().post(this::prepareHighAccuracyLocation);
    }

    /**
     * get instance
     *
     * @return gps locator instance
     */
    public static synchronized ParkLocationManager getInstance() {
        if (instance == null) {
            instance = new ParkLocationManager();
        }
        return instance;
    }

    /**
     * destroy gps locator instance
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * request a high accuracy location
     *
     * @param callback callback :ILocationCallback
     * @param from     caller tag for logging
     */
    public void getHighAccuracyLocation(ILocationCallback callback, String from) {
        if (callback == null) {
            return;
        }
        DraleRiaLog.info(TAG, "getHighAccuracyLocation from " + from);
        // The contains check keeps a callback that asks twice from receiving the same result
        // twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (locating.get()) {
            DraleRiaLog.warn(TAG, "is high accuracy locating");
            return;
        }

        boolean locationStarted = startLocation();
        // The retry queues behind prepareHighAccuracyLocation on the same handler, so it normally
        // finds the client created. If creation failed, the retry starts nothing and its result is
        // ignored.
        if (!locationStarted && handler.isPresent()) {
            handler.get().post(this::startLocationDelayed);
        }
    }

    /**
     * stop high accuracy locator
     */
    public void stopLocating() {
        if (locationClient != null) {
            // Callbacks are not cleared here, so they remain registered and receive the result of
            // the next fix.
            locating.set(false);
            locationClient.stopLocation();
        }
    }

    private void startLocationDelayed() {
        startLocation();
    }

    private boolean startLocation() {
        if (locationClient != null) {
            DraleRiaLog.info(TAG, "park start location");
            locating.set(true);
            // Stopping before starting restarts a pending one-shot request instead of leaving it
            // running.
            locationClient.stopLocation();
            locationClient.startLocation();
            return true;
        }
        return false;
    }

    public boolean isLocating() {
        return locating.get();
    }

    public void removeCallback(ILocationCallback callback) {
        if (callback == null) {
            return;
        }
        callbacks.remove(callback);
    }

    /**
     * The listener is unregistered before onDestroy so no late result reaches dispatchLocation.
     * removeCallbacksAndMessages(null) drops any pending creation or retry tasks before the thread
     * quits.
     */
    private void reset() {
        callbacks.clear();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
            locationClient = null;
        }
        if (handler.isPresent()) {
            handler.get().removeCallbacksAndMessages(null);
        }
        handler = Optional.empty();
        if (null != handlerThread) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        this.locationBuilder = null;
        this.location = null;
    }

    private void initHandler() {
        if (handler.isPresent()) {
            DraleRiaLog.info(TAG, "Present Handler");
            return;
        }
        handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            DraleRiaLog.warn(TAG, "null looper");
            handler = Optional.empty();
            return;
        }
        handler = Optional.of(new Handler(looper));
    }

    private void dispatchLocation(AMapLocation mapLocation) {
        // Failures also clear the flag, so the next request restarts the client.
        locating.set(false);
        // nobody is waiting any more: just stop the client
        if (callbacks.size() == 0 && locationClient != null) {
            locationClient.stopLocation();
            return;
        }
        if (mapLocation == null) {
            DraleRiaLog.warn(TAG, "mapLocation is null");
            // A null result and invalid coordinates both report -1.
            dispatchFailure(-1);
            return;
        }
        int errCode = mapLocation.getErrorCode();
        // Callbacks stay in the list after any failure, so the same callbacks also receive the
        // next successful fix.
        if (errCode != 0) {
            DraleRiaLog.warn(TAG, "dispatchLocationChanged onLocationFail");
            DraleRiaLog.warn(TAG, "dispatchLocationChanged errorCode : " + errCode + "getLocationDetail : "
                    + mapLocation.getLocationDetail());
            dispatchFailure(errCode);
            return;
        }
        double latitude = mapLocation.getLatitude();
        double longitude = mapLocation.getLongitude();
        // This call takes longitude first, then latitude.
        if (!LatLngUtils.isValidLatLng(longitude, latitude)) {
            DraleRiaLog.warn(TAG, "Lat and Lon invalid");
            dispatchFailure(-1);
            return;
        }

        if (locationBuilder == null) {
            locationBuilder = new LocationBean.LocationBeanBuilder();
        }
        // The builder is reused across fixes. The time stamp is the device clock at dispatch, and
        // an empty coordinate type from AMap is recorded as GCJ02.
        location = locationBuilder
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setLocationType(mapLocation.getLocationType())
                .setAccuracy(mapLocation.getAccuracy())
                .setAdCode(mapLocation.getAdCode())
                .setLocationTime(System.currentTimeMillis())
                .setCity(mapLocation.getCity())
                .setAddress(mapLocation.getAddress())
                .setCoordType(TextUtils.isEmpty(mapLocation.getCoordType()) ? "GCJ02"
                        : mapLocation.getCoordType())
                .create();
        for (ILocationCallback callback : callbacks) {
            callback.onLocationSuccess(location);
        }
        // Cleared only after a successful delivery, so each success goes to its waiting callbacks
        // once.
        callbacks.clear();
    }

    private void prepareHighAccuracyLocation() {
        DraleRiaLog.info(TAG, "prepareForHightAccuracyLocation");
        AMapLocationClientOption locationOption;
        locationOption = new AMapLocationClientOption();
        // Together these settings ask for a single fresh fix, with no cache, preferring GPS, with
        // an address, within a 14000 ms network timeout.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setLocationCacheEnable(false);
        locationOption.setGpsFirst(true);
        locationOption.setHttpTimeOut(14000L);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocationLatest(true);
        try {
            locationClient = new AMapLocationClient(AppContext.getAppContext());
        } catch (Exception aMapException) {
            DraleRiaLog.error(TAG, "prepareForMultiLocation aMapException");
            return;
        }
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(locationOption);
    }

    private void dispatchFailure(int errorCode) {
        for (ILocationCallback callback : callbacks) {
            callback.onLocationFail(errorCode);
        }
    }
}
