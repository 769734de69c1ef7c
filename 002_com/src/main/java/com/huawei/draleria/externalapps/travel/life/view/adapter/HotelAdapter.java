/*
 * Shows a horizontal list of hotel cards followed by a single footer card, and handles the two
 * actions a card offers. The constructor copies the hotels and appends an empty Hotel as the
 * footer, so getItemViewType can treat the last position as the footer. setCardWidth fixes the
 * card size that each HotelHolder reads when it is built. Tapping a card opens the hotel's URL and
 * shows a purchase dialog. Tapping the map button either asks the user to download a map app or
 * fetches the current location on a worker thread and starts navigation.
 */
package com.huawei.draleria.externalapps.travel.life.view.adapter;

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
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.Glide;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.dialog.DialogWindowManager.DialogCallback;
import com.huawei.draleria.externalapps.travel.life.model.bean.Hotel;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.uikit.car.hwadvancedcardview.widget.HwAdvancedCardView;

import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;

import app.thread.TaskExecutor;

import app.location.LocationManager2;

import mobile.app.MobileAppUtils;

import proxy.NavigationFeatureProxy;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.entity.Location;

public class HotelAdapter extends Adapter<ViewHolder> {
    /**
     * Multiplies the side padding so both the left and right padding are taken off the card width.
     */
    private static final int HALF_DIVISOR = 2;

    /**
     * View types returned by getItemViewType: the last entry is the footer and every other entry
     * is a hotel card.
     */
    private static final int HOTEL_FOOTER = 1;

    private static final int HOTEL_ITEM = 0;

    /**
     * Holds the hotels plus the trailing empty footer entry; it stays empty when the input list is
     * null or empty, or when the context is null.
     */
    private final List<Hotel> hotels;

    private Context context;

    /**
     * Both dimensions are set only by setCardWidth and are read when a HotelHolder is constructed,
     * so they must be set before the RecyclerView creates holders.
     */
    private int cardHeight;

    private int cardWidth;

    /**
     * Callback for the download-map dialog; it unregisters itself from DialogWindowManager on a
     * valid button click or a cancel.
     */
    private DialogCallback downloadDialogCallback = new DialogCallback() {
        public void onButtonClick(String buttonName, boolean isDialogCancel, Bundle bundle) {
            // If the button name is empty or the bundle is null, the click is only logged: the
            // market is not opened and the callback stays registered.
            if (TextUtils.isEmpty(buttonName) || bundle == null) {
                DraleRiaLog.warn("HotelAdapter ", "onButtonClick, param is null");
                return;
            }
            MobileAppUtils.startDraleRiaMarket();
            DialogWindowManager.getInstance()
                    .unregisterCallback("draleria.travel.dialog.DOWNLOAD_MAP_APP");
        }

        public void onCheckedChanged(boolean isChecked, Bundle bundle) {
        }

        public void onDialogCancel(Bundle bundle) {
            DialogWindowManager.getInstance()
                    .unregisterCallback("draleria.travel.dialog.DOWNLOAD_MAP_APP");
        }

        public void onDialogDismiss(String buttonName, boolean isDialogCancel, String extraInfo) {
        }
    };

    /**
     * Callback for the purchase dialog; any button click or a cancel unregisters it, and nothing
     * else happens.
     */
    private DialogCallback buyServiceCallback = new DialogCallback() {
        public void onButtonClick(String buttonName, boolean isDialogCancel, Bundle bundle) {
            DialogWindowManager.getInstance()
                    .unregisterCallback("draleria.travel.dialog.BUY_HOTEL_SERVICE");
        }

        public void onCheckedChanged(boolean isChecked, Bundle bundle) {
        }

        public void onDialogCancel(Bundle bundle) {
            DialogWindowManager.getInstance()
                    .unregisterCallback("draleria.travel.dialog.BUY_HOTEL_SERVICE");
        }

        public void onDialogDismiss(String buttonName, boolean isDialogCancel, String extraInfo) {
        }
    };

    static class HotelFooterHolder extends ViewHolder {
        private TextView titleView;

        HotelFooterHolder(@NonNull View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.hotel_bottom_textview);
        }
    }

    class HotelHolder extends ViewHolder {
        private TextView distanceView;

        private RelativeLayout container;

        private ImageView pictureView;

        private ImageView levelIconView;

        private TextView levelView;

        private TextView nameView;

        private TextView priceView;

        private TextView reviewView;

        private ImageView mapButton;

        private TextView scoreView;

        /**
         * Sizes the card from the adapter's current cardWidth and cardHeight, then sizes the image
         * container from the card width.
         */
        HotelHolder(@NonNull View view) {
            super(view);
            view.getLayoutParams()
                    .width = HotelAdapter.this.cardWidth;
            view.getLayoutParams()
                    .height = HotelAdapter.this.cardHeight;
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.img_container);
            // The image container spans the card minus padding on both sides; e.g. a card width of
            // 300 with a padding of 12 gives 276, and a height of round(276 × 0.54) = 149.
            int width = HotelAdapter.this.cardWidth - (view.getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.hotel_card_left_right_padding) * HotelAdapter.HALF_DIVISOR);
            relativeLayout.getLayoutParams().width = width;
            relativeLayout.getLayoutParams().height = Math.round(((float) width) * 0.54f);
            this.scoreView = (TextView) view.findViewById(R.id.score_text);
            this.pictureView = (ImageView) view.findViewById(R.id.hotel_imageview);
            this.nameView = (TextView) view.findViewById(R.id.hotel_title_textview);
            this.levelIconView = (ImageView) view.findViewById(R.id.level_icon);
            this.distanceView = (TextView) view.findViewById(R.id.hotel_distance_textview);
            this.levelView = (TextView) view.findViewById(R.id.hotel_level_textview);
            this.priceView = (TextView) view.findViewById(R.id.price_text);
            this.reviewView = (TextView) view.findViewById(R.id.hotel_review_info);
            this.mapButton = (ImageView) view.findViewById(R.id.hotel_nav_button);
            // Gives the map button its own knob-focus highlight so a rotary knob can select it
            // apart from the card.
            CarKnobUtils.applyCustomFocusDrawable(view.getContext(), this.mapButton,
                    (float) view.getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.half_view_highlight),
                    true, true);
            this.container = (RelativeLayout) view.findViewById(R.id.hotel_card_container);
        }
    }

    public HotelAdapter(List<Hotel> list, Context context) {
        // The list is created before the context check, so an adapter built with a null context
        // reports zero items instead of failing.
        this.hotels = new ArrayList(5);
        if (context == null) {
            DraleRiaLog.warn("HotelAdapter ", "context is null.");
            return;
        }
        this.context = context;
        // The footer entry is appended only when there is at least one real hotel, so an empty
        // input shows neither cards nor a footer.
        if (!(list == null || list.isEmpty())) {
            this.hotels.clear();
            this.hotels.addAll(list);
            // The trailing empty hotel is shown as the footer item.
            this.hotels.add(new Hotel());
        }
    }

    /**
     * Rejects negative widths but accepts zero. The height is round(width × 1.03); e.g. a width of
     * 300 gives a height of 309.
     */
    public void setCardWidth(int width) {
        if (width < 0) {
            DraleRiaLog.info("HotelAdapter ", "card width is invalid.");
            return;
        }
        this.cardWidth = width;
        this.cardHeight = Math.round(((float) width) * 1.03f);
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Footer holders use their own layout and skip the hotel-card setup below.
        if (viewType == HOTEL_FOOTER) {
            return new HotelFooterHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.travel_hotel_list_bottom, viewGroup,
                            false));
        }
        // Chooses the layout from the default locale: a language code ending in "zh" uses the
        // Chinese card layout, and any other language uses the English one.
        View inflate = LayoutInflater.from(viewGroup.getContext())
                .inflate(Locale.getDefault().getLanguage().endsWith("zh")
                        ? R.layout.hotel_card_detail
                        : R.layout.hotel_card_detail_en, viewGroup, false);
        CommonUtil.clipViewRadius(inflate.findViewById(R.id.hotel_imageview),
                this.context.getResources()
                        .getDimensionPixelSize(R.dimen.hotel_image_corner_radius));
        ((HwAdvancedCardView) inflate.findViewById(R.id.hotel_card_view))
                .setBackground(this.context.getDrawable(R.drawable.hotel_card_bg));
        // Adds a light spring press animation to the whole card; the map button gets its own
        // animation in bindHotelData.
        inflate.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        return new HotelHolder(inflate);
    }

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Dispatches on the holder class rather than the position; the footer only needs its fixed
        // label.
        if (viewHolder instanceof HotelHolder) {
            bindHotelView((HotelHolder) viewHolder, position);
        } else if (viewHolder instanceof HotelFooterHolder) {
            ((HotelFooterHolder) viewHolder).titleView.setText(R.string.hotel_trip_info_button);
        } else {
            DraleRiaLog.info("HotelAdapter ", "invalid holder type.");
        }
    }

    public int getItemCount() {
        return this.hotels.size();
    }

    public int getItemViewType(int position) {
        // With 3 hotels the list holds 4 entries, so positions 0 to 2 are hotel cards and position
        // 3 (size − 1) is the footer. An empty list always yields HOTEL_ITEM.
        return (this.hotels.isEmpty() || position < getItemCount() - 1) ? HOTEL_ITEM : HOTEL_FOOTER;
    }

    private void bindHotelView(HotelHolder hotelHolder, int position) {
        // Guards against positions outside the list before reading a hotel.
        if (position < this.hotels.size() && position >= 0) {
            Hotel hotel = this.hotels.get(position);
            bindHotelData(hotelHolder, hotel);
            bindClickListeners(hotelHolder, hotel);
            int dimensionPixelSize = this.context.getResources()
                    .getDimensionPixelSize(R.dimen.hotel_card_highlight_field);
            // Applies the knob-focus highlight to the card container on each bind, using the
            // card-highlight dimension without the options enabled for the map button.
            CarKnobUtils.applyCustomFocusDrawable(hotelHolder.container
                    .getContext(), hotelHolder.container, (float) dimensionPixelSize, false, false);
        }
    }

    private void bindHotelData(HotelHolder hotelHolder, Hotel hotel) {
        // The score is inserted into a format string resource through its placeholder.
        hotelHolder.scoreView.setText(this.context.getString(R.string.hotel_score_description, new Object[]{hotel.getScore()}));
        String hotelPicUrl = hotel.getHotelPicUrl();
        // A picture is requested only when the hotel has a non-empty picture URL.
        if (!TextUtils.isEmpty(hotelPicUrl)) {
            Glide.with(hotelHolder.pictureView).load(hotelPicUrl).into(hotelHolder.pictureView);
        }
        hotelHolder.nameView.setText(hotel.getName());
        hotelHolder.levelIconView.setImageResource(R.drawable.filter_home);
        hotelHolder.distanceView.setText(hotel.getDistance());
        hotelHolder.levelView.setText(hotel.getLevel());
        hotelHolder.priceView.setText(hotel.getPrice());
        hotelHolder.reviewView.setText(
                String.format(Locale.ROOT, this.context.getResources().getString(R.string.hotel_reviews_description), ""));
        hotelHolder.mapButton.setImageResource(R.drawable.hotel_card_nav);
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        hotelHolder.mapButton.setOnTouchListener(springMotion);
    }

    private void bindClickListeners(HotelHolder hotelHolder, final Hotel hotel) {
        // The two tap targets are separate: the map button leads to navigation, and the rest of
        // the card leads to the hotel page and the purchase dialog.
        hotelHolder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HotelAdapter.this.handleHotelClick(hotel);
            }
        });
        hotelHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HotelAdapter.this.launchUrl(hotel.getHotelUrl());
                // The callback is registered before the dialog is shown so that it is in place
                // when the first button event arrives; it unregisters itself afterwards.
                DialogWindowManager.getInstance()
                        .registerCallback(HotelAdapter.this.buyServiceCallback,
                                "draleria.travel.dialog.BUY_HOTEL_SERVICE");
                DialogWindowManager.getInstance()
                        .showViewWithBundle("draleria.travel.dialog.BUY_HOTEL_SERVICE",
                                HotelAdapter.this.buildBuyServiceBundle());
                // Reports event 140 with action 1 for a hotel card tap; ServiceCardAdapter reports
                // the same event with action 0 when the hotel service card is tapped.
                BdReporter.reportE(HotelAdapter.this.context, 140,
                        "\"action\":%d", Integer.valueOf(1));
            }
        });
    }

    private void handleHotelClick(Hotel hotel) {
        // An empty map-app list stops navigation and shows the download prompt, whose callback can
        // then open the market.
        if (CarDefaultAppManager.getInstance()
                .getMapApps()
                .size() == 0) {
            DraleRiaLog.info("HotelAdapter ", "no map app, notice customer download.");
            DialogWindowManager.getInstance()
                    .registerCallback(this.downloadDialogCallback,
                            "draleria.travel.dialog.DOWNLOAD_MAP_APP");
            DialogWindowManager.getInstance()
                    .showViewWithBundle("draleria.travel.dialog.DOWNLOAD_MAP_APP",
                            buildDownloadDialogBundle());
            return;
        }
        // The location request runs on TaskExecutor instead of the click thread; the hotel is
        // captured by the lambda.
        TaskExecutor.getInstance()
                .execute(() -> HotelAdapter.this.requestLocationAndNavigate(hotel));
    }

    private void requestLocationAndNavigate(final Hotel hotel) {
        LocationManager2.getInstance()
                .getHighAccuracyLocation(new ILocationCallback() {
                    public void onLocationSuccess(LocationBean locationBean) {
                        if (locationBean == null) {
                            DraleRiaLog.warn("HotelAdapter ", "aMapLocation is null");
                            return;
                        }
                        // Both coordinates are formatted to three decimals with Locale.ROOT, so a
                        // dot is always the decimal separator; e.g. 39.90469 becomes "39.905".
                        Location locationInfo = new Location(
                                String.format(Locale.ROOT, "%.3f", new Object[]{Double.valueOf(locationBean
                                        .getLatitude())}),
                                String.format(Locale.ROOT, "%.3f", new Object[]{Double.valueOf(locationBean
                                        .getLongitude())}));
                        Location hotelLocation = new Location(hotel.getLatitude(), hotel.getLongitude());
                        AppInfo appInfo = CarDefaultAppManager.getInstance()
                                .getNonTrialMapApp()
                                .orElse(null);
                        // Navigation starts only when a non-trial map app with a non-empty package
                        // name exists; otherwise the location is dropped without a message.
                        if (!(appInfo == null || TextUtils.isEmpty(appInfo.getPackageName()))) {
                            NavigationFeatureProxy.getInstance()
                                    .startNavigation(HotelAdapter.this.createNavigationRequest(locationInfo,
                                            hotelLocation, appInfo.getPackageName()),
                                            (errorCode, bundle, callback) ->
                                                    DraleRiaLog.info("HotelAdapter ", "errorCode: " + errorCode));
                        }
                    }

                    public void onLocationFail(int errorCode) {
                        DraleRiaLog.warn("HotelAdapter ", "onLocationFail errorCode=" + errorCode);
                    }
                }, "HotelAdapter ");
    }

    /**
     * Both dialog bundles share the title and the left-button text and differ only in the content
     * string.
     */
    private Bundle buildDownloadDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.hotel_dialog_title);
        bundle.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.dialog_content_download_map);
        bundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.draleria_later);
        return bundle;
    }

    private Bundle buildBuyServiceBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.hotel_dialog_title);
        bundle.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.hotel_buy_service_desc);
        bundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.draleria_later);
        return bundle;
    }

    /**
     * The package name serves as both the source tag and the route name. Each stop stores its
     * longitude in the address field and its latitude in the city field. The hotel goes into the
     * route's origin, where the map executors read the place to drive to.
     */
    private CommandInfo createNavigationRequest(Location locationInfo, Location hotelLocation, String packageName) {
        RouteStop destination = new RouteStop.RouteStopBuilder().setAddress(locationInfo.getLongitude())
                .setCity(locationInfo.getLatitude())
                .build();
        return new CommandInfo.CommandInfoBuilder().setSourceTag(packageName)
                .setMode(ModeName.CAR_WITH_PHONE)
                .setIntentType("StartNavigation")
                .setRoute(new Route.RouteBuilder().setRouteName(packageName)
                        .setDestination(destination)
                        .setOrigin(new RouteStop.RouteStopBuilder().setAddress(hotelLocation.getLongitude())
                                .setCity(hotelLocation.getLatitude())
                                .build())
                        .build())
                .build();
    }

    private void launchUrl(String url) {
        DraleRiaLog.info("HotelAdapter ", "handleBuyServiceClick.");
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context, not from an activity.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }
}
