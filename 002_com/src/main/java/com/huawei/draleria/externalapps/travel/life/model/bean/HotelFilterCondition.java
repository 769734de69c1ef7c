/*
 * Extends the hotel request parameters with a flag that marks a request as coming from a filter.
 * The constructors assign the inherited fields directly.
 */
package com.huawei.draleria.externalapps.travel.life.model.bean;

import com.huawei.draleria.base.entity.travel.HotelRequestParams;

/**
 * 酒店搜索过滤条件
 *
 */
public class HotelFilterCondition extends HotelRequestParams {
    private boolean mIsFilter;

    /**
     * With this constructor, every inherited criterion is null and the filter flag is false.
     */
    public HotelFilterCondition() {
        this(null, null, null, null, null);
    }

    public HotelFilterCondition(String distance, String checkInTime, String checkOutTime, String starRating,
            String priceRange) {
        mDistance = distance;
        mCheckInTime = checkInTime;
        mCheckOutTime = checkOutTime;
        mStarRated = starRating;
        mPrice = priceRange;
        mIsFilter = false;
    }

    public boolean isFilter() {
        return mIsFilter;
    }

    public void setFilter(boolean filter) {
        mIsFilter = filter;
    }
}
