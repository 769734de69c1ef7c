/*
 * Turns DynamicIconData entries into calendar icon bitmaps in two ways. drawDynamicBitmap sizes a
 * bitmap from the first entry's drawable and paints each named layer at its offset.
 * createIconDrawable instead draws the day number, and the weekday name when one is given, as text
 * on a bitmap of a requested size. Text drawing scales every dimension resource by width/64, takes
 * colours from a content provider when it answers and from resources otherwise, and shrinks text
 * that is too wide down to a minimum size.
 */
package com.huawei.draleria.launcher.app.dynamic;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.StringUtils2;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Optional;

public class DynamicIconDrawer {
    public static Optional<Bitmap> drawDynamicBitmap(Context context, String packageName, DynamicIconData[] iconData) {
        if (iconData == null
                || iconData.length <= 0
                || context == null
                || packageName == null) {
            return Optional.empty();
        }
        Resources resources = context.getResources();
        // The first entry decides the canvas size, so if its drawable cannot be loaded no bitmap
        // is made, even when later layers exist.
        if (iconData[0] != null) {
            Drawable fullDrawable = DynamicIconData.loadDrawableSafely(resources, packageName, iconData[0].getName());
            if (fullDrawable != null) {
                int width = fullDrawable.getIntrinsicWidth();
                int height = fullDrawable.getIntrinsicHeight();

                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // Layers are drawn in array order, so later entries paint over earlier ones; a
                // layer whose drawable is missing is skipped.
                for (DynamicIconData data : iconData) {
                    drawLayer(resources, canvas, packageName, data);
                }
                return Optional.of(result);
            } else {
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    private static Paint createPaint(int color, float textSize, Typeface typeFace) {
        Paint paint = new Paint(1 | 256);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeFace);
        paint.setTextSize(textSize);
        return paint;
    }

    private static void drawDate(DynamicIconData[] iconData, int width, int height, Context context, Canvas canvas) {
        // A 64-pixel width is the reference size: a width of 128 gives a scale of 2.0, which
        // doubles every text size, padding, interval and shadow value below.
        float shadowScale = width / 64.0F;
        float dateTextSize = getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_date_size)
                        * shadowScale;
        float weekTextSize = getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.calendar_week_size) * shadowScale;
        Paint[] paints = new Paint[2];
        loadPaints(context, paints, dateTextSize, weekTextSize, shadowScale);
        // Each configured entry is parsed as an integer, with unparseable entries becoming 0, and
        // reformatted with the default locale's NumberFormat, so the digits follow the current
        // locale.
        String[] dates = getAppContext().getResources().getStringArray(R.array.calendar_date_names);
        for (int i = 0; i < dates.length; i++) {
            dates[i] = NumberFormat.getInstance().format(StringUtils2.parseIntOrZero(dates[i]));
        }
        // Text may use the full width minus the scaled padding on both sides; for example, width
        // 128 with 8 pixels of padding at scale 2 gives 128 - 8*2*2 = 96.
        float maxDateWidth =
                width
                        - getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_icon_padding)
                                * shadowScale
                                * 2;
        float minDateTextSize =
                getAppContext().getResources().getDimensionPixelSize(R.dimen.icon_dynamic_min_font_size) * shadowScale;
        // The day value is one-based, so day 15 reads dates[14].
        String dateStr = dates[iconData[0].getValue() - 1];
        if (paints[0].measureText(dateStr) > maxDateWidth) {
            fitTextSize(dateTextSize, minDateTextSize, maxDateWidth, paints[0], dateStr);
        }
        Rect bounds = new Rect();
        paints[0].getTextBounds(dateStr, 0, dateStr.length(), bounds);
        // A weekday below 1 selects the date-only layout. Subtracting half of the top and bottom
        // bounds moves the text's visual centre, not its baseline, to the canvas centre.
        if (iconData[1].getValue() < 1) {
            canvas.drawText(dateStr, width >> 1, (height >> 1) - (bounds.top >> 1) - (bounds.bottom >> 1), paints[0]);
        } else {
            // getWeekdays is indexed by Calendar weekday constants, with SUNDAY at 1, which lets
            // buildIconData pass DAY_OF_WEEK directly.
            String weekStr = DateFormatSymbols.getInstance().getWeekdays()[iconData[1].getValue()];
            if (paints[1].measureText(weekStr) > maxDateWidth) {
                fitTextSize(weekTextSize, minDateTextSize, maxDateWidth, paints[1], weekStr);
            }
            Rect weekBounds = new Rect();
            paints[1].getTextBounds(weekStr, 0, weekStr.length(), weekBounds);
            float weekDateInterval =
                    getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_week_date_interval)
                            * shadowScale;
            // Spare height is split evenly above and below the stacked week line, gap and date.
            // For example, height 128, week 20, date 40 and gap 8 leave 30 above and 30 below.
            int tempHeight = ((int) (height - weekBounds.height() - bounds.height() - weekDateInterval)) >> 1;
            // bounds.top is negative, so subtracting it puts the week text's top edge at
            // tempHeight; dateOffsetY likewise puts the date's bottom edge tempHeight above the
            // canvas bottom.
            int weekOffsetY = tempHeight - weekBounds.top;
            int dateOffsetY = height - tempHeight - bounds.bottom;
            int centerX = width >> 1;
            canvas.drawText(dateStr, centerX, dateOffsetY, paints[0]);
            canvas.drawText(weekStr, centerX, weekOffsetY, paints[1]);
        }
        setTextSizes(paints, weekTextSize, dateTextSize);
    }

    public static Optional<Drawable> createIconDrawable(
            DynamicIconData[] iconData, int width, int height, Context context) {
        // Exactly two entries are required, day first and weekday second, and the day must be at
        // least 1 because drawDate uses it as a one-based index.
        if (iconData == null
                || iconData.length != 2
                || iconData[0] == null
                || iconData[1] == null
                || iconData[0].getValue() < 1
                || context == null) {
            return Optional.empty();
        }
        // width and height are the background's intrinsic size and must be positive for
        // Bitmap.createBitmap.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawDate(iconData, width, height, context, canvas);

        return Optional.of(new BitmapDrawable(context.getResources(), result));
    }

    private static void drawLayer(
            Resources resources, Canvas canvas, String packageName, DynamicIconData iconData) {
        Drawable drawable = DynamicIconData.loadDrawableSafely(resources, packageName, iconData.getName());
        if (drawable == null) {
            return;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int l = iconData.getX();
        int t = iconData.getY();
        drawable.setBounds(l, t, l + width, t + height);
        drawable.draw(canvas);
    }

    private static void loadPaints(Context context, Paint[] paints, float dateTextSize, float weekTextSize,
            float shadowScale) {
        Bundle bundle = null;
        // query the color from the provider
        Uri getDynamicProviderUri = Uri.parse("content://com.huawei.launcher.provider.DynamicIconProvider/");
        ContentProviderClient client = null;
        try {
            // An unstable client keeps a crash in the provider process from taking this process
            // down, and the finally block closes it on every path.
            client = context.getContentResolver().acquireUnstableContentProviderClient(getDynamicProviderUri);
            if (client != null) {
                bundle = client.call("getDynamicIconRes", null, null);
            }
        } catch (IllegalArgumentException | SecurityException |
                RemoteException exception) {
            DraleRiaLog.error("DynamicIconDrawer ", "Get launcher dynamicIconProvider error");
        } finally {
            if (client != null) {
                client.close();
            }
        }
        int shadowColor = context.getResources().getColor(R.color.calendar_text_shadow_color, null);
        int whiteColor = context.getResources().getColor(R.color.draleria_date_color, null);
        int blackColor = context.getResources().getColor(R.color.calendar_black_color, null);
        // When the provider returns a bundle, its three colours replace the resource colours; on
        // any error or missing provider, the resource colours stay.
        if (bundle != null) {
            shadowColor = BundleUtils2.getInt(bundle, "calendar_dynamic_shadow");
            whiteColor = BundleUtils2.getInt(bundle, "calendar_dynamic");
            blackColor = BundleUtils2.getInt(bundle, "calendar_dynamic_date");
        }
        float shadowDx = getAppContext().getResources().getDimension(R.dimen.calendar_shadow_spx) * shadowScale;
        float shadowDy =
                getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_shadow_sdx) * shadowScale;
        // setShadowLayer takes radius, dx, dy and colour in that order, so here
        // calendar_shadow_sdy becomes the blur radius and calendar_shadow_spx the horizontal
        // offset.
        float shadowRadius =
                getAppContext().getResources().getDimensionPixelSize(R.dimen.calendar_shadow_sdy) * shadowScale;
        Typeface lightTf = Typeface.create("sans-serif-light", 0);
        Paint dateTextPaint = createPaint(blackColor, dateTextSize, lightTf);
        applyShadow(dateTextPaint, shadowRadius, shadowDx, shadowDy, shadowColor);
        Typeface cFont = Typeface.create("sans-serif-condensed", 0);
        Paint weekTextPaint = createPaint(whiteColor, weekTextSize, cFont);
        applyShadow(weekTextPaint, shadowRadius, shadowDx, shadowDy, shadowColor);
        // drawDate relies on this order: the date paint in slot 0 and the weekday paint in slot 1.
        paints[0] = dateTextPaint;
        paints[1] = weekTextPaint;
    }

    private static void setTextSizes(Paint[] paints, float weekTextSize, float dateTextSize) {
        paints[0].setTextSize(dateTextSize);
        paints[1].setTextSize(weekTextSize);
    }

    private static void fitTextSize(float fontSize, float minFontSize, float maxWidth, Paint paint,
            String text) {
        // Shrinks the text one pixel at a time while it is too wide. For example, with fontSize 20
        // and minimum 12, a fit at 17 leaves 17, while text still overflowing at 13 drops to 12
        // and stops. A starting size already below the minimum is kept unchanged.
        float fs = fontSize;
        float result = fs;
        paint.setTextSize(fs);
        // Shrink step by step until the text fits; stopping at the minimum applies the minimum size
        while (fs >= minFontSize && paint.measureText(text) > maxWidth) {
            fs = fs - 1.0F;
            if (fs <= minFontSize) {
                result = minFontSize;
                break;
            }
            paint.setTextSize(fs);
            result = fs;
        }
        paint.setTextSize(result);
    }

    private static Context getAppContext() {
        return CarApplication.getAppContext();
    }

    private static void applyShadow(Paint paint, float spx, float sdx, float sdy, int color) {
        paint.setShadowLayer(spx, sdx, sdy, color);
    }
}
