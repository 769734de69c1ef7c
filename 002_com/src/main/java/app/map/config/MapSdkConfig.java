/*
 * Holds mutable static settings for the map SDK: an on/off flag and a version label.
 */
package app.map.config;

public final class MapSdkConfig {
    public static boolean enabled = false;
    public static String version = "AMapSDK_MAP_v9_6_0";
}
