/*
 * Lays out CardBean2 cards in a grid four columns wide, binding at most eight cards, which is two
 * rows. The constructor reads the icon sizes and works out one fixed item width from the display
 * width minus margins. onCreateViewHolder applies that width to each cell it inflates. Binding is
 * split into helpers for the icon, title, subtitle and button. The button helper also sets the
 * title's top margin, based on icon size and whether all cards fit in one row. Clicks work the
 * same way as a tagged holder: the holder stored as the view tag gives the adapter position passed
 * to the registered listener.
 */
package com.huawei.hicar.client.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.app.HwMultiWindowEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.client.bean.CardBean2;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.hicar.common.DeviceUtils;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

public class CardGridRecyclerAdapter extends RecyclerView.Adapter<CardGridRecyclerAdapter.CardViewHolder> implements View.OnClickListener {
    private OnRecyclerViewItemClickListener listener;
    /**
     * Stays 0 if the constructor returns early on a null context.
     */
    private int largeIconSize;
    private List<CardBean2> items = new ArrayList<>();
    private int smallIconSize = 0;
    /**
     * Stays 0 when no window manager is available, and every inflated cell then gets a width of 0.
     */
    private int itemWidth = 0;

    public CardGridRecyclerAdapter(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.error("CardGridRecyclerAdapter ", "Adapter create failed, illegal params.");
            return;
        }
        this.largeIconSize = context.getResources().getDimensionPixelSize(R.dimen.card_grid_button_big_icon);
        this.smallIconSize = context.getResources().getDimensionPixelSize(R.dimen.card_grid_button_small_icon_09);
        // Using orElse(null) followed by the instanceof test covers both an empty Optional and a
        // null value in one check.
        WindowManager windowManager = (WindowManager) AppLaunchUtils.getWindowManager(context).orElse(null);
        if (windowManager instanceof WindowManager) {
            // The wider tablet margin applies only to a tablet that is not in multi-window mode.
            int margin = DeviceUtils.isTablet() && !isInMultiWindowMode()
                    ? context.getResources().getDimensionPixelSize(R.dimen.card_grid_button_margin_te)
                    : context.getResources().getDimensionPixelSize(R.dimen.card_grid_button_margin);
            // Four items share the display width left after both side margins.
            this.itemWidth = (windowManager.getDefaultDisplay().getWidth() - (margin * 2)) / 4;
            return;
        }
        DraleRiaLog.error("CardGridRecyclerAdapter ", "Item width init failed.");
    }

    private boolean isInMultiWindowMode() {
        try {
            // Devices without this extension API throw NoExtAPIException, and the adapter then
            // treats them as not in multi-window mode.
            return HwMultiWindowEx.isInMultiWindowMode();
        } catch (NoExtAPIException e) {
            return false;
        }
    }

    public void setData(List<CardBean2> dataList) {
        // A null or empty list is ignored and the current items stay. Use clear() to empty the
        // grid.
        if (dataList != null && dataList.size() != 0) {
            this.items.clear();
            this.items.addAll(dataList);
            notifyDataSetChanged();
            return;
        }
        DraleRiaLog.error("CardGridRecyclerAdapter ", "Invalid data list, not update adapter.");
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Caps the grid at two rows of four. For example, with 11 items stored only the first 8
        // are bound, and the remaining 3 are kept but never shown.
        return Math.min(this.items.size(), 8);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.error("CardGridRecyclerAdapter ", " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info("CardGridRecyclerAdapter ", "onClick tag=" + tag);
        if (!(tag instanceof CardViewHolder)) {
            return;
        }
        int pos = ((CardViewHolder) tag).getAdapterPosition();
        OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = this.listener;
        if (onRecyclerViewItemClickListener != null && pos < this.items.size() && pos >= 0) {
            onRecyclerViewItemClickListener.onItemClick(pos);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.card_grid, group, false);
        // Replaces the inflated layout width with the width worked out in the constructor, so
        // every cell gets the same fixed width.
        view.getLayoutParams().width = this.itemWidth;
        view.setOnClickListener(this);
        CardViewHolder holder = new CardViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public void clear() {
        // Unlike setData, this really empties the grid.
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull CardViewHolder viewHolder, int position) {
        if (viewHolder == null || position < 0 || position >= this.items.size()) {
            DraleRiaLog.error("CardGridRecyclerAdapter ", "Bind view failed, illegal params.");
            return;
        }
        CardBean2 bean = this.items.get(position);
        bindIcon(viewHolder, position, bean);
        bindTitle(viewHolder, bean);
        bindSubtitle(viewHolder, bean);
        bindButton(viewHolder, position, bean);
    }

    private void bindTitle(@NonNull CardViewHolder viewHolder, CardBean2 bean) {
        String title = bean.getTitle();
        // Only null hides the title; an empty string still shows it. Android visibility 0 is
        // VISIBLE and 8 is GONE.
        if (title != null) {
            viewHolder.title.setText(title);
            viewHolder.title.setVisibility(0);
            return;
        }
        viewHolder.title.setVisibility(8);
    }

    private void bindSubtitle(@NonNull CardViewHolder viewHolder, CardBean2 bean) {
        String subtitle = bean.getSubtitle();
        if (subtitle != null) {
            viewHolder.subtitle.setText(subtitle);
            viewHolder.subtitle.setVisibility(0);
            return;
        }
        viewHolder.subtitle.setVisibility(8);
    }

    private void bindButton(@NonNull CardViewHolder viewHolder, int position, CardBean2 bean) {
        String buttonText = bean.getButtonText();
        // When button text is present the method returns early and leaves the title's top margin
        // at whatever the view last had.
        if (!TextUtils.isEmpty(buttonText)) {
            viewHolder.button.setText(buttonText);
            viewHolder.button.setVisibility(0);
            return;
        }
        viewHolder.button.setVisibility(8);
        boolean hasBigIcon = bean.isBigIcon();
        // The grid counts as one row when no more than four cards are bound. For example, with 6
        // items getItemCount() is 6, so singleLine is false.
        boolean singleLine = getItemCount() <= 4;
        // The plain text margin is used only for a small-icon card in a grid with two rows. In
        // every other case the margin meant for cards with an icon is used.
        int topMargin = (!hasBigIcon && !singleLine) ? CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.card_grid_text_margin) : CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.card_grid_text_margin_w_icon);
        ViewGroup.LayoutParams layoutParams = viewHolder.title.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topMargin;
        }
    }

    /**
     * Capped at one row. For example, 6 items give 4 here, while getItemCount() gives 6.
     */
    public int getVisibleCount() {
        return Math.min(this.items.size(), 4);
    }

    public int getColumnCount() {
        // This must agree with the divisor of 4 used when the constructor works out itemWidth.
        return 4;
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private HwButton button;
        private ImageView icon;
        private TextView subtitle;
        private TextView title;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.card_grid_icon);
            this.title = (TextView) itemView.findViewById(R.id.card_grid_title);
            this.subtitle = (TextView) itemView.findViewById(R.id.card_grid_subtitle);
            this.button = (HwButton) itemView.findViewById(R.id.card_grid_button);
        }
    }

    private void bindIcon(@NonNull CardViewHolder viewHolder, int position, CardBean2 item) {
        Bitmap image = item.getIcon();
        // A null bitmap clears any image left over from a recycled holder.
        viewHolder.icon.setImageBitmap(image);
        boolean hasBigIcon = item.isBigIcon();
        // Looks up the same view as viewHolder.icon by id. The size is set again on every bind
        // because holders are reused between big-icon and small-icon cards.
        ImageView icon = (ImageView) viewHolder.itemView.findViewById(R.id.card_grid_icon);
        if (hasBigIcon) {
            icon.getLayoutParams().width = this.largeIconSize;
            icon.getLayoutParams().height = this.largeIconSize;
            return;
        }
        icon.getLayoutParams().width = this.smallIconSize;
        icon.getLayoutParams().height = this.smallIconSize;
    }
}
