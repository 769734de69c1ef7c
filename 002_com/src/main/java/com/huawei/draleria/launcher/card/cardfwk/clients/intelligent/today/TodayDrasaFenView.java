/*
 * Renders the today card: an event title, an address, an optional tinted info image and one image
 * button bound to the button bundle from TodayDrasaFenDataClient. Focus handling treats that
 * button as the card's single focusable child, so it counts as both first and last. updateViews
 * needs all four views bound by initLayout, and skips the whole update with a warning if any of
 * them is missing. The button icon is scaled to a size set by the layout mode before it is shown.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.intelligent.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import java.util.Optional;

/**
 * DrasaFenView for handling today card
 *
 */
public class TodayDrasaFenView extends BaseNewDrasaFenView {
    private HwImageView infoImageView;
    private HwTextView titleView;
    private HwTextView addressView;
    private HwImageButton buttonView;

    public TodayDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
            DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
    }

    /**
     * Unlike the flight view, a non-Bitmap value leaves the image view as it was instead of hiding
     * it.
     */
    private void showInfoImage(Parcelable infoImage) {
        if (infoImage instanceof Bitmap) {
            infoImageView.setColorFilter(appContext.getColor(R.color.emui_color_fg));
            infoImageView.setAlpha(isThemeDark ? 1.0f : 0.9f);
            infoImageView.setImageBitmap((Bitmap) infoImage);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Only wide versus standard matters here. Compact height has no layout of its own.
        if (isWideLayout()) {
            return R.layout.fragment_today_card_wide;
        } else {
            return R.layout.fragment_today_card;
        }
    }

    @Override
    public boolean isFirstFocusView() {
        // The button is the only focus target, so having focus makes it both the first and the
        // last focus view.
        return (buttonView != null) && buttonView.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        return (buttonView != null) && buttonView.hasFocus();
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        // No child is offered when the button is missing or not visible.
        if (buttonView == null || buttonView.getVisibility() != View.VISIBLE) {
            return Optional.empty();
        }
        return Optional.of(buttonView);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        if (buttonView == null || buttonView.getVisibility() != View.VISIBLE) {
            return Optional.empty();
        }
        return Optional.of(buttonView);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The info image uses the flight_image id, so the today layouts must define that id.
        infoImageView = findViewById(R.id.flight_image); // imageview
        addressView = findViewById(R.id.today_station);
        titleView = findViewById(R.id.today_event_title);
        buttonView = findViewById(R.id.today_notification);
    }

    @Override
    protected void updateViews(Bundle newBundle, boolean forceUpdate) {
        super.updateViews(newBundle, forceUpdate);
        // All four views are required. If any one is missing, nothing on the card is updated.
        if (infoImageView == null
                || addressView == null
                || titleView == null
                || buttonView == null) {
            DraleRiaLog.warn("TodayDrasaFenView ", "Not initialized successfully.");
            return;
        }
        Bundle cardBundle = getCardBundle();
        // A missing infoImage key keeps the previously shown image.
        BundleUtils2.getParcelable(cardBundle, "infoImage")
                .ifPresent(infoImage -> showInfoImage(infoImage));

        titleView.setText(BundleUtils2.getString(cardBundle, "todayEventTitle"));
        titleView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));

        addressView.setText(BundleUtils2.getString(cardBundle, "todayEventAddress"));
        addressView.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));

        Bundle buttonBundle = BundleUtils2.getBundle(cardBundle, "todayEventButton");
        Bitmap buttonBitmap = imageLoader.getButtonIconImage(buttonBundle);
        // When no icon bitmap is obtained, the button keeps its earlier image and no click
        // listener is bound on this update.
        if (buttonBitmap != null) {
            // The icon is scaled to a square whose side is the layout-specific dimension in
            // pixels, for example width by width.
            int sizeId = isWideLayout() ? R.dimen.card_button_wide_layout_size
                    : R.dimen.card_button_standard_layout_size;
            int buttonWidth = getResources().getDimensionPixelSize(sizeId);
            Bitmap bitmap = BitmapHelper.scaleBitmap(buttonBitmap, buttonWidth, buttonWidth);
            // The bitmap's density is set to the car display's density, so Android draws it at the
            // scaled pixel size and does not rescale it again.
            bitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
            buttonView.setImageBitmap(bitmap);
            bindClickListener(buttonView, buttonBundle);
        }

        // The circular background is applied on every update, whether or not an icon was found.
        buttonView.setBackground(appContext.getDrawable(R.drawable.hwimagebutton_circle_default_emui));
    }
}
