/*
 * Card view for an ongoing call, showing caller name, number, duration and one hang-up button. The
 * base class calls initLayout to find the views, then updateViews with each new bundle.
 * updateViews writes whichever texts are present and adjusts the layout once, on the first
 * non-null name. It also rebinds the button from the first entry of the buttons array. A button
 * click is handed to TaskExecutor, which either sends the button's action back to the card's
 * package or starts its activityIntent on the car display. The hang-up button is both the first
 * and the last focus target.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.incall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import java.util.Optional;

public class InCallDrasaFenView extends BaseNewDrasaFenView {
    private TextView nameView;
    private TextView numView;
    private TextView durationView;
    private HwImageButton handupButton;
    private String packageName;
    /**
     * Copied from the data client at construction. With no client, cardId stays 0 and packageName
     * stays null.
     */
    private int cardId;
    private boolean isPrilavia = false;
    /**
     * Set by adjustLayout, so the layout changes only once per view even if later updates bring a
     * different number.
     */
    private boolean hasAdjustedLayout = false;

    public InCallDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
                                DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
        if (cardDataClient != null) {
            cardId = cardDataClient.getCardId();
            packageName = cardDataClient.getPackageName();
        }
        // TextUtils.equals is null-safe, so a null package is simply not Prilavia.
        if (TextUtils.equals("com.huawei.prilavia", packageName)) {
            isPrilavia = true;
        }
    }

    private void performCardAction(boolean useCardAction, Bundle action, Bundle intentBundle) {
        DraleRiaLog.info("InCallDrasaFenView ", "Click card button, isAction = " + useCardAction);
        if (useCardAction) {
            // The action bundle already carries the card id added in setupButtonClick.
            ThirdAppControllerUtil.callBack(packageName, action, "DraleRiaCallBack");
        } else {
            // intentBundle is the whole button entry, so activityIntent is read from the button,
            // not from the card bundle.
            Intent intent = getIntentOrEmpty(intentBundle, "activityIntent");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CarDisplayUtils.startActivitySafely(getContext(), intent);
        }
    }

    private void setupButtonClick(Bundle button, View view) {
        Bundle action = BundleUtils2.getBundleOrEmpty(button, "action");
        // A non-empty action bundle selects the callback path. An empty one falls back to
        // launching the button's activityIntent.
        boolean showAction = !action.isEmpty();
        if (showAction) {
            // The card id goes into the same bundle that performCardAction later passes to the
            // callback, so it travels with it.
            action.putInt("cardId", cardId);
        }
        view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        view.setFocusable(true);
        view.setOnClickListener(v ->
                onCardClick(showAction, action, button, v));
    }

    private void bindButtons() {
        Parcelable[] buttons = BundleUtils2.getParcelableArray(getCardBundle(),
                "buttons");
        if (buttons == null || buttons.length == 0) {
            return;
        }
        // Only the first button is shown. A non-Bundle entry binds nothing and leaves the previous
        // icon and listener.
        if (!(buttons[0] instanceof Bundle)) {
            return;
        }
        Bundle button = (Bundle) buttons[0];
        Bitmap bitmap = imageLoader.getButtonIconImage(button);
        int btnSize;
        if (isWideLayout()) {
            btnSize = getContext().getResources().getDimensionPixelOffset(R.dimen.accept_btn_size_side);
        } else {
            btnSize = getContext().getResources().getDimensionPixelOffset(R.dimen.accept_btn_size_main);
        }
        // Scaled to a square of the layout's button size. If scaling returns null, the old image
        // stays but the background and click handler are still set.
        Bitmap scaledBitmap = BitmapHelper.scaleBitmap(bitmap, btnSize, btnSize);
        if (scaledBitmap != null) {
            // Setting the display's density makes the bitmap draw at its pixel size instead of
            // being rescaled for density.
            scaledBitmap.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
            handupButton.setImageBitmap(scaledBitmap);
        }
        handupButton.setBackground(appContext.getDrawable(R.drawable.hwimagebutton_circle_handup_emui));
        setupButtonClick(button, handupButton);
    }

    private void adjustLayout(String name, String num) {
        if (!isWideLayout()) {
            // In the narrow layout, a Prilavia call with no number only hides the number row.
            if (isPrilavia && TextUtils.isEmpty(num)) {
                numView.setVisibility(View.GONE);
            }
            hasAdjustedLayout = true;
            return;
        }

        // In the wide layout, a Prilavia call with no number collapses to the title alone. Every
        // other call gets the computed bottom margin on the number.
        if (isPrilavia && TextUtils.isEmpty(num)) {
            applyTitleOnlyLayout();
        } else {
            applyDefaultMargin();
        }
        hasAdjustedLayout = true;
    }

    private void applyTitleOnlyLayout() {
        View bottomLayout = findViewById(R.id.bottom_layout);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }

        View titleLayout = findViewById(R.id.title_layout);
        if (titleLayout != null) {
            ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
            // The title drops its fixed height and weight so it wraps its content once the bottom
            // row is gone.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = 0;
            }
            titleLayout.setLayoutParams(params);
        }

        LinearLayout rootLayout = findViewById(R.id.caller_bottom_layout);
        if (rootLayout != null) {
            rootLayout.setGravity(Gravity.CENTER);
            // Centre gravity with a weight sum of 0 centres what is left of the row.
            rootLayout.setWeightSum(0);
        }

        ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            // Removing the start and bottom alignment rules frees the name from the parent's
            // bottom-start corner, so the centring can take effect.
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            nameView.setLayoutParams(layoutParams);
        }
    }

    private void applyDefaultMargin() {
        // Takes the card height minus margin_m and the content paddings, halves it, subtracts
        // call_card_margin, halves again and rounds by adding 0.5 before the int cast. For
        // example, height 200, margin_m 16, paddings 12 and 12, and call_card_margin 20 give ((160
        // / 2 − 20) / 2) + 0.5 = 30.5, which becomes 30.
        int margin = (int) ((((mCardHeight - getContext().getResources().getDimensionPixelOffset(
                R.dimen.margin_m)
                - contentLayout.getPaddingTop() - contentLayout.getPaddingBottom()) / 2.0f
                - getContext().getResources().getDimensionPixelOffset(R.dimen.call_card_margin)) / 2.0f) + 0.5f);
        ViewGroup.LayoutParams layoutParams = numView.getLayoutParams();
        // Without margin params there is nowhere to put the value, so the number keeps the margin
        // from its layout.
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
        params.bottomMargin = margin;
        numView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutResId() {
        return isWideLayout() ? R.layout.incall_wide_card_view : R.layout.incall_card_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        nameView = findViewById(R.id.call_name);
        numView = findViewById(R.id.call_number);
        durationView = findViewById(R.id.call_time);
        handupButton = findViewById(R.id.handup_call_button);
    }

    @Override
    protected void updateViews(Bundle bundle, boolean isNew) {
        super.updateViews(bundle, isNew);
        Bundle cardBundle = getCardBundle();
        if (cardBundle == null) {
            return;
        }
        String num = BundleUtils2.getString(cardBundle, "num", null);
        // A null field leaves the previous text, so an update without a number keeps the last one
        // shown. The colours are reapplied either way.
        if (num != null) {
            numView.setText(num);
        }
        numView.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));

        String name = BundleUtils2.getString(cardBundle, "name", null);
        if (name != null) {
            nameView.setText(name);
            // The layout is adjusted only on the first update that carries a name, using the
            // number from that same update. A number that arrives later does not undo the
            // title-only layout.
            if (!hasAdjustedLayout) {
                adjustLayout(name, num);
            }
        }
        nameView.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));
        String duration = BundleUtils2.getString(cardBundle, "duration", null);
        if (duration != null) {
            durationView.setText(duration);
        }
        durationView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
        // Runs on every update, replacing the button's click listener each time.
        bindButtons();
    }

    private void onCardClick(boolean useCardAction, Bundle action, Bundle intentBundle, View view) {
        // The action runs through TaskExecutor rather than directly in the click handler.
        TaskExecutor.getInstance().submit(() ->
                performCardAction(useCardAction, action, intentBundle));
    }

    @Override
    protected Optional<View> findFocusedChildFirst() {
        // The hang-up button is the only focus target, so it is returned as both first and last.
        // It is empty before initLayout has run.
        return Optional.ofNullable(handupButton);
    }

    @Override
    protected Optional<View> findFocusedChildLast() {
        return Optional.ofNullable(handupButton);
    }

    @Override
    public boolean isFirstFocusView() {
        // Both focus checks test the same button, so focus on it counts as being at either end.
        return handupButton != null && handupButton.hasFocus();
    }

    @Override
    public boolean isLastFocusView() {
        return handupButton != null && handupButton.hasFocus();
    }
}
