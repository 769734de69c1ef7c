package app.router;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;

import app.display6.CarDisplayUtils;

import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwswitch.R;

import java.util.Locale;

/**
 * <p>Title: UiHelper</p>
 * <p>Description: DraleRia ui auxiliary class</p>
 */

public class UiHelper {
    /**
     * Set the left and right margins of the view.
     *
     * @param view        view
     * @param marginStart Left margin length
     * @param marginEnd   Right margin length
     */
    public static void setHorizontalMargins(View view, int marginStart, int marginEnd) {
        // Zero width and height mean "leave the size unchanged", so only the start and end margins
        // are written.
        setSizeAndHorizontalMargins(view, 0, 0, marginStart, marginEnd);
    }

    /**
     * Set the left and right margins and size of the view.
     *
     * @param view        view
     * @param width       width
     * @param height      height
     * @param marginStart Left margin length
     * @param marginEnd   Right margin length
     */
    public static void setSizeAndHorizontalMargins(View view, int width, int height, int marginStart,
            int marginEnd) {
        if (view == null) {
            return;
        }
        LayoutParams layoutParams = view.getLayoutParams();
        // A zero argument is a sentinel for "keep the current value", so this method cannot set a
        // width or height of 0.
        if (width != 0) {
            layoutParams.width = width;
        }
        if (height != 0) {
            layoutParams.height = height;
        }
        // Start and end margins are only applied when the parent uses margin params; otherwise
        // they are silently dropped, but the size change still goes through.
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.setMarginStart(marginStart);
            marginLayoutParams.setMarginEnd(marginEnd);
        }
        // The params object is re-set so the view requests a new layout; changing its fields alone
        // would not trigger one.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Set the margins of the view.
     *
     * @param view            view
     * @param leftMargin      Left margin length
     * @param topMargin       Top margin length
     * @param rightMargin     Right margin length
     * @param bottomMargin    Bottom margin length
     */
    public static void setMargins(View view, int leftMargin, int topMargin, int rightMargin,
                                   int bottomMargin) {
        if (view == null) {
            return;
        }
        LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            // These are absolute left and right margins, unlike the start and end margins set
            // above, so they do not flip in right-to-left layouts.
            marginLayoutParams.leftMargin = leftMargin;
            marginLayoutParams.topMargin = topMargin;
            marginLayoutParams.rightMargin = rightMargin;
            marginLayoutParams.bottomMargin = bottomMargin;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Set the top and bottom margins of the view.
     *
     * @param view         view
     * @param topMargin    Top margin length
     * @param bottomMargin Bottom margin length
     */
    public static void setVerticalMargins(View view, int topMargin, int bottomMargin) {
        // A height of 0 leaves the current height untouched.
        setHeightAndVerticalMargins(view, topMargin, bottomMargin, 0);
    }

    /**
     * Set the top and bottom margins and height of the view.
     *
     * @param view         view
     * @param topMargin    Top margin length
     * @param bottomMargin Bottom margin length
     * @param height       height
     */
    public static void setHeightAndVerticalMargins(View view, int topMargin, int bottomMargin, int height) {
        if (view == null) {
            return;
        }
        LayoutParams layoutParams = view.getLayoutParams();
        if (height != 0) {
            layoutParams.height = height;
        }
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = topMargin;
            marginLayoutParams.bottomMargin = bottomMargin;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Set the size of the view.
     *
     * @param view        view
     * @param width       width
     * @param height      height
     */
    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        LayoutParams layoutParams = view.getLayoutParams();
        if (height != 0) {
            layoutParams.height = height;
        }
        if (width != 0) {
            layoutParams.width = width;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Get the view pixel size.
     *
     * @param context    Context
     * @param dimenResId dimenId
     * @return the view pixel size.
     */
    public static int getDimenPixelSize(Context context, @DimenRes int dimenResId) {
        // The pixel value is scaled by the car display factor and truncated to an int, so it can
        // differ from Resources.getDimensionPixelSize.
        float scaleFactor = CarDisplayUtils.getScaleFactor(context);
        return (int) CarDisplayUtils.getScaledDimension(context, scaleFactor, dimenResId);
    }

    /**
     * Check if current language is chinese.
     *
     * @return true if is chinese.
     */
    public static boolean isChineseLocale() {
        String language = Locale.getDefault().getLanguage();
        return language.endsWith("zh");
    }

    public static int measureTextHeight(Context context, float textSize) {
        if (context == null) {
           return 0;
        }
        HwTextView textView = new HwTextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // The text size is taken in raw pixels, with no sp scaling applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A measure spec of 0 is UNSPECIFIED, so the view reports the natural height of one line
        // at this text size.
        textView.measure(0, 0);
        return textView.getMeasuredHeight();
    }

    public static int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height runs from the font's top to its bottom, which includes room for accents and
        // descenders, and is truncated to an int.
        return (int) (fm.bottom - fm.top);
    }

    public static StateListDrawable createSwitchBackground(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // With no context, the result has no states and draws nothing.
        if (context == null) {
            return drawable;
        }
        // The checked and unchecked bitmaps both use the same dimensions, so the switch keeps its
        // size when it toggles.
        drawable.addState(new int[]{android.R.attr.state_checked},
            createBitmapDrawable(context,
                R.drawable.hwswitch_checked_bg,
                getDimenPixelSize(context,
                    app.R.dimen.car_switch_bg_width),
                getDimenPixelSize(context,
                    app.R.dimen.car_switch_bg_height)));
        // A negative attribute matches the "not checked" state.
        drawable.addState(new int[]{-android.R.attr.state_checked},
            createBitmapDrawable(context,
            app.R.drawable.hwswitch_unchecked_bg,
                getDimenPixelSize(context,
                    app.R.dimen.car_switch_bg_width),
                getDimenPixelSize(context,
                    app.R.dimen.car_switch_bg_height)));
        return drawable;
    }

    public static BitmapDrawable createBitmapDrawable(Context context, int drawableId, int width,
            int height) {
        //Create a Bitmap with specified size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap carries the car display density so it scales for that screen rather than for
        // the phone.
        bitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        // An id of 0 or below, or a missing context, yields a transparent bitmap of the requested
        // size. Bitmap.createBitmap above throws if the width or height is 0 or less.
        if (context == null || drawableId <= 0) {
            return new BitmapDrawable(null, bitmap);
        }
        Drawable drawable = context.getDrawable(drawableId);
        if (drawable == null) {
            return new BitmapDrawable(null, bitmap);
        }
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        BitmapDrawable createdDrawable = new BitmapDrawable(null, bitmap);
        //Use the car display density as the target density.
        createdDrawable.setTargetDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        return createdDrawable;
    }
}
