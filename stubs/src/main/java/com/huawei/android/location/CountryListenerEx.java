/*
 * Stand-in for the maker's country listener (com.huawei.android.location.CountryListenerEx).
 */
package com.huawei.android.location;

public class CountryListenerEx {
    /**
     * Called with the country that was detected.
     *
     * @param countryIso the ISO 3166-1 code
     */
    public void onCountryDetected(String countryIso) {
    }
}
