/*
 * Renders a smart-home card from the bundle built by SmartHomeCardDataClient: a title, an optional
 * state line, an info image and one optional action button. initLayout must run before
 * updateViews, since it looks up the four child views that updateViews fills. Each update first
 * lets the base class apply shared data, then rebinds texts, the image and the button. The button
 * and the state line share space: when a button bundle is present the state text is hidden. Focus
 * handling exposes the button as both first and last focus target, and only while it is visible.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.smarthome;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.util3.BundleUtils2;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

/**
 * SmartHome service card view
 *
 */
public class SmartHomeDrasaFenView extends BaseNewDrasaFenView {
    private HwImageView infoImage;

    private HwTextView titleText;

    private HwTextView stateText;

    private HwButton actionButton;

    public SmartHomeDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient dataClient,
            DefaultCardLayoutAttr layoutAttr) {
        super(context, dataClient, layoutAttr);
    }


    /**
     * Loads the image by its id and tints it by style. For example, style 1 gets the foreground
     * colour at alpha 0.9 in a light theme and 1.0 in a dark one, while styles 0 and 2 get the
     * card background colour at full alpha. The view is hidden when the loader returns no bitmap.
     */
    private void bindSmartHomeImage(Bundle cardBundle) {
        if (cardBundle == null) {
            return;
        }

        int smartHomeImage = BundleUtils2.getInt(cardBundle, "smartHomeImage");
        Bitmap imageBitmap = imageLoader.loadBitmapById(smartHomeImage);
        int imageStyle = BundleUtils2.getInt(cardBundle, "infoImageStyle");
        if (imageStyle != 0 && imageStyle != 2) {
            infoImage.setColorFilter(appContext.getColor(R.color.emui_color_fg));
            float alpha = isThemeDark ? 1.0F : 0.9F;
            infoImage.setAlpha(alpha);
        } else {
            infoImage.setColorFilter(appContext.getColor(R.color.card_content_view_background_color));
            infoImage.setAlpha(1.0F);
        }

        if (imageBitmap != null) {
            infoImage.setVisibility(View.VISIBLE);
            infoImage.setImageBitmap(imageBitmap);
        } else {
            infoImage.setVisibility(View.GONE);
        }
        // A parcelable stored under the same key, if it is a Bitmap, then replaces the loaded
        // image.
        BundleUtils2.getParcelable(cardBundle, "smartHomeImage").ifPresent(
                this::bindImageBitmap);
    }

    /**
     * Only a Bundle is accepted as button data; anything else hides the button. When it is shown,
     * the state line is hidden and the bundle's text and click action are bound.
     */
    private void bindEventButtonBundle(Parcelable buttonBundle) {
        if (!(buttonBundle instanceof Bundle)) {
            actionButton.setVisibility(View.GONE);
            return;
        }
        stateText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        Bundle bundle = (Bundle) buttonBundle;
        actionButton.setText(bundle.getString(
                "text"));
        bindClickListener(actionButton, bundle);
    }

    private void bindImageBitmap(Parcelable imageBitmap) {
        if (!(imageBitmap instanceof Bitmap)) {
            return;
        }
        infoImage.setImageBitmap((Bitmap) imageBitmap);
    }

    /**
     * Resets the button to hidden with default colours and background on every update, so a card
     * whose new data has no button does not keep the previous one.
     */
    private void bindEventButton(Bundle cardBundle) {
        if (cardBundle == null) {
            return;
        }
        actionButton.setVisibility(View.GONE);
        actionButton.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        actionButton.setBackground(appContext.getDrawable(com.huawei.uikit.hwbutton.R.drawable.hwbutton_default_small_emui));
        BundleUtils2.getParcelable(cardBundle, "smartHomeEventButton").ifPresent(
                this::bindEventButtonBundle);
    }

    /**
     * The button is the only focusable child, and only while visible; otherwise no child is
     * offered.
     */
    @Override
    protected Optional<View> findFocusedChildFirst() {
        if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
            return Optional.of(actionButton);
        }
        return Optional.empty();
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return findFocusedChildFirst();
    }

    /**
     * True only when the visible button holds focus; isLastFocusView gives the same answer because
     * there is a single focus target.
     */
    @Override
    public boolean isFirstFocusView() {
        return actionButton != null && actionButton.getVisibility() == View.VISIBLE && actionButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        return isFirstFocusView();
    }

    /**
     * Wide layouts take priority over compact height; all other sizes use the third layout.
     */
    @Override
    protected int getLayoutResId() {
        if (isWideLayout()) {
            return R.layout.recommend_list_adapter_layout_2;
        }
        if (isCompactHeight()) {
            return R.layout.recommend_list_adapter_layout;
        }
        return R.layout.recommend_list_adapter_layout_3;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        titleText = findViewById(R.id.smart_home_service_title);
        stateText = findViewById(R.id.smart_home_service_state);
        actionButton = findViewById(R.id.smart_home_service_button);
        infoImage = findViewById(R.id.smart_home_service_image);
    }

    @Override
    protected void updateViews(Bundle cardBundleParams, boolean isChanged) {
        super.updateViews(cardBundleParams, isChanged);
        // Nothing is bound until initLayout has found the title and state views.
        if (titleText == null || stateText == null) {
            return;
        }
        Bundle cardBundle = getCardBundle();
        titleText.setText(BundleUtils2.getString(cardBundle, "smartHomeEventTitle"));
        titleText.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        String stateTxt = BundleUtils2.getString(cardBundle, "smartHomeEventState");
        // An empty or null state hides the line instead of leaving a blank row.
        if (TextUtils.isEmpty(stateTxt)) {
            stateText.setVisibility(View.GONE);
        } else {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(stateTxt);
        }
        stateText.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));
        // Image and button binding need the base class's imageLoader and the button view; if
        // either is missing only the texts are updated.
        if (imageLoader == null || actionButton == null) {
            return;
        }
        if (infoImage != null) {
            bindSmartHomeImage(cardBundle);
        }
        bindEventButton(cardBundle);
    }
}
