/*
 * Card view for IoT remote cards. It picks one of three layouts by card shape, binds its views and
 * focus outlines in initLayout, and fills them in updateViews from the stored card bundle using
 * the keys written by the data client. The shared controlVisible flag is set while updating and
 * also decides the knob focus order. The first focusable view is the control button while it is
 * shown and the on/off button otherwise, and the last is always the on/off button.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.iot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;
import com.huawei.uikit.hwimagebutton.widget.HwImageButton;

import app.util3.BundleUtils2;

import java.util.Optional;

/**
 * Card view for IoT remote cards: an icon, main and sub text, an optional control button and an
 * on/off button, all filled from the card bundle that IotDrasaFenDataClient builds.
 */
public class IotDrasaFenView extends BaseNewDrasaFenView {
    private HwImageView iconView;
    private HwImageButton controlButton;
    private HwImageButton onOffButton;
    private HwTextView mainTextView;
    private HwTextView subTextView;
    /**
     * Starts true, so applyControlVisibility only does work once a bundle with no control button
     * arrives.
     */
    private boolean controlVisible = true;

    public IotDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardClient, DefaultCardLayoutAttr layoutAttr) {
        super(context, cardClient, layoutAttr);
    }

    @Override
    protected int getLayoutResId() {
        // Wide is checked first, so a wide card uses the panorama layout even when its height is
        // compact.
        if (isWideLayout()) {
            return R.layout.new_iot_panorama;
        }
        if (isCompactHeight()) {
            return R.layout.new_iot_vertical_compact;
        }
        return R.layout.new_iot_vertical;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        this.iconView = findViewById(R.id.cardIcon);
        this.controlButton = findViewById(R.id.iot_card_control_button);
        this.onOffButton = findViewById(R.id.iot_card_on_off_button);
        this.mainTextView = findViewById(R.id.iot_tv_card_main_text);
        this.subTextView = findViewById(R.id.iot_tv_card_sub_text);
        setFocusDrawable(this.controlButton);
        setFocusDrawable(this.onOffButton);
    }

    @Override
    public boolean isFirstFocusView() {
        // With the control button hidden, the on/off button is both the first and the last focus
        // stop.
        if (this.controlVisible) {
            return this.controlButton != null && this.controlButton.hasFocus();
        }
        return this.onOffButton != null && this.onOffButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        return this.onOffButton != null && this.onOffButton.hasFocus();
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        return this.controlVisible ? Optional.ofNullable(this.controlButton) : Optional.ofNullable(this.onOffButton);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return Optional.ofNullable(this.onOffButton);
    }

    private void setFocusDrawable(HwImageButton button) {
        HwOutlineDrawable focusedOutlineDrawable = new HwFocusedOutlineDrawable(getContext(), null, button, button, true);
        int buttonCornerRadius = getResources().getDimensionPixelSize(R.dimen.new_iot_control_button_outline_corner_radius);
        // Wide cards use the person-image corner radius for the focus outline; other shapes use
        // the control button radius.
        focusedOutlineDrawable.setOutlineRadius(isWideLayout() ? getResources().getDimensionPixelSize(R.dimen.new_iot_card_person_image_corner_radius) : buttonCornerRadius);
        button.setForeground(focusedOutlineDrawable);
    }

    @Override
    protected void updateViews(Bundle params, boolean force) {
        super.updateViews(params, force);
        // Reads the stored card bundle rather than the incoming params.
        Bundle cardLayout = getCardBundle();
        if (cardLayout != null && this.mainTextView != null && this.subTextView != null) {
            // The control button is shown exactly when its button bundle is non-empty.
            applyControlVisibility(!BundleUtils2.getBundle(cardLayout, "zalriVexControlButton").isEmpty());
            this.mainTextView.setText(BundleUtils2.getString(cardLayout, "zalriVexMainText", ""));
            // Text colours are set again on every update from the current theme colours.
            this.mainTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_primary));
            String subText = BundleUtils2.getString(cardLayout, "zalriVexSubText", "");
            if (!subText.isEmpty()) {
                this.subTextView.setVisibility(View.VISIBLE);
                // Secondary colour is the default. A "zalriVexSubTextColor" value replaces it only
                // when it is above 0, and it is used as a colour resource id, so a stored 0 keeps
                // the secondary colour.
                this.subTextView.setTextColor(this.appContext.getColor(R.color.emui_color_text_secondary));
                if (cardLayout.containsKey("zalriVexSubTextColor")) {
                    int subTextColorId = BundleUtils2.getInt(cardLayout, "zalriVexSubTextColor");
                    if (subTextColorId > 0) {
                        this.subTextView.setTextColor(getContext().getColor(subTextColorId));
                    }
                }
                this.subTextView.setText(subText);
            } else {
                // GONE rather than INVISIBLE, so an empty sub text takes no space.
                this.subTextView.setVisibility(View.GONE);
            }
            AppCompatImageView appCompatImageView = this.iconView;
            if (appCompatImageView != null) {
                // A missing icon passes null, which clears any earlier bitmap.
                appCompatImageView.setImageBitmap(this.imageLoader.getCardIcon(cardLayout).orElse(null));
                this.iconView.setColorFilter(this.appContext.getColor(R.color.emui_color_fg));
                // The icon is fully opaque in dark mode and at 0.9 alpha in light mode.
                this.iconView.setAlpha(ThemeConfigManager.getInstance().isDarkMode() ? 1.0f : 0.9f);
            }
            loadButtonImages(cardLayout);
        }
    }

    private void loadButtonImages(Bundle params) {
        // Both buttons and the image loader are needed; otherwise no images or listeners are set.
        if (this.controlButton == null || this.onOffButton == null || this.imageLoader == null) {
            return;
        }
        Bundle rightIconBundle = BundleUtils2.getBundle(params, "zalriVexControlButton");
        // An empty button bundle leaves that button's earlier bitmap and listener in place.
        if (!rightIconBundle.isEmpty()) {
            Bitmap controlBitmap = this.imageLoader.getButtonIconImage(rightIconBundle);
            this.controlButton.setImageBitmap(controlBitmap);
            bindClickListener(this.controlButton, rightIconBundle);
        }
        Bundle onOffIconBundle = BundleUtils2.getBundle(params, "zalriVexOnOffButton");
        if (!onOffIconBundle.isEmpty()) {
            Bitmap onOffBitmap = this.imageLoader.getButtonIconImage(onOffIconBundle);
            this.onOffButton.setImageBitmap(onOffBitmap);
            bindClickListener(this.onOffButton, onOffIconBundle);
        }
    }

    private void applyControlVisibility(boolean visible) {
        int visibility;
        ImageButton imageButton;
        // Acts only when both buttons exist and the requested state differs; otherwise
        // controlVisible is not changed.
        if (this.onOffButton != null && (imageButton = this.controlButton) != null && visible != this.controlVisible) {
            this.controlVisible = visible;
            if (visible) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            imageButton.setVisibility(visibility);
            // Centred while the control button is shown, aligned to the start otherwise
            int gravity = this.controlVisible ? Gravity.CENTER_HORIZONTAL : Gravity.START;
            ((LinearLayout) findViewById(R.id.iot_card)).setGravity(gravity);
            // In the wide layout the icon is aligned the same way through its LinearLayout params.
            if (isWideLayout() && this.iconView != null && (this.iconView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.iconView.getLayoutParams();
                layoutParams.gravity = gravity;
                this.iconView.setLayoutParams(layoutParams);
            }
        }
    }
}
