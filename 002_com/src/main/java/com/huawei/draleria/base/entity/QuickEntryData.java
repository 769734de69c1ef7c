/*
 * Holds an icon, a title and an integer level for one quick entry, each set and read
 * independently.
 */
package com.huawei.draleria.base.entity;

import android.graphics.drawable.Drawable;

/**
 * Quick entry data bean.
 */
public class QuickEntryData {
    private Drawable mIcon;

    /**
     * Starts as an empty string, so getTitleName() returns non-null unless setTitleName(null) is
     * called; the icon starts null and the level starts at 0.
     */
    private String mTitleName = "";

    private int mLevel;

    public Drawable getIcon() {
        return mIcon;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setTitleName(String titleName) {
        this.mTitleName = titleName;
    }
}
