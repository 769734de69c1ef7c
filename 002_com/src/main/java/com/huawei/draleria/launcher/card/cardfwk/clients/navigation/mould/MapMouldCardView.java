/*
 * Renders a map card from Bundle data, switching between a shortcut-button layout (home, company,
 * optional cruise) and a turn-by-turn layout with lane or enlarged-road images. updateViews runs
 * each refresh in a fixed order: updateMapState first sets which containers are visible, and the
 * later button, turn-by-turn and image steps only touch views whose container is visible or whose
 * map state matches. Partial updates change only the fields whose keys are present in the bundle,
 * while full updates (isUpdateAll) rewrite them. The map state, the one-time button layout flag
 * and the lane flag persist across updates. The knob focus methods read the map state and the
 * second button group to pick the first and last focusable buttons.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

public class MapMouldCardView extends BaseNewDrasaFenView {
    private View mTbtContainer;
    private HwImageView mTurnIcon;
    private HwTextView mMainTbtText;
    private HwTextView mSubTbtText;
    private LinearLayout mNaviInfoLayout;
    private HwImageView mLaneImage;
    private HwImageView mEnlargeRoadImage;
    /**
     * Last map state read from the bundle; it decides container visibility, focus targets and
     * whether bottom images are drawn.
     */
    private int mMapState;
    private ViewGroup mButtonGroup;
    /**
     * Assigned only in initButtonGroupLayout, so it is null until that first runs; the focus
     * methods check for null.
     */
    private ViewGroup mSecondButtonGroup;
    private HwImageButton mHomeButton;
    private HwTextView mHomeText;
    private HwImageButton mCompanyButton;
    private HwTextView mCompanyText;
    private HwImageButton mCruiseButton;
    private HwTextView mCruiseText;
    /**
     * Set once the button weights are applied; later partial updates skip the relayout until a
     * full update arrives.
     */
    private boolean mButtonLayoutInitialized;
    /**
     * Remembered lane visibility, passed as the fallback when an update omits isShowMapLane.
     */
    private boolean mLaneShown;

    // In map states 5 and 7 the turn-by-turn info replaces the shortcut buttons.
    private boolean isHiddenMapState() {
        return mMapState == 5 || mMapState == 7;
    }

    /**
     * Sizes the two button slots and shows or hides the second group depending on whether the card
     * data has a cruise button.
     */
    private void initButtonGroupLayout(Boolean isCompleteInit) {
        // Skipped while the buttons are hidden, and on partial updates once the layout has been
        // done.
        if (mButtonGroup.getVisibility() == View.GONE || (mButtonLayoutInitialized && !isCompleteInit)) {
            return;
        }
        Bundle cardData = getCardBundle();
        if (BundleUtils2.isEmpty(cardData)) {
            DraleRiaLog.warn("MapTemplateDrasaFenView ", "initButtonGroupLayout bundle empty");
            return;
        }
        LinearLayout.LayoutParams btnParams1 = findViewById(R.id.map_mould_card_view_btn_params1).getLayoutParams() instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) findViewById(R.id.map_mould_card_view_btn_params1).getLayoutParams() : null;
        LinearLayout.LayoutParams btnParams2 = findViewById(R.id.map_mould_card_view_btn_params2).getLayoutParams() instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) findViewById(R.id.map_mould_card_view_btn_params2).getLayoutParams() : null;
        // Both slots must sit in a LinearLayout for weights to apply; otherwise the layout is left
        // untouched.
        if (btnParams1 == null || btnParams2 == null) {
            return;
        }
        int visibility = View.GONE;
        // Without a cruise entry the two slots split the row equally (width 0, weight 3 each);
        // with one they wrap content and the second group holding cruise becomes visible.
        if (!cardData.containsKey("button_cruise")) {
            btnParams1.weight = 3.0f;
            btnParams1.width = 0;
            btnParams2.weight = 3.0f;
            btnParams2.width = 0;
        } else {
            btnParams1.weight = 0.0f;
            btnParams1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            btnParams2.weight = 0.0f;
            btnParams2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            visibility = View.VISIBLE;
        }
        findViewById(R.id.map_mould_card_view_btn_params1).setLayoutParams(btnParams1);
        findViewById(R.id.map_mould_card_view_btn_params2).setLayoutParams(btnParams2);
        mSecondButtonGroup = findViewById(R.id.button_second_group);
        mSecondButtonGroup.setVisibility(visibility);
        findViewById(R.id.map_mould_card_view_visibility_2).setVisibility(visibility);
        findViewById(R.id.map_mould_card_view_visibility).setVisibility(visibility);
        mButtonLayoutInitialized = true;
    }

    public MapMouldCardView(@NonNull Context context, AbstractDrasaFenDataClient dataClient, DefaultCardLayoutAttr cardAttribute) {
        super(context, dataClient, cardAttribute);
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        // Returning empty in turn-by-turn states, where the buttons are hidden, keeps knob focus
        // out of them.
        if (isHiddenMapState()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mHomeButton);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        if (isHiddenMapState()) {
            return Optional.empty();
        }
        // Cruise ends the row only when the second group has been shown; otherwise company is the
        // last button.
        return Optional.ofNullable((mSecondButtonGroup == null || mSecondButtonGroup.getVisibility() != View.VISIBLE) ? mCompanyButton : mCruiseButton);
    }

    @Override
    protected void updateContentPadding() {
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        this.mTbtContainer = findViewById(R.id.tbt_container);
        this.mTurnIcon = findViewById(R.id.maneuver_image_view);
        this.mMainTbtText = findViewById(R.id.tbt_main_text);
        this.mSubTbtText = findViewById(R.id.tbt_sub_text);
        this.mNaviInfoLayout = findViewById(R.id.navi_info_layout);
        this.mLaneImage = findViewById(R.id.lane_image_view);
        this.mEnlargeRoadImage = findViewById(R.id.enlarge_road_image_view);
        this.mButtonGroup = findViewById(R.id.button_group);
        this.mHomeButton = findViewById(R.id.btn_go_home);
        this.mHomeText = findViewById(R.id.mould_card_home_text);
        this.mCompanyButton = findViewById(R.id.btn_company);
        this.mCompanyText = findViewById(R.id.mould_card_company_text);
        this.mCruiseButton = findViewById(R.id.btn_cruise);
        this.mCruiseText = findViewById(R.id.mould_card_cruise_text);
        // The control button height serves as the radius of the knob focus drawable on all three
        // buttons.
        int buttonRadius = getResources().getDimensionPixelSize(R.dimen.control_button_size_height);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), (View) this.mHomeButton, (float) buttonRadius, true, true);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), (View) this.mCompanyButton, (float) buttonRadius, true, true);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), (View) this.mCruiseButton, (float) buttonRadius, true, true);
        int imageHeightMinRatio = getResources().getDimensionPixelSize(R.dimen.map_card_image_height_min_ratio);
        // Only tall enough cards resize the lane image: it gets 30% of the card height, capped at
        // the lane image dimension, e.g. a 400 px card gives min(120, cap).
        if (this.mCardHeight >= imageHeightMinRatio) {
            int imageHeightMin = this.mCardHeight;
            float imageHeightRatio = (float) imageHeightMin;
            ViewGroup.LayoutParams mLaneImageLayoutParams = this.mLaneImage.getLayoutParams();
            mLaneImageLayoutParams.height = (int) Math.min(imageHeightRatio * 0.3f, (float) getResources().getDimensionPixelSize(R.dimen.navi_lane_image_height));
            this.mLaneImage.setLayoutParams(mLaneImageLayoutParams);
        }
        // Starts from the default turn icon height with the sub text visible.
        resetTurnIconLayout();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.card_mould_map;
    }

    @Override
    public boolean isFirstFocusView() {
        return !isHiddenMapState() && this.mHomeButton != null && this.mHomeButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        HwImageButton hwImageButton;
        if (isHiddenMapState()) {
            return false;
        }
        // Must match findFocusedChildLast so the reported last view is the one focus actually
        // lands on.
        if (this.mSecondButtonGroup != null && this.mSecondButtonGroup.getVisibility() == View.VISIBLE) {
            hwImageButton = this.mCruiseButton;
        } else {
            hwImageButton = this.mCompanyButton;
        }
        if (hwImageButton == null || !hwImageButton.hasFocus()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCardClicked(View view) {
        ReportHelperForApps.CardButtonClickType type;
        if (view == null) {
            return;
        }
        // Any other view id is logged and not reported.
        int viewId = view.getId();
        if (viewId == R.id.btn_company) {
            type = ReportHelperForApps.CardButtonClickType.GO_COMPANY;
        } else if (viewId == R.id.btn_cruise) {
            type = ReportHelperForApps.CardButtonClickType.CRUISE;
        } else if (viewId == R.id.btn_go_home) {
            type = ReportHelperForApps.CardButtonClickType.GO_HOME;
        } else {
            DraleRiaLog.warn("MapTemplateDrasaFenView ", "This button is not defined.");
            return;
        }
        AbstractDrasaFenDataClient dataClient = this.mClient;
        // The click is reported against the client's package only when a client is attached.
        if (dataClient != null) {
            ReportHelperForApps.reportCardButtonClick(type, dataClient.getPackageName());
        }
    }

    @Override
    protected void updateViews(Bundle cardData, boolean isUpdateAll) {
        super.updateViews(cardData, isUpdateAll);
        if (BundleUtils2.isEmpty(cardData)) {
            DraleRiaLog.warn("MapTemplateDrasaFenView ", "updateView bundle empty");
            return;
        }
        // updateMapState must run first: button layout, button and turn-by-turn updates all check
        // container visibility it sets, and setBottomImage reads the stored state.
        updateMapState(cardData, isUpdateAll);
        initButtonGroupLayout(isUpdateAll);
        updateButtons(cardData, isUpdateAll);
        updateTbt(cardData, isUpdateAll);
        setBottomImage(cardData);
    }

    private void updateButtons(Bundle bundle, boolean isUpdateAll) {
        // Buttons are refreshed only while the group is visible, as updateMapState makes it for
        // states 3 and 4.
        if (this.mButtonGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        // On a full update every button is rebound; bindButton still returns early when its key is
        // absent, so that button keeps its previous content.
        if (isUpdateAll || bundle.containsKey("button_home")) {
            bindButton(bundle, this.mHomeButton, this.mHomeText, "button_home");
        }
        if (isUpdateAll || bundle.containsKey("button_company")) {
            bindButton(bundle, this.mCompanyButton, this.mCompanyText, "button_company");
        }
        if (isUpdateAll || bundle.containsKey("button_cruise")) {
            bindButton(bundle, this.mCruiseButton, this.mCruiseText, "button_cruise");
        }
    }

    private void updateTbt(Bundle bundle, boolean isUpdateAll) {
        // Turn-by-turn text and icon are refreshed only while their container is visible, as for
        // states 5 and 7.
        if (this.mTbtContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isUpdateAll || bundle.containsKey("TBT_main")) {
            this.mMainTbtText.setText(BundleUtils2.getString(bundle, "TBT_main"));
        }
        if (isUpdateAll || bundle.containsKey("TBT_sub")) {
            this.mSubTbtText.setText(BundleUtils2.getString(bundle, "TBT_sub"));
        }
        // Text colours are reapplied on every refresh so they follow the current theme colours;
        // without an app context they are left as they are.
        Context context = this.appContext;
        if (context != null) {
            this.mMainTbtText.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
            this.mSubTbtText.setTextColor(this.appContext.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_secondary));
        }
        Bitmap turnIconBitmap = this.imageLoader.getTurnImage(bundle);
        // A missing or recycled icon clears the old one on a full update, while a partial update
        // keeps the previous icon.
        if (turnIconBitmap == null || turnIconBitmap.isRecycled()) {
            if (isUpdateAll) {
                this.mTurnIcon.setImageBitmap((Bitmap) null);
                return;
            }
            return;
        }
        // The icon is tinted with the foreground colour and drawn fully opaque on a dark theme, at
        // 0.9 alpha otherwise.
        this.mTurnIcon.setColorFilter(this.appContext.getColor(com.huawei.draleria.deviceai.R.color.emui_color_fg));
        this.mTurnIcon.setAlpha(this.isThemeDark ? 1.0f : 0.9f);
        this.mTurnIcon.setImageBitmap(turnIconBitmap);
    }

    /**
     * The tapped view is ignored; the call only forwards the click to the icon button.
     */
    private static void clickButton(HwImageButton view, View v) {
        view.callOnClick();
    }

    private void bindButton(Bundle bundle, HwImageButton iconButton, HwTextView textView, String key) {
        // A null button or absent key leaves the button unchanged.
        if (iconButton == null || !bundle.containsKey(key)) {
            return;
        }
        Bundle iconBundle = BundleUtils2.getBundle(bundle, key);
        String iconText = BundleUtils2.getString(iconBundle, "iconText");
        String contentDescription = BundleUtils2.getString(iconBundle, "contentDescription");
        textView.setText(iconText);
        Context context = this.appContext;
        if (context != null) {
            textView.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_text_primary));
        }
        // Accessibility text falls back to the visible label when no description is given.
        iconButton.setContentDescription(!TextUtils.isEmpty(contentDescription) ? contentDescription : iconText);
        Bitmap bitmap = this.imageLoader.getButtonIconImage(iconBundle);
        // An invalid bitmap keeps whatever icon the button already shows.
        if (bitmap != null && !bitmap.isRecycled()) {
            iconButton.setImageBitmap(bitmap);
        }
        bindClickListener(iconButton, iconBundle);
        // Tapping the label runs the icon button's own click listener via callOnClick, so label
        // and icon act alike.
        textView.setOnClickListener(view -> clickButton(iconButton, view));
    }

    /**
     * Restores the default turn icon height and shows the sub text again, undoing
     * setBigCardLayoutParams.
     */
    private void resetTurnIconLayout() {
        ViewGroup.LayoutParams turnLayoutParams = this.mTurnIcon.getLayoutParams();
        turnLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.navi_turn_icon_height);
        this.mTurnIcon.setLayoutParams(turnLayoutParams);
        this.mSubTbtText.setVisibility(View.VISIBLE);
    }

    private boolean updateEnlargeRoadImage(Bundle bundle) {
        // Only a multi-weight card shows the enlarged road image; it then replaces the lane image
        // and the method returns true.
        if (isMultiWeightCardView()) {
            Bitmap enlargeRoadBitmap = this.imageLoader.getEnLargeRoadImage(bundle).orElse(null);
            // A missing image is passed on as null, which setBigCardLayoutParams rejects, so sizes
            // stay as they were while the image is cleared.
            setBigCardLayoutParams(enlargeRoadBitmap);
            this.mEnlargeRoadImage.setImageBitmap(enlargeRoadBitmap);
            this.mEnlargeRoadImage.setVisibility(View.VISIBLE);
            this.mLaneImage.setVisibility(View.GONE);
            return true;
        }
        // Smaller cards drop any enlarged image and go back to the default turn icon layout.
        this.mEnlargeRoadImage.setImageBitmap((Bitmap) null);
        this.mEnlargeRoadImage.setVisibility(View.GONE);
        resetTurnIconLayout();
        return false;
    }

    private boolean updateLaneImage(Bundle bundle) {
        this.mLaneShown = BundleUtils2.getBoolean(bundle, "isShowMapLane", this.mLaneShown);
        // When lanes are turned off the image is cleared and hidden.
        if (!this.mLaneShown) {
            this.mLaneImage.setImageBitmap((Bitmap) null);
            this.mLaneImage.setVisibility(View.GONE);
            return false;
        } else if (!bundle.containsKey("mapLaneImageId") && !bundle.containsKey("mapLaneImage")) {
            return false;
        } else {
            Bitmap laneImage = this.imageLoader.getLaneImage(bundle);
            if (laneImage == null) {
                return false;
            }
            this.mLaneImage.setImageBitmap(laneImage);
            this.mLaneImage.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private void setBigCardLayoutParams(Bitmap bitmap) {
        // Rejecting zero width also keeps the scaling division below from dividing by zero.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            DraleRiaLog.warn("MapTemplateDrasaFenView ", "bitmap is invalid");
            return;
        }
        int titleLayoutH = 0;
        if (this.titleLayout != null && this.titleLayout.getVisibility() == View.VISIBLE) {
            titleLayoutH = this.titleLayout.getHeight();
        }
        int enlargeImgH = bitmap.getHeight();
        int enlargeImgW = bitmap.getWidth();
        // Until the card size is known, the view's measured size is used instead.
        int realWidth = this.mCardWidth;
        if (realWidth == 0) {
            realWidth = getWidth();
        }
        int realHeight = this.mCardHeight;
        if (realHeight == 0) {
            realHeight = getHeight();
        }
        // Height left for content once a visible title bar is taken off.
        int surplusSpace = realHeight - titleLayoutH;
        int imgMatchSpace = getResources().getDimensionPixelSize(R.dimen.card_21dp);
        int leaveSpace = getResources().getDimensionPixelSize(R.dimen.card_25dp);
        int turnIconHeight = getResources().getDimensionPixelSize(R.dimen.navi_turn_icon_height);
        boolean hideSubTbtText = false;
        // The image is scaled to the card width: a 600 px wide card and a 300x200 bitmap give
        // 600*200/300 = 400 px; if 400 plus the match space exceeds the space left, the image is
        // shrunk to that space minus the leave space, the turn icon takes the lane image height
        // and the sub text is hidden.
        boolean enlargeRoadImageIgnoreSubTbtText = ((realWidth * enlargeImgH) / enlargeImgW) + imgMatchSpace > surplusSpace;
        if (enlargeRoadImageIgnoreSubTbtText) {
            realHeight = surplusSpace - leaveSpace;
            turnIconHeight = getResources().getDimensionPixelSize(R.dimen.navi_lane_image_height);
        } else {
            // When the scaled image fits, it fills the space left minus the match space and the
            // sub text stays visible.
            realHeight = surplusSpace - imgMatchSpace;
        }
        ViewGroup.LayoutParams enlargeRoadImageLayoutParams = this.mEnlargeRoadImage.getLayoutParams();
        enlargeRoadImageLayoutParams.height = realHeight;
        this.mEnlargeRoadImage.setLayoutParams(enlargeRoadImageLayoutParams);
        ViewGroup.LayoutParams turnIconLayoutParams = this.mTurnIcon.getLayoutParams();
        turnIconLayoutParams.height = turnIconHeight;
        this.mTurnIcon.setLayoutParams(turnIconLayoutParams);
        HwTextView hwTextView = this.mSubTbtText;
        if (enlargeRoadImageIgnoreSubTbtText) {
            hideSubTbtText = true;
        }
        hwTextView.setVisibility(hideSubTbtText ? View.GONE : View.VISIBLE);
    }

    private void setBottomImage(Bundle bundle) {
        // Bottom images are only drawn in turn-by-turn states.
        if (this.mMapState != 5 && this.mMapState != 7) {
            return;
        }
        // An enlarged road image takes priority; if none is shown now but one is still visible
        // from an earlier update, the lane image stays hidden; only otherwise is the lane image
        // tried.
        if ((bundle.containsKey("enLargeRoadResId") || bundle.containsKey("enLargeRoad")) && updateEnlargeRoadImage(bundle)) {
            DraleRiaLog.info("MapTemplateDrasaFenView ", "show big img");
        } else if (this.mEnlargeRoadImage.getVisibility() == View.VISIBLE) {
            this.mLaneImage.setVisibility(View.GONE);
        } else if (updateLaneImage(bundle)) {
            DraleRiaLog.info("MapTemplateDrasaFenView ", "show small img");
        }
    }

    private void updateMapState(Bundle bundle, boolean isUpdateAll) {
        if (isUpdateAll || bundle.containsKey("mapState")) {
            int state = BundleUtils2.getInt(bundle, "mapState");
            // Nothing changes when the state repeats, so visibility and padding are set once per
            // state change.
            if (this.mMapState != state) {
                this.mMapState = state;
                int viewPadding = 0;
                int cardContentViewPadding = 0;
                // States 3 and 4 show the shortcut buttons, 5 and 7 the turn-by-turn info; others leave the layout as is.
                if (state == 3 || state == 4) {
                    viewPadding = getResources().getDimensionPixelOffset(R.dimen.simple_map_view_padding);
                    this.mTbtContainer.setVisibility(View.GONE);
                    this.mNaviInfoLayout.setVisibility(View.GONE);
                    this.mButtonGroup.setVisibility(View.VISIBLE);
                } else if (state == 5 || state == 7) {
                    this.mTbtContainer.setVisibility(View.VISIBLE);
                    this.mNaviInfoLayout.setVisibility(View.VISIBLE);
                    this.mButtonGroup.setVisibility(View.GONE);
                    int navigatePadding = getResources().getDimensionPixelOffset(R.dimen.navigate_view_padding);
                    if (!isCompactHeight()) {
                        cardContentViewPadding = viewPadding;
                    }
                    this.mTbtContainer.setPaddingRelative(navigatePadding, cardContentViewPadding, navigatePadding, cardContentViewPadding);
                    this.mLaneImage.setPaddingRelative(navigatePadding, this.mLaneImage.getPaddingTop(), navigatePadding, this.mLaneImage.getPaddingBottom());
                } else {
                    // Other states are stored but leave visibility and padding as they were.
                    return;
                }
                // Top padding is viewPadding except on compact-height cards, where it is 0; bottom
                // padding is viewPadding, which only states 3 and 4 set to a non-zero value.
                if (this.contentLayout != null) {
                    if (!isCompactHeight()) {
                        cardContentViewPadding = viewPadding;
                    }
                    this.contentLayout.setPaddingRelative(0, cardContentViewPadding, 0, viewPadding);
                }
            }
        }
    }
}
