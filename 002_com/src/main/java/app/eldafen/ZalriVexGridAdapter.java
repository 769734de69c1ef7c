/*
 * Shows IoT characteristic cards as cells of a RecyclerView grid, one card per cell and at most
 * eight cells. updateData replaces the card list and redraws the whole grid. Each bind then reads
 * the card's selected value through selectPos. From it, the bind sets the icon's size, image and
 * selected/enabled state from the button state, the title, the enum markers, the value
 * description, and a click handler that reports the cell position to the registered listener. Icon
 * sizes are read from dimension resources once, in the constructor. Title and description sizes
 * are recomputed on every bind from the current font scale.
 */
package app.eldafen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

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

import app.font.FontScaleUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * Iot卡片适配器
 */
public class ZalriVexGridAdapter extends RecyclerView.Adapter<ZalriVexGridAdapter.ZalriVexViewHolder> {
    private static final String A_TAG = "ZalriVexGridRecyclerAdapter";
    /**
     * Backing list, replaced as a whole by updateData. It may hold more than eight cards, but
     * getItemCount exposes only the first eight.
     */
    private List<ZalriVexCharacteristicBean> cards = new ArrayList<>(8);
    /**
     * Pixel sizes read once in the constructor. They stay 0 when the adapter is built with a null
     * context.
     */
    private int smallIconSize;
    private int iconSize;
    /**
     * Optional. While it is null, bindClickListener attaches no click handler.
     */
    private ZalriVexClickListener clickListener;

    /**
     * A null context only logs a warning. The adapter is still built, with both icon sizes left at
     * 0.
     */
    public ZalriVexGridAdapter(Context context) {
        if (context == null) {
            DraleRiaLog.warn(A_TAG, "Adapter create failed, illegal params.");
        } else {
            this.smallIconSize = context.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_small_icon_size);
            this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_icon_size);
        }
    }

    /**
     * Inflates one grid cell without attaching it to the parent, because RecyclerView attaches it
     * itself. The holder is also stored as the view's tag, so code that has only the view can
     * reach it.
     */
    @Override
    @NonNull
    public ZalriVexGridAdapter.ZalriVexViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (viewGroup == null) {
            DraleRiaLog.warn(A_TAG, "creat view holder failed, illegal params.");
            return null;
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zalri_vex_grid_adapter_layout, viewGroup, false);
            ZalriVexGridAdapter.ZalriVexViewHolder holder = new ZalriVexGridAdapter.ZalriVexViewHolder(view);
            view.setTag(holder);
            return holder;
        }
    }

    /**
     * A position outside the card list only logs. A null card returns early, leaving the reused
     * holder showing whatever its previous bind set. The binders run in this order: icon, title,
     * enum markers, value text, click handler.
     */
    @Override
    public void onBindViewHolder(@NonNull ZalriVexGridAdapter.ZalriVexViewHolder holder, int i) {
        if (holder == null) {
            DraleRiaLog.warn(A_TAG, "holder is null");
        } else if (i >= 0 && i < this.cards.size()) {
            ZalriVexCharacteristicBean card = this.cards.get(i);
            if (card == null) {
                return;
            }

            this.bindButtonIcon(holder, card);
            this.bindDescription(holder, card);
            this.updateEnumVisibility(holder, card);
            this.bindValueDescription(holder, card);
            this.bindClickListener(holder, i);
        } else {
            DraleRiaLog.warn(A_TAG, "Bind view failed, illegal params.");
        }
    }

    /**
     * A null or empty list is rejected and the old cards stay shown, so this method cannot empty
     * the grid. Otherwise the elements are copied into cards rather than the caller's list being
     * kept, and the whole grid is redrawn.
     */
    public void updateData(List<ZalriVexCharacteristicBean> newCards) {
        if (newCards != null && newCards.size() != 0) {
            this.cards.clear();
            this.cards.addAll(newCards);
            this.notifyDataSetChanged();
        } else {
            DraleRiaLog.warn(A_TAG, "Invalid data list, not update adapter.");
        }
    }

    /**
     * Works on the value at selectPos. If the value list is empty or selectPos is out of range,
     * nothing on the icon changes. Otherwise the small or normal size is applied first, then the
     * image and the selected/enabled flags follow the button state.
     */
    private void bindButtonIcon(@NonNull ZalriVexGridAdapter.ZalriVexViewHolder holder, ZalriVexCharacteristicBean card) {
        List<ZalriVexValueBean> allValue = card.getValue();
        int selectId = card.getSelectPos();
        if (!CommonUtil.isCollectionEmpty(allValue) && selectId >= 0 && selectId < allValue.size()) {
            ZalriVexValueBean valueBean = allValue.get(selectId);
            if (card.isUseSmallIcon()) {
                holder.getIconView().getLayoutParams().width = this.smallIconSize;
                holder.getIconView().getLayoutParams().height = this.smallIconSize;
            } else {
                holder.getIconView().getLayoutParams().width = this.iconSize;
                holder.getIconView().getLayoutParams().height = this.iconSize;
            }

            // The open state resolves the value's open icon name, and every other state resolves
            // the plain icon name. Both are looked up as drawable resources by name.
            int iconId;
            // 获取图标资源ID，根据按钮状态取不同状态下的按钮图标
            if (card.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue()) {
                // 开状态
                iconId = CommonUtil.getResourceId(valueBean.getIconOpen(), "drawable");
            } else {
                // 关闭，中间状态，不可用状态；都是同一个资源，在代码设置不同的状态而已
                iconId = CommonUtil.getResourceId(valueBean.getIcon(), "drawable");
            }

            // An unresolved id (0 or below) hides the icon with INVISIBLE, so the cell keeps the
            // icon's space in the layout.
            if (iconId <= 0) {
                holder.getIconView().setVisibility(View.INVISIBLE);
            } else {
                holder.getIconView().setVisibility(View.VISIBLE);
                if (card.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue()) {
                    // 开状态
                    holder.getIconView().setSelected(true);
                    holder.getIconView().setEnabled(true);
                    holder.getIconView().setImageResource(iconId);
                } else {
                    // Open is selected and enabled, close is enabled but not selected, and any
                    // other state is neither and gets a tinted copy of the plain icon.
                    if (card.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_CLOSE.getValue()) {
                        // 关状态
                        holder.getIconView().setSelected(false);
                        holder.getIconView().setEnabled(true);
                        holder.getIconView().setImageResource(iconId);
                    } else {
                        // 不可用状态，中间状态
                        holder.getIconView().setSelected(false);
                        holder.getIconView().setEnabled(false);
                        // For the remaining states the drawable is loaded and wrapped in code.
                        // mutate gives it its own state, so the tint does not spread to other
                        // drawables loaded from the same resource.
                        Drawable icon = DrawableCompat.wrap(VoiceStringUtil.getResources2().getDrawable(iconId, holder
                                .getIconView().getContext().getTheme()));
                        if (icon != null) {
                            icon = icon.mutate();
                            DrawableCompat.setTint(icon, holder.getIconView().getContext().getColor(R.color.zalri_vex_grid_adapter_tint));
                            holder.getIconView().setImageDrawable(icon);
                        }
                    }
                }

            }
        }
    }

    /**
     * The bound position is captured in the lambda, so a click reports the index the cell had when
     * it was bound.
     */
    private void bindClickListener(@NonNull ZalriVexGridAdapter.ZalriVexViewHolder holder, int position) {
        if (this.clickListener == null) {
            return;
        }
        holder.getIconView().setOnClickListener(v -> notifyIconClick(position, v));
    }

    private void notifyIconClick(int position, View v) {
        this.clickListener.onIconClick(position);
    }

    /**
     * A card with no desc object leaves the title as it was. An empty desc string hides the title
     * with GONE. Otherwise the text is set and shown, and the text size is recomputed on every
     * bind.
     */
    private void bindDescription(@NonNull ZalriVexGridAdapter.ZalriVexViewHolder holder, ZalriVexCharacteristicBean card) {
        ZalriVexDescBean desc = card.getDesc();
        if (desc == null) {
            return;
        }
        String descString = desc.getDescString();
        if (TextUtils.isEmpty(descString)) {
            holder.getTitleView().setVisibility(View.GONE);
        } else {
            holder.getTitleView().setText(descString);
            holder.getTitleView().setVisibility(View.VISIBLE);
        }

        // Below a font scale of 1.75 the size is scale times the base dimension, e.g. 1.3 × 20 px
        // = 26 px. At 1.75 or above the factor is fixed at 1.45, so scale 2.0 on 20 px gives 29
        // px, not 40 px.
        float fontSizeTitle;
        if (FontScaleUtils.isFontScaleAtLeast175()) {
            fontSizeTitle = 1.45F * (float)VoiceStringUtil.getResources2().getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_font_size_title);
        } else {
            fontSizeTitle = FontScaleUtils.getFontScale() * (float)VoiceStringUtil.getResources2()
                    .getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_font_size_title);
        }

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the value, already scaled here, is used as raw
        // pixels.
        holder.getTitleView().setTextSize(0, fontSizeTitle);
    }

    /**
     * Shows the description of the selected value. An empty value list, a null desc, or an empty
     * desc string hides the text with GONE. An out-of-range selectPos leaves the text as the
     * previous bind set it.
     */
    private void bindValueDescription(@NonNull ZalriVexGridAdapter.ZalriVexViewHolder holder, ZalriVexCharacteristicBean card) {
        if (CommonUtil.isCollectionEmpty(card.getValue())) {
            holder.getDescView().setVisibility(View.GONE);
        } else {
            List<ZalriVexValueBean> allValue = card.getValue();
            if (!CommonUtil.isCollectionEmpty(allValue) && card.getSelectPos() >= 0
                    && card.getSelectPos() < allValue.size()) {
                ZalriVexDescBean valueDesc = allValue.get(card.getSelectPos()).getDesc();
                if (valueDesc == null) {
                    holder.getDescView().setVisibility(View.GONE);
                    return;
                }

                String descText = valueDesc.getDescString();
                if (TextUtils.isEmpty(descText)) {
                    holder.getDescView().setVisibility(View.GONE);
                } else {
                    holder.getDescView().setText(descText);
                    holder.getDescView().setVisibility(View.VISIBLE);
                    // Same font rule as the title, applied to the description dimension.
                    float fontSizeDesc;
                    if (FontScaleUtils.isFontScaleAtLeast175()) {
                        fontSizeDesc = 1.45F * (float)VoiceStringUtil.getResources2()
                                .getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_font_size_desc);
                    } else {
                        fontSizeDesc = FontScaleUtils.getFontScale() * (float)VoiceStringUtil.getResources2()
                                .getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_font_size_desc);
                    }

                    holder.getDescView().setTextSize(0, fontSizeDesc);
                }
            }
        }
    }

    /**
     * Both markers are shown together, and only for format "enum". A null format counts as not
     * enum, because the constant is the receiver of equals.
     */
    private void updateEnumVisibility(@NonNull ZalriVexGridAdapter.ZalriVexViewHolder holder, ZalriVexCharacteristicBean card) {
        if ("enum".equals(card.getFormat())) {
            holder.getEnumImageView().setVisibility(View.VISIBLE);
            holder.getStateImageView().setVisibility(View.VISIBLE);
        } else {
            holder.getEnumImageView().setVisibility(View.GONE);
            holder.getStateImageView().setVisibility(View.GONE);
        }

    }

    public void setClickListener(ZalriVexClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Fixed column count of 4. If each card takes one span, eight cards fill two rows of four.
     */
    public int getSpanCount() {
        return 4;
    }

    @Override
    public int getItemCount() {
        // Caps the count at 8, so extra cards in the list are never bound; for example, 11 cards
        // give 8.
        return this.cards == null ? 0 : Math.min(this.cards.size(), 8);
    }

    /**
     * Looks up the five child views once per inflated cell, so binds do not search the view tree
     * again.
     */
    static class ZalriVexViewHolder extends RecyclerView.ViewHolder {
        private RadiusImageView iconView;
        private HwImageView enumImageView;
        private HwTextView titleView;
        private HwImageView stateImageView;
        private HwTextView descView;

        ZalriVexViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.zalri_vex_grid_adapter_icon_view);
            this.titleView = itemView.findViewById(R.id.zalri_vex_grid_adapter_title_view);
            this.enumImageView = itemView.findViewById(R.id.zalri_vex_grid_adapter_enum_image_view);
            this.stateImageView = itemView.findViewById(R.id.zalri_vex_grid_adapter_state_image_view);
            this.descView = itemView.findViewById(R.id.zalri_vex_grid_adapter_desc_view);
        }

        HwImageView getEnumImageView() {
            return this.enumImageView;
        }

        RadiusImageView getIconView() {
            return this.iconView;
        }

        HwImageView getStateImageView() {
            return this.stateImageView;
        }

        HwTextView getDescView() {
            return this.descView;
        }

        HwTextView getTitleView() {
            return this.titleView;
        }
    }
}
