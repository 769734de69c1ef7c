/*
 * RecyclerView adapter for a single-choice list of strings, where each row shows a title and a
 * radio button. The constructor copies the items and takes the index to check. Binding marks that
 * row checked and requests focus on it, so knob focus starts on the selected row. Row clicks call
 * the ItemClickListener with the position the row was bound at; the adapter never changes its own
 * selection.
 */
package com.huawei.draleria.settings.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.uikit.hwradiobutton.widget.HwRadioButton;

/**
 * togglelist设置列表
 */
public class SetLandListAdapter extends RecyclerView.Adapter<SetLandListAdapter.LandListViewHolder> {
    /**
     * Private copy; null counts as zero items.
     */
    private String[] items;

    private ItemClickListener itemClickListener;

    private Context context;

    /**
     * Set at construction; clicks don't change it.
     */
    private int selectedPosition;

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param selectedIndex 初始化选中项
     * @param itemData      item数据
     */
    public SetLandListAdapter(Context context, int selectedIndex, String[] itemData) {
        this.context = context;
        this.items = (itemData == null) ? null : itemData.clone();
        this.selectedPosition = selectedIndex;
    }

    /**
     * item click
     */
    public interface ItemClickListener {
        /**
         * onItemClick
         *
         * @param position click pos
         */
        void onItemClick(int position);
    }

    private void notifyItemClick(int position, View view) {
        // Does nothing until setItemClickListener sets a listener.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LandListViewHolder holder, int position) {
        // Skips out-of-range positions and a null array, which leaves the row as it was.
        if (items == null || items.length <= position || position < 0 || holder == null) {
            return;
        }

        holder.setTitle(items[position]);
        // Set on every bind, so a recycled row that was checked before gets cleared.
        holder.setChecked(selectedPosition == position);
        if (selectedPosition == position) {
            // Gives knob focus to the selected row as soon as it is bound.
            LandListViewHolder.getItemLayout(holder).requestFocus();
        }
        // A new listener is set on each bind and captures this position.
        LandListViewHolder.getItemLayout(holder).setOnClickListener(view -> notifyItemClick(position, view));
    }

    @Override
    @NonNull
    public LandListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context)
                .inflate(R.layout.item_land_dialog_list_layout, parent, false);
        if (rowView == null) {
            return new LandListViewHolder(parent);
        }
        LandListViewHolder viewHolder = new LandListViewHolder(rowView);
        // The holder is also stored as the row's tag.
        rowView.setTag(viewHolder);
        return viewHolder;
    }

    public static class LandListViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;

        private HwRadioButton radioButton;

        private TextView titleText;

        public LandListViewHolder(@NonNull View view) {
            super(view);
            // A missing view or row layout leaves the fields null, and then setChecked and
            // setTitle do nothing.
            if (view == null) {
                return;
            }
            itemLayout = view.findViewById(R.id.list_layout);
            if (itemLayout == null) {
                return;
            }
            CarKnobUtils.applyFocusedOutline(itemLayout);
            radioButton = itemLayout.findViewById(R.id.title_radio_button);
            titleText = itemLayout.findViewById(R.id.title_dsc);
        }

        public void setChecked(boolean isChecked) {
            if (radioButton != null) {
                radioButton.setChecked(isChecked);
            }
        }

        public void setTitle(String itemTitle) {
            // A null title keeps the row's previous text.
            if (titleText == null || itemTitle == null) {
                return;
            }
            titleText.setText(itemTitle);
        }

        /**
         * Static accessor for the private row layout, which the adapter uses for focus and clicks.
         */
        static LinearLayout getItemLayout(LandListViewHolder viewHolder) {
            return viewHolder.itemLayout;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * 点击事件
     *
     * @param listener 点击事件对象
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
