package com.huawei.draleria.mobile.utils;

/**
 * Values 0 and 1 match the page_type cases handled in CustomRecyclerView.
 */
public enum ConstantUtils$PageType {
    DRIVE(0), // 车机
    ME(1); // 我

    private int mValue;

    ConstantUtils$PageType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
