/*
 * Describes one page of a list for page turning: the index of the first item on it, how many items
 * a page holds and the total count, all integers read by Gson. The class does not check that the
 * three values agree, and missing keys leave them at 0.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * List turn page payload
 *
 */
public class TurnPageInfoPayload extends Payload {
    @SerializedName("firstItemIdx")
    private int mFirstItemIdx;

    @SerializedName("pageCapacity")
    private int mPageCapacity;

    @SerializedName("totalCount")
    private int mTotalCount;

    public int getFirstItemIdx() {
        return mFirstItemIdx;
    }

    public int getPageCapacity() {
        return mPageCapacity;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setFirstItemIdx(int firstItemIdx) {
        mFirstItemIdx = firstItemIdx;
    }

    public void setPageCapacity(int pageCapacity) {
        mPageCapacity = pageCapacity;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }
}
