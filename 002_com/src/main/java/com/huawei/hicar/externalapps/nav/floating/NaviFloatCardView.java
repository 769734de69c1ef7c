/*
 * Floating navigation card showing turn-by-turn text and a turn icon, plus, in some map states,
 * either an enlarged road image or a lane image below the text. updateView takes a bundle,
 * converts it through the client when navi data is not supported, and then updates the map state,
 * the turn info and the bottom image. That order matters, because setBottomImage branches on the
 * mapState just set. cardWidth and cardHeight are shared sizing state: each image path recomputes
 * cardHeight, and changeCardViewSize then applies it to the view. changeFloatViewSize reports to
 * the window manager the card size plus a shadow margin on each side, and how much the shadow
 * changed since the last report.
 */
package com.huawei.hicar.externalapps.nav.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.base.view.ViewConfig;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.hicar.theme.conf.ThemeConfig;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.math.BigDecimal;
import java.util.Optional;

import appcontext.AppContextHolder;
import app.util3.BundleUtils2;

public class NaviFloatCardView extends BaseNewDrasaFenView {
    private static final String TAG = "NaviFloatCardView ";

    // 大图模式下内容区高度 单位：PX
    private int baseHeight;
    // 小卡片高度 单位：PX
    private int smallCardSize;
    // 卡片宽度 单位：PX
    private int cardWidth;
    // 卡片高度 单位：PX
    private int cardHeight;
    /**
     * Kept from the constructor; here it only supplies the card width.
     */
    private DrasaFenData cardData;

    private View contentView;
    private HwImageView cardImage;
    private LinearLayout bottomContainer;
    private HwImageButton actionButton;
    private HwTextView mainText;
    private HwTextView subText;
    private HwImageView mapLaneImage;
    private HwImageView bigRoadImage;

    // 车道图是否显示
    private boolean showMapLane;

    /**
     * The shadow size last reported to the window manager; changeFloatViewSize subtracts it from
     * the current size to get the offset.
     */
    private int elevation = getElevationSize();

    // 地图状态
    private int mapState;

    /**
     * The card starts at the small height, and its width is fixed to the data's item-area width.
     */
    public NaviFloatCardView(@NonNull Context context, AbstractDrasaFenDataClient client,
            DrasaFenData data) {
        super(context, client, data);
        this.cardData = data;
        baseHeight = getResources().getDimensionPixelSize(R.dimen.navi_float_card_view_base_height);
        smallCardSize = getResources().getDimensionPixelSize(
                R.dimen.navi_float_card_view_dimen);
        cardWidth = cardData.getItemsAreaWidth();
        cardHeight = smallCardSize;
    }

    /**
     * 获取浮层阴影尺寸
     *
     * @return 阴影尺寸
     */
    public static int getElevationSize() {
        // The value is read fresh on each call, so after a theme switch the next size report uses
        // 15 for day and 30 otherwise.
        return ThemeConfig.getInstance().isDayMode() ? 15
                : 30;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_navi_float_card_view_514;
    }

    public int getSmallCardSize() {
        return smallCardSize;
    }

    @Override
    protected void initView() {
        super.initView();
        mBackgroundView = findViewById(R.id.navi_float_bg);
        contentView = findViewById(R.id.navi_float_content);
        cardImage = findViewById(R.id.navi_float_image);
        mainText = findViewById(R.id.navi_float_main);
        subText = findViewById(R.id.navi_float_sub);
        bottomContainer = findViewById(R.id.navi_float_real_map_container);
        mapLaneImage = findViewById(R.id.navi_float_real_map);
        bigRoadImage = findViewById(R.id.navi_float_big_road);
        actionButton = findViewById(R.id.navi_float_close_button);
        // The close button is either removed from layout or wired to close the float window, never
        // both.
        if (NaviFloatWindowManager.shouldHideCloseButton()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setOnClickListener(NaviFloatCardView::onCloseButtonClick);
        }
    }

    private static void onCloseButtonClick(View view) {
        NaviFloatWindowManager.getInstance().closeFloatWindow();
    }

    /**
     * Re-applies the close icon and the day/night background. The float size is then re-reported
     * so a changed shadow size reaches the window manager. Without an app context it returns
     * before any of this.
     */
    @Override
    public void updateBackground(Bitmap bitmap, ImageView.ScaleType gravity) {
        super.updateBackground(bitmap, gravity);
        Optional<Context> contextOptional = AppContextHolder.getContext();
        Context context = contextOptional.orElse(null);
        if (context == null) {
            return;
        }
        DraleRiaLog.d(TAG, "updateBackground.");
        actionButton.setImageDrawable(
                context.getDrawable(R.drawable.navi_float_card_view_image_drawable));
        int backgroundColorResId =
                ViewConfig.isNightMode() ? R.color.navi_float_card_view_background_color_res_id_2
                        : R.color.navi_float_card_view_background_color_res_id;
        setCardBackgroundColor(context.getColor(backgroundColorResId));
        changeFloatViewSize();
    }

    @Override
    protected void configLayoutParams() {
        DraleRiaLog.d(TAG, "configLayoutParams.");
        // Built from the current cardWidth and cardHeight, so a reconfigure keeps whatever height
        // an image path last set.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, 0);
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setDefaultFocusHighlightEnabled(false);
        setLayoutParams(params);
        setElevation(0);
        setRadius(
                getResources().getDimensionPixelSize(
                        com.huawei.uikit.hwtoast.R.dimen.emui_corner_radius_mediums));
        adjustBackground();
        Optional<Context> contextOptional = AppContextHolder.getContext();
        Context context = contextOptional.orElse(null);
        if (context == null) {
            return;
        }
        int backgroundColorResId =
                ViewConfig.isNightMode() ? R.color.navi_float_card_view_background_color_res_id_2
                        : R.color.navi_float_card_view_background_color_res_id;
        setCardBackgroundColor(context.getColor(backgroundColorResId));
        // Syncs the stored shadow to the current theme so the next size report's offset starts
        // from it. This is skipped when no context is available.
        elevation = getElevationSize();
    }

    @Override
    protected void updateView(Bundle bundle, boolean isFirstSync) {
        // Empty bundles are dropped before any conversion, so no partial update happens.
        if (BundleUtils2.isEmpty(bundle)) {
            DraleRiaLog.e(TAG, "updateView bundle empty");
            return;
        }
        if (!(CardDataCenter.getInstance().isSupportNaviData())) {
            bundle = mClient.transformsBundleForNaviFloatCard(bundle);
        }
        updateMapState(bundle, isFirstSync);
        updateTurnInfo(bundle, isFirstSync);
        setBottomImage(bundle);
    }

    private void updateMapState(Bundle data, boolean isFirstSync) {
        // On later syncs a missing key keeps the old state. An unchanged state returns early, so
        // visibility only changes on transitions: 3 or 4 hides the bottom area, 5 or 7 shows it,
        // and other values leave it as is.
        if (!isFirstSync && !data.containsKey("mapState")) {
            return;
        }
        int newState = BundleUtils2.getInt(data, "mapState");
        if (mapState == newState) {
            return;
        }
        mapState = newState;
        switch (mapState) {
            case 3:
            case 4:
                bottomContainer.setVisibility(View.GONE);
                break;
            case 5:
            case 7:
                bottomContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateTurnInfo(Bundle bundle, boolean isFirstSync) {
        Optional<Context> contextOptional = AppContextHolder.getContext();
        Context context = contextOptional.orElse(null);
        // Without an app context nothing is updated, including the text.
        if (context == null) {
            return;
        }
        // On later syncs an absent key keeps the displayed text, while the first sync always
        // overwrites it.
        if (isFirstSync || bundle.containsKey("TBT_main")) {
            mainText.setText(BundleUtils2.getString(bundle, "TBT_main"));
        }
        if (isFirstSync || bundle.containsKey("TBT_sub")) {
            subText.setText(BundleUtils2.getString(bundle, "TBT_sub"));
        }
        // The size is reset to 32 before every update so the posted two-line check starts from the
        // full size each time.
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        // With no sub text the main text may wrap to two lines; otherwise it is limited to one.
        // Sub text is never unhidden here while the enlarged road image is visible.
        if (TextUtils.isEmpty(subText.getText())) {
            mainText.setMaxLines(2);
            subText.setVisibility(View.GONE);
        } else {
            mainText.setMaxLines(1);
            // Sub text is shown again unless the big road layout is showing, which keeps it
            // hidden.
            if (bigRoadImage.getVisibility() != View.VISIBLE) {
                subText.setVisibility(View.VISIBLE);
            }
        }
        // Posted because the line count is only known after layout. Exactly two lines shrinks the
        // text to 28.
        mainText.post(() -> shrinkTextIfTwoLines());
        mainText.setTextColor(context.getColor(com.huawei.uikit.hwtoast.R.color.emui_color_text_primary));
        subText.setTextColor(context.getColor(com.huawei.uikit.hwtoast.R.color.emui_color_text_secondary));
        Bitmap cardImageBitmap = NaviImageParser.getCardImage(bundle);
        // A recycled or missing icon keeps the previous image on later syncs; only the first sync
        // clears it. The icon is tinted and drawn at 0.9 alpha outside day mode.
        if (cardImageBitmap != null && !cardImageBitmap.isRecycled()) {
            cardImage.setColorFilter(context.getColor(com.huawei.uikit.hwtoast.R.color.emui_color_fg));
            cardImage.setAlpha(ThemeConfig.getInstance().isDayMode() ? 1.0f : 0.9f);
            cardImage.setImageBitmap(cardImageBitmap);
        } else if (isFirstSync) {
            cardImage.setImageBitmap(null);
        }
    }

    private void shrinkTextIfTwoLines() {
        if (mainText.getLineCount() == 2) {
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }
    }

    private boolean updateBigRoadImage(Bundle data) {
        // The image is parsed once for the check and again for the value. If present, the card
        // switches to the big layout and the lane image is hidden. If absent, the road image is
        // cleared and the card returns to the small layout.
        if (NaviImageParser.getBigRoadImage(data).isPresent()) {
            Bitmap bitmap = NaviImageParser.getBigRoadImage(data).orElse(null);
            setBigCardLayoutParams(bitmap);
            mapLaneImage.setVisibility(View.GONE);
            bigRoadImage.setImageBitmap(bitmap);
            bigRoadImage.setVisibility(View.VISIBLE);
            return true;
        } else {
            bigRoadImage.setImageBitmap(null);
            bigRoadImage.setVisibility(View.GONE);
            resetToSmallLayout();
            return false;
        }
    }

    private boolean updateMapLaneImage(Bundle data) {
        // The previous flag is the default, so a bundle without the key keeps the last lane
        // setting.
        showMapLane = BundleUtils2.getBoolean(data, "isShowMapLane",
                showMapLane);
        if (!showMapLane) {
            mapLaneImage.setImageBitmap(null);
            mapLaneImage.setVisibility(View.GONE);
            return false;
        }
        // If the lane is enabled but the bundle has no lane image keys, the current image and
        // height stay as they are.
        if (!data.containsKey("mapLaneImageId")
                && !data.containsKey("mapLaneImage")) {
            return false;
        }
        Bitmap bitmap = NaviImageParser.getMapLaneImage(data);
        if (bitmap != null) {
            mapLaneImage.setImageBitmap(bitmap);
            mapLaneImage.setVisibility(View.VISIBLE);
            int mapLaneHeight = bitmap.getHeight();
            // For example, a small card of 120 plus a lane bitmap 80 high gives a card height of
            // 200.
            cardHeight = smallCardSize + mapLaneHeight;
            changeCardViewSize();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Undoes setBigCardLayoutParams: the content area goes back to the small height, the sub text
     * is shown again and the card height is small.
     */
    private void resetToSmallLayout() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = smallCardSize;
        contentView.setLayoutParams(layoutParams);
        subText.setVisibility(View.VISIBLE);
        cardHeight = smallCardSize;
        changeCardViewSize();
    }

    private void setBottomImage(Bundle bundle) {
        // Only map states 5 and 7 show a bottom image, and the enlarged road takes precedence over
        // the lane image.
        switch (mapState) {
            case 5:
            case 7:
                if (bundle.containsKey("enLargeRoadResId")
                        || bundle.containsKey("enLargeRoad")) {
                    // If road keys are present but parsing fails, updateBigRoadImage has already
                    // reset to small and hidden the road image, so the code falls through to try
                    // the lane image.
                    if (updateBigRoadImage(bundle)) {
                        DraleRiaLog.d(TAG, "setBottomImage show big img");
                        return;
                    }
                }
                // A road image from an earlier update stays up when this bundle carries no road
                // keys, and the lane image is kept hidden under it.
                if (bigRoadImage.getVisibility() == View.VISIBLE) {
                    mapLaneImage.setVisibility(View.GONE);
                } else if (updateMapLaneImage(bundle)) {
                    DraleRiaLog.d(TAG, "setBottomImage show small img");
                }
                break;
            default:
                break;
        }
    }

    private void setBigCardLayoutParams(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.e(TAG, "bitmap is invalid");
            return;
        }
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            DraleRiaLog.e(TAG, "bitmap is invalid");
            return;
        }
        int imageHeight = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();
        // Scales the image to the card width while keeping its aspect ratio, truncating the
        // result. For example, a 400×200 image on a 600-wide card gives 300, so the card height
        // becomes baseHeight + 300.
        int realHeight = new BigDecimal(imageHeight * cardWidth / (double) imageWidth).intValue();
        cardHeight = baseHeight + realHeight;
        changeCardViewSize();

        ViewGroup.LayoutParams roadLayoutParams = bigRoadImage.getLayoutParams();
        roadLayoutParams.height = realHeight;
        bigRoadImage.setLayoutParams(roadLayoutParams);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The text area is pinned to the big-mode base height, and the sub text is hidden to fit
        // it.
        layoutParams.height = baseHeight;
        contentView.setLayoutParams(layoutParams);
        subText.setVisibility(View.GONE);
    }

    private void changeCardViewSize() {
        DraleRiaLog.d(TAG,
                "changeCardViewSize width:" + cardWidth + " ,height:" + cardHeight);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Existing RelativeLayout params are resized in place; any other type is replaced by new
        // centered params.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
        } else {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(cardWidth, cardHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);
            layoutParams = params;
        }
        setLayoutParams(layoutParams);
        changeFloatViewSize();
    }

    private void changeFloatViewSize() {
        int elevationSize = getElevationSize();
        // For example, a 600×200 card at night with shadow 30 reports 660×260. If the last report
        // used 15, the offset is 15.
        int width = cardWidth + elevationSize * 2;
        int height = cardHeight + elevationSize * 2;
        int elevationOffset = elevationSize - elevation;
        DraleRiaLog.d(TAG,
                "changeFloatViewSize width:" + width + ",height:" + height + " ,elevation:"
                        + elevationSize + " ,elevationOffset:" + elevationOffset);
        NaviFloatWindowManager.getInstance().updateFloatViewSize(width, height, elevationOffset);
        // Stored after reporting, so the next offset only reflects later theme changes.
        elevation = elevationSize;
    }
}
