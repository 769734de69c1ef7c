package com.huawei.hiai.tts.common.report;

/**
 * What a TTS engine reports when a synthesis starts: the speaker, text, language and the caller.
 */
public class InitDataBean {
    private int speaker;
    private String text;
    private String lan;
    private String deviceCategory;
    private String utteranceId;
    private String ttsEngineType;
    private String callingPkgName;
    private String callingPkgVersion;

    public int getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    public String getTtsEngineType() {
        return ttsEngineType;
    }

    public void setTtsEngineType(String ttsEngineType) {
        this.ttsEngineType = ttsEngineType;
    }

    public String getCallingPkgName() {
        return callingPkgName;
    }

    public void setCallingPkgName(String callingPkgName) {
        this.callingPkgName = callingPkgName;
    }

    public String getCallingPkgVersion() {
        return callingPkgVersion;
    }

    public void setCallingPkgVersion(String callingPkgVersion) {
        this.callingPkgVersion = callingPkgVersion;
    }
}
