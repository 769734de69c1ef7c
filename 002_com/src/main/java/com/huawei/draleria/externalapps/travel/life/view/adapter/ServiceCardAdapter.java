/*
 * Shows travel service cards whose size comes from setCardWidth and whose inner margins switch
 * between two sizes depending on how wide the card is. Each bind fills the card with its icon,
 * background bitmap, title and summary, then attaches a click handler and a knob-focus highlight.
 * Only the card titled with the hotel string opens the hotel recommendation list, and only when
 * the context is an Activity; taps on other cards do nothing.
 */
package com.huawei.draleria.externalapps.travel.life.view.adapter;

import android.app.Activity;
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
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.externalapps.travel.life.model.bean.RecommendListActivityEntryType;
import com.huawei.draleria.externalapps.travel.life.model.bean.ServiceCard;
import com.huawei.draleria.externalapps.travel.life.view.RecommendListActivity;

import app.display6.CarDisplayUtils;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class ServiceCardAdapter extends Adapter<ServiceCardAdapter.ServiceCardHolder> {
    private int cardHeight;

    private int cardWidth;

    private Context context;

    /**
     * Holds a copy of the constructor's list; it stays empty when the list is null or empty, or
     * when the context is null.
     */
    private List<ServiceCard> serviceCards = new ArrayList(5);

    class ServiceCardHolder extends ViewHolder {
        private ImageView backgroundView;

        private LinearLayout descriptionLayout;

        private RelativeLayout cardLayout;

        private ImageView iconView;

        private TextView summaryView;

        private TextView titleView;

        /**
         * Reads cardWidth and cardHeight at construction, so setCardWidth must run before holders
         * are created; otherwise both stay 0.
         */
        ServiceCardHolder(@NonNull View view) {
            super(view);
            view.getLayoutParams()
                    .width = ServiceCardAdapter.this.cardWidth;
            view.getLayoutParams()
                    .height = ServiceCardAdapter.this.cardHeight;
            this.iconView = (ImageView) view.findViewById(R.id.service_icon);
            this.titleView = (TextView) view.findViewById(R.id.card_title);
            this.summaryView = (TextView) view.findViewById(R.id.card_summary);
            this.backgroundView = (ImageView) view.findViewById(R.id.card_bg);
            this.descriptionLayout = (LinearLayout) view.findViewById(R.id.card_text_group);
            this.cardLayout = (RelativeLayout) view.findViewById(R.id.cardview_base);
            applyIconMargin();
            applyDescriptionMargin();
        }

        private void applyIconMargin() {
            // The margin is changed only when the icon sits in a LinearLayout; otherwise the
            // layout's own margin stays.
            if (this.iconView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.iconView.getLayoutParams();
                float density = CarDisplayUtils.getCarDisplayDensity();
                // The threshold is 336 dp converted to pixels with the car display density. Wider
                // cards get a 40 dp icon margin and narrower ones 32 dp; e.g. at density 1.5 the
                // threshold is 504 px, so a 600 px card gets 60 px and a 450 px card gets 48 px.
                int round = ServiceCardAdapter.this.cardWidth >= Math.round(336.0f * density)
                        ? Math.round(density * 40.0f)
                        : Math.round(density * 32.0f);
                DraleRiaLog.info("ServiceCardAdapter ",
                        "mCardWidth:" + ServiceCardAdapter.this.cardWidth + " iconMarginStart:" + round);
                layoutParams.setMarginStart(round);
                this.iconView.setLayoutParams(layoutParams);
            }
        }

        private void applyDescriptionMargin() {
            if (this.descriptionLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) this.descriptionLayout.getLayoutParams();
                float density = CarDisplayUtils.getCarDisplayDensity();
                // Uses the same width threshold as the icon margin, giving 28 dp or 16 dp; at
                // density 1.5 that is 42 px or 24 px.
                int round = ServiceCardAdapter.this.cardWidth >= Math.round(336.0f * density)
                        ? Math.round(density * 28.0f)
                        : Math.round(density * 16.0f);
                DraleRiaLog.info("ServiceCardAdapter ",
                        "mCardWidth:" + ServiceCardAdapter.this.cardWidth + " descriptionMarginStart:" + round);
                layoutParams.setMarginStart(round);
                this.descriptionLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * A null context leaves both the context and the list unset, so the adapter shows no cards.
     */
    public ServiceCardAdapter(List<ServiceCard> list, Context context) {
        if (context == null) {
            DraleRiaLog.warn("ServiceCardAdapter ", "context is null.");
            return;
        }
        this.context = context;
        if (!(list == null || list.isEmpty())) {
            this.serviceCards.clear();
            this.serviceCards.addAll(list);
        }
    }

    /**
     * Unlike HotelAdapter, this rejects zero as well. The height is round(0.47 × width); e.g. a
     * width of 336 gives round(157.92) = 158.
     */
    public void setCardWidth(int width) {
        if (width <= 0) {
            DraleRiaLog.info("ServiceCardAdapter ", "card width is invalid.");
            return;
        }
        this.cardWidth = width;
        this.cardHeight = Math.round(0.47f * ((float) width));
    }

    @NonNull
    public ServiceCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.travel_service_card, viewGroup, false);
        CommonUtil.clipViewRadius(inflate.findViewById(R.id.cardview_base),
                this.context.getResources()
                        .getDimensionPixelSize(R.dimen.service_card_corner_radius));
        inflate.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        return new ServiceCardHolder(inflate);
    }

    public void onBindViewHolder(@NonNull ServiceCardHolder serviceCardHolder, int position) {
        // Positions outside the list are ignored so a stale position cannot read past the end.
        if (position < this.serviceCards.size() && position >= 0) {
            ServiceCard serviceCard = this.serviceCards.get(position);
            bindCardData(serviceCardHolder, serviceCard);
            bindCardClick(serviceCardHolder, serviceCard);
            applyKnobFocus(serviceCardHolder);
        }
    }

    public int getItemCount() {
        return this.serviceCards.size();
    }

    private void bindCardData(ServiceCardHolder serviceCardHolder, ServiceCard serviceCard) {
        serviceCardHolder.iconView.setImageDrawable(serviceCard.getIcon());
        serviceCardHolder.backgroundView.setImageBitmap(serviceCard.getBackgroundPic());
        serviceCardHolder.titleView.setText(serviceCard.getTitle());
        serviceCardHolder.summaryView.setText(serviceCard.getSummary());
    }

    private void bindCardClick(ServiceCardHolder serviceCardHolder, ServiceCard serviceCard) {
        serviceCardHolder.itemView.setOnClickListener(view -> onCardClick(serviceCard, view));
    }

    private void onCardClick(ServiceCard serviceCard, View view) {
        // The hotel card is recognised by comparing its title with the localized hotel string. The
        // Activity check keeps the list screen from being started from a non-Activity context.
        if (TextUtils.equals(serviceCard.getTitle(), this.context.getString(R.string.title_fair_hotel))
                && (this.context instanceof Activity)) {
            DraleRiaLog.info("ServiceCardAdapter ", "click hotel card.");
            Intent intent = new Intent(this.context, RecommendListActivity.class);
            // The extras tell RecommendListActivity to open through the normal entry with the
            // hotel card type.
            intent.putExtra("draleria.travel.bundle.HOTEL_ENTRY_TYPE", RecommendListActivityEntryType.NORMAL_ENTRY.getValue());
            intent.putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE", true);
            CarDisplayUtils.startActivitySafely(this.context, intent);
            BdReporter.reportE(this.context, 140, "\"action\":%d", Integer.valueOf(0));
        }
    }

    private void applyKnobFocus(ServiceCardHolder serviceCardHolder) {
        // The card's corner radius is reused as the size of the knob-focus highlight so that the
        // highlight follows the rounded corners.
        float dimensionPixelSize = (float) this.context.getResources()
                .getDimensionPixelSize(R.dimen.service_card_corner_radius);
        CarKnobUtils.applyCustomFocusDrawable(serviceCardHolder.cardLayout
                .getContext(), serviceCardHolder.cardLayout, dimensionPixelSize, false, false);
    }
}
