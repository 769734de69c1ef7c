/*
 * Base RecyclerView adapter that holds items in a copy-on-write list, so they can be changed from
 * any thread. Each change notification is posted to the main thread. Subclasses create and bind
 * view holders from mDataList and mInflater.
 */
package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import app.thread.TaskExecutor;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * 应用图标适配器基类
 *
 */
public abstract class BaseAppIconAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected Context mContext;

    protected LayoutInflater mInflater;

    // 数据列表
    protected List<T> mDataList = new CopyOnWriteArrayList<>();

    /**
     * dataList must not be null; its items are copied into the adapter's own list.
     */
    public BaseAppIconAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        mDataList.clear();
        mDataList.addAll(dataList);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(T item) {
        if (mDataList == null) {
            return;
        }
        if (item == null) {
            return;
        }
        mDataList.add(item);
        // The list is changed at once, while the refresh runs later on the main thread.
        TaskExecutor.runOnMainThread(() -> notifyDataSetChanged());
    }

    public void addItems(List<T> items) {
        if (mDataList == null) {
            return;
        }
        if (CommonUtil.isCollectionEmpty(items)) {
            return;
        }
        // Size before appending, so the range starts at the first new item: 3 existing plus 2 new
        // notifies positions 3 to 4.
        final int lastIndex = mDataList.size();
        mDataList.addAll(items);
        TaskExecutor.runOnMainThread(() -> {
            notifyItemRangeChanged(lastIndex, items.size());
            notifyDataSetChanged();
        });
    }

    public void removeItem(T item) {
        if (mDataList == null) {
            return;
        }
        if (item == null) {
            return;
        }
        // Removes only the first equal element, if any.
        mDataList.remove(item);
        TaskExecutor.runOnMainThread(() -> notifyDataSetChanged());
    }

    public void replaceItems(List<T> items) {
        if (mDataList == null) {
            return;
        }
        mDataList.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            mDataList.addAll(items);
        }
        TaskExecutor.runOnMainThread(this::notifyDataSetChanged);
    }

    /**
     * Returns the live list, so direct edits send no notification.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }
}
