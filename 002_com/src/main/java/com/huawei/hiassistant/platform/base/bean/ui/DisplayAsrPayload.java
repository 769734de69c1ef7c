package com.huawei.hiassistant.platform.base.bean.ui;

/**
 * Payload of a message that shows recognised text: the text as content, whether the recognition
 * has finished, its type, and the text and pinyin recognised before it.
 */
public class DisplayAsrPayload extends UiPayload {
    private boolean isAsrFinish;

    private String type;

    private String asrPreText;

    private String asrPrePinyin;

    public boolean isAsrFinish() {
        return isAsrFinish;
    }

    public void setAsrFinish(boolean isAsrFinish) {
        this.isAsrFinish = isAsrFinish;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAsrPreText() {
        return asrPreText;
    }

    public void setAsrPreText(String asrPreText) {
        this.asrPreText = asrPreText;
    }

    public String getAsrPrePinyin() {
        return asrPrePinyin;
    }

    public void setAsrPrePinyin(String asrPrePinyin) {
        this.asrPrePinyin = asrPrePinyin;
    }
}
