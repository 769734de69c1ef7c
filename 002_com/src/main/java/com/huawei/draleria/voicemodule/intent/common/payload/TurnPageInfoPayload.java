/*
 * Gson-mapped paging description, used by VoiceCallSelectPayload: the index of the first visible
 * item, how many items fit on a page and the total item count.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class TurnPageInfoPayload extends Payload {
    @SerializedName("firstItemIdx")
    private int mFirstItemIdx;

    /**
     * Missing keys read as 0, including pageCapacity; nothing here keeps it positive, so code that
     * divides by it must guard against zero.
     */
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
        this.mFirstItemIdx = firstItemIdx;
    }

    public void setPageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }
}
