package com.huawei.hiassistant.platform.base.module;

/**
 * What the user has set for the voice session: language, privacy agreement, experience plan,
 * voice input and the last known location.
 */
public class SessionState {
    private String voiceLanguage;

    private boolean isPrivacyAgreement;

    private boolean isUserExperiencePlanSwitch;

    private boolean isUserVoiceInput = true;

    private String locationInfo;

    private boolean isInDriveMode;

    public String getVoiceLanguage() {
        return voiceLanguage;
    }

    public void setVoiceLanguage(String voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

    public boolean isPrivacyAgreement() {
        return isPrivacyAgreement;
    }

    public void setPrivacyAgreement(boolean isPrivacyAgreement) {
        this.isPrivacyAgreement = isPrivacyAgreement;
    }

    public boolean isUserExperiencePlanSwitch() {
        return isUserExperiencePlanSwitch;
    }

    public void setUserExperiencePlanSwitch(boolean isUserExperiencePlanSwitch) {
        this.isUserExperiencePlanSwitch = isUserExperiencePlanSwitch;
    }

    public boolean isUserVoiceInput() {
        return isUserVoiceInput;
    }

    public void setUserVoiceInput(boolean isUserVoiceInput) {
        this.isUserVoiceInput = isUserVoiceInput;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public boolean isInDriveMode() {
        return isInDriveMode;
    }
}
