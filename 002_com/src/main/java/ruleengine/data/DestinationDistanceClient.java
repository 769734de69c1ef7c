/*
 * Gives the rule engine the straight-line distance between a destination from the update bundle
 * and a location from VoiceCapabilityProxy's GPS info, as index 1. That location is fetched lazily
 * and cached once non-empty. Every failed update returns before notifying listeners, so getData
 * keeps serving the last good distance.
 */
package ruleengine.data;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;
import com.huawei.draleria.ruleengine.data.common.DataClientEnum;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import pair.IndexedValue;

import proxy.NavigationFeatureProxy;
import proxy.VoiceCapabilityProxy;

/**
 * 计算目的地到家的距离的 Client 类
 *
 */
public class DestinationDistanceClient extends AbstractDataClient {
    private double[] homeLocation;

    private float distanceKm;

    /**
     * 构造方法
     */
    public DestinationDistanceClient() {
        homeLocation = new double[0];
        distanceKm = 0.0f;
    }

    @Override
    public DataClientEnum getClientType() {
        return DataClientEnum.DESTINATION_DISTANCE_CLIENT;
    }

    @Override
    public void updateData(Bundle bd) {
        double desLat = 0.0;
        double desLon = 0.0;
        try {
            // Missing keys default to "0.0", which the near-zero check below rejects; malformed
            // text logs an error and returns without notifying.
            desLat = Double.parseDouble(BundleUtils2.getString(bd, "destinationLatitude", "0.0"));
            desLon = Double.parseDouble(BundleUtils2.getString(bd, "destinationLongitude", "0.0"));
        } catch (NumberFormatException e) {
            DraleRiaLog.error("--module_RuleEngine DesDistanceClient ", "NumberFormatException");
            return;
        }
        // Fetched only while the cache is empty; once a non-empty location is stored it is not
        // refreshed.
        if (homeLocation == null || homeLocation.length == 0) {
            DraleRiaLog.info("--module_RuleEngine DesDistanceClient ", "home Info is null.");
            homeLocation = VoiceCapabilityProxy.getInstance().getGpsInfo();
        }
        if (homeLocation == null || homeLocation.length == 0) {
            DraleRiaLog.warn("--module_RuleEngine DesDistanceClient ", "home or destination Info is null.");
            return;
        }
        // A coordinate whose magnitude is under 1e-6 counts as absent; for example a latitude of
        // 0.0000005 stops the update.
        if (new Double(Math.abs(desLat)).compareTo(new Double(1e-6)) < 0
                || new Double(Math.abs(desLon)).compareTo(new Double(1e-6)) < 0) {
            DraleRiaLog.warn("--module_RuleEngine DesDistanceClient ", "home or destination Info is null.");
            return;
        }
        // The distance is divided by 1000 before being stored, and listeners are notified only
        // after this succeeds.
        distanceKm = NavigationFeatureProxy.getInstance().calculateLineDistance(new double[] {desLat, desLon},
                homeLocation) / 1000.0f;
        notifyListeners();
    }

    @Override
    public IndexedValue getData() {
        // Before the first successful update this returns 0.
        return new IndexedValue(1, distanceKm);
    }

}
