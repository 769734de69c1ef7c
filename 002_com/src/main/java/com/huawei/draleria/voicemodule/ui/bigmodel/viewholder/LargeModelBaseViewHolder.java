package com.huawei.draleria.voicemodule.ui.bigmodel.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The base of large model card views, large model card views must implement bindData to bind card data.
 */
public abstract class LargeModelBaseViewHolder extends RecyclerView.ViewHolder {
    private ArrayList<chatitem.ChatItemEntry> mDataList = new ArrayList<>(10);

    public LargeModelBaseViewHolder(View view) {
        super(view);
    }

    /**
     * The list may be null because setDataList accepts any value, so an absent list counts as zero
     * entries.
     */
    protected int getDataSize() {
        if (mDataList == null) {
            return 0;
        }
        return mDataList.size();
    }

    protected abstract int getType();

    /**
     * Bind large model card data.
     * @param data Large model entry data
     */
    public abstract void bindData(chatitem.ChatItemData data, int type);

    /**
     * The passed list is kept as is, not copied, so later changes by the caller show up in
     * getDataSize.
     */
    public void setDataList(ArrayList<chatitem.ChatItemEntry> dataList) {
        this.mDataList = dataList;
    }
}
