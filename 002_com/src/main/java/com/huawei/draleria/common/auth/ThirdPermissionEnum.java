/*
 * Permission names for third-party access to icons, cards, media card and media activity, map
 * navigation, app start/stop monitoring, car service capability queries, car owner service and car
 * control. Each constant carries one permission string, which getValue returns.
 */
package com.huawei.draleria.common.auth;

public enum ThirdPermissionEnum {
    /**
     * 三方应用访问图标权限
     */
    ICON_ACCESS_PERMISSION("com.huawei.draleria.iconaccess"),
    /**
     * 三方应用访问卡片权限
     */
    CARD_ACCESS_PERMISSION("com.huawei.draleria.cardaccess"),
    /**
     * 使用android api访问mediacard权限
     */
    MEDIA_CARD_PERMISSION("com.huawei.draleria.mediacard"),
    /**
     * 使用android api访问MediaActivity权限
     */
    MEDIA_ACTIVITY_PERMISSION("com.huawei.draleria.mediaactivity"),
    /**
     * 使用android api访问地图普通导航权限
     */
    MAP_APP_PERMISSION("com.huawei.draleria.mapapp"),
    /**
     * LifeCycleMonitor权限
     */
    LIFECYCLE_MONITOR_PERMISSION("com.huawei.draleria.appstartstop"),
    /**
     * 车控相关能力查询权限
     */
    CAR_SERVICE_CAPABILITY_PERMISSION("com.huawei.draleria.carservicecapability"),
    /**
     * 车主服务权限
     */
    CAR_OWNER_SERVICE_PERMISSION("com.huawei.draleria.carownerservice"),
    /**
     * 车控权限
     */
    CAR_CONTROL_PERMISSION("com.huawei.draleria.carcontrol");

    /**
     * Set once by the constructor and never reassigned.
     */
    private String mPermissionValue;

    ThirdPermissionEnum(String permissionValue) {
        mPermissionValue = permissionValue;
    }

    /**
     * 获取权限值
     * @return 权限值
     */
    public String getValue() {
        return mPermissionValue;
    }
}
