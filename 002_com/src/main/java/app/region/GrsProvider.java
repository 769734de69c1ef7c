package app.region;

import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

import app.util3.DraleRiaLog;

/**
 * Resolves the server addresses of this app through the routing service (GRS).
 */
public class GrsProvider {
    private static final String TAG = "GrsProvider ";
    private static final String APP_NAME = "com.huawei.draleria";
    private static final String ROOT_SERVICE = "ROOT";
    private static final GrsProvider INSTANCE = new GrsProvider();

    private GrsProvider() {
    }

    public static GrsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The address of a service key for the country.
     *
     * @param countryCode country the service is for
     * @param serviceName service
     * @param key key of the address
     * @return the address, empty when no route is known
     */
    public String getServerUrl(String countryCode, String serviceName, String key) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn(TAG, "getServerUrl, invalid params");
            return "";
        }
        GrsBaseInfo baseInfo = new GrsBaseInfo();
        baseInfo.setAppName(APP_NAME);
        baseInfo.setSerCountry(countryCode);
        String url = new GrsClient(AppContext.getAppContext(), baseInfo).synGetGrsUrl(serviceName, key);
        return url == null ? "" : url;
    }

    /**
     * The address of the page of a category, for the device's country.
     *
     * @param category the page's key
     * @return the address, empty when no route is known
     */
    public String resolveGrsHtml(String category) {
        return getServerUrl(CountryInfoManager.getInstance().getCountryCode(), ROOT_SERVICE, category);
    }
}
