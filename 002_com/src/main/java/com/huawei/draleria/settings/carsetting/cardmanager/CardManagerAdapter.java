/*
 * Shows each AbstractCardDataClient in a grid cell of fixed size. onCreateViewHolder makes an
 * empty outline layout sized to the item width and height. onBindViewHolder clears that layout and
 * fills it with a new row view from the client, so a row is rebuilt on every bind and not reused.
 * updateCards swaps in a list and redraws the whole set.
 */
package com.huawei.draleria.settings.carsetting.cardmanager;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;

import app.util3.DraleRiaLog;

import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class CardManagerAdapter extends RecyclerView.Adapter {
    /**
     * The item width and height apply only when both are positive; otherwise cells wrap their
     * content.
     */
    private int itemHeight;
    private int itemWidth;
    private List<AbstractCardDataClient> cardList;

    CardManagerAdapter(List<AbstractCardDataClient> cardList, int itemWidth, int itemHeight) {
        this.cardList = cardList;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * 更新卡片列表
     *
     * @param cardList 列表
     */
    protected void updateCards(List<AbstractCardDataClient> cardList) {
        if (cardList == null) {
            DraleRiaLog.warn("CardManagerAdapter ", "cardInfos is null");
            return;
        }
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (CommonUtil.isCollectionEmpty(cardList)) {
            DraleRiaLog.warn("CardManagerAdapter ", "mCardInfos is empty");
            return;
        }
        // Holders from the fallback path in onCreateViewHolder are plain Views, so they stop here
        // and stay blank.
        if (!(holder instanceof CardViewHolder)) {
            return;
        }

        View itemView = holder.itemView;
        if (!(itemView instanceof HwOutLineLayout)) {
            DraleRiaLog.warn("CardManagerAdapter ", "is not HwOutLineLayout");
            return;
        }

        HwOutLineLayout cardLayout = (HwOutLineLayout) itemView;
        int cardSize = cardList.size();
        if (position >= 0 && position < cardSize) {
            AbstractCardDataClient cardClient = cardList.get(position);
            // A null client hides its cell instead of failing. VISIBLE is set again on the next
            // line because recycled holders may have been hidden earlier.
            if (cardClient == null) {
                DraleRiaLog.warn("CardManagerAdapter ", "cardInfo is null");
                cardLayout.setVisibility(View.GONE);
                return;
            }
            cardLayout.setVisibility(View.VISIBLE);
            // Clears the row left by a recycled holder. The new row is detached from any old
            // parent first, because Android's addView throws when a child already has a parent.
            cardLayout.removeAllViews();
            BaseCardItemView cardItemView = cardClient.getNewCardView();
            ViewParent viewParent = cardItemView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(cardItemView);
            }
            cardLayout.addView(cardItemView);
        } else {
            DraleRiaLog.warn("CardManagerAdapter ", "position is out of size");
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Falls back to an empty View made with the application context, which onBindViewHolder
        // then skips.
        if (viewGroup == null || viewGroup.getContext() == null) {
            DraleRiaLog.warn("CardManagerAdapter ",
                    "onCreateViewHolder viewGroup or context is null");
            return new CardViewHolder(new View(CarApplication.getAppContext()));
        }
        HwOutLineLayout outLineLayout = new HwOutLineLayout(viewGroup.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (itemWidth > 0 && itemHeight > 0) {
            params.width = itemWidth;
            params.height = itemHeight;
        }
        outLineLayout.setLayoutParams(params);
        // The outline cell itself does not take focus.
        outLineLayout.setFocusable(false);
        return new CardViewHolder(outLineLayout);
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero items.
        return CommonUtil.isCollectionEmpty(cardList) ? 0 : cardList.size();
    }

    /**
     * 卡片列表项
     *
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
