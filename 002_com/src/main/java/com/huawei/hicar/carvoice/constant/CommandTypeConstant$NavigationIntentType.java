package com.huawei.hicar.carvoice.constant;

/**
 * draleRia navigation intent type
 */
public @interface CommandTypeConstant$NavigationIntentType {
    /**
     * navigation map zoom
     */
    String MAP_ZOOM = "MapZoom";

    /**
     * navigation back
     */
    String GOBACK = "GoBack";

    /**
     * navigation traffic status
     */
    String TRAFFIC_STATUS = "TrafficStatus";

    /**
     * navigation volume mute
     */
    String VOLUME_MUTE = "VolumeMute";

    /**
     * navigation get position
     */
    String GET_POSITION = "GetPosition";

    /**
     * navigation start
     */
    String START_NAVIGATION = "StartNavigation";

    /**
     * navigation find
     */
    String FIND = "POISearch";

    /**
     * navigation check
     */
    String CHECK_VALUE = "CheckValue";

    /**
     * navigation write
     */
    String WRITE_VALUE = "WriteValue";

    /**
     * navigation select
     */
    String SELECT = "POISelect";

    /**
     * navigation delete
     */
    String DELETE_VALUE = "DeleteValue";

    /**
     * navigation open
     */
    String OPEN = "Open";

    /**
     * navigation exit
     */
    String EXIT = "NaviExit";

    /**
     * navigation route
     */
    String FULL_ROUTE = "FullRoute";

    /**
     * navigation display value card
     */
    String DISPLAY_VALUE_CARD = "DisplayValueCard";

    /**
     * navigation display preference update
     */
    String PREFERENCE_UPDATE = "PreferenceUpdate";
}
