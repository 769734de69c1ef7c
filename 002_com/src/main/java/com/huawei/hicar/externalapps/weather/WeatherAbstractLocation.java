/*
 * Wraps an AMap location client that reports periodic battery-saving position updates to this
 * object as its listener, and leaves weather fetching to subclasses. initLocation builds and
 * configures the client, then starts it. startLocation and stopLocation both check the shared
 * mIsLocation flag, so a repeated call in the same state does nothing. destroyLocation stops and
 * releases the client and resets the flag. After that, initLocation must run again before
 * startLocation has any effect.
 */
package com.huawei.hicar.externalapps.weather;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 天气定位接口
 *
 */
public abstract class WeatherAbstractLocation implements IWeatherLocationInterface, AMapLocationListener {
    /**
     * True while the client is running. Start acts only when this is false, and stop acts only
     * when it is true.
     */
    protected AtomicBoolean mIsLocation = new AtomicBoolean(false);

    // 请求天气map服务间隔 5分钟请求一次
    private static final long LOCATON_INTERVAL_TIME = 5 * 60 * 1000;

    private static final String TAG = ":WeatherAbstractLocation ";

    private AMapLocationClient mLocationClient = null;

    @Override
    public void destroyLocation() {
        // Stopping first lets stopLocation clear the flag while the client still exists.
        stopLocation();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        mLocationClient = null;
        // Reset here as well, because stopLocation returns early when there is no client.
        mIsLocation.set(false);
    }

    @Override
    public void initLocation() {
        try {
            // Client creation can throw. On failure nothing is configured or started.
            mLocationClient = new AMapLocationClient(CarApplication.getAppContext());
        } catch (Exception aMapException) {
            DraleRiaLog.error(TAG, "initLocation aMapException");
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Continuous updates (not once) in battery-saving mode, with the cache off and mock
        // locations accepted.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setLocationCacheEnable(false);
        option.setOnceLocation(false);
        option.setInterval(LOCATON_INTERVAL_TIME);
        option.setMockEnable(true);
        mLocationClient.setLocationListener(this);
        mLocationClient.setLocationOption(option);
        // Skipped if mIsLocation is still true from an earlier client.
        startLocation();
    }

    @Override
    public void startLocation() {
        if (mLocationClient == null || mIsLocation.get()) {
            DraleRiaLog.warn(TAG, "mLocationClient is null or is location");
            return;
        }
        DraleRiaLog.info(TAG, "startLocation");
        // Stops any request the client still holds before starting a fresh one.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
        mIsLocation.set(true);
    }

    @Override
    public void stopLocation() {
        if (mLocationClient == null || !mIsLocation.get()) {
            DraleRiaLog.warn(TAG, "mLocationClient is null or not location");
            return;
        }

        DraleRiaLog.info(TAG, "stopLocation");
        mLocationClient.stopLocation();
        mIsLocation.set(false);
    }

    /**
     * 天气获取
     */
    public abstract void getWeather();
}
