/*
 * Renders the flight card from the bundle built by FlightDrasaFenDataClient: a flight number, a
 * description, a departure date and an optional tinted image. The layout resource is picked from
 * the card's size mode, and initLayout binds the text and image views from it. updateViews needs
 * those three text views and otherwise logs a warning and returns. The image view is optional.
 * Text colours are reapplied on every update, and the flight number's colour depends on the layout
 * mode.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.intelligent.flight;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * DrasaFenView for handling flight card
 *
 */
public class FlightDrasaFenView extends BaseNewDrasaFenView {
    private HwTextView flightNumberView;
    private HwTextView descriptionView;
    private HwTextView departureDateView;
    private HwImageView flightImageView;

    public FlightDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
            DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
    }

    /**
     * Only a Bitmap is shown, tinted with the foreground colour and drawn at full alpha in a dark
     * theme or 0.9 in a light one. Any other Parcelable hides the image view.
     */
    private void showFlightImage(Parcelable flightImage) {
        if (flightImage instanceof Bitmap) {
            flightImageView.setVisibility(View.VISIBLE);
            flightImageView.setColorFilter(appContext.getColor(R.color.emui_color_fg));
            flightImageView.setAlpha(isThemeDark ? 1.0f : 0.9f);
            flightImageView.setImageBitmap((Bitmap) flightImage);
        } else {
            flightImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Wide is checked first, so a card that is both wide and compact in height gets the wide
        // layout. Any other card gets the standard flight layout.
        if (isWideLayout()) {
            return R.layout.fragment_flight_card_wide;
        } else if (isCompactHeight()) {
            return R.layout.fragment_flight_card_short;
        } else {
            return R.layout.fragment_flight_card;
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Each layout picked by getLayoutResId must define these ids, or the matching field stays
        // null and updateViews bails out or skips the image.
        flightNumberView = findViewById(R.id.today_reminder_title);
        descriptionView = findViewById(R.id.today_reminder_subtitle);
        departureDateView = findViewById(R.id.flight_departure_date);
        flightImageView = findViewById(R.id.flight_image);
    }

    @Override
    protected void updateViews(Bundle newBundle, boolean forceUpdate) {
        super.updateViews(newBundle, forceUpdate);
        // The image view is left out of this check, so a layout without an image still shows the
        // flight text.
        if (flightNumberView == null || descriptionView == null || departureDateView == null) {
            DraleRiaLog.warn("FlightDrasaFenView ", "Not initialized successfully.");
            return;
        }
        Bundle cardBundle = getCardBundle();
        // When the bundle has no flightImage, the image view is not touched and keeps whatever it
        // showed before.
        if (flightImageView != null) {
            BundleUtils2.getParcelable(cardBundle, "flightImage")
                    .ifPresent(flightImage -> showFlightImage(flightImage));
        }
        String flightNumber = BundleUtils2.getString(cardBundle, "flightNumber");
        // A null or empty flight number hides its view instead of showing blank text. A later
        // non-empty value makes it visible again.
        if (TextUtils.isEmpty(flightNumber)) {
            flightNumberView.setVisibility(View.GONE);
        } else {
            flightNumberView.setVisibility(View.VISIBLE);
            flightNumberView.setText(flightNumber);
        }
        // Description and date are always set, even when their keys are missing from the bundle.
        descriptionView.setText(BundleUtils2.getString(cardBundle, "flightDescription"));
        departureDateView.setText(BundleUtils2.getString(cardBundle, "flightDepartureDate"));

        int numberColor;
        // Standard is tested before wide: standard gives primary, wide gives tertiary, and any
        // other mode, such as a compact card, gives secondary.
        if (isStandardLayout()) {
            numberColor = R.color.emui_color_text_primary;
        } else if (isWideLayout()) {
            numberColor = R.color.emui_color_text_tertiary;
        } else {
            numberColor = R.color.emui_color_text_secondary;
        }
        flightNumberView.setTextColor(appContext.getColor(numberColor));
        descriptionView.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));
        departureDateView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
    }
}
