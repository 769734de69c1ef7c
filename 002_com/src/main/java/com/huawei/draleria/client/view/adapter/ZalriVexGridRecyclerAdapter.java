/*
 * Shows up to eight device characteristics as grid cells. updateData copies a list into the
 * adapter's own list and requests a full rebind, and onBindViewHolder fills each cell through five
 * binders for icon, title, enum markers, value text and click handling. The icon and value-text
 * binders read the value list at the selected position, and the button state picks the icon
 * resource and its selected and enabled flags. Icon sizes are read once in the constructor.
 */
package com.huawei.draleria.client.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.draleria.client.view.ZalriVexClickListener;
import com.huawei.draleria.common.view.RadiusImageView;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.mdmp.iot.IotConstant;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import font.FontScaleHelper;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class ZalriVexGridRecyclerAdapter extends RecyclerView.Adapter<ZalriVexGridRecyclerAdapter.ItemViewHolder> {
    private static final String TAG = "ZalriVexGridRecyclerAdapter";
    /**
     * Created with room for eight, matching the cap in getItemCount; it is never reassigned, only
     * cleared and refilled by updateData.
     */
    private List<ZalriVexCharacteristicBean> characteristicList = new ArrayList<>(8);
    private ZalriVexClickListener clickListener;
    /**
     * Pixel sizes for the normal and small icon, read from dimension resources in the constructor;
     * both stay 0 when the constructor gets a null context.
     */
    private int iconSize;
    private int smallIconSize;

    public ZalriVexGridRecyclerAdapter(Context context) {
        if (context == null) {
            DraleRiaLog.error(TAG, "Adapter create failed, illegal params.");
            return;
        }
        this.smallIconSize = context.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_recycler_adapter_small_icon_size);
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_recycler_adapter_icon_size);
    }

    /**
     * Does nothing when the value list is empty or the selected position falls outside it, so a
     * recycled holder keeps its previous icon; for example, selectPos 3 with two values leaves the
     * icon untouched.
     */
    private void bindIcon(@NonNull ItemViewHolder holder, ZalriVexCharacteristicBean characteristicBean) {
        int iconId;
        List<ZalriVexValueBean> valueBeanList = characteristicBean.getValue();
        int valueBeanListPos = characteristicBean.getSelectPos();
        if (!CommonUtil.isEmpty(valueBeanList) && valueBeanListPos >= 0 && valueBeanListPos < valueBeanList.size()) {
            ZalriVexValueBean valueBean = valueBeanList.get(valueBeanListPos);
            if (characteristicBean.isUseSmallIcon()) {
                ItemViewHolder.getIcon(holder).getLayoutParams().width = this.smallIconSize;
                ItemViewHolder.getIcon(holder).getLayoutParams().height = this.smallIconSize;
            } else {
                ItemViewHolder.getIcon(holder).getLayoutParams().width = this.iconSize;
                ItemViewHolder.getIcon(holder).getLayoutParams().height = this.iconSize;
            }
            // An open button uses the value's iconOpen name and any other state uses icon; the
            // name is resolved to a drawable resource id.
            if (characteristicBean.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue()) {
                iconId = CommonUtil.getResourceId(valueBean.getIconOpen(), "drawable");
            } else {
                iconId = CommonUtil.getResourceId(valueBean.getIcon(), "drawable");
            }
            // An id of 0 or less is treated as missing; the icon becomes INVISIBLE (4), which
            // keeps its space, unlike GONE.
            if (iconId <= 0) {
                ItemViewHolder.getIcon(holder).setVisibility(4);
                return;
            }
            ItemViewHolder.getIcon(holder).setVisibility(0);
            // Open is selected and enabled, close is enabled but not selected, and any other state
            // is disabled and drawn with a tint instead of the plain resource.
            if (characteristicBean.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue()) {
                ItemViewHolder.getIcon(holder).setSelected(true);
                ItemViewHolder.getIcon(holder).setEnabled(true);
                ItemViewHolder.getIcon(holder).setImageResource(iconId);
            } else if (characteristicBean.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_CLOSE.getValue()) {
                ItemViewHolder.getIcon(holder).setSelected(false);
                ItemViewHolder.getIcon(holder).setEnabled(true);
                ItemViewHolder.getIcon(holder).setImageResource(iconId);
            } else {
                ItemViewHolder.getIcon(holder).setSelected(false);
                ItemViewHolder.getIcon(holder).setEnabled(false);
                // mutate gives this drawable its own state, so the tint does not carry over to
                // other drawables loaded from the same resource; a null result leaves the previous
                // image in place.
                Drawable closeIcon = DrawableCompat.wrap(VoiceStringUtil.getResources().getDrawable(iconId, ItemViewHolder.getIcon(holder).getContext().getTheme()));
                if (closeIcon != null) {
                    closeIcon = closeIcon.mutate();
                    DrawableCompat.setTint(closeIcon, ItemViewHolder.getIcon(holder).getContext().getColor(R.color.zalri_vex_grid_recycler_adapter_tint));
                    ItemViewHolder.getIcon(holder).setImageDrawable(closeIcon);
                }
            }
        }
    }

    /**
     * A null description returns before touching the title, so it keeps what the recycled holder
     * showed; an empty string hides the title with GONE (8).
     */
    private void bindDesc(@NonNull ItemViewHolder holder, ZalriVexCharacteristicBean characteristicBean) {
        ZalriVexDescBean desc = characteristicBean.getDesc();
        if (desc == null) {
            return;
        }
        String text = desc.getDescString();
        if (TextUtils.isEmpty(text)) {
            ItemViewHolder.getTitleText(holder).setVisibility(8);
        } else {
            ItemViewHolder.getTitleText(holder).setText(text);
            ItemViewHolder.getTitleText(holder).setVisibility(0);
        }
        // Size in pixels: at the default font scale it is 1.45 times the base dimension, otherwise
        // the font scale times it; a 20 px base gives 29 px by default, or 26 px at scale 1.3.
        // Unit 0 in setTextSize means pixels.
        float scale = FontScaleHelper.isFontScaleDefault() ? 1.45f * ((float) VoiceStringUtil.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_title_font_base)) : FontScaleHelper.getFontScale() * ((float) VoiceStringUtil.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_title_font_base));
        ItemViewHolder.getTitleText(holder).setTextSize(0, scale);
    }

    private void bindEnumVisibility(@NonNull ItemViewHolder holder, ZalriVexCharacteristicBean characteristicBean) {
        // Only the format string enum shows the marker and indicator; any other format, including
        // null, hides both with GONE.
        if ("enum".equals(characteristicBean.getFormat())) {
            ItemViewHolder.getEnumMarker(holder).setVisibility(0);
            ItemViewHolder.getEnumIndicator(holder).setVisibility(0);
            return;
        }
        ItemViewHolder.getEnumMarker(holder).setVisibility(8);
        ItemViewHolder.getEnumIndicator(holder).setVisibility(8);
    }

    /**
     * An empty value list, a null value description or empty text hides the value text; a selected
     * position outside the list returns without change, leaving the holder's previous text.
     */
    private void bindValueDesc(@NonNull ItemViewHolder holder, ZalriVexCharacteristicBean characteristicBean) {
        if (CommonUtil.isEmpty(characteristicBean.getValue())) {
            ItemViewHolder.getDescText(holder).setVisibility(8);
            return;
        }
        List<ZalriVexValueBean> valueBeanList = characteristicBean.getValue();
        if (!CommonUtil.isEmpty(valueBeanList) && characteristicBean.getSelectPos() >= 0 && characteristicBean.getSelectPos() < valueBeanList.size()) {
            ZalriVexDescBean desc = valueBeanList.get(characteristicBean.getSelectPos()).getDesc();
            if (desc == null) {
                ItemViewHolder.getDescText(holder).setVisibility(8);
                return;
            }
            String text = desc.getDescString();
            if (TextUtils.isEmpty(text)) {
                ItemViewHolder.getDescText(holder).setVisibility(8);
                return;
            }
            ItemViewHolder.getDescText(holder).setText(text);
            ItemViewHolder.getDescText(holder).setVisibility(0);
            // Same scaling as the title, but from the desc base dimension.
            float scale = FontScaleHelper.isFontScaleDefault() ? 1.45f * ((float) VoiceStringUtil.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_desc_font_base)) : FontScaleHelper.getFontScale() * ((float) VoiceStringUtil.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_desc_font_base));
            ItemViewHolder.getDescText(holder).setTextSize(0, scale);
        }
    }

    /**
     * A handler is attached only when a listener exists at bind time; it reads the field at click
     * time, so a replaced listener reaches cells already bound, while cells bound with none get no
     * handler until rebound. The position passed is the one captured at this bind.
     */
    private void bindClickListener(@NonNull ItemViewHolder holder, int innerPos) {
        if (this.clickListener != null) {
            ItemViewHolder.getIcon(holder).setOnClickListener(view -> notifyIconClick(innerPos, view));
        }
    }

    private void notifyIconClick(int innerPos, View view) {
        this.clickListener.onIconClick(innerPos);
    }

    /**
     * Fixed at 4; with the eight-item cap in getItemCount that is at most two rows when used as
     * the grid's span count.
     */
    public int getSpanCount() {
        return 4;
    }

    @Override
    public int getItemCount() {
        List<ZalriVexCharacteristicBean> list = this.characteristicList;
        if (list == null) {
            return 0;
        }
        // Caps the count at eight: with ten characteristics, positions 8 and 9 are never bound.
        return Math.min(list.size(), 8);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (holder == null) {
            DraleRiaLog.error(TAG, "holder is null");
        } else if (position < 0 || position >= this.characteristicList.size()) {
            DraleRiaLog.error(TAG, "Bind view failed, illegal params.");
        } else {
            ZalriVexCharacteristicBean characteristicBean = this.characteristicList.get(position);
            if (characteristicBean == null) {
                return;
            }
            bindIcon(holder, characteristicBean);
            bindDesc(holder, characteristicBean);
            bindEnumVisibility(holder, characteristicBean);
            bindValueDesc(holder, characteristicBean);
            bindClickListener(holder, position);
        }
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Logs and returns null for a null parent; otherwise inflates the item layout without
        // attaching it, since RecyclerView attaches it itself.
        if (parent == null) {
            DraleRiaLog.error(TAG, "creat view holder failed, illegal params.");
            return null;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zalri_vex_grid_recycler_adapter_item_view, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView);
        // Stores the holder as the view's tag, so code that has only the item view can get its
        // holder back.
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    public void setClickListener(ZalriVexClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null or empty list is ignored and the current items stay shown; otherwise the items are
     * copied into this adapter's own list, so later changes to the caller's list do not reach it
     * until the next call.
     */
    public void updateData(List<ZalriVexCharacteristicBean> characteristicBeanList) {
        if (characteristicBeanList == null || characteristicBeanList.size() == 0) {
            DraleRiaLog.error(TAG, "Invalid data list, not update adapter.");
            return;
        }
        this.characteristicList.clear();
        this.characteristicList.addAll(characteristicBeanList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the five child views once per inflated item; the static getters let the adapter
     * reach them.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private RadiusImageView icon;
        private HwTextView titleText;
        private HwImageView enumMarker;
        private HwImageView enumIndicator;
        private HwTextView descText;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = (RadiusImageView) itemView.findViewById(R.id.zalri_vex_grid_recycler_adapter_icon);
            this.titleText = (HwTextView) itemView.findViewById(R.id.zalri_vex_grid_recycler_adapter_title_text);
            this.enumMarker = (HwImageView) itemView.findViewById(R.id.zalri_vex_grid_recycler_adapter_enum_marker);
            this.enumIndicator = (HwImageView) itemView.findViewById(R.id.zalri_vex_grid_recycler_adapter_enum_indicator);
            this.descText = (HwTextView) itemView.findViewById(R.id.zalri_vex_grid_recycler_adapter_desc_text);
        }

        static HwImageView getEnumMarker(ItemViewHolder viewHolder) {
            return viewHolder.enumMarker;
        }

        static RadiusImageView getIcon(ItemViewHolder viewHolder) {
            return viewHolder.icon;
        }

        static HwImageView getEnumIndicator(ItemViewHolder viewHolder) {
            return viewHolder.enumIndicator;
        }

        static HwTextView getDescText(ItemViewHolder viewHolder) {
            return viewHolder.descText;
        }

        static HwTextView getTitleText(ItemViewHolder viewHolder) {
            return viewHolder.titleText;
        }
    }
}
