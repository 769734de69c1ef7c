/*
 * Adapter for a hotel list in which each hotel becomes a sized card and one extra footer item ends
 * the list. The constructor copies the hotels and appends a footer placeholder, and
 * getItemViewType maps the last position to the footer type; onCreateViewHolder and
 * onBindViewHolder split on that type. Card size lives in static fields shared by every instance,
 * so setCardWidth must run before holders are created. Clicks go to listener classes that call
 * back into this adapter. navigateToHotel either shows a download dialog when no map app is known,
 * or requests the current location from a background task and starts navigation with the default
 * map app.
 */
package com.huawei.hicar.externalapps.travel.life.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.AppStateReporter;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.WakeupMode;
import com.huawei.hicar.base.util.ActivityStarter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.externalapps.travel.life.model.bean.Hotel;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.uikit.car.hwadvancedcardview.widget.HwAdvancedCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.entity.Location;
import app.thread.TaskExecutor;

public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every instance and read only in the HotelViewHolder constructor. It stays 0 until
     * setCardWidth runs.
     */
    private static int cardWidth;

    private static int cardHeight;

    /**
     * Holds the given hotels plus one trailing placeholder, or stays empty when none are given.
     */
    private List<Hotel> hotels = new ArrayList<>(5);

    Context context;

    /**
     * Registered with DialogWindowManager in navigateToHotel under the download dialog key.
     */
    private DialogWindowManager.DialogCallback mapAppDialogCallback = new DownloadMapDialogCallback(this);

    DialogWindowManager.DialogCallback secondDialogCallback = new NoticeDialogCallback(this);

    public RecommendListAdapter(List<Hotel> hotels, Context context) {
        // With a null context, context stays null and no hotels are copied.
        if (context == null) {
            DraleRiaLog.warn("HotelAdapter ", "context is null.");
            return;
        }
        this.context = context;

        // Empty input gives zero items and no footer. Otherwise a new list is filled, so later
        // changes to the caller's list object are not seen here.
        if (hotels == null || hotels.isEmpty()) {
            return;
        }
        this.hotels.clear();
        this.hotels.addAll(hotels);
        // Placeholder item for the footer at the end of the list.
        this.hotels.add(new Hotel());
    }

    /**
     * Bundle of string resource ids for the title, content and left button, passed to
     * showViewWithBundle. It shares the title and button ids with createNoticeDialogArgs and
     * differs only in the content id.
     */
    private Bundle createDownloadDialogArgs() {
        Bundle args = new Bundle();
        args.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.recommend_list_adapter_string_3);
        args.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.recommend_list_adapter_string_2);
        args.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.recommend_list_adapter_string_4);
        return args;
    }

    @Override
    public int getItemCount() {
        return hotels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0: hotel card, 1: footer (last item)
        if (hotels.isEmpty() || position < getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the binding, so it always matches what
        // onCreateViewHolder built for that view type.
        if (holder instanceof HotelViewHolder) {
            bindHotelAt((HotelViewHolder) holder, position);
            return;
        }

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.titleView.setText(R.string.recommend_list_adapter_string_5);
            return;
        }
        DraleRiaLog.info("HotelAdapter ", "invalid holder type.");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the footer. Its holder uses its own layout and never gets the static card
        // size.
        if (viewType == 1) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_list_adapter_layout,
                    parent, false));
        }

        int resourceId = R.layout.recommend_list_adapter_layout_3;
        // A language code ending in "zh" picks layout_2; any other language keeps layout_3.
        String lang = Locale.getDefault().getLanguage();
        if (lang.endsWith("zh")) {
            resourceId = R.layout.recommend_list_adapter_layout_2;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);

        // Rounded picture corners, the pressable background and the spring touch effect are set
        // once per created view, not on each bind.
        CommonUtil.setRoundCorner(itemView.findViewById(R.id.recommend_list_adapter_id), context.getResources().getDimensionPixelSize(
                R.dimen.recommend_list_adapter_dimen_2));
        HwAdvancedCardView advancedCardView = itemView.findViewById(R.id.recommend_list_adapter_advanced_card_view);
        advancedCardView.setBackground(context.getDrawable(R.drawable.hwlistpattern_layout_bg_pressable));
        itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        return new HotelViewHolder(itemView);
    }

    final Bundle createNoticeDialogArgs() {
        Bundle args = new Bundle();
        args.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.recommend_list_adapter_string_3);
        args.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.recommend_list_adapter_string);
        args.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.recommend_list_adapter_string_4);
        return args;
    }

    private void bindHotelView(HotelViewHolder holder, Hotel hotel) {
        holder.scoreView.setText(context.getString(R.string.recommend_list_adapter_string_6, hotel.getScore()));
        CommonUtil.loadImage(holder.pictureView, hotel.getHotelPicUrl());
        holder.nameView.setText(hotel.getName());
        holder.iconView.setImageResource(R.drawable.recommend_list_hotel_icon);
        holder.distanceView.setText(hotel.getDistance());
        holder.levelView.setText(hotel.getLevel());
        holder.priceView.setText(hotel.getPrice());
        holder.bookButton.setImageResource(R.drawable.recommend_list_hotel_book_button);

        // A new SpringMotion on each bind replaces the book button's earlier touch listener when a
        // recycled view is bound again.
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        holder.bookButton.setOnTouchListener(springMotion);
    }

    private void bindHotelAt(HotelViewHolder holder, int position) {
        // An out-of-range position skips binding, so the recycled view keeps its old content.
        if (position >= hotels.size() || position < 0) {
            return;
        }
        Hotel hotel = hotels.get(position);
        bindHotelView(holder, hotel);
        bindClickListeners(holder, hotel);

        // The same dimension is used as the corner radius of the knob focus effect on the card
        // layout.
        float radius = context.getResources().getDimensionPixelSize(R.dimen.recommend_list_adapter_radius);
        CarKnobUtils.setKnobFocusEffect(holder.cardLayout.getContext(), holder.cardLayout, radius, false,
                false);
    }

    private void bindClickListeners(HotelViewHolder holder, Hotel hotel) {
        // Both listeners are replaced on every bind, so a recycled view always acts on the hotel
        // it now shows.
        holder.bookButton.setOnClickListener(new BookClickListener(this, hotel));
        holder.itemView.setOnClickListener(new HotelClickListener(this, hotel));
    }

    final void navigateToHotel(Hotel hotel) {
        // With no map app, the download dialog is shown instead of navigating. Its callback is set
        // under the same key before the view is shown.
        if (CarDefaultAppManager.getInstance().getMapApps().size() == 0) {
            DraleRiaLog.info("HotelAdapter ", "no map app, notice customer download.");
            DialogWindowManager.getInstance().setDialogCallback(mapAppDialogCallback,
                    "draleria.travel.dialog.DOWNLOAD_MAP_APP");
            DialogWindowManager.getInstance().showViewWithBundle("draleria.travel.dialog.DOWNLOAD_MAP_APP",
                    createDownloadDialogArgs());
            return;
        }

        // The location request is made inside a TaskExecutor task. The inner lambda runs with the
        // location that requestLocation delivers, and the true argument is passed straight through
        // to requestLocation.
        TaskExecutor.getInstance().execute(() -> AppStateReporter.getInstance().requestLocation(location -> {
            DraleRiaLog.info("HotelAdapter ", "get current location success.");

            // Start coordinates are formatted to three decimals with Locale.ROOT, so the decimal
            // separator is a dot; for example, 31.23456 becomes "31.235".
            Location startInfo = new Location(String.format(Locale.ROOT, "%.3f", Double.valueOf(location
                    .getLatitude())), String.format(Locale.ROOT, "%.3f", Double.valueOf(location.getLongitude())));

            Location endInfo = new Location(hotel.getLatitude(), hotel.getLongitude());

            // The default map app is read when the location arrives. With no app or an empty
            // package name, the callback returns without starting navigation or logging.
            AppInfo currentApp = CarDefaultAppManager.getInstance().getDefaultMapApp();
            if (currentApp == null || TextUtils.isEmpty(currentApp.getPackageName())) {
                return;
            }

            AppStateReporter.getInstance().startNavigation(currentApp.getPackageName(), startInfo, endInfo, "drive",
                    WakeupMode.CAR_MODE);
        }, true));
    }

    private void openUrl(String detailUrl) {
        DraleRiaLog.info("HotelAdapter ", "handleBuyServiceClick.");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(detailUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityStarter.startActivity(CarApplication.getAppContext(), intent);
    }

    /**
     * Negative widths are rejected, while 0 is stored. Height is 1.03 times the width, rounded;
     * for example, 300 px gives round(309.0) = 309.
     */
    public static void setCardWidth(int cardWidth) {
        if (cardWidth < 0) {
            DraleRiaLog.info("HotelAdapter ", "card width is invalid.");
            return;
        }
        RecommendListAdapter.cardWidth = cardWidth;
        cardHeight = Math.round(cardWidth * 1.03f);
    }

    static class HotelViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        private TextView nameView;

        private TextView distanceView;

        private TextView levelView;

        private TextView priceView;

        private TextView scoreView;

        private ImageView pictureView;

        private ImageView bookButton;

        private RelativeLayout cardLayout;

        HotelViewHolder(@NonNull View itemView) {
            super(itemView);
            // Applies the static size from setCardWidth to the layout params created when
            // onCreateViewHolder inflates with the parent.
            itemView.getLayoutParams().width = cardWidth;
            itemView.getLayoutParams().height = cardHeight;

            RelativeLayout pictureLayout = itemView.findViewById(R.id.recommend_list_adapter_picture_layout);
            // Picture width is the card width less twice an inset, and height keeps an 81:150
            // ratio. For example, width 300 and inset 12 give 276 wide and round(149.04) = 149
            // high.
            int width = cardWidth - itemView.getContext().getResources().getDimensionPixelSize(
                    R.dimen.recommend_list_adapter_dimen) * 2;
            pictureLayout.getLayoutParams().width = width;
            pictureLayout.getLayoutParams().height = Math.round(width * (81.0f / 150.0f));
            scoreView = itemView.findViewById(R.id.recommend_list_adapter_score_view);
            pictureView = itemView.findViewById(R.id.recommend_list_adapter_id);
            nameView = itemView.findViewById(R.id.recommend_list_adapter_name_view);
            iconView = itemView.findViewById(R.id.recommend_list_adapter_icon_view);
            distanceView = itemView.findViewById(R.id.recommend_list_adapter_distance_view);
            levelView = itemView.findViewById(R.id.recommend_list_adapter_level_view);
            priceView = itemView.findViewById(R.id.recommend_list_adapter_price_view);
            bookButton = itemView.findViewById(R.id.recommend_list_adapter_book_button);
            // The book button gets its own knob focus effect with a separate radius dimension, set
            // once per holder.
            CarKnobUtils.setKnobFocusEffect(itemView.getContext(), bookButton, itemView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.recommend_list_adapter_dimen_3), true, true);
            cardLayout = itemView.findViewById(R.id.recommend_list_adapter_card_layout);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.recommend_list_adapter_title_view);
        }
    }
}
