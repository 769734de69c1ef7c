/*
 * Renders the travel card: a title, a note, one action button and a rounded cover image, all
 * filled from the bundle the travel data client builds. initLayout must run first to look up the
 * views. updateViews then sets texts and colours, binds images, clips the cover, styles and wires
 * the button, and finally posts an overflow check that can hide the note. The action button is the
 * view returned for both first and last focus and is the one checked by the first/last focus
 * tests.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.travel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import bitmap.util.BitmapHelper;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;

import java.util.Optional;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * Travel card view implementation.
 */
public class TravelDrasaFenView extends BaseNewDrasaFenView {
    private HwTextView hotelTitleView;
    private HwTextView noteView;
    private HwButton actionButton;
    private HwImageView coverView;

    private void applyCoverOutline() {
        // The clip is a size-by-size square taken from the cover dimension, with rounded corners.
        // It is applied to the cover's container frame, so the image inside is cut to that shape.
        int size = getResources().getDimensionPixelSize(R.dimen.card_travel_cover);
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read again each time the outline is requested rather than captured
                // once like the size.
                int radius = getResources().getDimensionPixelSize(R.dimen.card_travel_cover_rounded_radius);
                if (outline != null) {
                    outline.setRoundRect(0, 0, size, size, radius);
                }
            }
        };
        FrameLayout layout = findViewById(R.id.layout_cover);
        layout.setOutlineProvider(outlineProvider);
        layout.setClipToOutline(true);
    }

    private void setCoverBitmap(int size, Parcelable parcelable) {
        // Only a Bitmap that has not been recycled is drawn. Any other Parcelable, a recycled
        // bitmap or a missing cover view leaves the current image in place.
        if (coverView == null || !(parcelable instanceof Bitmap)) {
            return;
        }
        Bitmap bitmap = (Bitmap) parcelable;
        if (bitmap.isRecycled()) {
            DraleRiaLog.warn("TravelDrasaFenView ", "music cover is recycle");
            return;
        }
        // The bitmap is scaled to a size-by-size square and tagged with the car display's density
        // before it is shown.
        Bitmap scaled = BitmapHelper.scaleBitmap(bitmap, size, size);
        scaled.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        coverView.setImageBitmap(scaled);
    }

    private static void setIconBitmap(HwImageView imageView, Parcelable parcelable) {
        if (parcelable instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) parcelable);
        }
    }

    private void hideSubTextIfOverflow() {
        // Adds up the height the content needs: title, note and button, the content layout's top
        // and bottom padding, and the small and medium margins. For example, 40 + 30 + 48 + 16 +
        // 16 + 8 + 12 = 170 px against a 160 px content layout hides the note.
        int availableHeight = hotelTitleView.getHeight()
                + noteView.getHeight()
                + actionButton.getHeight()
                + contentLayout.getPaddingBottom()
                + contentLayout.getPaddingTop()
                + getResources().getDimensionPixelOffset(R.dimen.margin_s)
                + getResources().getDimensionPixelOffset(R.dimen.margin_m);
        if (availableHeight > contentLayout.getHeight()) {
            noteView.setVisibility(GONE);
            DraleRiaLog.info("TravelDrasaFenView ", "unable show sub text");
        }
    }

    private void bindOperationButton(Bundle cardBundle) {
        if (actionButton == null) {
            return;
        }
        // The button bundle written by the data client supplies both the label and the click
        // target passed to bindClickListener.
        Bundle buttonBundle = BundleUtils2.getBundle(cardBundle, "TravelOperationBtn");
        String text = BundleUtils2.getString(buttonBundle, "text");
        actionButton.setText(text);
        actionButton.setBackground(appContext.getDrawable(
                com.huawei.uikit.hwbutton.R.drawable.hwbutton_default_small_emui));
        actionButton.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        actionButton.setFocusPathColor(
                appContext.getColor(com.huawei.uikit.hwbutton.R.color.hwbutton_focused_path_color));
        bindClickListener(actionButton, buttonBundle);
    }

    private void bindImages(Bundle params, boolean isRenew) {
        // A non-renew update rebinds images only when it carries a cover or a card icon. A renew
        // always rebinds both.
        if (!isRenew && !params.containsKey("cover")
                && !params.containsKey("cardIcon")) {
            return;
        }
        int iconSize = getResources().getDimensionPixelSize(R.dimen.card_travel_cover);
        // The cover comes from the built card bundle, while the icon below comes from the incoming
        // params.
        BundleUtils2.getParcelable(getCardBundle(), "cover")
                .ifPresent(parcelable -> setCoverBitmap(iconSize, parcelable));

        HwImageView view = findViewById(R.id.custom_content_icon);
        // The card icon is skipped in compact-height layouts.
        if (!isCompactHeight() && view != null) {
            BundleUtils2.getParcelable(params, "cardIcon")
                    .ifPresent(parcelable -> setIconBitmap(view, parcelable));
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        hotelTitleView = findViewById(R.id.title_hotel);
        noteView = findViewById(R.id.shop_info_text);
        // The action button is looked up by the time_countDown id.
        actionButton = findViewById(R.id.time_countDown);
        coverView = findViewById(R.id.cover);
    }

    @Override
    protected void updateViews(Bundle params, boolean isRenew) {
        super.updateViews(params, isRenew);
        Bundle cardBundle = getCardBundle();
        // Stops after the base update when the card bundle or either text view is missing, so
        // images, outline and button stay as they were.
        if (cardBundle == null || hotelTitleView == null || noteView == null) {
            return;
        }
        hotelTitleView.setText(
                BundleUtils2.getString(cardBundle, "TravelHotelTitle", ""));
        hotelTitleView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        noteView.setText(
                BundleUtils2.getString(cardBundle, "TravelNote", ""));
        noteView.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));

        bindImages(params, isRenew);
        applyCoverOutline();
        bindOperationButton(cardBundle);
        // Posted so the check runs after the next layout pass, when the view heights reflect the
        // new text.
        post(this::hideSubTextIfOverflow);
    }

    public TravelDrasaFenView(@NonNull Context context,
            AbstractDrasaFenDataClient client, DefaultCardLayoutAttr layoutAttrs) {
        super(context, client, layoutAttrs);
    }

    @Override
    protected int getLayoutResId() {
        // Wide cards inflate a separate layout; all other cards use the standard travel layout.
        return isWideLayout()
                ? R.layout.card_travel_wide_layout
                : R.layout.card_travel_layout;
    }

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
}
