/*
 * Lists the service capabilities, each with an integer code and an API name string.
 * AbstractCapabilityClient sends getValue as the event type and compares it with CAR_SENSOR_DATA's
 * code to decide whether to mask sensor data.
 */
package com.huawei.draleria.ecoservices.opencapability.client;

/**
 * 服务能力
 */
public enum CapabilityEnum {
    /**
     * 车况
     */
    CAR_ATTRIBUTES(101000, "SelbeNo"),

    /**
     * 车service
     */
    CAR_SERVICE(102000, "CarService"),

    /**
     * 车AirConditioning
     */
    CAR_AIR_CONDITIONING(103000, "CarAirConditioning"),

    /**
     * 车音量
     */
    CAR_VOLUME(1031000, "CarVolume"),

    /**
     * 车window
     */
    CAR_WINDOW(1032000, "CarWindow"),

    /**
     * 车display
     */
    CAR_DISPLAY(104000, "CarDisplay"),

    /**
     * 车DrivingModel
     */
    DRIVING_MODEL(105000, "DrivingModel"),

    /**
     * 车focus
     */
    CAR_FOCUS(106000, "CarFocus"),

    /**
     * 车Metadata
     */
    CAR_METADATA(107000, "CarMetadata"),

    /**
     * 车Notification
     */
    CAR_NOTIFICATION(108000, "CarNotification"),

    /**
     * 车状态
     */
    CAR_STATUS(109000, "CarStatus"),

    /**
     * 车theme
     */
    CAR_THEME(110000, "CarTheme"),

    /**
     * draleriaLifecycle
     */
    CAR_DRALERIA_LIFECYCLE(111000, "DraleRiaLifecycle"),

    /**
     * 插件service
     */
    PLUGIN_SERVICE(112000, "PluginService"),

    /**
     * 车语音service
     */
    CAR_VOICE_SERVICE(113000, "AlmeDexService"),

    /**
     * 车多媒体service
     */
    CAR_MEDIA_SERVICE(114000, "CarMediaService"),

    /**
     * 原子能力
     */
    ATOM_CAPABILITY(115000, "AtomCapability"),

    /**
     * 车传感器数据
     */
    CAR_SENSOR_DATA(116000, "SensorData"),

    /**
     * 安全驾驶限制信息
     */
    SAFE_DRIVING_RESTRICTION_INFO(117000, "SafeDrivingRestricInfo"),

    /**
     * 车来电数据
     */
    IN_CALL_DATA(118000, "InCallData"),

    /**
     * 地图卡片窗口
     */
    MAP_CARD_WINDOW(119000, "mapCardWindow");

    /**
     * Numeric code. All codes listed here are distinct, so an equality check on getValue, as
     * AbstractCapabilityClient does, matches one constant.
     */
    private int mValue;

    /**
     * API name string, returned unchanged by getApiName.
     */
    private String mApiName;

    /**
     * Stores both arguments as given; each constant's pair is fixed when the enum class loads.
     */
    CapabilityEnum(int value, String apiName) {
        mValue = value;
        mApiName = apiName;
    }

    /**
     * getApiName
     * @return 获取apiname
     */
    public String getApiName() {
        return mApiName;
    }

    /**
     *getValue
     * @return 获取value
     */
    public int getValue() {
        // This code becomes the eventType entry of the change bundles built in onChange.
        return mValue;
    }
}
