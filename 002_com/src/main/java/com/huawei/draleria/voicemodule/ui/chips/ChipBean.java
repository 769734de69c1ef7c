package com.huawei.draleria.voicemodule.ui.chips;

/**
 * data of chip
 *
 */
public class ChipBean {
    /**
     * Values for chipType. The field is a plain int and is not checked against these.
     */
    public @interface ChipType {
        int NORMAL = 0;
        int LOCAL = 1;
        int ONLY_FOR_TIPS = 2;
    }
    private String text;

    // chip type, reference to @ChipType. 0: clicked text is sent as voice text input.
    // 1, handle click event locally. 2, only for tips, not clickable.
    private int chipType;

    // Can be set if chipType equal {@link ChipType#LOCAL}.
    private OnChipClickListener clickListener;

    /**
     * The listener starts as null and is only used for LOCAL chips.
     */
    public ChipBean(String text, int chipType) {
        this.text = text;
        this.chipType = chipType;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return chipType;
    }

    public OnChipClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnChipClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
