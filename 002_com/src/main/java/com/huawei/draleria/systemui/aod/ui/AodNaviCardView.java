/*
 * Renders turn-by-turn navigation for the always-on-display on top of the base card class by
 * overriding its initLayout, configLayoutParams and updateView hooks. updateView may transform
 * each bundle through the client, then applies the map state (which shows or hides the map and
 * lane area), then the turn icon and instruction texts, then the lane image. When isUpdateAll is
 * false, only keys present in the bundle change the texts, so partial bundles keep earlier values.
 * All touches are ignored.
 */
package com.huawei.draleria.systemui.aod.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import appcontext.AppContextHolder;

/**
 * 锁屏导航卡片的布局
 */
public class AodNaviCardView extends BaseNewDrasaFenView {
    private static final String TAG = "AodNaviCardView ";
    /**
     * Main text size in dip, reapplied on every update; SUB_TEXT_TOP_SIZE replaces it when the
     * main text wraps to two lines.
     */
    private final static float SUB_TEXT_SIZE = 32f;
    private final static float SUB_TEXT_TOP_SIZE = 28f;

    /**
     * Fraction of card height used for the lane image, applied only when the card is at least the
     * divide-view height tall.
     */
    private final static float LANE_IMAGE_HEIGHT_RATIO = 0.3f;

    private HwImageView turnIcon;
    private HwTextView mainText;
    private HwTextView subText;

    private LinearLayout bottomLayout;
    private HwImageView mapLaneImage;
    private HwImageView laneIndicator;
    private View mapContainer;
    private int cardWidth;
    private int cardHeight;

    /**
     * Last applied map state, 0 at start. Only values 3, 4, 5 and 7 change visibility; other
     * values are recorded but leave the views as they are.
     */
    private int mapState;
    /**
     * Kept between updates because it is the default when isShowMapLane is read, so a bundle
     * without that key keeps the previous choice.
     */
    private boolean showMapLane;

    private DrasaFenData cardListener;

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param client
     *            client
     * @param cardListener
     *            cardListener
     */
    public AodNaviCardView(@NonNull Context context, AbstractDrasaFenDataClient client, DrasaFenData cardListener) {
        super(context, client, cardListener);
        this.cardListener = cardListener;
        // Only this constructor and bindClient set the card size; the attribute-set constructors
        // leave both at 0 until bindClient runs.
        cardWidth = getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_card_music_width);
        cardHeight = getResources().getDimensionPixelSize(R.dimen.card_157dp);
        DraleRiaLog.info(TAG, "mCardWidth： " + cardWidth + " mCardHeight: " + cardHeight);
    }

    public AodNaviCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null);
    }

    public AodNaviCardView(@NonNull Context context, @Nullable AttributeSet attrs, @Nullable DrasaFenData cardListener) {
        this(context, attrs, -1, cardListener);
    }

    public AodNaviCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            DrasaFenData cardListener) {
        super(context, attrs, defStyleAttr, cardListener);
    }

    private void resizeTurnIcon() {
        if (turnIcon == null) {
            return;
        }

        ViewGroup.LayoutParams lp = turnIcon.getLayoutParams();
        // Only the height is set and the width stays as in the layout. subText is made visible
        // here; updateNaviInfo hides it again when the sub text is empty.
        lp.height = getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_navi_turn_width);
        turnIcon.setLayoutParams(lp);
        subText.setVisibility(VISIBLE);
    }

    private void updateNaviInfo(Bundle bundle, boolean isUpdateAll) {
        Optional<Context> optContext = AppContextHolder.getContext();
        if (!optContext.isPresent()) {
            return;
        }
        Context context = optContext.get();

        // Partial update: an absent key keeps the current text, so a bundle carrying only TBT_sub
        // leaves the old main line in place.
        if (isUpdateAll || bundle.containsKey("TBT_main")) {
            mainText.setText(BundleUtils2.getString(bundle, "TBT_main"));
        }
        if (isUpdateAll || bundle.containsKey("TBT_sub")) {
            subText.setText(BundleUtils2.getString(bundle, "TBT_sub"));
        }
        // Resets to 32dip on each update so an earlier 28dip shrink does not persist for a new
        // one-line instruction.
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SUB_TEXT_SIZE);
        // An empty sub line lets the main text use two lines and removes the sub view from layout;
        // otherwise main is held to one line above the sub line.
        if (TextUtils.isEmpty(subText.getText())) {
            mainText.setMaxLines(2);
            subText.setVisibility(GONE);
        } else {
            mainText.setMaxLines(1);
            subText.setVisibility(VISIBLE);
        }

        // 布局完成后再按行数调整主文字大小
        mainText.post(this::adjustMainTextSize);

        mainText.setTextColor(context.getColor(R.color.sys_text_color_primary));
        subText.setTextColor(context.getColor(R.color.sys_text_color_primary));
        Bitmap turnIconBmp = imageHelper.getTurnIconBitmap(bundle);
        // A missing or recycled icon clears the old one only on a full update; a partial update
        // keeps it. In both cases the tint and alpha below are skipped.
        if (turnIconBmp == null || turnIconBmp.isRecycled()) {
            if (isUpdateAll) {
                turnIcon.setImageBitmap(null);
            }
            return;
        }
        turnIcon.setColorFilter(context.getColor(R.color.sys_text_color_primary));
        // The icon is drawn at 90% opacity in dark mode and fully opaque otherwise.
        turnIcon.setAlpha(ThemeConfigManager.getInstance().isDarkMode() ? 0.9F : 1F);
        turnIcon.setImageBitmap(turnIconBmp);
    }

    private boolean updateMapLane(Bundle bundle) {
        showMapLane = BundleUtils2.getBoolean(bundle, "isShowMapLane", showMapLane);
        if (!showMapLane) {
            mapLaneImage.setImageBitmap(null);
            mapLaneImage.setVisibility(GONE);
            return false;
        }

        // The image is replaced only if the bundle has either image key and the helper returns a
        // bitmap; otherwise the previous image stays and false is returned.
        if (bundle.containsKey("mapLaneImageId")
                || bundle.containsKey("mapLaneImage")) {
            Bitmap mapLaneImageBmp = imageHelper.getLaneBitmap(bundle);
            if (mapLaneImageBmp != null) {
                mapLaneImage.setImageBitmap(mapLaneImageBmp);
                mapLaneImage.setVisibility(VISIBLE);
                return true;
            }
        }
        return false;
    }

    private void setBottomImage(Bundle bundle) {
        // Lane images apply only in states 5 and 7, the same states in which updateMapState shows
        // the lane container.
        if (mapState != 5 && mapState != 7) {
            return;
        }
        // A visible lane indicator takes priority, so the map lane image is hidden without reading
        // the bundle.
        if (laneIndicator.getVisibility() == VISIBLE) {
            mapLaneImage.setVisibility(GONE);
            return;
        }
        if (updateMapLane(bundle)) {
            DraleRiaLog.info(TAG, "setBottomImage show img");
        }
    }

    private void updateMapState(Bundle bundle, boolean isUpdateAll) {
        if (isUpdateAll || bundle.containsKey("mapState")) {
            // 地图导航状态改变
            int curMapState = BundleUtils2.getInt(bundle, "mapState");
            // An unchanged state returns early, so visibility is set only when the state changes.
            if (mapState == curMapState) {
                return;
            }
            mapState = curMapState;
            DraleRiaLog.info(TAG, "changeMapState, mMapState: " + mapState);
            if (mapState == 3 || mapState == 4) {
                mapContainer.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
            } else if (mapState == 5 || mapState == 7) {
                mapContainer.setVisibility(VISIBLE);
                bottomLayout.setVisibility(VISIBLE);
            }
        }
    }

    private void adjustMainTextSize() {
        // Posted from updateNaviInfo so it runs after layout, when getLineCount reflects the new
        // text. Example: with an empty sub line, a main text that wraps to two lines shrinks from
        // 32 to 28 dip.
        if (mainText.getLineCount() == 2) {
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SUB_TEXT_TOP_SIZE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fullscreen_clock_aod_navi_card;
    }

    @Override
    protected void initLayout() {
        DraleRiaLog.info(TAG, "initLayout.");
        super.initLayout();
        backgroundView = findViewById(R.id.background);
        mapContainer = findViewById(R.id.map_info_container);
        turnIcon = findViewById(R.id.tbt_icon);
        mainText = findViewById(R.id.tbt_main);
        subText = findViewById(R.id.tbt_sub);
        bottomLayout = findViewById(R.id.lane_image_container);
        mapLaneImage = findViewById(R.id.internal_tos_icon);
        laneIndicator = findViewById(R.id.lane_icon);

        int laneLimitHeight = getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_divide_view_height);
        if (cardHeight >= laneLimitHeight) {
            BigDecimal initHeightPercent = new BigDecimal(LANE_IMAGE_HEIGHT_RATIO);
            BigDecimal cardHeightD = new BigDecimal(cardHeight);

            // Example: for a card 300px tall, BigDecimal(0.3f) holds the float's exact value,
            // slightly above 0.3. That gives 90.0000036, which rounds half-up to 90px, then is
            // capped by the maximum lane height dimension.
            int mapLaneHeight =
                    Math.min(initHeightPercent.multiply(cardHeightD).setScale(0, RoundingMode.HALF_UP).intValueExact(),
                            getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_card_lane_height_max));

            ViewGroup.LayoutParams lp = mapLaneImage.getLayoutParams();
            lp.height = mapLaneHeight;
            mapLaneImage.setLayoutParams(lp);
        }

        resizeTurnIcon();
    }

    @Override
    protected void updateView(Bundle bundle, boolean isUpdateAll) {
        DraleRiaLog.info(TAG, "updateView.");
        // An empty bundle, or no client yet, leaves the card as it is.
        if (BundleUtils2.isEmpty(bundle) || mClient == null) {
            DraleRiaLog.warn(TAG, "updateView bundle empty");
            return;
        }

        Bundle newBundle = bundle;
        // On the main screen the client converts the bundle for the navi float card first; on a
        // secondary screen the bundle is used as received.
        if (!CardDataCenter.getInstance().isSecondaryScreen()) {
            // 特殊处理导航信息
            newBundle = mClient.transformsBundleForNaviFloatCard(newBundle);
        }
        // Map state is applied first so setBottomImage checks the state from this same bundle.
        updateMapState(newBundle, isUpdateAll);
        updateNaviInfo(newBundle, isUpdateAll);
        setBottomImage(newBundle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Must run before configLayoutParams, which reads cardWidth and cardHeight, and before
     * updateView, which returns early while mClient is null.
     */
    public void bindClient(@NonNull Context context, AbstractDrasaFenDataClient client, DrasaFenData cardListener) {
        this.mClient = client;
        this.cardListener = cardListener;
        cardWidth = getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_card_music_width);
        cardHeight = getResources().getDimensionPixelSize(R.dimen.card_157dp);
        DraleRiaLog.info(TAG, "mCardWidth： " + cardWidth + " mCardHeight: " + cardHeight);
    }

    @Override
    protected void configLayoutParams() {
        DraleRiaLog.info(TAG, "configLayoutParams.");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);
        setElevation(0);
        setRadius(getResources().getDimensionPixelSize(com.huawei.uikit.hwtoast.R.dimen.emui_corner_radius_mediums));
        adjustBackground();
        Optional<Context> optContext = AppContextHolder.getContext();
        if (!optContext.isPresent()) {
            return;
        }
        Context context = optContext.get();
        // The card fill itself gets the button background color; without an app context the
        // previous fill is kept.
        setCardBackgroundColor(context.getColor(R.color.sys_control_color_button_bg));
    }
}
