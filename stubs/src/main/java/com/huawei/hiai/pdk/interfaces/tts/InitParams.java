/*
 * Stand-in for the binder interface of the device's TTS engine (outside code that no registry
 * serves): the parameters of the engine's init and of a change of its settings.
 */
package com.huawei.hiai.pdk.interfaces.tts;

/**
 * Engine parameters; a value that is not set keeps its default.
 */
public class InitParams {
    private String accessKey = "";
    private String secretKey = "";
    private String deviceId = "";
    private String deviceName = "";
    private String osVersion = "";
    private String romVersion = "";
    private int deviceType;
    private int ttsMode;
    private int speaker;
    private int speed = 50;
    private int volume = 50;
    private int pitch = 50;

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setTtsMode(int ttsMode) {
        this.ttsMode = ttsMode;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }
}
