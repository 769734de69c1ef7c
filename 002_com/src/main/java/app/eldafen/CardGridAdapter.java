/*
 * Shows BitmapItemData cards as fixed-width tiles in a four-column grid, either in a large layout
 * or a normal card layout chosen at construction. The constructor reads the icon sizes and
 * computes one tile width from the display width, halving it in half-folded split mode;
 * onCreateViewHolder applies that width to every inflated tile. At most eight cards are shown, and
 * each bind runs icon, description, subtitle and title in that order, with the title step
 * adjusting margins that depend on the item count. Clicks travel from the tile view through its
 * tag back to the holder's adapter position and on to the item listener.
 */
package app.eldafen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import app.display4.FoldScreenUtils;
import app.display6.CarDisplayUtils;
import app.theme.ThemeManager;
import app.util3.DraleRiaLog;
import splitscreen.AutoSplitScreenModeManager;

import java.util.ArrayList;
import java.util.List;

import notification.data.BitmapItemData;

/**
 * The grid card adapter, utilize recycler view
 */
public class CardGridAdapter extends RecyclerView.Adapter<CardGridAdapter.CardViewHolder> implements View.OnClickListener {
    /**
     * Replaced only by updateData and emptied only by clearData.
     */
    private List<BitmapItemData> cards = new ArrayList<>();

    private OnRecyclerViewItemClickListener itemClickListener;

    /**
     * Selects the inflated layout, the icon size, the margin used for the tile width and whether
     * the title colour is forced.
     */
    private boolean isLargeLayout = false;

    private int smallIconSize;

    private int mediumIconSize;

    private int largeIconSize;

    /**
     * Stays 0 when the constructor returns early, and onCreateViewHolder then applies a width of
     * 0.
     */
    private int itemWidth;

    /**
     * The adapter constructor, init related resources.
     *
     * @param context Need a context for get resource ID.
     * @param isLarge Judge the scene of this adapter is large view.
     */
    public CardGridAdapter(@NonNull Context context, boolean isLarge) {
        // An early return here leaves every size and the tile width at 0 and the layout flag
        // false.
        if (context == null) {
            DraleRiaLog.warn("CardGridRecyclerAdapter ", "Adapter create failed, illegal params.");
            return;
        }

        isLargeLayout = isLarge;
        smallIconSize = context.getResources().getDimensionPixelSize(R.dimen.iot_card_small_icon_size);
        mediumIconSize = context.getResources().getDimensionPixelSize(R.dimen.iot_card_medium_icon_size);
        largeIconSize = context.getResources().getDimensionPixelSize(R.dimen.iot_card_large_icon_size);

        WindowManager windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (!(windowManager instanceof WindowManager)) {
            DraleRiaLog.warn("CardGridRecyclerAdapter ", "Item width init failed.");
            return;
        }

        // Example: a 2000 px wide display in half-folded split mode with a 40 px left margin gives
        // 2000 / 2 - 40 = 960 px.
        int displayWidth = windowManager.getDefaultDisplay().getWidth();
        if (FoldScreenUtils.isHalfFoldedMode() && AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            displayWidth = displayWidth / 2
                - context.getResources().getDimensionPixelSize(R.dimen.common_activity_left_margin);
        }
        // Both side margins are taken off and the rest shared by the four columns; continuing the
        // example with a 40 px margin, (960 - 80) / 4 = 220 px, any remainder being dropped by
        // integer division.
        itemWidth = (displayWidth - context
            .getResources()
            .getDimensionPixelSize(isLargeLayout ? R.dimen.iot_card_large_margin : R.dimen.common_activity_left_margin) * 2) / 4;
    }

    /**
     * A non-empty label goes on the action button; without one the button is hidden and the
     * title's top margin is set, large when the item asks for a large margin or when at most four
     * items are shown (a single row), medium otherwise, so 3 cards always get the large margin.
     */
    private void bindTitle(@NonNull CardViewHolder holder, int leftMarginNum, BitmapItemData bitmapItemData) {
        String actionButtonText = bitmapItemData.getLabel();
        if (!TextUtils.isEmpty(actionButtonText)) {
            CardViewHolder.getActionButton(holder).setText(actionButtonText);
            CardViewHolder.getActionButton(holder).setVisibility(View.VISIBLE);
        } else {
            CardViewHolder.getActionButton(holder).setVisibility(View.GONE);
            boolean isTitleMarginLarge = bitmapItemData.isMarginLarge() || getItemCount() <= 4;
            int top = isTitleMarginLarge ? CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen
                .iot_title_large_margin)
                : CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.iot_title_medium_margin);
            ViewGroup.LayoutParams params = CardViewHolder.getTitle(holder).getLayoutParams();
            // Only margin-capable layout params carry topMargin; other kinds leave the margin
            // unchanged.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = top;
            }
        }
    }

    /**
     * Size precedence: the large layout always wins, then an item marked with a large margin gets
     * the small icon, and all others get the medium icon.
     */
    private void bindIcon(@NonNull CardViewHolder holder, int leftMarginNum, BitmapItemData bitmapItemData) {
        CardViewHolder.getIcon(holder).setImageBitmap(bitmapItemData.getBitmap());
        boolean isMarginLarge = bitmapItemData.isMarginLarge();
        ImageView icon = holder.itemView.findViewById(R.id.icon_item);
        if (isLargeLayout) {
            icon.getLayoutParams().width = largeIconSize;
            icon.getLayoutParams().height = largeIconSize;
        } else if (isMarginLarge) {
            icon.getLayoutParams().width = smallIconSize;
            icon.getLayoutParams().height = smallIconSize;
        } else {
            icon.getLayoutParams().width = mediumIconSize;
            icon.getLayoutParams().height = mediumIconSize;
        }
    }

    /**
     * Only null hides the subtitle; an empty string leaves it visible and blank, unlike the label
     * check in bindTitle, which also treats empty as missing.
     */
    private void bindSubtitle(@NonNull CardViewHolder holder, BitmapItemData bitmapItemData) {
        String subtext = bitmapItemData.getSubtext();
        if (subtext != null) {
            CardViewHolder.getSubtitle(holder).setText(subtext);
            CardViewHolder.getSubtitle(holder).setVisibility(View.VISIBLE);
        } else {
            CardViewHolder.getSubtitle(holder).setVisibility(View.GONE);
        }
    }

    /**
     * The item's text goes into the title view; the primary text colour from the themed context is
     * applied only in the large layout.
     */
    private void bindDescription(@NonNull CardViewHolder holder, BitmapItemData bitmapItemData) {
        String text = bitmapItemData.getText();
        if (text != null) {
            CardViewHolder.getTitle(holder).setText(text);
            CardViewHolder.getTitle(holder).setVisibility(View.VISIBLE);
        } else {
            CardViewHolder.getTitle(holder).setVisibility(View.GONE);
        }

        if (isLargeLayout) {
            CardViewHolder.getTitle(holder).setTextColor(ContextCompat.getColor(ThemeManager.getInstance()
                .createThemedContext(), R.color.emui_color_text_primary));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        DraleRiaLog.info("CardGridRecyclerAdapter ", "onBindViewHolder position:" + position);
        // Positions past cards.size() are rejected, though getItemCount never offers one above 7.
        if (holder == null || position < 0 || position >= cards.size()) {
            DraleRiaLog.warn("CardGridRecyclerAdapter ", "Bind view failed, illegal params.");
            return;
        }

        // bindDescription sets the title's visibility before bindTitle changes its margin, so the
        // two must keep this order.
        BitmapItemData bitmapItemData = cards.get(position);
        bindIcon(holder, position, bitmapItemData);
        bindDescription(holder, bitmapItemData);
        bindSubtitle(holder, bitmapItemData);
        bindTitle(holder, position, bitmapItemData);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DraleRiaLog.info("CardGridRecyclerAdapter ", "onCreateViewHolder");
        int id = isLargeLayout ? R.layout.iot_large_button : R.layout.iot_card_button;
        View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        // Forces every tile to the width computed in the constructor so that four tiles fill one
        // row.
        view.getLayoutParams().width = itemWidth;
        view.setOnClickListener(this);

        CardViewHolder viewHolder = new CardViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("CardGridRecyclerAdapter ", " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info("CardGridRecyclerAdapter ", "onClick tag=" + tag);
        if (!(tag instanceof CardViewHolder)) {
            return;
        }
        // -1 while the row is being removed, which the range check rejects.
        int position = ((CardViewHolder) tag).getAdapterPosition();
        if (itemClickListener != null && position < cards.size() && position >= 0) {
            itemClickListener.onItemClick(position);
        }
    }

    /**
     * Clear all card item data
     */
    public void clearData() {
        cards.clear();
        notifyDataSetChanged();
    }

    /**
     * Update card item data
     *
     * @param cardsData card item data
     */
    public void updateData(List<BitmapItemData> cardsData) {
        // Null or empty lists are ignored, so this cannot empty the adapter; clearData does that.
        if (cardsData == null || cardsData.size() == 0) {
            DraleRiaLog.warn("CardGridRecyclerAdapter ", "Invalid data list, not update adapter.");
            return;
        }
        cards.clear();
        cards.addAll(cardsData);
        notifyDataSetChanged();
    }

    public int getDisplayedCount() {
        // Counts only one row of four, e.g. 6 cards give 4.
        return Math.min(cards.size(), 4);
    }

    public int getFixedColumnCount() {
        // Matches the divisor of 4 used for the tile width in the constructor.
        return 4;
    }

    @Override
    public int getItemCount() {
        // Caps the grid at two rows of four; with 10 cards, those at positions 8 and 9 are never
        // bound.
        return Math.min(cards.size(), 8);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps references to the tile's child views; the static getters below are how the adapter
     * reads them.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        private TextView title;

        private TextView subtitle;

        private HwButton actionButton;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_item);
            title = itemView.findViewById(R.id.title_item);
            subtitle = itemView.findViewById(R.id.subtitle_item);
            actionButton = itemView.findViewById(R.id.action_button_item);
        }

        static HwButton getActionButton(CardViewHolder holder) {
            return holder.actionButton;
        }

        static ImageView getIcon(CardViewHolder holder) {
            return holder.icon;
        }

        static TextView getSubtitle(CardViewHolder holder) {
            return holder.subtitle;
        }

        static TextView getTitle(CardViewHolder holder) {
            return holder.title;
        }
    }
}
