/*
 * Contract for voice-driven navigation: starting a route, taking a taxi, going home or to work
 * with optional via points, on-going card support and search. create builds a
 * NavigationControllerImpl for the given map type, and WakeupMode tells car-initiated requests
 * from phone-initiated ones.
 */
package com.huawei.hicar.carvoice.adapter.navigation;

import com.huawei.hicar.carvoice.adapter.taxi.TaxiRequest;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;

import java.util.List;

public interface IVoiceNavigationController {
    static IVoiceNavigationController create(NavigationType type) {
        return new NavigationControllerImpl(type);
    }

    enum WakeupMode {
        CAR_MODE,
        PHONE_MODE,
    }

    /**
     * Key and value are set only in the constructor and have no setters, so a param cannot change
     * after it is created.
     */
    class NavigationParam {
        private String key;

        private String value;

        public NavigationParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    int startNavigation(NavigationParam origin, NavigationParam destination, String pathMode);

    void takeTaxi(TaxiRequest taxiRequest);

    void goHome(WakeupMode wakeupMode, List<NavigationFindResultPayload> midWays);

    void goCompany(WakeupMode wakeupMode, List<NavigationFindResultPayload> midWays);

    boolean isSupportOnGoingCard();

    void startSearch();
}
