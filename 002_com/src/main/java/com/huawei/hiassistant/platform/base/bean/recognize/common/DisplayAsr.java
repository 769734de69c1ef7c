package com.huawei.hiassistant.platform.base.bean.recognize.common;

/**
 * Payload of the UserInteraction.DisplayASR directive: the recognized text and whether it is final.
 */
public class DisplayAsr {
    private String text;

    private boolean isFinish;

    private String type;

    public String getText() {
        return text;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public String getType() {
        return type;
    }
}
