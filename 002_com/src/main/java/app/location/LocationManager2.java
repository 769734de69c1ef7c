/*
 * Serves one-shot device location fixes through two AMap clients, a high-accuracy one and a
 * battery-saving one, behind a process-wide singleton. Callers register a callback through one of
 * the two get methods. A fix that is still fresh is returned at once. Otherwise the callback is
 * queued and the matching client is started, unless a fix is already under way, so concurrent
 * requests share one fix. The SDK listeners feed dispatchLocation, which stores the fix in
 * lastLocation and drains the waiting callbacks, or dispatchFailure, which fails and clears them.
 * Clients are built on a private handler thread, and releaseInstance tears down the clients, the
 * callbacks and the thread.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.ServiceSettings;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;

import app.util3.CommonWrapperUtil;
import app.util3.LatLngUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * location工具类
 *
 */
public class LocationManager2 {
    /**
     * Created lazily by getInstance and cleared by releaseInstance; both methods are synchronized
     * on the class.
     */
    private static LocationManager2 instance = null;

    private HandlerThread handlerThread;

    /**
     * Empty when the handler thread yields no looper, and again after destroyClients; each post
     * checks for presence first, so posted work is skipped while it is empty.
     */
    private Optional<Handler> handler = Optional.empty();

    /**
     * A single builder is reused for every fix; each valid fix sets all of its fields again before
     * create() is called.
     */
    private LocationBean.LocationBeanBuilder locationBuilder;

    // list, support multi mCallback
    private List<ILocationCallback> highAccuracyCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Callbacks waiting for the next battery-saving fix. The copy-on-write list lets dispatch
     * iterate over a snapshot while it removes entries, and lets callers add entries at the same
     * time.
     */
    private List<ILocationCallback> batterySavingCallbacks = new CopyOnWriteArrayList<>();

    /**
     * True from the moment the high-accuracy client is started until its fix or failure is
     * dispatched; while it is true, new requests only join the queue.
     */
    private AtomicBoolean highAccuracyRunning = new AtomicBoolean(false);

    /**
     * Same role as highAccuracyRunning, for the battery-saving client.
     */
    private AtomicBoolean batterySavingRunning = new AtomicBoolean(false);

    /**
     * Both listeners route into dispatchLocation and differ only in the accuracy flag they pass.
     */
    private AMapLocationListener highAccuracyListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation mapLocation) {
            dispatchLocation(true, mapLocation);
        }
    };

    private AMapLocationListener batterySavingListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation mapLocation) {
            dispatchLocation(false, mapLocation);
        }
    };

    /**
     * Created on the handler thread by prepareClients; it stays null if construction threw, and
     * starts then report failure.
     */
    private AMapLocationClient highAccuracyClient;

    private AMapLocationClient batterySavingClient;

    /**
     * Latest valid fix from either mode; volatile so that a fix written in the listener is visible
     * to getLastLocation and the get methods on any thread.
     */
    private volatile LocationBean lastLocation;

    private LocationManager2() {
        initHandler();
        if (!handler.isPresent()) {
            DraleRiaLog.info("DraleRiaLocationManager ", "can not get thread handler");
            return;
        }

        // Client creation is posted rather than run here, so it happens on the handler thread. A
        // request that finds no client yet posts its retry to the same queue, so the retry runs
        // after this task.
        handler.get().post(() -> prepareClients());
    }

    private void initHandler() {
        if (handler.isPresent()) {
            return;
        }

        handlerThread = new HandlerThread("DraleRiaLocationManager ", 10);
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        // getLooper returns null when the thread has already died; the handler then stays empty
        // and the constructor skips client setup.
        if (looper == null) {
            handler = Optional.empty();
            return;
        }

        handler = Optional.of(new Handler(looper));
    }

    private void destroyClients() {

        // Pending callbacks are dropped here without receiving either a success or a failure.
        highAccuracyCallbacks.clear();
        batterySavingCallbacks.clear();

        // Each client is stopped, detached from its listener and destroyed, then set to null so
        // that later starts find no client.
        if (null != highAccuracyClient) {
            highAccuracyClient.stopLocation();
            highAccuracyClient.unRegisterLocationListener(highAccuracyListener);
            highAccuracyClient.onDestroy();
            highAccuracyClient = null;
        }

        if (null != batterySavingClient) {
            batterySavingClient.stopLocation();
            batterySavingClient.unRegisterLocationListener(batterySavingListener);
            batterySavingClient.onDestroy();
            batterySavingClient = null;
        }

        if (handler.isPresent()) {
            // Drops queued tasks, such as a pending prepareClients or a request retry, before the
            // looper quits; quitSafely then lets only messages that are already due finish.
            handler.get().removeCallbacksAndMessages(null);
        }
        handler = Optional.empty();
        if (handlerThread == null) {
            DraleRiaLog.warn("DraleRiaLocationManager ", "destroy::HandlerThread null");
            return;
        }
        handlerThread.quitSafely();
        handlerThread = null;

        locationBuilder = null;
        lastLocation = null;
    }

    /**
     * 收到定位结果，根据有效性记录至lastlocation 并调用回调函数分发定位结果
     *
     * @param isHightAccuracy 是否高精度定位 true -- 高精度定位 false -- 省电定位
     * @param mapLocation 高德SDK定位结果
     */
    private void dispatchLocation(boolean isHightAccuracy, AMapLocation mapLocation) {
        DraleRiaLog.info("DraleRiaLocationManager ", "dispatchLocationChanged isHighAccuracy="
                + isHightAccuracy);

        // A null result and an invalid coordinate both fail with code -1, while an SDK error
        // passes on its own nonzero code.
        if (null == mapLocation) {
            DraleRiaLog.warn("DraleRiaLocationManager ", "mapLocation is null");
            dispatchFailure(isHightAccuracy, -1);
            return;
        }

        int errorCode = mapLocation.getErrorCode();
        if (errorCode != 0) {
            DraleRiaLog.warn("DraleRiaLocationManager ", "locationFail, errorCode: " + errorCode
                    + ", detail: " + mapLocation.getLocationDetail());
            dispatchFailure(isHightAccuracy, errorCode);
            return;
        }

        double latitude = mapLocation.getLatitude();
        double longitude = mapLocation.getLongitude();
        if (!LatLngUtils.isValidLatLng(longitude, latitude)) {
            DraleRiaLog.warn("DraleRiaLocationManager ", "Lat and Lon invalid");
            dispatchFailure(isHightAccuracy, -1);
            return;
        }
        if (locationBuilder == null) {
            locationBuilder = new LocationBean.LocationBeanBuilder();
        }

        // Keeps the previous city when the SDK returns none: a fix with an empty city that follows
        // one in city X is stored with city X. clearCachedCity breaks this chain.
        String city = mapLocation.getCity();
        if (TextUtils.isEmpty(city) && null != lastLocation
                && !TextUtils.isEmpty(lastLocation.getCity())) {
            city = lastLocation.getCity();
            DraleRiaLog.info("DraleRiaLocationManager ", "not update city: " + city);
        }
        // The stored time is the local receipt time, not the SDK fix time, and the freshness
        // checks in the get methods compare against it. A missing coordinate type defaults to
        // GCJ02.
        lastLocation = locationBuilder.setLatitude(latitude)
                .setLongitude(longitude)
                .setAdCode(mapLocation.getAdCode())
                .setLocationTime(System.currentTimeMillis())
                .setHighAccuracy(isHightAccuracy)
                .setCity(city)
                .setAddress(mapLocation.getAddress())
                .setCoordType(TextUtils.isEmpty(mapLocation.getCoordType()) ?
                        "GCJ02" : mapLocation.getCoordType()).create();
        // Iteration walks a snapshot of the copy-on-write list, so removing each callback before
        // calling it does not disturb the loop. A callback that re-registers inside
        // onLocationSuccess stays queued for the next round.
        if (isHightAccuracy) {
            for (ILocationCallback callback : highAccuracyCallbacks) {
                DraleRiaLog.info("DraleRiaLocationManager ", "isHighAccuracy onLocationSuccess");
                highAccuracyCallbacks.remove(callback);
                callback.onLocationSuccess(lastLocation);
            }
            // The flag is cleared before the emptiness check, so requestHighAccuracyLocation can
            // start a new fix for callbacks added while this one was being dispatched.
            highAccuracyRunning.set(false);
            if (!highAccuracyCallbacks.isEmpty()) {
                requestHighAccuracyLocation();
            }
        }
        // Runs in both modes: a high-accuracy fix also satisfies battery-saving waiters, while a
        // battery-saving fix never reaches high-accuracy waiters.
        for (ILocationCallback callback : batterySavingCallbacks) {
            DraleRiaLog.info("DraleRiaLocationManager ", "isBatterySaving onLocationSuccess");
            batterySavingCallbacks.remove(callback);
            callback.onLocationSuccess(lastLocation);
        }
        batterySavingRunning.set(false);
        if (!batterySavingCallbacks.isEmpty()) {
            requestBatterySavingLocation();
        }
    }

    /**
     * Fails only the waiters of the given mode and leaves the other mode's queue and flag
     * untouched. The list is cleared after every callback has been notified.
     */
    private void dispatchFailure(boolean isHightAccuracy, int errorCode) {
        if (isHightAccuracy) {
            for (ILocationCallback callback : highAccuracyCallbacks) {
                callback.onLocationFail(errorCode);
            }
            highAccuracyCallbacks.clear();
            highAccuracyRunning.set(false);
        } else {
            for (ILocationCallback callback : batterySavingCallbacks) {
                callback.onLocationFail(errorCode);
            }
            batterySavingCallbacks.clear();
            batterySavingRunning.set(false);
        }
    }

    /**
     * get single instance
     *
     * @return instance
     */
    public static synchronized LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
        }

        return instance;
    }

    /**
     * The high-accuracy client is built first. The two are built independently, so a failure in
     * one leaves the other usable.
     */
    private void prepareClients() {
        prepareHighAccuracyClient();
        prepareBatterySavingClient();
    }

    private void prepareBatterySavingClient() {
        DraleRiaLog.info("DraleRiaLocationManager ", "prepareForBatterySavingLocation");
        AMapLocationClientOption batterySavingClientOption = new AMapLocationClientOption();
        batterySavingClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode
                .Battery_Saving);
        // SDK caching is turned off so that each start yields a new fix; reuse of earlier results
        // happens only through lastLocation.
        batterySavingClientOption.setLocationCacheEnable(false);
        // One fix per start, so every round of requests restarts the client through
        // startBatterySavingClient.
        batterySavingClientOption.setOnceLocation(true);
        try {
            Context context = AppContext.getAppContext();
            // The SDK privacy show and agree calls come before the client constructor. The
            // constructor sits inside the try because it can throw, which leaves the field null.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            ServiceSettings.updatePrivacyShow(context, true, true);
            ServiceSettings.updatePrivacyAgree(context, true);
            batterySavingClient = new AMapLocationClient(context);
        } catch (Exception aMapException) {
            DraleRiaLog.error("DraleRiaLocationManager ", "prepareForBatterySavingLocation"
                    + " aMapException");
            return;
        }
        batterySavingClient.setLocationListener(batterySavingListener);
        batterySavingClient.setLocationOption(batterySavingClientOption);
    }

    /**
     * Mirrors prepareBatterySavingClient, using the Hight_Accuracy mode and the high-accuracy
     * listener.
     */
    private void prepareHighAccuracyClient() {
        DraleRiaLog.info("DraleRiaLocationManager ", "prepareForHightAccuracyLocation");
        AMapLocationClientOption highAccuracyClientOption = new AMapLocationClientOption();
        highAccuracyClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode
                .Hight_Accuracy);
        highAccuracyClientOption.setLocationCacheEnable(false);
        highAccuracyClientOption.setOnceLocation(true);
        try {
            Context context = AppContext.getAppContext();
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            ServiceSettings.updatePrivacyShow(context, true, true);
            ServiceSettings.updatePrivacyAgree(context, true);
            highAccuracyClient = new AMapLocationClient(context);
        } catch (Exception aMapException) {
            DraleRiaLog.error("DraleRiaLocationManager ", "prepareForHightAccuracyLocation"
                    + " aMapException");
            return;
        }
        highAccuracyClient.setLocationListener(highAccuracyListener);
        highAccuracyClient.setLocationOption(highAccuracyClientOption);
    }

    /**
     * release instance
     */
    public static synchronized void releaseInstance() {
        if (instance == null) {
            return;
        }

        // After release, the next getInstance call builds a new manager with a new thread and new
        // clients.
        instance.destroyClients();
        instance = null;
    }

    /**
     * Returns false only when the client was never built. The running flag is set before the start
     * so that concurrent requests queue instead of starting again. stopLocation before
     * startLocation restarts a client that may still be running.
     */
    private boolean startBatterySavingClient() {
        if (null != batterySavingClient) {
            DraleRiaLog.info("DraleRiaLocationManager ", "mBatterySavingClient.startLocation()");
            batterySavingRunning.set(true);
            batterySavingClient.stopLocation();
            batterySavingClient.startLocation();
            return true;
        }
        return false;
    }

    private boolean startHighAccuracyClient() {
        if (null != highAccuracyClient) {
            DraleRiaLog.info("DraleRiaLocationManager ", "mHighAccuracyClient.startLocation()");
            highAccuracyRunning.set(true);
            highAccuracyClient.stopLocation();
            highAccuracyClient.startLocation();
            return true;
        }
        return false;
    }

    /**
     * 实现 battery saving 定位，如果当前已存在定位则合并请求。
     *
     * @param callback 定位结果回调
     * @param source 发起方
     */
    public void getBatterySavingLocation(final ILocationCallback callback, String source) {
        // A null callback is ignored and receives no notification.
        if (callback == null) {
            return;
        }
        DraleRiaLog.info("DraleRiaLocationManager ", "getBatterySavingLocation from " + source);
        // 上次定位结果仍在有效期内时直接返回
        if (lastLocation != null
                && CommonWrapperUtil.isWithinWindow(System.currentTimeMillis(), lastLocation.getLocationTime())) {
            // Any fresh cached fix qualifies here, whichever mode produced it, and the callback is
            // not queued.
            callback.onLocationSuccess(lastLocation);
            return;
        }
        // A callback that is already waiting is not added twice, so it receives one result per
        // fix.
        if (!batterySavingCallbacks.contains(callback)) {
            batterySavingCallbacks.add(callback);
        }
        if (batterySavingRunning.get()) {
            DraleRiaLog.warn("DraleRiaLocationManager ", "is battery saving locationing");
            return;
        }
        // If the client exists, the fix is now in flight and the callback waits in the queue.
        // Otherwise the client may still be under construction on the handler thread, so the retry
        // is posted behind prepareClients; if the client is still missing then, every waiter fails
        // with -1.
        if (startBatterySavingClient()) {
            return;
        }
        // With no handler, nothing is posted and the callback stays queued until a later request
        // starts a fix.
        if (handler.isPresent()) {
            handler.get().post(() -> requestBatterySavingLocation());
        }
    }

    /**
     * 实现高精度定位，如果当前已存在定位则合并请求。
     *
     * @param callback 定位结果回调
     * @param source 发起方
     */
    public void getHighAccuracyLocation(final ILocationCallback callback, String source) {
        if (callback == null) {
            return;
        }
        DraleRiaLog.info("DraleRiaLocationManager ", "getHighAccuracyLocation from " + source);
        // 上次高精度定位结果仍在有效期内时直接返回
        if (lastLocation != null && lastLocation.isHighAccuracy()
                && CommonWrapperUtil.isWithinWindow(System.currentTimeMillis(), lastLocation.getLocationTime())) {
            // Unlike the battery-saving path, only a fresh fix that was itself high-accuracy is
            // reused.
            callback.onLocationSuccess(lastLocation);
            return;
        }
        if (!highAccuracyCallbacks.contains(callback)) {
            highAccuracyCallbacks.add(callback);
        }
        if (highAccuracyRunning.get()) {
            DraleRiaLog.warn("DraleRiaLocationManager ", "is high accuracy locationing");
            return;
        }
        // Same start-or-post-retry sequence as in getBatterySavingLocation.
        if (startHighAccuracyClient()) {
            return;
        }
        if (handler.isPresent()) {
            handler.get().post(() -> requestHighAccuracyLocation());
        }
    }

    /**
     * Called from the handler retry and from dispatch re-requests; with no client, it fails every
     * battery-saving waiter with -1.
     */
    private void requestBatterySavingLocation() {
        if (!startBatterySavingClient()) {
            dispatchFailure(false, -1);
        }
    }

    private void requestHighAccuracyLocation() {
        if (!startHighAccuracyClient()) {
            dispatchFailure(true, -1);
        }
    }

    /**
     * Returns the cached fix whatever its age; it is null before the first valid fix and after
     * release or clearCachedCity.
     */
    public LocationBean getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Drops the last fix, so that its city is no longer handed on to a later fix without a city.
     */
    public void clearCachedCity() {
        // This also makes getLastLocation return null and forces the next get call to request a
        // new fix.
        this.lastLocation = null;
    }
}
