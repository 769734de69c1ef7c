package com.huawei.deviceai.message;

import com.google.gson.annotations.SerializedName;

/**
 * The text that the assistant speaks back for a command.
 */
public class Speak {
    @SerializedName(value = "text")
    private String text;

    public String getText() {
        return text;
    }
}
