/*
 * Single-choice list of ZalriVexValueBean options for a dialog; each row shows an optional
 * drawable icon, a description and a radio button. selectedIndex is the only selection state. A
 * tap on a row or its radio button goes through selectItem, which stores the new index, reports it
 * to IotDialogItemSelectListener and rebinds every row so only the selected one is checked. Until
 * setItems is called, the list reports no rows.
 */
package com.huawei.draleria.client.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.List;

public class ZalriVexDialogListAdapter extends RecyclerView.Adapter<ZalriVexDialogListAdapter.DialogViewHolder> {
    private Context context;

    /**
     * Null until setItems. The list is kept, not copied, so the caller's later changes show on the
     * next rebind.
     */
    private List<ZalriVexValueBean> items;

    /**
     * Position of the checked row; any value outside the list, such as -1, leaves every radio
     * button unchecked.
     */
    private int selectedIndex;

    private IotDialogItemSelectListener selectListener;

    /**
     * Constructor.
     *
     * @param context context
     */
    public ZalriVexDialogListAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public ZalriVexDialogListAdapter.DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.cs_common_dialog_list_item_layout, parent, false);
        return new ZalriVexDialogListAdapter.DialogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ZalriVexDialogListAdapter.DialogViewHolder holder, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ZalriVexValueBean itemBean = items.get(position);
        if (itemBean == null) {
            return;
        }
        String iconName = itemBean.getSmallIcon();
        if (TextUtils.isEmpty(iconName)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            // The icon name is looked up as a drawable resource. Only a positive id is used;
            // otherwise the icon is hidden, just as for an empty name.
            int iconRes = CommonUtil.getResourceId(iconName, "drawable");
            if (iconRes > 0) {
                holder.icon.setImageResource(iconRes);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }
        ZalriVexDescBean descBean = itemBean.getDesc();
        holder.description.setText(descBean != null ? descBean.getDescString() : "");
        holder.itemView.setOnClickListener(view -> onItemClick(holder, position, view));
        // The listener is replaced before setChecked, so a recycled holder never reports to an
        // earlier row's listener. Any callback from setChecked does nothing, because a row checked
        // here already equals selectedIndex.
        holder.radioButton.setOnCheckedChangeListener((btn, checked) -> onRadioChecked(position, btn, checked));
        holder.radioButton.setChecked(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void onItemClick(ZalriVexDialogListAdapter.DialogViewHolder holder, int position, View view) {
        // Tapping an already checked row does nothing, so the listener is not called twice for the
        // same choice.
        if (!holder.radioButton.isChecked()) {
            selectItem(position);
        }
    }

    private void onRadioChecked(int position, CompoundButton btn, boolean checked) {
        if (checked && selectedIndex != position) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        selectedIndex = position;
        if (selectListener != null) {
            selectListener.onSelectItem(position);
        }
        // Rebinding every row unchecks the old choice: with row 1 selected, tapping row 3 stores
        // and reports 3, and row 1 redraws unchecked.
        notifyDataSetChanged();
    }

    /**
     * Set items data.
     *
     * @param items item data list
     * @param selectedIndex current select index
     */
    public void setItems(List<ZalriVexValueBean> items, int selectedIndex) {
        // Nothing is refreshed here, so items set after the list is shown appear only once
        // something notifies the adapter.
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Set select listener.
     *
     * @param listener listener
     */
    public void setSelectListener(IotDialogItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * listener of selected a item.
     */
    public interface IotDialogItemSelectListener {
        /**
         * Called on select a item.
         *
         * @param selectedIndex current select index
         */
        void onSelectItem(int selectedIndex);
    }

    static class DialogViewHolder extends RecyclerView.ViewHolder {
        private HwImageView icon;

        private HwTextView description;

        private RadioButton radioButton;

        DialogViewHolder(@NonNull View itemView) {
            super(itemView);
            // 获取视图组件
            icon = itemView.findViewById(R.id.icon_img);
            description = itemView.findViewById(R.id.description_txt);
            radioButton = itemView.findViewById(R.id.select_button);
        }
    }
}
