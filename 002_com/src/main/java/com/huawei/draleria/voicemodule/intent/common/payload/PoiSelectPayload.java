/*
 * Gson-mapped paging state for choosing from a point-of-interest list: the index of the first
 * shown item, a page number and the total count. Values are stored as sent, with no range checks,
 * and a missing key reads as 0.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class PoiSelectPayload extends Payload {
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
        this.mFirstItemIdx = firstItemIdx;
    }

    public void setPageNum(int pageNum) {
        this.mPageNum = pageNum;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }
}
