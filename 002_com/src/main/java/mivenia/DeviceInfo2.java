/*
 * Gson data holder for vehicle and head-unit details, each field bound to a fixed JSON key through
 * @SerializedName. Every field starts as an empty string rather than null. Getters cover the
 * hardware and model fields.
 */
package mivenia;

import com.google.gson.annotations.SerializedName;

/**
 * 车载信息参数
 *
 */
public class DeviceInfo2 {
    /**
     * Request fields use lower-case keys, while the hardware fields below use upper-case keys; the
     * names must match the JSON exactly.
     */
    @SerializedName("cmdId")
    private String cmdId = "";

    @SerializedName("version")
    private String version = "";

    @SerializedName("hash")
    private String hash = "";

    /**
     * The JSON key is fingerprint_version, which differs from the Java field name.
     */
    @SerializedName("fingerprint_version")
    private String fingerprintVersion = "";

    /**
     * Upper-case keys such as CAR_MODEL are matched case-sensitively by Gson.
     */
    @SerializedName("CAR_MODEL")
    private String carModel = "";

    @SerializedName("MANUFACTURER")
    private String manufacturer = "";

    @SerializedName("CENTRAL_CONTROL_MODEL")
    private String centralControlModel = "";

    @SerializedName("OS_VERSION")
    private String osVersion = "";

    @SerializedName("CPU")
    private String cpu = "";

    @SerializedName("RAM")
    private String ram = "";

    @SerializedName("ROM")
    private String rom = "";

    @SerializedName("COMPILE_OS_TIME")
    private String compileOsTime = "";

    @SerializedName("SCREEN_SIZE")
    private String screenSize = "";

    @SerializedName("SCREEN_METRICS")
    private String screenMetrics = "";

    @SerializedName("LINUX_KERNEL")
    private String linuxKernel = "";

    @SerializedName("BT_CHIP")
    private String btChip = "";

    @SerializedName("WIFI_CHIP")
    private String wifiChip = "";

    public String getBtChip() {
        return btChip;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCentralControlModel() {
        return centralControlModel;
    }

    public String getCpu() {
        return cpu;
    }

    public String getLinuxKernel() {
        return linuxKernel;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRam() {
        return ram;
    }

    public String getRom() {
        return rom;
    }

    public String getScreenMetrics() {
        return screenMetrics;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getWifiChip() {
        return wifiChip;
    }
}
