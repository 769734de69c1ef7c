/*
 * Renders a generic card from the bundle built by its data client: up to two action buttons, each
 * shown as an icon button or a text button, a main, sub and optional text with inline images, and
 * an info image. updateViews keeps a fixed order: buttons first, because the inner layout choice
 * and the text and focus logic read button visibility; then the inner layout is inflated into the
 * image container when the choice changes; then the text and image views are looked up and filled;
 * finally spacing and gravity are adjusted for the wide or narrow layout. Knob focus entry and
 * exit points come from whichever buttons are visible.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;

import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.drasafen.DrasaFenUtil;
import app.util3.BundleUtils2;

import java.util.Optional;

/**
 * Card view for the generic card type; currentLayoutId remembers which inner layout is inflated so
 * it is replaced only when the choice changes.
 */
public class OtherDrasaFenView extends BaseNewDrasaFenView {
    private HwImageButton negativeImageButton;
    private HwButton negativeTextButton;
    private FrameLayout imageContainer;
    private HwImageView infoImageView;
    private HwTextView optTextView;
    private HwImageButton positiveImageButton;
    private HwButton positiveTextButton;
    private HwTextView mainTextView;
    private HwTextView subTextView;
    private int currentLayoutId;

    public OtherDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient, DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
    }

    @Override
    protected int getLayoutResId() {
        // Wide cards use a separate outer layout; isWideLayout also picks the inner layout and the
        // spacing logic below.
        return isWideLayout() ? R.layout.other_drasa_fen_view_layout_2 : R.layout.other_drasa_fen_view_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        this.negativeImageButton = findViewById(R.id.other_drasa_fen_view_negative_image_button);
        this.positiveImageButton = findViewById(R.id.other_drasa_fen_view_positive_image_button);
        // The focus drawable is sized to the button: the wide layout uses
        // other_drasa_fen_view_button_size, the narrow one the _2 variant.
        int buttonSize = getResources().getDimensionPixelSize(isWideLayout() ? R.dimen.other_drasa_fen_view_button_size : R.dimen.other_drasa_fen_view_button_size_2);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), this.negativeImageButton, (float) buttonSize, true, true);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), this.positiveImageButton, (float) buttonSize, true, true);
        this.negativeTextButton = findViewById(R.id.other_drasa_fen_view_negative_text_button);
        this.positiveTextButton = findViewById(R.id.other_drasa_fen_view_positive_text_button);
        this.imageContainer = findViewById(R.id.other_drasa_fen_view_image_container);
    }

    @Override
    protected void updateViews(Bundle newBundle, boolean imageChanged) {
        super.updateViews(newBundle, imageChanged);
        // Without an image loader only the base update runs.
        if (this.imageLoader != null) {
            Bundle bundle = getCardBundle();
            if (BundleUtils2.isEmpty(bundle)) {
                return;
            }
            Bundle positiveButtonBundle = BundleUtils2.getBundle(bundle, "iconButtonPositive");
            // A missing button bundle leaves that button's earlier visibility unchanged.
            if (!BundleUtils2.isEmpty(positiveButtonBundle)) {
                updateButton(this.positiveImageButton, this.positiveTextButton, positiveButtonBundle);
            }
            Bundle negativeButtonBundle = BundleUtils2.getBundle(bundle, "iconButtonNegative");
            if (!BundleUtils2.isEmpty(negativeButtonBundle)) {
                updateButton(this.negativeImageButton, this.negativeTextButton, negativeButtonBundle);
            }
            // Must follow the button updates, since the inner layout is chosen from the image
            // buttons' visibility.
            updateLayoutResource();
            // Looked up only after the inner layout may have been swapped, so views that sit in
            // the re-inflated content are the current instances.
            this.infoImageView = findViewById(R.id.other_drasa_fen_view_info_image_view);
            this.mainTextView = findViewById(R.id.other_drasa_fen_view_main_text_view);
            this.subTextView = findViewById(R.id.other_drasa_fen_view_sub_text_view);
            this.optTextView = findViewById(R.id.other_drasa_fen_view_opt_text_view);
            updateTexts(bundle);
            updateInfoImage(bundle);
            // Wide cards adjust spacing around the info image; narrow cards adjust the info
            // container and the text button heights.
            if (isWideLayout()) {
                updateSpaceGravity();
            } else {
                adjustLayoutParams();
            }
        }
    }

    /**
     * Each text is shown only when non-empty and is built with its inline images at the view's
     * line height; the main text uses the primary colour, the sub and optional texts the secondary
     * one.
     */
    private void updateTexts(Bundle bundle) {
        String mainText = BundleUtils2.getString(bundle, "mainText");
        Bitmap[] mainImages = this.imageLoader.getBitmaps(bundle, "mainTextImagesId", "mainTextImages");
        if (TextUtils.isEmpty(mainText)) {
            this.mainTextView.setVisibility(View.GONE);
        } else {
            this.mainTextView.setText(DrasaFenUtil.buildSpannableWithImages(mainText, mainImages, this.mainTextView.getLineHeight(), 229));
            this.mainTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_primary));
            this.mainTextView.setVisibility(View.VISIBLE);
        }
        String subText = BundleUtils2.getString(bundle, "subText");
        Bitmap[] subImages = this.imageLoader.getBitmaps(bundle, "subTextImagesId", "subTextImages");
        if (TextUtils.isEmpty(subText)) {
            this.subTextView.setVisibility(View.GONE);
        } else {
            this.subTextView.setText(DrasaFenUtil.buildSpannableWithImages(subText, subImages, this.subTextView.getLineHeight(), 229));
            this.subTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_secondary));
            this.subTextView.setVisibility(View.VISIBLE);
        }
        // In the wide layout a visible text button takes the place of the optional text.
        if (isWideLayout() && (this.negativeTextButton.getVisibility() == View.VISIBLE || this.positiveTextButton.getVisibility() == View.VISIBLE)) {
            this.optTextView.setVisibility(View.GONE);
            return;
        }
        String optText = BundleUtils2.getString(bundle, "optText");
        Bitmap[] optImages = this.imageLoader.getBitmaps(bundle, "optTextImagesId", "optTextImages");
        if (TextUtils.isEmpty(optText)) {
            this.optTextView.setVisibility(View.GONE);
            return;
        }
        this.optTextView.setText(DrasaFenUtil.buildSpannableWithImages(optText, optImages, this.optTextView.getLineHeight(), 229));
        this.optTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_secondary));
        this.optTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Narrow cards always use other_drasa_fen_view_layout_id_2. Wide cards use
     * other_drasa_fen_view_layout_id when either image button is visible and
     * life_fragment_root_view when neither is.
     */
    private void updateLayoutResource() {
        if (this.imageContainer != null) {
            int layoutId = R.layout.other_drasa_fen_view_layout_id_2;
            if (isWideLayout()) {
                if (this.negativeImageButton != null && this.negativeImageButton.getVisibility() == View.VISIBLE) {
                    layoutId = R.layout.other_drasa_fen_view_layout_id;
                } else {
                    if (this.positiveImageButton == null || this.positiveImageButton.getVisibility() != View.VISIBLE) {
                        layoutId = R.layout.life_fragment_root_view;
                    } else {
                        layoutId = R.layout.other_drasa_fen_view_layout_id;
                    }
                }
            }
            // currentLayoutId starts at 0, which no resource id takes, so the first call always
            // inflates; later calls rebuild the container only when the chosen layout differs.
            if (this.currentLayoutId != layoutId) {
                this.currentLayoutId = layoutId;
                this.imageContainer.removeAllViews();
                // Inflated against the container without attaching, so it gets the container's
                // layout params type, then added as its only child.
                this.imageContainer.addView(LayoutInflater.from(getContext()).inflate(this.currentLayoutId, (ViewGroup) this.imageContainer, false));
            }
        }
    }

    /**
     * Runs only when the optional text, info image and negative image button views exist.
     */
    private void adjustLayoutParams() {
        if (this.optTextView != null && this.infoImageView != null) {
            if (this.negativeImageButton != null) {
                LinearLayout infoContainer = findViewById(R.id.other_drasa_fen_view_info_container);
                int i = 0;
                // The info container is hidden (8 is View.GONE) when neither the optional text nor
                // the info image is visible, and shown (0 is View.VISIBLE) otherwise.
                if (this.optTextView.getVisibility() != View.VISIBLE && this.infoImageView.getVisibility() != View.VISIBLE) {
                    i = 8;
                }
                infoContainer.setVisibility(i);
                ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
                // Its bottom margin is dimen_2 when the optional text shows and dimen_3 when it
                // does not.
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, getResources().getDimensionPixelOffset(this.optTextView.getVisibility() == View.VISIBLE ? R.dimen.other_drasa_fen_view_dimen_2 : R.dimen.other_drasa_fen_view_dimen_3));
                }
                // A visible negative image button centres the info container and both texts (17 is
                // Gravity.CENTER); otherwise they align to the start (8388611 is Gravity.START).
                boolean isCenter = this.negativeImageButton.getVisibility() == View.VISIBLE;
                infoContainer.setGravity(isCenter ? 17 : 8388611);
                this.mainTextView.setGravity(isCenter ? 17 : 8388611);
                this.subTextView.setGravity(isCenter ? 17 : 8388611);
                // With both text buttons visible they share the remaining height equally, capped
                // at the default height: buttonHeight = min(default, (cardHeight - dimen_4 if
                // compact - padding) / 2), where padding gains twice dimen when not compact. For
                // example a card of 300, padding 60 and default 100 give min(100, 120) = 100,
                // while a card of 200 gives min(100, 70) = 70.
                if (this.negativeTextButton.getVisibility() == View.VISIBLE && this.positiveTextButton.getVisibility() == View.VISIBLE) {
                    int defaultHeight = getResources().getDimensionPixelOffset(R.dimen.other_drasa_fen_view_default_height);
                    int availableSpace = this.mCardHeight;
                    if (isCompactHeight()) {
                        availableSpace -= getResources().getDimensionPixelOffset(R.dimen.other_drasa_fen_view_dimen_4);
                    }
                    int totalPadding = getResources().getDimensionPixelSize(R.dimen.other_drasa_fen_view_total_padding);
                    if (!isCompactHeight()) {
                        totalPadding += getResources().getDimensionPixelOffset(R.dimen.other_drasa_fen_view_dimen) * 2;
                    }
                    int buttonHeight = Math.min(defaultHeight, (availableSpace - totalPadding) / 2);
                    ViewGroup.LayoutParams negativeParams = this.negativeTextButton.getLayoutParams();
                    negativeParams.height = buttonHeight;
                    this.negativeTextButton.setLayoutParams(negativeParams);
                    ViewGroup.LayoutParams positiveParams = this.positiveTextButton.getLayoutParams();
                    positiveParams.height = buttonHeight;
                    this.positiveTextButton.setLayoutParams(positiveParams);
                }
            }
        }
    }

    /**
     * In the wide layout, when at least one image button is visible and the info image has
     * LinearLayout params: a GONE negative button hides both spacers and aligns the image to the
     * start; otherwise both spacers show and the image is centred horizontally (1 is
     * Gravity.CENTER_HORIZONTAL). With no image button visible the params are reapplied unchanged.
     */
    private void updateSpaceGravity() {
        if (this.negativeImageButton != null && this.positiveImageButton != null && this.infoImageView != null) {
            ViewGroup.LayoutParams infoParams = this.infoImageView.getLayoutParams();
            if ((this.negativeImageButton.getVisibility() == View.VISIBLE || this.positiveImageButton.getVisibility() == View.VISIBLE) && (infoParams instanceof LinearLayout.LayoutParams)) {
                if (this.negativeImageButton.getVisibility() == View.GONE) {
                    Space spaceStart = findViewById(R.id.other_drasa_fen_view_space_start);
                    Space spaceEnd = findViewById(R.id.other_drasa_fen_view_space_end);
                    spaceStart.setVisibility(View.GONE);
                    spaceEnd.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) infoParams).gravity = 8388611;
                } else {
                    Space spaceStart = findViewById(R.id.other_drasa_fen_view_space_start);
                    Space spaceEnd = findViewById(R.id.other_drasa_fen_view_space_end);
                    spaceStart.setVisibility(View.VISIBLE);
                    spaceEnd.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) infoParams).gravity = 1;
                }
            }
            this.infoImageView.setLayoutParams(infoParams);
        }
    }

    /**
     * The icon is preferred: with an icon the image button shows and gets the click listener while
     * the text button hides. Without one the image button hides and the text button shows with its
     * text in the default small button style, or hides too when the text is empty, so a bundle
     * with neither leaves no visible button.
     */
    private void updateButton(HwImageButton imageButton, HwButton textButton, Bundle data) {
        if (imageButton != null && textButton != null) {
            Bitmap icon = this.imageLoader.getButtonIconImage(data);
            if (icon != null) {
                imageButton.setImageBitmap(icon);
                imageButton.setVisibility(View.VISIBLE);
                bindClickListener(imageButton, data);
                textButton.setVisibility(View.GONE);
                return;
            }
            imageButton.setVisibility(View.GONE);
            String text = BundleUtils2.getString(data, "text");
            if (TextUtils.isEmpty(text)) {
                textButton.setVisibility(View.GONE);
                return;
            }
            textButton.setText(text);
            textButton.setBackground(this.appContext.getDrawable(com.huawei.uikit.hwbutton.R.drawable.hwbutton_default_small_emui));
            textButton.setTextColor(this.appContext.getColor(R.color.emui_color_text_primary));
            textButton.setVisibility(View.VISIBLE);
            bindClickListener(textButton, data);
            imageButton.setVisibility(View.GONE);
        }
    }

    private void updateInfoImage(Bundle bundle) {
        Bitmap infoImage = this.imageLoader.getTurnImage(bundle);
        if (infoImage != null) {
            int infoImageStyle = BundleUtils2.getInt(bundle, "infoImageStyle");
            // Style 1 tints the image with the foreground colour, at full opacity in dark mode and
            // 0.9 in light mode; any other value clears the tint and restores full opacity.
            if (infoImageStyle == 1) {
                this.infoImageView.setColorFilter(this.appContext.getColor(R.color.emui_color_fg));
                this.infoImageView.setAlpha(ThemeConfigManager.getInstance().isDarkMode() ? 1.0f : 0.9f);
            } else {
                this.infoImageView.clearColorFilter();
                this.infoImageView.setAlpha(1.0f);
            }
            this.infoImageView.setVisibility(View.VISIBLE);
            this.infoImageView.setImageBitmap(infoImage);
            return;
        }
        // No info image hides the view.
        this.infoImageView.setVisibility(View.GONE);
    }

    /**
     * The first knob focus target is the negative image button when visible, else the positive
     * text button when visible, else none.
     */
    @Override // com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView
    protected Optional<View> findFocusedChildFirst() {
        if (this.negativeImageButton != null && this.negativeImageButton.getVisibility() == View.VISIBLE) {
            return Optional.of(this.negativeImageButton);
        }
        if (this.positiveTextButton == null || this.positiveTextButton.getVisibility() != View.VISIBLE) {
            return Optional.empty();
        }
        return Optional.of(this.positiveTextButton);
    }

    /**
     * The last knob focus target is the positive image button when visible, else the negative text
     * button when visible, else none.
     */
    @Override // com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView
    protected Optional<View> findFocusedChildLast() {
        if (this.positiveImageButton != null && this.positiveImageButton.getVisibility() == View.VISIBLE) {
            return Optional.of(this.positiveImageButton);
        }
        if (this.negativeTextButton == null || this.negativeTextButton.getVisibility() != View.VISIBLE) {
            return Optional.empty();
        }
        return Optional.of(this.negativeTextButton);
    }

    /**
     * Checks the same view findFocusedChildFirst would return and reports whether it holds focus;
     * false when there is none.
     */
    @Override // com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView
    public boolean isFirstFocusView() {
        if (this.negativeImageButton != null && this.negativeImageButton.getVisibility() == View.VISIBLE) {
            return this.negativeImageButton.hasFocus();
        }
        if (this.positiveTextButton == null || this.positiveTextButton.getVisibility() != View.VISIBLE) {
            return false;
        }
        return this.positiveTextButton.hasFocus();
    }

    /**
     * Mirrors isFirstFocusView for the view findFocusedChildLast would return.
     */
    @Override // com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView
    public boolean isLastFocusView() {
        if (this.positiveImageButton != null && this.positiveImageButton.getVisibility() == View.VISIBLE) {
            return this.positiveImageButton.hasFocus();
        }
        if (this.negativeTextButton == null || this.negativeTextButton.getVisibility() != View.VISIBLE) {
            return false;
        }
        return this.negativeTextButton.hasFocus();
    }
}
