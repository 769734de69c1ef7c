/*
 * Adapter that shows service cards, each sized from a static width shared by all instances. The
 * constructor copies the given cards, and onCreateViewHolder inflates a rounded item with a spring
 * touch effect. CardViewHolder sizes itself and sets icon and text margins from that width when it
 * is created. Binding fills the icon, background, title and summary, and sets a click handler that
 * opens RecommendListActivity only for the card whose title matches the hotel string. setCardWidth
 * must run before holders are created, since holders built earlier keep their old size and
 * margins.
 */
package com.huawei.hicar.externalapps.travel.life.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BdReporter;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.draleria.externalapps.travel.life.model.bean.RecommendListActivityEntryType;
import com.huawei.draleria.externalapps.travel.life.model.bean.ServiceCard;
import com.huawei.draleria.externalapps.travel.life.view.RecommendListActivity;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class ServiceCardAdapter extends RecyclerView.Adapter<ServiceCardAdapter.CardViewHolder> {
    /**
     * Shared by every instance and read only when a CardViewHolder is built. It stays 0 until
     * setCardWidth stores a positive width.
     */
    private static int cardWidth;

    private static int cardHeight;

    private List<ServiceCard> cards = new ArrayList<>(5);

    private Context context;

    public ServiceCardAdapter(List<ServiceCard> cardList, Context context) {
        // With a null context, context stays null and no cards are copied.
        if (context == null) {
            DraleRiaLog.warn("ServiceCardAdapter ", "context is null.");
            return;
        }
        this.context = context;

        // Empty input gives zero items. Otherwise a new list is filled, so later changes to the
        // caller's list object are not seen here.
        if (cardList == null || cardList.isEmpty()) {
            return;
        }
        this.cards.clear();
        this.cards.addAll(cardList);
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    private void bindCard(CardViewHolder holder, ServiceCard card) {
        holder.iconView.setImageDrawable(card.getIcon());
        holder.backgroundView.setImageBitmap(card.getBackgroundPic());
        holder.titleView.setText(card.getTitle());
        holder.summaryView.setText(card.getSummary());
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        // An out-of-range position skips binding, so the recycled holder keeps whatever it last
        // showed.
        if (position >= this.cards.size() || position < 0) {
            return;
        }
        ServiceCard card = this.cards.get(position);
        bindCard(holder, card);
        // The click handler and knob effect are set on every bind, so a recycled view acts on the
        // card it now shows.
        setCardClickListener(holder, card);
        setKnobEffect(holder);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_card_adapter_item_view, parent, false);

        // Rounded corners and the spring touch listener are applied once per inflated view, not on
        // each bind.
        CommonUtil.setRoundCorner(itemView.findViewById(R.id.travel_life_card_layout), context.getResources()
                .getDimensionPixelSize(R.dimen.service_card_adapter_round_corner));
        itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        return new CardViewHolder(itemView);
    }

    private void setCardClickListener(CardViewHolder holder, ServiceCard card) {
        holder.itemView.setOnClickListener(view -> {
            // Only a card whose title equals this string reacts; a click on any other card does
            // nothing.
            String hotelServiceTitle = context.getString(R.string.life_fragment_string_2);
            if (TextUtils.equals(card.getTitle(), hotelServiceTitle)) {
                DraleRiaLog.info("ServiceCardAdapter ", "click hotel card.");
                Intent intent = new Intent(context, RecommendListActivity.class);
                // The entry type and a true card flag travel as extras. setFlags then replaces any
                // flags already on the intent with FLAG_ACTIVITY_NEW_TASK.
                intent.putExtra("draleria.travel.bundle.HOTEL_ENTRY_TYPE", RecommendListActivityEntryType.NORMAL_ENTRY
                        .getValue());

                intent.putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppLaunchUtils.startActivity(context, intent);

                // Reported after the launch request, with action 0 filled into the format string.
                BdReporter.report(context, 140, "\"action\":%d", 0);
            }
        });
    }

    private void setKnobEffect(CardViewHolder holder) {
        // The corner radius dimension is reused as the knob focus radius, so the focus effect and
        // the card corners use the same value.
        float radius = context.getResources().getDimensionPixelSize(R.dimen.service_card_adapter_round_corner);
        CarKnobUtils.setKnobFocusEffect(holder.cardLayout.getContext(), holder.cardLayout, radius, false,
                false);
    }

    public static void setCardWidth(int width) {
        if (width <= 0) {
            DraleRiaLog.info("ServiceCardAdapter ", "card width is invalid.");
            return;
        }
        cardWidth = width;
        // Height is 0.47 times the width, rounded; for example, 600 px gives round(282.0) = 282.
        // Non-positive widths are logged, and the old size is kept.
        cardHeight = Math.round(cardWidth * 0.47f);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        private TextView titleView;

        private TextView summaryView;

        private ImageView backgroundView;

        private LinearLayout descriptionLayout;

        private RelativeLayout cardLayout;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            // Size comes from the static fields at construction. With no earlier setCardWidth,
            // both are 0.
            itemView.getLayoutParams().width = cardWidth;
            itemView.getLayoutParams().height = cardHeight;
            iconView = itemView.findViewById(R.id.travel_card_icon);
            titleView = itemView.findViewById(R.id.travel_card_title);
            summaryView = itemView.findViewById(R.id.travel_card_content);
            backgroundView = itemView.findViewById(R.id.travel_card_background);
            descriptionLayout = itemView.findViewById(R.id.card_description_layout);
            cardLayout = itemView.findViewById(R.id.travel_life_card_layout);

            // Both margin steps read cardWidth, so they run after the size is applied and use the
            // same width.
            setIconMargin();
            setDescriptionMargin();
        }

        private void setDescriptionMargin() {
            if (descriptionLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descriptionLayout
                        .getLayoutParams();
                float carDensity = AppLaunchUtils.getDensity();
                int descriptionMarginStart;
                // Cards at least 336 dp wide, scaled by density, get the wider margin. For
                // example, at density 2 the threshold is 672 px, so a 700 px card gets 56 px and a
                // 600 px card gets 32 px.
                if (cardWidth >= Math.round(336 * carDensity)) {
                    descriptionMarginStart = Math.round(28 * carDensity);
                } else {
                    descriptionMarginStart = Math.round(16 * carDensity);
                }
                DraleRiaLog.info("ServiceCardAdapter ", "mCardWidth:" + cardWidth + " descriptionMarginStart:" +
                        descriptionMarginStart);
                layoutParams.setMarginStart(descriptionMarginStart);
                // Setting the params back makes the view apply the new margin.
                descriptionLayout.setLayoutParams(layoutParams);
            }
        }

        private void setIconMargin() {
            if (iconView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                float carDensity = AppLaunchUtils.getDensity();
                int iconMarginStart;
                // Same 336 dp threshold as the description margin. At density 2, a 700 px card
                // gets an 80 px icon margin and a 600 px card gets 64 px.
                if (cardWidth >= Math.round(336 * carDensity)) {
                    iconMarginStart = Math.round(40 * carDensity);
                } else {
                    iconMarginStart = Math.round(32 * carDensity);
                }
                DraleRiaLog.info("ServiceCardAdapter ", "mCardWidth:" + cardWidth + " iconMarginStart:" +
                        iconMarginStart);
                layoutParams.setMarginStart(iconMarginStart);
                // Setting the params back makes the view apply the new margin.
                iconView.setLayoutParams(layoutParams);
            }
        }
    }
}
