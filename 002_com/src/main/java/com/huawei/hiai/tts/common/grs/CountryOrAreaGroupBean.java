package com.huawei.hiai.tts.common.grs;

import java.util.List;

/**
 * A group of countries or areas of the routing config: its id, name and members.
 */
public class CountryOrAreaGroupBean {
    private String id;
    private String name;
    private List<String> countriesOrAreas;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCountriesOrAreas() {
        return countriesOrAreas;
    }
}
