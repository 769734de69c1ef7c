/*
 * Holds the paging state for choosing one POI from a list: the index of the first item shown, the
 * page number and the total count, all integers read by Gson.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * 单POI选择 payload
 *
 */
public class PoiSelectPayload extends Payload {

    /**
     * This is 0 when the key is absent, so an absent value looks the same as a first index of 0.
     */
    @SerializedName("firstItemIdx")
    private int mFirstItemIdx;

    @SerializedName("pageNum")
    private int mPageNum;

    @SerializedName("totalCount")
    private int mTotalCount;

    public int getFirstItemIdx() {
        return mFirstItemIdx;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setFirstItemIdx(int firstItemIdx) {
        mFirstItemIdx = firstItemIdx;
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }
}
