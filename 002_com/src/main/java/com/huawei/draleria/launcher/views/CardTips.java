/*
 * Lays out a date-and-time card whose time text is centered on the car display. onFinishInflate
 * finds the time and date children and gives the time a digit font from assets. onLayout then
 * calls adjustViewPosition once the time has a measured width. That method moves the date-time
 * child by translation to the screen center, allowing for the status bar and, in landscape, the
 * dock. The positionAdjusted flag stops the adjustment from repeating once it has succeeded.
 */
package com.huawei.draleria.launcher.views;

import app.display.DisplayInfo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.common.layout.DateTimeView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.util3.DraleRiaLog;

import java.util.Optional;

import app.display6.CarDisplayUtils;

public class CardTips extends LinearLayout {
    private DateTimeView dateTimeView;

    private TextView timeView;

    private TextView dateView;

    private DefaultCardLayoutAttr statusBarHelper;

    /**
     * Becomes true only at the end of a successful adjustViewPosition; if the display is missing
     * it stays false, so the next layout pass tries again.
     */
    private boolean positionAdjusted = false;

    public CardTips(Context context) {
        this(context, null);
    }

    public CardTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void adjustViewPosition() {
        Optional<Display> optionalDisplay = CarDisplayUtils.getCarDisplay();
        // Without a car display there are no metrics to center against, so the method returns and
        // leaves positionAdjusted false.
        if (!optionalDisplay.isPresent()) {
            DraleRiaLog.warn("CardTips ", "adjustViewPosition is fail");
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display size, including areas taken by system decorations,
        // rather than the app window size.
        optionalDisplay.get().getRealMetrics(metrics);

        DisplayInfo displayInfo = new DisplayInfo(metrics.widthPixels, metrics.heightPixels,
                metrics.density);
        CarLayoutBaseAttrImpl layoutBaseAttr = new CarLayoutBaseAttrImpl(displayInfo);

        statusBarHelper = new DefaultCardLayoutAttr(layoutBaseAttr);
        int statusBarHeight = statusBarHelper.getStatusBarHeight();

        // The time text height is taken as a fixed 144dp rounded to pixels; at density 1.5 this is
        // (int) 216.5 = 216.
        int timeTextHeight = (int) (144 * metrics.density + 0.5f);
        // Measuring with UNSPECIFIED specs of size 0 gives the time text's natural width,
        // unconstrained by the parent.
        int viewSizeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        timeView.measure(viewSizeSpec, viewSizeSpec);
        int timeTextWidth = timeView.getMeasuredWidth();
        // For a 1920-pixel-wide display and a 600-pixel time text, this is (1920 - 600) / 2 = 660.
        int startPadding = (metrics.widthPixels - timeTextWidth) / 2;

        if (CarDisplayUtils.isLandscape()) {
            // In landscape, the dock's effective size is subtracted from the start offset.
            startPadding -= DockSizeManager.getInstance().getEffectiveDockSize();
        }

        // With a 720-pixel-tall display and the 216-pixel height above, this is (720 - 216) / 2 =
        // 252, less the status bar height.
        int topPadding = (metrics.heightPixels - timeTextHeight) / 2 - statusBarHeight;
        // center the time text on the screen
        View dateTimeViewChild = findViewById(R.id.dateTimeView);
        dateTimeViewChild.setTranslationX(startPadding);
        dateTimeViewChild.setTranslationY(topPadding);

        // At density 2 this is 12.5; it stays a float because setTranslationY accepts fractional
        // pixels.
        float movePx = 6.0f * metrics.density + 0.5f;
        // shift the date view up by 6dp
        if (dateView != null) {
            dateView.setTranslationY(-movePx);
        }
        positionAdjusted = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateTimeView = findViewById(R.id.dateTimeView);
        // Time and date are looked up inside the date-time view; either may be missing, which the
        // null checks here, in onLayout and in adjustViewPosition handle.
        timeView = dateTimeView.findViewById(R.id.dateTimeView_time);
        dateView = dateTimeView.findViewById(R.id.dateTimeView_date);

        if (timeView != null) {
            // A new typeface is loaded from the app assets on each inflation.
            Typeface typeface = Typeface.createFromAsset(this.getResources().getAssets(),
                    "fonts/HW-digit-Regular.ttf");
            timeView.setTypeface(typeface);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // timeView will be null if onFinishInflate not run
        if (!positionAdjusted && timeView != null && timeView.getMeasuredWidth() > 0) {
            // The measured-width check means adjustViewPosition never runs before the time text
            // has been measured with a nonzero width.
            adjustViewPosition();
        }
    }
}
