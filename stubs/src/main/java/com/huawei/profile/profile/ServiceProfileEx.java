/*
 * Stand-in for the maker's device-profile store: a service as a query returns it, with its
 * characteristics.
 */
package com.huawei.profile.profile;

/**
 * A service with its characteristics.
 */
public class ServiceProfileEx extends ServiceProfile {
    private ServiceCharacteristicProfile characters;

    public ServiceCharacteristicProfile getCharacters() {
        return characters;
    }

    public void setCharacters(ServiceCharacteristicProfile value) {
        characters = value;
    }
}
