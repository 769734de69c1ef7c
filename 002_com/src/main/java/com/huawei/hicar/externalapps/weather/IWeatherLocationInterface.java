package com.huawei.hicar.externalapps.weather;

/**
 * 天气定位接口: the location hooks of the weather card's data source.
 *
 */
public interface IWeatherLocationInterface {
    /**
     * Sets up the location source and starts locating.
     */
    void initLocation();

    /**
     * Starts locating.
     */
    void startLocation();

    /**
     * Stops locating.
     */
    void stopLocation();

    /**
     * Releases the location source; a source that holds none keeps nothing to release.
     */
    default void destroyLocation() {
    }
}
