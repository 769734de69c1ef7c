/*
 * Draws a ring stroked with a sweep gradient, with either one character or a gradient-filled icon
 * inside it. The icon and colour array are static and loaded once, while the single colours and
 * stroke width are re-read on every construction. setText reduces any raw text to one character;
 * text that yields none leaves the icon in place. Each draw paints the ring both onto the canvas
 * and onto a fresh bitmap of the bounds' size, then paints the inner content.
 */
package app.avatar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.draleria.R;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 渐变圆环类
 *
 */
public class SweepRingDrawable extends Drawable {
    private static final String TAG = "SweepTitleDrawable";
    /**
     * Static, so every instance shares this scratch rectangle.
     */
    private static final Rect textBounds = new Rect();
    private static volatile Drawable avatarDrawable;
    private static volatile TypedArray gradientColors;
    private static volatile int defaultColor;
    private static volatile int textColor;
    private static volatile int avatarTint;
    private static volatile int gradientStart;
    private static volatile int gradientEnd;
    private static volatile float strokeWidth;
    private final Paint paint = new Paint();
    private float textScale = 1F;
    private Bitmap cacheBitmap;
    private String text;
    private int[] sweepColors;
    private float[] stops;

    public SweepRingDrawable(Resources res, int type) {
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // With no resources nothing is loaded, textScale stays 1 and sweepColors stays null.
        if (res == null) {
            DraleRiaLog.warn(TAG, "SweepTitleDrawable constructor res is null.");
            return;
        }
        // Type 1 takes the middle title size; any other value takes the big one.
        if (type == 1) {
            textScale = res.getFraction(R.fraction.app_sender_middle_title_font_size, 1, 1);
        } else {
            textScale = res.getFraction(R.fraction.app_sender_big_title_font_size, 1, 1);
        }
        loadResources(res);
    }

    private void drawAvatar(Canvas canvas) {
        int width = avatarDrawable.getIntrinsicWidth();
        int height = avatarDrawable.getIntrinsicHeight();
        paint.setStyle(Paint.Style.FILL);
        textBounds.set(0, 0, width, height);
        avatarDrawable.setTint(avatarTint);
        // The icon is re-tinted and converted on every draw.
        Optional<Bitmap> bitmap = AvatarCache.drawableToBitmap(avatarDrawable);
        if (!bitmap.isPresent()) {
            DraleRiaLog.error(TAG, "drawAvatar avatar is null");
            return;
        }
        BitmapShader bitmapShader =
                new BitmapShader(bitmap.get(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        LinearGradient linearGradient =
                new LinearGradient(0, 0, width, height, gradientStart, gradientEnd, Shader.TileMode.CLAMP);

        ComposeShader composeShader =
                new ComposeShader(bitmapShader, linearGradient, new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        paint.setShader(composeShader);
        // Drawn at the canvas origin at the icon's intrinsic size, not inside the bounds.
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(null);
    }

    private void drawText(Canvas canvas, Rect bounds) {
        int r;
        // r is the shorter side, so text size scales with the ring's inner space.
        if (bounds.width() < bounds.height()) {
            r = bounds.width();
        } else {
            r = bounds.height();
        }
        paint.setTextSize(textScale * r);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        int alpha = paint.getAlpha();
        paint.setColor(textColor);
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);
        canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() - textBounds.exactCenterY(), paint);
        // The paint alpha is restored so the ring drawn later keeps the drawable alpha.
        paint.setAlpha(alpha);
    }

    /**
     * 从文本提取首字母
     *
     * @param rawText 文本
     */
    private void extractText(String rawText) {
        if (rawText == null || rawText.length() <= 0) {
            return;
        }
        // The last character in U+4E00..U+9FA5 wins, scanning backwards.
        for (int i = rawText.length() - 1; i >= 0; i--) {
            Character character = rawText.charAt(i);
            if (character >= 0x4e00 && character <= 0x9fa5) {
                text = String.valueOf(character);
                return;
            }
        }
        // Failing that, only an ASCII letter first character is used, upper-cased, e.g. "anna"
        // gives "A"; otherwise text keeps its previous value.
        Character character = rawText.charAt(0);
        if (isLatinLetter(character)) {
            text = String.valueOf(Character.toUpperCase(character));
        }
    }

    private void loadResources(Resources res) {
        if (avatarDrawable == null) {
            avatarDrawable = res.getDrawable(R.drawable.ic_sender_special);
        }
        if (gradientColors == null) {
            gradientColors = res.obtainTypedArray(R.array.app_sender_colors);
        }
        defaultColor = res.getColor(R.color.app_sender_edits_default_color);
        avatarTint = res.getColor(R.color.app_sender_edits_avatar_tint);
        textColor = res.getColor(R.color.app_sender_edits_text_color);
        gradientStart = res.getColor(R.color.app_sender_edits_gradient_start);
        gradientEnd = res.getColor(R.color.app_sender_edits_gradient_end);
        strokeWidth = res.getDimensionPixelSize(R.dimen.app_sender_edits_stroke_width);
        // SweepGradient needs as many colours as the four stops below, so the colour array must
        // hold exactly four entries.
        sweepColors = new int[gradientColors.length()];
        for (int i = 0, sz = gradientColors.length(); i < sz; i++) {
            sweepColors[i] = gradientColors.getColor(i, defaultColor);
        }
        stops = new float[] {0F, 0.5F, 0.8F, 1F};
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (canvas == null) {
            DraleRiaLog.warn(TAG, "draw canvas is null.");
            return;
        }
        float width = strokeWidth;
        paint.setStrokeWidth(width);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Ring coordinates are relative to the canvas origin, not bounds.left and bounds.top.
        Rect bounds = getBounds();
        // A new bitmap is made on every draw. Empty bounds draw nothing.
        if (bounds.isEmpty()) {
            return;
        }
        cacheBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        SweepGradient sweepGradient =
                new SweepGradient(bounds.width() / 2F, bounds.height() / 2F, sweepColors, stops);
        paint.setShader(sweepGradient);
        // Inset by half the stroke so the ring stays inside the bounds, e.g. 100x100 with stroke 8
        // gives 4..96.
        RectF rect =
                new RectF(width / 2F, width / 2F, bounds.width() - width / 2F, bounds.height() - width / 2F);
        canvas.drawArc(rect, 0F, 360F, false, paint);
        Canvas bitmapCanvas = new Canvas(cacheBitmap);
        bitmapCanvas.drawArc(rect, 0F, 360F, false, paint);
        paint.setShader(null);
        if (text != null) {
            drawText(canvas, bounds);
        } else {
            drawAvatar(canvas);
        }
    }

    private static boolean isLatinLetter(char c) {
        // ASCII only; accented letters are not matched.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * 根据文本设置显示的字符
     *
     * @param rawText 原始文本
     */
    public void setText(String rawText) {
        // Text that yields no character leaves the previous text unchanged.
        this.extractText(rawText);
    }

    @Override
    public int getIntrinsicHeight() {
        return avatarDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return avatarDrawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
