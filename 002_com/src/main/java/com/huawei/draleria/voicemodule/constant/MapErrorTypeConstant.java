/*
 * Maps navigation and location error codes to the string resource ids of their user messages.
 * There are 17 codes, 1001 to 1018 with 1003 absent. The static block fills the map once, and the
 * getter returns that same map object.
 */
package com.huawei.draleria.voicemodule.constant;

import com.huawei.draleria.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 导航定位错误类型
 *
 */
public abstract class MapErrorTypeConstant {
    /**
     * Initial capacity, above the 17 entries put below.
     */
    private static final int NAVIGATION_ERROR_TYPE_SIZE = 20;

    /**
     * A ConcurrentHashMap rejects null keys and values, so a lookup with a null key throws instead
     * of returning null.
     */
    private static Map<Integer, Integer> sNavigationErrorType = new ConcurrentHashMap<>(NAVIGATION_ERROR_TYPE_SIZE);

    static {
        sNavigationErrorType.put(1001, R.string.voice_no_permission);
        sNavigationErrorType.put(1002, R.string.voice_no_navigation_app);
        sNavigationErrorType.put(1004, R.string.voice_no_gps_service);
        sNavigationErrorType.put(1005, R.string.voice_no_gps_permission);
        sNavigationErrorType.put(1006, R.string.location_params_miss);
        sNavigationErrorType.put(1007, R.string.location_fail_no_station);
        sNavigationErrorType.put(1009,
                R.string.location_request_params_error);
        sNavigationErrorType.put(1008, R.string.location_request_error);
        sNavigationErrorType.put(1010,
                R.string.location_key_authentication_fail);
        sNavigationErrorType.put(1011, R.string.location_init_exception);
        sNavigationErrorType.put(1012,
                R.string.location_client_start_fail);
        sNavigationErrorType.put(1013, R.string.location_permission_fail);
        sNavigationErrorType.put(1014, R.string.location_permission_miss);
        sNavigationErrorType.put(1015, R.string.location_gps_state_bad);
        sNavigationErrorType.put(1016, R.string.location_no_info);
        sNavigationErrorType.put(1017, R.string.location_no_wifi_and_airplane);
        sNavigationErrorType.put(1018, R.string.location_no_wifi_and_sim);
    }

    /**
     * 获取导航定位错误类型
     *
     * @return 获取导航定位错误类型
     */
    public static Map<Integer, Integer> getNavigationErrorTypes() {
        // Returns the shared map itself, so a caller's put or remove changes it for every other
        // caller.
        return sNavigationErrorType;
    }
}
