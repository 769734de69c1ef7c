/*
 * Turns LocationWrapper callbacks into ParkLocationEvent posts on the default EventBus, where
 * ParkClient has a subscriber for them; a successful lookup carries code 0 and the supplied
 * values.
 */
package com.huawei.draleria.client.control.park;

import app.util3.DraleRiaLog;

import com.huawei.draleria.client.bean.park.ParkLocationEvent;

import org.greenrobot.eventbus.EventBus;

public class ParkLocationListener implements LocationWrapper.LocationCallback {
    @Override // com.huawei.draleria.client.control.park.LocationWrapper.LocationCallback
    public void onLocationError(int errorCode) {
        DraleRiaLog.warn("ParkLocationListener ", " onLocationError retValue " + errorCode);
        // Errors carry the code with zero coordinates and an empty address.
        EventBus.getDefault().post(new ParkLocationEvent(errorCode, 0.0d, 0.0d, ""));
    }

    @Override // com.huawei.draleria.client.control.park.LocationWrapper.LocationCallback
    public void onLocationSupplied(double latitude, double longitude, String address) {
        DraleRiaLog.info("ParkLocationListener ", " onLocationSupplied");
        EventBus.getDefault().post(new ParkLocationEvent(0, latitude, longitude, address));
    }
}
