package com.huawei.hiai.tts.common.grs;

import java.util.Map;

/**
 * The server addresses of a service for one group of countries or areas, by address key.
 */
public class ServingBean {
    private String countryOrAreaGroup;
    private Map<String, String> addresses;

    public String getCountryOrAreaGroup() {
        return countryOrAreaGroup;
    }

    public Map<String, String> getAddresses() {
        return addresses;
    }
}
