package app.region;

import com.huawei.draleria.base.AppContext;
import com.huawei.hms.framework.network.grs.GrsApi;

/**
 * The device's country, as the routing service and the reports need it.
 */
public class CountryInfoManager {
    private static final CountryInfoManager INSTANCE = new CountryInfoManager();

    private CountryInfoManager() {
    }

    public static CountryInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The country of the SIM, else of the network, else of the locale; "UNKNOWN" when none is
     * known.
     *
     * @return the upper-case country code
     */
    public String getCountryCode() {
        return GrsApi.getCountryCode(AppContext.getAppContext(), false).getCountryCode();
    }
}
