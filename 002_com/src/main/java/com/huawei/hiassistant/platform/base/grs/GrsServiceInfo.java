package com.huawei.hiassistant.platform.base.grs;

import java.util.Map;

/**
 * The addresses (by route key) that serve one country or area group of a route config service.
 */
public class GrsServiceInfo {
    private String countryOrAreaGroup;

    private Map<String, String> addresses;

    public String getCountryOrAreaGroup() {
        return countryOrAreaGroup;
    }

    public Map<String, String> getAddresses() {
        return addresses;
    }
}
