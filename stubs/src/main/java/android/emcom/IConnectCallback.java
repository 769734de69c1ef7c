/*
 * Stand-in for the maker's connection callback (android.emcom.IConnectCallback).
 */
package android.emcom;

public interface IConnectCallback {
    /**
     * Called when the device disconnects.
     *
     * @param deviceId the device
     * @param packageName the package
     */
    void disconnectDevice(String deviceId, String packageName);
}
