/*
 * Displays a calendar card with an optional tinted picture and an event date, time and title, in
 * one of three layouts chosen by the card's shape. initLayout binds the views, and updateViews
 * fills them from the bundle that CalendarCardDataClient builds. The title size and the bottom
 * margin of a placeholder view change depending on whether a date is present.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * 日程卡片视图，继承于{@link BaseNewDrasaFenView}，负责加载与设置数据
 */
public class CalendarDrasaFenView extends BaseNewDrasaFenView {
    private static final String TAG = "CalendarDrasaFenView ";

    private HwImageView calendarImageView;

    private HwTextView dateTextView;

    private HwTextView timeTextView;

    private HwTextView titleTextView;

    public CalendarDrasaFenView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
            DefaultCardLayoutAttr cardSizeAttr) {
        super(context, cardDataClient, cardSizeAttr);
    }

    @Override
    protected int getLayoutResId() {
        if (isWideLayout()) {
            return R.layout.remote_card_calendar_view_wide_43;
        } else if (isCompactHeight()) {
            return R.layout.remote_card_calendar_view_43;
        } else {
            return R.layout.remote_card_calendar_view_169;
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        dateTextView = findViewById(R.id.card_calendar_date);
        timeTextView = findViewById(R.id.card_calendar_time);
        titleTextView = findViewById(R.id.card_calendar_title);
        calendarImageView = findViewById(R.id.card_image_view);
    }

    @Override
    protected void updateViews(Bundle cardStyle, boolean isJustAlpha) {
        super.updateViews(cardStyle, isJustAlpha);
        // The three text views are required; the image view is optional and is simply skipped when
        // the layout has none.
        if (dateTextView == null || timeTextView == null || titleTextView == null) {
            DraleRiaLog.warn(TAG, "Not initialized successfully.");
            return;
        }

        final Bundle cardBundle = getCardBundle();
        // 加载图片
        if (calendarImageView != null) {
            loadCalendarImage(cardBundle);
        }

        final String eventDate = BundleUtils2.getString(cardBundle, "calendarEventDate");
        int marginBottomRes;
        // An empty date hides the date line and enlarges the title: wide layouts use
        // card_lunar_item_bigger_size, the others the remote_calendar_card_169 title size, with
        // the lunar image margin below the placeholder.
        if (TextUtils.isEmpty(eventDate)) {
            dateTextView.setVisibility(View.GONE);
            titleTextView.setAutoTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    isWideLayout()
                            ? getResources().getDimensionPixelSize(R.dimen.card_lunar_item_bigger_size)
                            : getResources().getDimensionPixelSize(R.dimen.remote_calendar_card_169_title_text_size)
            );
            marginBottomRes = R.dimen.card_lunar_image_bottom_margin;
        } else {
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(eventDate);
            // The date colour is primary in the standard layout, otherwise tertiary in a dark
            // theme and secondary in a light one.
            dateTextView.setTextColor(appContext.getColor(isStandardLayout() ? R.color.emui_color_text_primary :
                    (isThemeDark ? R.color.emui_color_text_tertiary : R.color.emui_color_text_secondary)));
            // With a date, wide layouts use note_icon_size_special for the title, compact ones
            // card_lunar_item_bigger_size, and the rest the remote_calendar_card_169 title size.
            titleTextView.setAutoTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    isWideLayout()
                            ? getResources().getDimensionPixelSize(R.dimen.note_icon_size_special)
                            : isCompactHeight()
                            ? getResources().getDimensionPixelSize(R.dimen.card_lunar_item_bigger_size)
                            : getResources().getDimensionPixelSize(R.dimen.remote_calendar_card_169_title_text_size)
            );
            marginBottomRes = R.dimen.calendar_title_bottom_margin;
        }
        // 宽形态不设置底部间距
        if (!isWideLayout()) {
            // The lookup result is used without a null check, so every non-wide layout must
            // contain remote_placeholder_layout.
            View remotePlaceholderLayout = findViewById(R.id.remote_placeholder_layout);
            ViewGroup.LayoutParams layoutParams = remotePlaceholderLayout.getLayoutParams();
            // The margin is only applied when the placeholder sits in a LinearLayout; other parent
            // layouts keep their own params.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin =
                        getResources().getDimensionPixelOffset(marginBottomRes);
                remotePlaceholderLayout.setLayoutParams(layoutParams);
            }
        }
        // Time and title are set on every update, including null values from a missing key.
        timeTextView.setText(BundleUtils2.getString(cardBundle, "calendarEventTime"));
        timeTextView.setTextColor(appContext.getColor(R.color.emui_color_text_secondary));
        titleTextView.setText(BundleUtils2.getString(cardBundle, "calendarEventTitle"));
        titleTextView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
    }

    private void setCalendarImage(Parcelable calendarImage) {
        // Anything other than a Bitmap hides the image view; a missing key never reaches here, so
        // the view keeps its previous visibility.
        if (!(calendarImage instanceof Bitmap calendarBitmap)) {
            calendarImageView.setVisibility(View.GONE);
            return;
        }
        // Setting the bitmap's density to the car display density makes Android scale it for that
        // screen; this changes the bitmap object taken from the bundle.
        calendarBitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());

        calendarImageView.setVisibility(View.VISIBLE);
        // 加载图片
        calendarImageView.setColorFilter(appContext.getColor(R.color.emui_color_fg));
        // Full opacity in a dark theme, 0.9 otherwise.
        calendarImageView.setAlpha(isThemeDark ? 1.0f : 0.9f);
        calendarImageView.setImageBitmap(calendarBitmap);
    }

    private void loadCalendarImage(Bundle cardBundle) {
        BundleUtils2.getParcelable(cardBundle, "calendarImage").ifPresent(this::setCalendarImage);
    }
}
