/*
 * Renders a tips card from the bundle built by TipsCardDataClient: title and content text, a
 * square cover image with rounded corners, an optional card icon and one operation button.
 * initLayout finds the child views. Each updateViews call rebinds the texts, the cover and icon,
 * and the button, then posts a check that hides the content text when everything no longer fits
 * the content area. The button is the card's single focus target, so first and last focus queries
 * return the same view.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

/**
 * Tips service card view
 *
 */
public class TipsDrasaFenView extends BaseNewDrasaFenView {

    private HwTextView titleText;

    private HwTextView contentText;

    private HwButton actionButton;

    private HwImageView iconImage;

    public TipsDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient dataClient,
            DefaultCardLayoutAttr layoutAttr) {
        super(context, dataClient, layoutAttr);
    }

    /**
     * Draws the cover scaled to a size-by-size square tagged with the car display density, so it
     * renders at the intended physical size. Recycled bitmaps are skipped because they can no
     * longer be drawn.
     */
    private void setCoverBitmap(int size, Parcelable material) {
        if (iconImage != null && material instanceof Bitmap) {
            Bitmap coverBitmap = (Bitmap) material;
            if (coverBitmap.isRecycled()) {
                DraleRiaLog.warn("TipsDrasaFenView ", "music cover is recycle");
                return;
            }
            Bitmap bitmap = BitmapHelper.scaleBitmap(coverBitmap, size, size);
            bitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
            iconImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Non-Bitmap values leave the icon unchanged.
     */
    private static void setIconBitmap(HwImageView image, Parcelable material) {
        if (material instanceof Bitmap) {
            image.setImageBitmap((Bitmap) material);
        }
    }

    /**
     * Adds the measured heights of title, content and button, the content layout's vertical
     * padding and the s and m margins. For instance, parts summing to 204 px against a 180 px high
     * content layout hide the content text. Nothing here shows it again, so updateViews makes it
     * visible before each check.
     */
    private void hideSubTextIfOverflow() {
        int willHeight = titleText.getHeight() + contentText.getHeight() + actionButton.getHeight()
                + contentLayout.getPaddingBottom() + contentLayout.getPaddingTop()
                + getResources().getDimensionPixelOffset(R.dimen.margin_s)
                + getResources().getDimensionPixelOffset(R.dimen.margin_m);
        if (willHeight > contentLayout.getHeight()) {
            contentText.setVisibility(View.GONE);
            DraleRiaLog.info("TipsDrasaFenView ", "unable show sub text");
        }
    }

    /**
     * Binds the operationBtn bundle's text and click action and restyles the button with the
     * default small background, primary text colour and focus path colour.
     */
    private void bindOperationButton(Bundle cardBundle) {
        if (actionButton == null) {
            return;
        }
        Bundle buttonBundle = BundleUtils2.getBundle(cardBundle,
                "operationBtn");
        String buttonText = BundleUtils2.getString(buttonBundle,
                "text");
        actionButton.setText(buttonText);
        actionButton.setBackground(appContext.getDrawable(
                com.huawei.uikit.hwbutton.R.drawable.hwbutton_default_small_emui));
        actionButton.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        actionButton.setFocusPathColor(appContext.getColor(
                com.huawei.uikit.hwbutton.R.color.hwbutton_focused_path_color));
        bindClickListener(actionButton, buttonBundle);
    }

    /**
     * Skips the work when the card did not change and the incoming params carry neither a cover
     * nor an icon. The cover is read from the card bundle, while the icon is read only from the
     * incoming params.
     */
    private void bindCoverAndIcon(Bundle cardBundleParam, boolean isUpdate) {
        if (!isUpdate && !cardBundleParam.containsKey("cover")
                && !cardBundleParam.containsKey("cardIcon")) {
            return;
        }
        final int coverSize = getResources().getDimensionPixelSize(R.dimen.tips_drasa_fen_view_cover_size);
        Bundle cardBundle = getCardBundle();
        BundleUtils2.getParcelable(cardBundle, "cover").ifPresent(
                bitmap -> setCoverBitmap(coverSize, bitmap));
        HwImageView cardIcon = findViewById(R.id.tips_service_icon);
        // The icon is not set in compact-height layouts.
        if (!isCompactHeight() && cardIcon != null) {
            BundleUtils2.getParcelable(cardBundleParam, "cardIcon").ifPresent(
                    bitmapUrl -> setIconBitmap(cardIcon, bitmapUrl));
        }

        // Clips the cover frame to a coverSize square with rounded corners, matching the size the
        // bitmap was scaled to.
        ViewOutlineProvider roundRadiusBg = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int roundRadius = getResources().getDimensionPixelSize(R.dimen.tips_drasa_fen_view_round_radius);
                if (outline != null) {
                    outline.setRoundRect(0, 0, coverSize, coverSize, roundRadius);
                }
            }
        };
        FrameLayout frameLayout = findViewById(R.id.cover_image);
        frameLayout.setOutlineProvider(roundRadiusBg);
        frameLayout.setClipToOutline(true);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        titleText = findViewById(R.id.tips_service_title);
        contentText = findViewById(R.id.tips_service_content);
        actionButton = findViewById(R.id.tips_service_button);
        iconImage = findViewById(R.id.tips_service_pic);
    }

    @Override
    protected void updateViews(Bundle cardBundleParams, boolean isChanged) {
        super.updateViews(cardBundleParams, isChanged);
        Bundle cardBundle = getCardBundle();
        if (cardBundle == null || titleText == null|| contentText == null) {
            return;
        }
        titleText.setText(BundleUtils2.getString(cardBundle,
                "title", ""));
        titleText.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        contentText.setText(BundleUtils2.getString(cardBundle,
                "content", ""));
        contentText.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));
        // Content is made visible again because an earlier overflow check may have hidden it.
        contentText.setVisibility(View.VISIBLE);
        bindCoverAndIcon(cardBundleParams, isChanged);
        bindOperationButton(cardBundle);
        // Deferred with post so the heights are read after the new text has been laid out.
        post(this::hideSubTextIfOverflow);
    }

    /**
     * Offers the button even when it is hidden; only a missing button yields no child.
     */
    @Override
    protected Optional<View> findFocusedChildFirst() {
        return Optional.ofNullable(actionButton);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return Optional.ofNullable(actionButton);
    }

    @Override
    public boolean isFirstFocusView() {
        return actionButton != null && actionButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        return actionButton != null && actionButton.hasFocus();
    }

    /**
     * Wide layouts use the second layout; all other sizes share one.
     */
    @Override
    protected int getLayoutResId() {
        if (isWideLayout()) {
            return R.layout.tips_drasa_fen_view_layout_2;
        }
        return R.layout.tips_drasa_fen_view_layout;
    }
}
