/*
 * Obtains one high-accuracy location reading from ParkLocationManager, turns it into a street
 * address with the AMap reverse geocoder, and reports coordinates plus address, or an error code,
 * through a LocationCallback. getLocation posts the locating task and an 8-second timeout onto a
 * private HandlerThread; failed readings are retried up to three attempts, and readings less
 * accurate than 100 metres are ignored. Delivery goes through deliverResult or deliverLocation,
 * which clear the locating flag, call releaseLocation to stop the location manager and quit the
 * thread, and drop the stored data. locationData is the state shared by the reading, the geocode
 * listener and the timeout.
 */
package com.huawei.draleria.client.control.park;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import carservice.ParkLocationManager;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.client.bean.park.ParkLocationData;

import app.util3.DraleRiaLog;

/**
 * 定位服务类
 *
 */

public class LocationWrapper implements ILocationCallback {
    /**
     * 位置信息回调
     */
    public interface LocationCallback {
        /**
         * 获取到位置信息
         *
         * @param latitude 纬度
         * @param longitude 经度
         * @param address 位置信息
         */
        void onLocationSupplied(double latitude, double longitude, String address);

        /**
         * 获取位置信息失败
         *
         * @param errorCode 错误码
         */
        void onLocationError(@ResultCode int errorCode);
    }

    /**
     * 错误码定义
     */
    public @interface ResultCode {
        /**
         * 无错误
         */
        int ERROR_NON = 0;

        /**
         * 未知错误
         */
        int ERROR_UNKNOWN = -1;
    }

    private static final String TAG = "LocationWrapper ";

    private static final String PARK_HANDLER_THREAD_NAME = "park_handler_thread_name ";

    /**
     * Number of onLocationFail calls tolerated per attempt; the third failure ends the attempt
     * instead of retrying.
     */
    private static final int MAX_FAIL_COUNT = 3;

    /**
     * Accuracy limit in metres, compared after truncating to int, so a reading of 100.9 counts as
     * 100 and is accepted while 101.0 is dropped.
     */
    private static final int LOC_ACCURACY_CONSTRAINT = 100;

    /**
     * Milliseconds from getLocation until onLocationTimeout runs, unless a geocode answer or the
     * third failure removes it first.
     */
    private static final long REQUEST_TIME_DELAYED = 8000L;

    /**
     * Radius passed, with GEOCODE_QUERY_TYPE, to both RegeocodeQuery objects built in this class.
     */
    private static final float GEOCODE_QUERY_RANGE = 1.0F;

    private static final String GEOCODE_QUERY_TYPE = "autonavi";

    /**
     * Both runnables are created once and kept so releaseLocation and onLocationFail can remove
     * exactly these instances from the handler.
     */
    private Runnable timeoutRunnable;

    private Runnable locateRunnable;

    /**
     * Recreated by initHandlerThread on the next getLocation, because releaseLocation quits the
     * thread and nulls the handler.
     */
    private HandlerThread handlerThread;

    private Handler handler;

    private LocationCallback callback;

    /**
     * Coordinates of the accepted reading, later given the address; null makes deliverResult
     * report an error instead of coordinates.
     */
    private ParkLocationData locationData;

    private Context context;

    /**
     * Set once a reading passes the accuracy check; onLocationTimeout then does nothing and leaves
     * delivery to the geocode listener.
     */
    private boolean locationSucceeded = false;

    // 是否正在定位
    private volatile boolean locating = false;

    // 定位失败后的尝试次数
    private volatile int failCount = 0;

    public LocationWrapper(LocationCallback locationCallback) {
        callback = locationCallback;
        // The application context, not a caller's, is used for permission checks and for
        // GeocodeSearch.
        context = CarApplication.getAppContext();
    }

    /**
     * 回调定位结果
     *
     * @param errorCode 错误码
     */
    private void deliverResult(@ResultCode int errorCode) {
        locating = false;
        if (callback == null) {
            return;
        }
        // Stops location updates and tears down the handler thread before the callback runs; a
        // later getLocation rebuilds the thread.
        releaseLocation();
        // An error is reported only when no coordinates are held; if a reading was stored, its
        // coordinates and whatever address it carries go to onLocationSupplied even on this
        // failure path.
        if (locationData == null) {
            callback.onLocationError(errorCode);
            return;
        }
        String address = locationData.getAddress();
        double screenX = locationData.getLatitude();
        double screenY = locationData.getLongitude();
        callback.onLocationSupplied(screenX, screenY, address);
        // Cleared after delivery so a later attempt or timeout starts without stale coordinates.
        locationData = null;
    }

    private void onLocationTimeout() {
        // Forcing failCount to the maximum makes any later onLocationFail deliver a result instead
        // of posting another retry.
        failCount = MAX_FAIL_COUNT;
        if (!locationSucceeded) {
            DraleRiaLog.debug(TAG, "cancelLocationListener ");
            // With coordinates but no address the lookup is retried; with an address the data is
            // delivered as is; with nothing stored the callback receives ERROR_UNKNOWN.
            if (locationData != null) {
                if (TextUtils.isEmpty(locationData.getAddress())) {
                    getAddressFromAmap(locationData.getLatitude(), locationData.getLongitude());
                } else {
                    deliverLocation();
                }
            } else {
                deliverResult(ResultCode.ERROR_UNKNOWN);
            }
        }
    }

    /**
     * 回调定位结果
     */
    private void deliverLocation() {
        // Unlike deliverResult, nothing is reported when no data is held, so this is only used
        // after an address was stored.
        locating = false;
        if (locationData == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        releaseLocation();
        String address = locationData.getAddress();
        double screenX = locationData.getLatitude();
        double screenY = locationData.getLongitude();
        callback.onLocationSupplied(screenX, screenY, address);
        locationData = null;
    }

    /**
     * 获取高德地图的地址位置，通过回调提供位置
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    private void getAddressFromAmap(double latitude, double longitude) {
        // Missing or invalid data, or a GeocodeSearch construction failure, ends the attempt
        // through deliverResult, which still supplies coordinates when locationData is non-null.
        if (locationData == null || !locationData.isValid()) {
            DraleRiaLog.warn(TAG, "onStartGetAddressFromAmap : ParkLocationData is not valid.");
            deliverResult(ResultCode.ERROR_NON);
            return;
        }
        GeocodeSearch geocoderSearch;
        try {
            geocoderSearch = new GeocodeSearch(context);
        } catch (com.amap.api.services.core.AMapException aMapException) {
            DraleRiaLog.error(TAG, "onStartGetAddressFromAmap aMapException");
            deliverResult(ResultCode.ERROR_NON);
            return;
        }
        // The query runs asynchronously; RegeocodeListener receives the answer and performs the
        // final delivery.
        geocoderSearch.setOnGeocodeSearchListener(new RegeocodeListener());
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, GEOCODE_QUERY_RANGE,
                GEOCODE_QUERY_TYPE);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void startLocating() {
        // Each attempt, including retries posted by onLocationFail, starts with no stored
        // coordinates.
        locationData = null;
        // Either fine or coarse permission is enough; the request is skipped only when both are
        // missing.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // No request is made, so no location callback arrives; the pending timeout later finds
            // locationData null and delivers ERROR_UNKNOWN after 8 seconds.
            DraleRiaLog.warn(TAG, "no location permission");
            return;
        }

        DraleRiaLog.warn(TAG, "onStartGetLocation");
        // Registers this object as the ILocationCallback; results return through onLocationSuccess
        // or onLocationFail.
        ParkLocationManager.getInstance().getHighAccuracyLocation(this, TAG);
    }

    /**
     * 开始定位
     */
    public void getLocation() {
        DraleRiaLog.debug(TAG, "park getLocation ");
        // A call while this wrapper or the shared ParkLocationManager is still locating is
        // ignored, so at most one attempt and one timeout are pending.
        if (locating || ParkLocationManager.getInstance().isLocating()) {
            return;
        }
        locationSucceeded = false;
        if (locateRunnable == null) {
            locateRunnable = this::startLocating;
        }
        locating = true;
        // The handler is null on first use and after every releaseLocation.
        if (handler == null) {
            initHandlerThread();
        }
        handler.post(locateRunnable);

        if (timeoutRunnable == null) {
            timeoutRunnable = this::onLocationTimeout;
        }
        // Reset per attempt: with MAX_FAIL_COUNT 3, failures one and two repost startLocating and
        // the third delivers.
        failCount = 0;
        // 定位请求 8 秒后超时
        handler.postDelayed(timeoutRunnable, REQUEST_TIME_DELAYED);
    }

    protected void initHandlerThread() {
        if (handler == null) {
            handlerThread = new HandlerThread(PARK_HANDLER_THREAD_NAME);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 释放定位
     */
    public void releaseLocation() {
        // Unregisters before stopping; removeCallbacksAndMessages(null) also clears anything else
        // queued, and quitSafely lets already-due messages run before the looper stops.
        ParkLocationManager.getInstance().removeCallback(this);
        ParkLocationManager.getInstance().stopLocating();
        if (handler != null) {
            handler.removeCallbacks(locateRunnable);
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = null;
    }

    /**
     * 定位失败通知
     *
     * @param errorCode 错误码
     */
    @Override
    public void onLocationFail(int errorCode) {
        // Example: failCount 0 to 1 and 1 to 2 repost startLocating; 2 to 3 reaches MAX_FAIL_COUNT
        // and delivers. After a timeout has set failCount to 3, any failure goes straight to
        // delivery.
        failCount++;
        if (failCount >= MAX_FAIL_COUNT) {
            deliverResult(ResultCode.ERROR_NON);
            // When a callback exists, deliverResult has already released the handler, so this
            // returns; the removals below run only when the handler is still present.
            if (handler == null) {
                return;
            }
            handler.removeCallbacks(locateRunnable);
            handler.removeCallbacks(timeoutRunnable);
        } else {
            // A null handler means the attempt was already released, so no retry is posted.
            if (handler == null) {
                return;
            }
            // Removing first keeps at most one pending copy of startLocating.
            handler.removeCallbacks(locateRunnable);
            handler.post(locateRunnable);
        }
    }

    /**
     * 定位结果
     *
     * @param locationBean 定位数据
     */
    @Override
    public void onLocationSuccess(LocationBean locationBean) {
        // Readings with no callback or no bean are dropped without touching state; the timeout
        // still decides the outcome.
        if (callback == null) {
            DraleRiaLog.warn(TAG, "onLocationSuccess LocationCallback null");
            return;
        }
        if (locationBean == null) {
            DraleRiaLog.warn(TAG, "onLocationSuccess locationBean null");
            return;
        }
        float accuracy = locationBean.getAccuracy();
        DraleRiaLog.debug(TAG, "accuracy is: " + accuracy);
        // 定位精度不大于100米时，才能认为定位正确
        if ((int) accuracy > LOC_ACCURACY_CONSTRAINT) {
            // The location request stays registered, so a later, more accurate reading or the
            // timeout ends the attempt.
            return;
        }
        double latitude = locationBean.getLatitude();
        double longitude = locationBean.getLongitude();
        locationSucceeded = true;
        locationData = new ParkLocationData(latitude, longitude);
        // Only this listener is removed here so no further readings arrive during geocoding; the
        // location manager itself is stopped by releaseLocation at delivery.
        ParkLocationManager.getInstance().removeCallback(this);
        getAddressFromAmap(latitude, longitude);
    }

    /**
     * 根据经纬度从高德获取地址信息
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void geocodeFromCoordinates(String latitude, String longitude) {
        // Re-geocodes stored coordinates without the handler, timeout or locating flag; parse and
        // library errors are only logged, and no callback follows them.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            DraleRiaLog.warn(TAG, "address get again : ParkLocationData is not valid.");
            return;
        }
        try {
            double initLatitude = Double.parseDouble(latitude);
            double initLongitude = Double.parseDouble(longitude);
            // Stored before the query so the listener can attach the address; delivery still goes
            // through deliverLocation, which also calls releaseLocation.
            locationData = new ParkLocationData(initLatitude, initLongitude);
            GeocodeSearch geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(new RegeocodeListener());
            LatLonPoint latLonPoint = new LatLonPoint(initLatitude, initLongitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, GEOCODE_QUERY_RANGE,
                    GEOCODE_QUERY_TYPE);
            geocoderSearch.getFromLocationAsyn(query);
        } catch (NumberFormatException numberFormatException) {
            DraleRiaLog.error(TAG, "error location msg");
        } catch (com.amap.api.services.core.AMapException aMapException) {
            DraleRiaLog.error(TAG, "onStartGetAddressFromAmap aMapException");
        }
    }

    /**
     * 高德地图位置信息查询监听类
     *
     */
    private class RegeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // Any geocode answer cancels the timeout so onLocationTimeout cannot deliver a second
            // time.
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            // A non-success code, missing result or empty formatted address ends in deliverResult,
            // which supplies held coordinates without the looked-up address.
            if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                DraleRiaLog.warn(TAG, "onRegeocodeSearched fail code: " + rCode);
                deliverResult(ResultCode.ERROR_NON);
                return;
            }
            if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                DraleRiaLog
                        .warn(TAG, "onRegeocodeSearched regeocodeResult or RegeocodeAddress is "
                                + "null ");
                deliverResult(ResultCode.ERROR_NON);
                return;
            }
            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
            if (address == null || TextUtils.isEmpty(address.getFormatAddress())
                    || locationData == null) {
                DraleRiaLog.warn(TAG, "onRegeocodeSearched fail: address is not valid");
                deliverResult(ResultCode.ERROR_NON);
                return;
            }
            // Only this path attaches a looked-up address before delivering.
            locationData.setAddress(address.getFormatAddress());
            deliverLocation();
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            // 只使用逆地理编码结果
        }
    }
}
