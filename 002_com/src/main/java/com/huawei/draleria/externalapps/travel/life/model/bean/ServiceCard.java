/*
 * Holds what one service card shows: an icon Drawable, a title, a summary text and a background
 * Bitmap. The constructor sets all four together, and each can later be replaced on its own. The
 * class keeps references only and does no loading or recycling of the images.
 */
package com.huawei.draleria.externalapps.travel.life.model.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 服务卡片
 *
 */
public class ServiceCard {
    private Drawable mIcon;

    private String mTitle;

    private String mSummary;

    private Bitmap mBackgroundPic;

    public ServiceCard(Drawable icon, String title, String summary, Bitmap bg) {
        mIcon = icon;
        mTitle = title;
        mSummary = summary;
        mBackgroundPic = bg;
    }

    public Bitmap getBackgroundPic() {
        return mBackgroundPic;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBackgroundPic(Bitmap backgroundPic) {
        mBackgroundPic = backgroundPic;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
