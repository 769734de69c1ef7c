/*
 * Annotation type with no elements that only holds navigation intent names as implicitly public
 * static final strings. They span POI search and selection, route and traffic queries, map zoom,
 * settings, and value cards that are displayed, written or deleted.
 */
package com.huawei.draleria.base.constant;

/**
 * 导航 的intent类型
 *
 */
public @interface CommandTypeConstant$NavigationIntentType {
    String GOBACK = "GoBack";
    String SETTINGS = "Settings";
    String VOLUME_MUTE = "VolumeMute";
    String SELECT = "POISelect";
    String START_NAVIGATION = "StartNavigation";
    String FIND = "POISearch";
    String EXIT = "NaviExit";
    String CHECK_STATUS = "CheckStatus";
    String CHECK_VALUE = "CheckValue";
    String ROUTE_QUERY = "RouteQuery";
    String GET_POSITION = "GetPosition";
    String PREFERENCE_UPDATE = "PreferenceUpdate";
    String OPEN = "Open";
    String FULL_ROUTE = "FullRoute";
    String TRAFFIC_STATUS = "TrafficStatus";
    String MAP_ZOOM = "MapZoom";
    String DISPLAY_VALUE_CARD = "DisplayValueCard";
    String DELETE_VALUE = "DeleteValue";
    String WRITE_VALUE = "WriteValue";
}
