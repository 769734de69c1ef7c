/*
 * Keeps one lazily created instance that holds the LocationManager from the application context,
 * and reports whether the GPS or the network location provider is switched on.
 */
package app.util3;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.draleria.base.AppContext;

/**
 * location manager
 */
public class LocationManagerUtil {

    private static LocationManagerUtil instance;

    private LocationManager mLocationManager;

    /**
     * synchronized, so concurrent first calls create only one instance; the constructor needs
     * AppContext to be initialised already.
     */
    public static synchronized LocationManagerUtil getInstance() {
        if (instance == null) {
            instance = new LocationManagerUtil();
        }
        return instance;
    }

    private LocationManagerUtil() {
        Object object = AppContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (object instanceof LocationManager) {
            mLocationManager = (LocationManager) object;
        }
    }

    /**
     * isGpsOrNetworkEnabled
     *
     * @return isGpsOrNetworkEnabled
     */
    public boolean isGpsOrNetworkEnabled() {
        // If the system service was not a LocationManager, the field stays null and every call
        // reports false.
        if (mLocationManager == null) {
            DraleRiaLog.warn("LocationManagerUtil ", "isGpsProviderEnabled:mLocationManager null");
            return false;
        }
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
               || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
