/*
 * RecyclerView adapter that shows a list of string arrays, one title per row, each row with one
 * icon whose click goes to an add or a delete listener. The withIcon flag chosen at construction
 * picks both the row layout and the view ids the holder looks up. On click, the icon's id decides
 * the route: add_icon calls the add listener, any other id calls the delete listener, each with
 * the row's current layout position. The adapter keeps its own list; setItems replaces it and
 * refreshes the whole list.
 */
package com.huawei.hicar.mobile.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加移除屏蔽应用列表适配器。
 *
 */
public class OtherItemAdapter extends RecyclerView.Adapter<OtherItemAdapter.ItemViewHolder> {
    /**
     * The constructor and setItems add the caller's elements here, so later structural changes to
     * the caller's list are not seen; each array's first element is the title.
     */
    private final List<String[]> items = new ArrayList<>(10);

    private OnDeleteItemClickLitener deleteItemListener;

    private OnAddItemClickLitener addItemListener;

    /**
     * Fixed at construction; must agree with the layout inflated in onCreateViewHolder and the ids
     * looked up in ItemViewHolder.
     */
    private boolean withIcon;

    /**
     * 一些应用列表的显示适配器
     *
     * @param items    list显示数据的list
     * @param withIcon 条目是否带图标
     */
    public OtherItemAdapter(List<String[]> items, boolean withIcon) {
        this.withIcon = withIcon;
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.addAll(items);
    }

    /**
     * The listener is read at click time, not at bind time, so a listener set after rows are bound
     * is still used.
     */
    static OnDeleteItemClickLitener getDeleteItemListener(OtherItemAdapter otherItemAdapter) {
        return otherItemAdapter.deleteItemListener;
    }

    static OnAddItemClickLitener getAddItemListener(OtherItemAdapter otherItemAdapter) {
        return otherItemAdapter.addItemListener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A null holder or an out-of-range position binds nothing.
        if (holder == null || position < 0 || position >= items.size()) {
            return;
        }
        String[] itemStr = items.get(position);
        holder.titleView.setText(itemStr[0]);
        // A new click listener is set on every bind, replacing the one left on a recycled holder.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With icons the icon view is inner_activities_icon, so clicks go to the delete
                // listener; without icons it is add_icon, so clicks go to the add listener.
                if (view.getId() == R.id.add_icon) {
                    if (getAddItemListener(OtherItemAdapter.this) != null) {
                        // getLayoutPosition is read at click time, so the index matches where the
                        // row is shown now even if rows moved after binding.
                        getAddItemListener(OtherItemAdapter.this)
                                .onItemClick(holder.titleView, holder.getLayoutPosition());
                    }
                } else {
                    if (getDeleteItemListener(OtherItemAdapter.this) != null) {
                        getDeleteItemListener(OtherItemAdapter.this)
                                .onDeleteItemClick(holder.titleView, holder.getLayoutPosition());
                    }
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (withIcon) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, parent, false), true);
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_no_icon_layout, parent, false), false);
        }
    }

    /**
     * 添加移除一些应用列表的任务
     *
     * @param items list数据
     */
    public void setItems(List<String[]> items) {
        // Null or empty input empties the list; in both cases the whole list is redrawn.
        if (items == null || items.size() == 0) {
            this.items.clear();
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickLitener deleteListener) {
        // Null is ignored, so once a listener is set this setter cannot clear it.
        if (deleteListener == null) {
            return;
        }
        this.deleteItemListener = deleteListener;

    }

    public void setOnAddItemClickListener(OnAddItemClickLitener addListener) {
        if (addListener == null) {
            return;
        }
        this.addItemListener = addListener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 移除某个item的回调接口
     *
     */
    public interface OnDeleteItemClickLitener {
        /**
         * 移除某个item的回调接口
         *
         * @param view     回调的view
         * @param position 点击的item的下标，按照显示排列
         */
        void onDeleteItemClick(View view, int position);
    }

    /**
     * 添加某个item的回调接口
     *
     */
    public interface OnAddItemClickLitener {
        /**
         * 添加某个item的回调接口
         *
         * @param view     回调的view
         * @param position 点击的item的下标，按照显示排列
         */
        void onItemClick(View view, int position);
    }

    /**
     * 屏蔽列表holder
     *
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ImageView iconView;

        public ItemViewHolder(@NonNull View itemView, boolean withIcon) {
            super(itemView);
            // Ids must match the layout chosen for the same withIcon value in onCreateViewHolder.
            if (withIcon) {
                titleView = itemView.findViewById(R.id.launcher_title);
                iconView = itemView.findViewById(R.id.inner_activities_icon);
            } else {
                titleView = itemView.findViewById(R.id.text_view);
                iconView = itemView.findViewById(R.id.add_icon);
            }
        }
    }
}
