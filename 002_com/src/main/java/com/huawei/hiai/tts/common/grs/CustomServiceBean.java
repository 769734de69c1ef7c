/*
 * Describes one named service from the configuration: countryOrAreaGroups maps country or area
 * codes to a group id, and servings maps each group id to addresses keyed by service key. A bean
 * built with no arguments has all fields null, and GrsAnalysisManager returns such a bean when no
 * service matches.
 */
package com.huawei.hiai.tts.common.grs;

import java.util.List;

public class CustomServiceBean {
    private String name;
    private String routeBy;
    private List<CountryOrAreaGroupBean> countryOrAreaGroups;
    private List<ServingBean> servings;

    public List<CountryOrAreaGroupBean> getCountryOrAreaGroups() {
        return countryOrAreaGroups;
    }

    public String getName() {
        return name;
    }

    public String getRouteBy() {
        return routeBy;
    }

    public List<ServingBean> getServings() {
        return servings;
    }

    public void setCountryOrAreaGroups(List<CountryOrAreaGroupBean> countryOrAreaGroups) {
        this.countryOrAreaGroups = countryOrAreaGroups;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteBy(String routeBy) {
        this.routeBy = routeBy;
    }

    public void setServings(List<ServingBean> servings) {
        this.servings = servings;
    }
}
