/*
 * Stand-in for the maker's routing SDK (GRS): a country code and where it came from.
 */
package com.huawei.hms.framework.network.grs.local.model;

/**
 * A country code.
 */
public class CountryCodeBean {
    /** Code or source not known. */
    public static final String UNKNOWN = "UNKNOWN";

    /** Source: the SIM. */
    public static final String SIM_COUNTRY = "SIM_COUNTRY";

    /** Source: the mobile network. */
    public static final String NETWORK_COUNTRY = "NETWORK_COUNTRY";

    /** Source: the locale. */
    public static final String LOCALE_INFO = "LOCALE_INFO";

    private final String countryCode;
    private final String countrySource;

    public CountryCodeBean(String countryCode, String countrySource) {
        this.countryCode = countryCode;
        this.countrySource = countrySource;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountrySource() {
        return countrySource;
    }
}
