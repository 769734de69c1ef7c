package com.huawei.deviceai.message;

import com.google.gson.annotations.SerializedName;

/**
 * The text that the assistant shows for a command.
 */
public class DisplayText {
    @SerializedName(value = "text")
    private String text;

    public String getText() {
        return text;
    }
}
