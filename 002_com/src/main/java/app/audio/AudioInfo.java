/*
 * AudioInfo is the mutable result of AudioController.getAudioInfo. It holds one listed device's
 * address, product name and type, plus flags, both false at first, that show whether an A2DP
 * device or a connected bonded Bluetooth device was seen.
 */
package app.audio;

public class AudioInfo {
    private String address;

    private String productName;

    private int type;

    private boolean isA2dpOn = false;

    private boolean isHfpOn = false;

    public AudioInfo() {
    }

    public String getProductName() {
        return productName;
    }

    public boolean isA2dpOn() {
        return isA2dpOn;
    }

    public boolean isHfpOn() {
        return isHfpOn;
    }

    public void setA2dpOn(boolean isA2dpOn) {
        this.isA2dpOn = isA2dpOn;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHfpOn(boolean isHfpOn) {
        this.isHfpOn = isHfpOn;
    }
}
