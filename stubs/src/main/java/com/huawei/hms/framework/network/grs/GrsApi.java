/*
 * Stand-in for the maker's routing SDK (GRS), static form: see GrsClient. The country code is
 * worked out on the device: SIM, then network, then the locale.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

import java.util.Locale;

/**
 * Static route queries.
 */
public final class GrsApi {
    private static volatile GrsClient client;

    private GrsApi() {
    }

    /**
     * Initialises the routes of an app.
     *
     * @param context context
     * @param baseInfo the app and its countries
     * @return 0
     */
    public static int grsSdkInit(Context context, GrsBaseInfo baseInfo) {
        client = new GrsClient(context, baseInfo);
        return 0;
    }

    /**
     * The URL of a service key.
     *
     * @param serviceName service
     * @param key key
     * @return the URL, empty when no route is known or before grsSdkInit
     */
    public static String synGetGrsUrl(String serviceName, String key) {
        GrsClient current = client;
        return current == null ? "" : current.synGetGrsUrl(serviceName, key);
    }

    /**
     * Drops cached routes.
     */
    public static void forceExpire() {
        GrsClient current = client;
        if (current != null) {
            current.forceExpire();
        }
    }

    /**
     * The device's country.
     *
     * @param context context
     * @param isStrict when true, only the SIM and the network count
     * @return the country code (upper case, "UNKNOWN" when not found) and where it came from
     */
    public static CountryCodeBean getCountryCode(Context context, boolean isStrict) {
        TelephonyManager telephony = context == null ? null
            : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            if (!TextUtils.isEmpty(telephony.getSimCountryIso())) {
                return new CountryCodeBean(telephony.getSimCountryIso().toUpperCase(Locale.ROOT),
                    CountryCodeBean.SIM_COUNTRY);
            }
            if (!TextUtils.isEmpty(telephony.getNetworkCountryIso())) {
                return new CountryCodeBean(telephony.getNetworkCountryIso().toUpperCase(Locale.ROOT),
                    CountryCodeBean.NETWORK_COUNTRY);
            }
        }
        String country = Locale.getDefault().getCountry();
        if (isStrict || TextUtils.isEmpty(country)) {
            return new CountryCodeBean(CountryCodeBean.UNKNOWN, CountryCodeBean.UNKNOWN);
        }
        return new CountryCodeBean(country.toUpperCase(Locale.ROOT), CountryCodeBean.LOCALE_INFO);
    }
}
