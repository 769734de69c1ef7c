package com.huawei.hiassistant.platform.base.grs;

import java.util.ArrayList;
import java.util.List;

/**
 * One service of the local route config (grs_sdk_global_route_config_voicekitsdk.json), read by Gson: its
 * country or area groups and the addresses that serve each group.
 */
public class GrsServiceGroup {
    private String name;

    private List<CountryOrAreaGroup> countryOrAreaGroups = new ArrayList<>();

    private List<GrsServiceInfo> servings = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<CountryOrAreaGroup> getCountryOrAreaGroups() {
        return countryOrAreaGroups;
    }

    public List<GrsServiceInfo> getServings() {
        return servings;
    }
}
