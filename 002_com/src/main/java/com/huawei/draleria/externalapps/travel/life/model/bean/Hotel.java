/*
 * Carries the display data for one hotel on top of the position fields inherited from Location:
 * name, score, level, price and distance as strings, a detail link, and a picture held both as a
 * URL and as a loaded Drawable. The class only stores values and does no parsing or formatting, so
 * text such as price or score is kept exactly as given.
 */
package com.huawei.draleria.externalapps.travel.life.model.bean;

import android.graphics.drawable.Drawable;
import com.huawei.draleria.base.entity.Location;


/**
 * 酒店实体类
 *
 */
public class Hotel extends Location {
    private String mName;

    private String mScore;

    private String mLevel;

    private String mPrice;

    private String mDistance;

    private String mHotelUrl;

    /**
     * Set independently of mHotelPicUrl, so setting one does not fill the other.
     */
    private Drawable mHotelPic;

    private String mHotelPicUrl;

    public String getDistance() {
        return mDistance;
    }

    public Drawable getHotelPic() {
        return mHotelPic;
    }

    public String getHotelPicUrl() {
        return mHotelPicUrl;
    }

    public String getHotelUrl() {
        return mHotelUrl;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getName() {
        return mName;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getScore() {
        return mScore;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public void setHotelPic(Drawable hotelPic) {
        mHotelPic = hotelPic;
    }

    public void setHotelPicUrl(String hotelPicUrl) {
        mHotelPicUrl = hotelPicUrl;
    }

    public void setHotelUrl(String hotelUrl) {
        mHotelUrl = hotelUrl;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setScore(String score) {
        mScore = score;
    }
}
