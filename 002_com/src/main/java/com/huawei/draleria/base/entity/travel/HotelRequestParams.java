/*
 * Adds hotel search criteria (check-in and check-out times, price and star rating) to the
 * inherited recommendation request; each is a string that is stored and returned unchanged.
 */
package com.huawei.draleria.base.entity.travel;

import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;

public class HotelRequestParams extends RecommendRequestParams {

    /**
     * Fields are protected, so subclasses can write them directly without going through the
     * setters; nothing here checks their format or rejects null.
     */
    protected String mCheckInTime;

    protected String mCheckOutTime;

    protected String mPrice;

    protected String mStarRated;

    public String getCheckInTime() {
        return mCheckInTime;
    }

    public String getCheckOutTime() {
        return mCheckOutTime;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getStarRated() {
        return mStarRated;
    }

    public void setCheckInTime(String checkInTime) {
        mCheckInTime = checkInTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        mCheckOutTime = checkOutTime;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setStarRated(String starRated) {
        mStarRated = starRated;
    }
}
