/*
 * Holds one filter entry for a list: display text, a format string, an int type, and two boolean
 * flags for selection and activation. The two flags are stored separately and never change each
 * other.
 */
package com.huawei.draleria.externalapps.travel.life.model.bean;

/**
 * 筛选项
 *
 */
public class FilterOption {
    private String mText;

    private boolean mIsSelect;

    private boolean mIsActive;

    private String mHagFormat;

    private int mType;

    /**
     * A new option always starts unselected and inactive. Callers change the flags afterwards
     * through setSelect and setActive.
     */
    public FilterOption(String text, String format, int filterType) {
        mText = text;
        mIsSelect = false;
        mIsActive = false;
        mHagFormat = format;
        mType = filterType;
    }

    public String getHagFormat() {
        return mHagFormat;
    }

    public String getText() {
        return mText;
    }

    public int getType() {
        return mType;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public void setHagFormat(String hagFormat) {
        mHagFormat = hagFormat;
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setType(int type) {
        mType = type;
    }
}
