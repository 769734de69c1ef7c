/*
 * Computes the straight-line distance from the device's current location to a stored home
 * position, divided by 1000, and exposes it as rule-engine data. init makes a first reading
 * flagged "IsInit", which stores the value without notifying listeners. Later updateData calls
 * request a battery-saving fix, recompute the distance and call notifyListeners. getData returns
 * the last stored value.
 */
package homedistance;

import android.os.Bundle;

import app.park.LocationHelper;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;
import com.huawei.draleria.ruleengine.data.common.DataClientEnum;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import proxy.NavigationFeatureProxy;
import proxy.VoiceCapabilityProxy;

import app.location.LocationManager2;

import pair.IndexedValue;

/**
 * 距离规则场景数据收集
 *
 */
public class HomeDistanceClient extends AbstractDataClient {
    private static final String TAG = "--module_RuleEngine HomeDistanceClient ";

    /**
     * Home position is loaded lazily and cached; an empty array means not yet known, so each
     * location callback retries the lookup until it returns a non-empty result.
     */
    private double[] homeCoordinates = new double[0];

    private float distance = 0.0f;

    @Override
    public void init() {
        super.init();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsInit", true);
        updateData(bundle);
    }

    @Override
    public DataClientEnum getClientType() {
        return DataClientEnum.HOME_DISTANCE_CLIENT;
    }

    @Override
    public void updateData(final Bundle bundle) {
        // Without location enabled no fix is requested, so the cached distance keeps its previous
        // value, 0 until a first success.
        if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.warn(TAG, "No location permission");
            return;
        }
        LocationManager2.getInstance().getBatterySavingLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(final LocationBean info) {
                if (info == null) {
                    DraleRiaLog.warn(TAG, "current info is null.");
                    return;
                }
                double currentLatitude = info.getLatitude();
                double currentLongitude = info.getLongitude();
                if (homeCoordinates == null || homeCoordinates.length == 0) {
                    homeCoordinates = VoiceCapabilityProxy.getInstance().getGpsInfo();
                }
                if (homeCoordinates == null || homeCoordinates.length == 0) {
                    DraleRiaLog.warn(TAG, "home Info is null.");
                    return;
                }
                float lineDistance = NavigationFeatureProxy.getInstance().calculateLineDistance(
                        new double[] {currentLatitude, currentLongitude}, homeCoordinates);
                // A returned line distance of 2500 becomes 2.5 here; the value is stored on the
                // init pass as well.
                distance = lineDistance / 1000.0f;
                // A bundle without the "IsInit" key defaults to false, so ordinary updates notify
                // listeners.
                if (!BundleUtils2.getBoolean(bundle, "IsInit", false)) {
                    notifyListeners();
                }
            }

            @Override
            public void onLocationFail(final int errorCode) {
                DraleRiaLog.warn(TAG, "onLocationFail errorCode=" + errorCode);
            }
        }, TAG);
    }

    @Override
    public IndexedValue getData() {
        // Wraps the cached distance with index 1; before any successful callback this yields 0.0.
        return new IndexedValue<Float>(1, distance);
    }
}
