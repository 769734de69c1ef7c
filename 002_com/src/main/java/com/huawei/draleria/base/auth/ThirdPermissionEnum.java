/*
 * Pairs each of its twelve constants with a fixed dotted permission string. The constructor sets
 * the string once, and getValue reads it back; the enum itself never looks strings up or checks
 * them.
 */
package com.huawei.draleria.base.auth;

public enum ThirdPermissionEnum {

    // 图标接入权限
    ICON_ACCESS_PERMISSION("com.huawei.draleria.iconaccess"),
    // 卡片接入权限
    CARD_ACCESS_PERMISSION("com.huawei.draleria.cardaccess"),
    // 媒体卡片权限
    MEDIA_CARD_PERMISSION("com.huawei.draleria.mediacard"),
    // 媒体类应用主动弹出Activity
    MEDIA_ACTIVITY_PERMISSION("com.huawei.draleria.mediaactivity"),
    // 地图类应用权限
    MAP_APP_PERMISSION("com.huawei.draleria.mapapp"),
    // 应用启动停止监听权限
    LIFECYCLE_MONITOR_PERMISSION("com.huawei.draleria.appstartstop"),
    // 应用访问车机服务能力权限
    CAR_SERVICE_CAPABILITY_PERMISSION("com.huawei.draleria.carservicecapability"),
    // 车主服务权限
    CAR_OWNER_SERVICE_PERMISSION("com.huawei.draleria.carownerservice"),
    // 应用控制车机相关
    CAR_CONTROL_PERMISSION("com.huawei.draleria.carcontrol"),

    // 应用访问车机传感器属性权限
    CAR_SENSOR_CAPABILITY_PERMISSION("com.huawei.draleria.carsensorcapability"),

    // 应用访问通话数据
    IN_CALL_DATA_CAPABILITY_PERMISSION("com.huawei.draleria.incalldatacapability"),

    // 卡片弹窗能力权限
    CARD_WINDOW_CAPABILITY_PERMISSION("com.huawei.draleria.cardwindowcapability");

    /**
     * Assigned only in the constructor and never changed afterwards, so each constant's string
     * stays the same for the life of the process.
     */
    private String mPermissionValue;

    ThirdPermissionEnum(String permissionValue) {
        this.mPermissionValue = permissionValue;
    }

    /**
     * Returns the string given to the constructor, for example "com.huawei.draleria.iconaccess" for
     * ICON_ACCESS_PERMISSION.
     */
    public String getValue() {
        return this.mPermissionValue;
    }
}
