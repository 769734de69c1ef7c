package com.huawei.hiassistant.platform.base.bean.recognize.common;

import com.google.gson.JsonElement;

/**
 * One reply rule of a command: for a result code of the target app, what to speak, show and
 * display as a card.
 */
public class Response {
    private String resultCode;

    private String retCode;

    private UserInteraction commandUserInteractionSpeak;

    private UserInteraction commandUserInteractionDisplayText;

    private HwCard commandUserInteractionDisplayHWCard;

    private NativeCard commandUserInteractionDisplayHWCardData;

    public String getResultCode() {
        return resultCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public UserInteraction getCommandUserInteractionSpeak() {
        return commandUserInteractionSpeak;
    }

    public UserInteraction getCommandUserInteractionDisplayText() {
        return commandUserInteractionDisplayText;
    }

    public HwCard getCommandUserInteractionDisplayHWCard() {
        return commandUserInteractionDisplayHWCard;
    }

    public NativeCard getCommandUserInteractionDisplayHWCardData() {
        return commandUserInteractionDisplayHWCardData;
    }

    /**
     * A text to speak or show, with the text to use when the first cannot be filled.
     */
    public static class UserInteraction {
        private String text;

        private String defaultText;

        public String getText() {
            return text;
        }

        public String getDefaultText() {
            return defaultText;
        }
    }

    /**
     * The card forms to display.
     */
    public static class HwCard {
        private JsonElement ohosAbilityForm;

        private JsonElement ohosAbilityForms;

        public JsonElement getOhosAbilityForm() {
            return ohosAbilityForm;
        }

        public JsonElement getOhosAbilityForms() {
            return ohosAbilityForms;
        }
    }
}
