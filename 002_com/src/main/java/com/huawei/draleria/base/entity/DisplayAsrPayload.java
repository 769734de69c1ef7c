/*
 * Text shown for voice on an external screen. The type is meant to be TYPE_ASR or TYPE_PROMPT, the
 * content holds the text, and a flag marks whether recognition is finished.
 */
package com.huawei.draleria.base.entity;

/**
 * 外屏语音显示的数据结构模型
 *
 */
public class DisplayAsrPayload extends Payload {
    /**
     * Type ASR
     */
    public static final String TYPE_ASR = "asr";
    /**
     * Type PROMPT
     */
    public static final String TYPE_PROMPT = "prompt";
    private String mContent;
    private String mType;
    private boolean mIsAsrFinish;

    /**
     * The type is not checked against the two constants, and the content stays null until
     * setContent is called.
     */
    public DisplayAsrPayload(boolean isAsrFinish, String type) {
        this.mIsAsrFinish = isAsrFinish;
        this.mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public String getType() {
        return mType;
    }

    public boolean isAsrFinish() {
        return mIsAsrFinish;
    }

    public void setAsrFinish(boolean isAsrFinish) {
        this.mIsAsrFinish = isAsrFinish;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
