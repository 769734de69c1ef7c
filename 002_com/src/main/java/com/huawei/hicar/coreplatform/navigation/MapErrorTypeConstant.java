/*
 * Maps location error types from the location SDK to result codes 1006 to 1018, filled once in a
 * static block. LocationAddressQuery.mapLocationError looks codes up here and uses 1 for any type
 * not present. Several types share one code, for example types 1 and 15 both give 1006.
 */
package com.huawei.hicar.coreplatform.navigation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 错误码的定义
 */
public abstract class MapErrorTypeConstant {

    /**
     * Initial capacity for the 18 entries put below.
     */
    private static final int LOCATION_ERROR_TYPE_SIZE = 20;

    /**
     * Concurrent so that lookups from location callback threads can read it while it is shared.
     */
    private static Map<Integer, Integer> sLocationErrorType = new ConcurrentHashMap<>(LOCATION_ERROR_TYPE_SIZE);

    /**
     * Returns the live map itself, so any change a caller makes is seen by all users.
     */
    public static Map<Integer, Integer> getLocationErrorTypes() {
        return sLocationErrorType;
    }

    /**
     * 定位错误类型定义
     */
    public @interface LocationErrorType {
        int LOCATION_PARAMS_MISS = 1;
        int LOCATION_FAIL_NO_STATION = 2;
        int LOCATION_REQUEST_PARAMS_ERROR = 3;
        int LOCATION_REQUEST_ERROR = 4;
        int LOCATION_REQUEST_HIJACKED = 5;
        int LOCATION_SERVICE_FAIL = 6;
        int LOCATION_KEY_AUTHENTICATION_FAIL = 7;
        int LOCATION_ANDROID_EXCEPTION = 8;
        int LOCATION_INIT_EXCEPTION = 9;
        int LOCATION_STATION_ERROR = 11;
        int LOCATION_CLIENT_START_FAIL = 10;
        int LOCATION_PERMISSION_FAIL = 12;
        int LOCATION_PERMISSION_MISS = 13;
        int LOCATION_GPS_STATE_BAD = 14;
        int LOCATION_MOCKED_ERROR = 15;
        int LOCATION_NO_INFO = 16;
        int LOCATION_NO_WIFI_AND_AIRPLANE = 18;
        int LOCATION_NO_WIFI_AND_SIM = 19;
    }

    static {
        // Each of the 18 constants gets exactly one entry, so every listed type maps to a code.
        sLocationErrorType.put(LocationErrorType.LOCATION_PARAMS_MISS, 1006);
        sLocationErrorType.put(LocationErrorType.LOCATION_MOCKED_ERROR, 1006);
        sLocationErrorType.put(LocationErrorType.LOCATION_FAIL_NO_STATION, 1007);
        sLocationErrorType.put(LocationErrorType.LOCATION_REQUEST_HIJACKED, 1007);
        sLocationErrorType.put(LocationErrorType.LOCATION_SERVICE_FAIL, 1007);
        sLocationErrorType.put(LocationErrorType.LOCATION_REQUEST_PARAMS_ERROR, 1009);
        sLocationErrorType.put(LocationErrorType.LOCATION_STATION_ERROR, 1009);
        sLocationErrorType.put(LocationErrorType.LOCATION_REQUEST_ERROR, 1008);
        sLocationErrorType.put(LocationErrorType.LOCATION_KEY_AUTHENTICATION_FAIL, 1010);
        sLocationErrorType.put(LocationErrorType.LOCATION_ANDROID_EXCEPTION, 1010);
        sLocationErrorType.put(LocationErrorType.LOCATION_INIT_EXCEPTION, 1011);
        sLocationErrorType.put(LocationErrorType.LOCATION_CLIENT_START_FAIL, 1012);
        sLocationErrorType.put(LocationErrorType.LOCATION_PERMISSION_FAIL, 1013);
        sLocationErrorType.put(LocationErrorType.LOCATION_PERMISSION_MISS, 1014);
        sLocationErrorType.put(LocationErrorType.LOCATION_GPS_STATE_BAD, 1015);
        sLocationErrorType.put(LocationErrorType.LOCATION_NO_INFO, 1016);
        sLocationErrorType.put(LocationErrorType.LOCATION_NO_WIFI_AND_AIRPLANE, 1017);
        sLocationErrorType.put(LocationErrorType.LOCATION_NO_WIFI_AND_SIM, 1018);
    }
}
