package app.ble;

/**
 * What a car tells over its BLE device-info characteristic: its Bluetooth address and model id.
 */
public class BleDeviceInfo {
    private byte[] mac;

    private String modelId;

    public byte[] getMacBytes() {
        return mac;
    }

    public String getModelId() {
        return modelId;
    }
}
