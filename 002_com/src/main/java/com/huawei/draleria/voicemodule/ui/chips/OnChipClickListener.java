package com.huawei.draleria.voicemodule.ui.chips;

/**
 * click event listener for chip
 *
 */
public interface OnChipClickListener {
    /**
     * callback when chip clicked
     */
    void onClick();
}
