/*
 * Draws a round avatar: a disc filled with a diagonal two-colour gradient, then either one letter
 * centred on it or, when no letter is set, a tinted icon scaled to the disc. The gradient pair is
 * picked by hashing the text, so the same text always gets the same colours. Colour arrays, text
 * colour, tint and icon are static and shared by every instance. They come from the static
 * initializer at class load and from loadResources on each construction. Every draw holds one
 * class-wide lock because the shared icon is re-tinted while drawing.
 */
package app.avatar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import java.util.Optional;

import app.notify2.ChineseTextUtils;

/**
 * 带有首字母的头像
 */
public class LetterAvatarDrawable extends Drawable {
    /**
     * Scale of the icon and letter relative to the disc; at 1 the icon square spans the shorter
     * side.
     */
    private static final float MIN_AVATAR_SIZE_RATIO = 1F;
    private static volatile TypedArray gradientStartColors;
    private static int defaultColor;
    private static volatile int avatarTint;
    private static volatile int colorCount = 4;
    private static float textScale;
    private static volatile TypedArray gradientEndColors;
    private static final Object lock = new Object();
    private static volatile int textColor;
    private static volatile Drawable avatarDrawable;
    /**
     * Works as a load-once flag but holds a colour: once the resource colour is stored it is
     * nonzero, so textScale is not read again.
     */
    private static int textColorsLoaded = 0;
    /**
     * Reused scratch rectangle: it is the icon source rectangle in drawAvatar and the glyph bounds
     * in drawLetter.
     */
    private final Rect textBounds = new Rect();
    private final Paint bitmapPaint;
    private final Paint textPaint;
    private float sizeRatio = MIN_AVATAR_SIZE_RATIO;
    /**
     * Fraction of the bounds height added to the vertical centre of the icon and the letter.
     */
    private float verticalOffset = 0.0F;
    private String text;
    private Character letter;
    private Typeface typeface;

    public LetterAvatarDrawable(Resources res) {
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        loadResources(res);
        typeface = Typeface.create("HwChinese-medium", Typeface.NORMAL);
    }

    private void drawAvatar(Canvas canvas) {
        avatarDrawable.setTint(avatarTint);
        int width = avatarDrawable.getIntrinsicWidth();
        int height = avatarDrawable.getIntrinsicHeight();
        Optional<Bitmap> bitmap = AvatarCache.drawableToBitmap(avatarDrawable);
        if (!bitmap.isPresent()) {
            return;
        }
        Rect bounds = copyBounds();
        // Half the side of the icon square, e.g. bounds 100x80 with sizeRatio 1 gives 40, so the
        // square spans x 10..90 and y 0..80.
        int padding = (int) ((Math.min(bounds.width(), bounds.height()) / 2.0F) * sizeRatio);
        bounds.set(bounds.centerX() - padding,
                (int) (bounds.centerY() - padding + verticalOffset * bounds.height()), bounds.centerX() + padding,
                (int) (bounds.centerY() + padding + verticalOffset * bounds.height()));
        textBounds.set(0, 0, width, height);
        // Scales the whole intrinsic-size bitmap into the centred square.
        canvas.drawBitmap(bitmap.get(), textBounds, bounds, bitmapPaint);
    }

    private void drawBackground(Canvas canvas) {
        // Copies the drawable alpha so setAlpha also fades the disc.
        textPaint.setAlpha(bitmapPaint.getAlpha());
        Rect bounds = getBounds();

        int color = colorIndex(text);
        int bcg = gradientStartColors.getColor(color, defaultColor);
        int edg = gradientEndColors.getColor(color, defaultColor);
        LinearGradient linear = new LinearGradient(0, 0, bounds.width(), bounds.height(), bcg, edg, Shader.TileMode.CLAMP);
        textPaint.setShader(linear);
        // Holds the shorter side, the disc diameter, so the disc is drawn with half of it and fits
        // the bounds.
        int radius = bounds.width() > bounds.height() ? bounds.height() : bounds.width();
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius / 2F, textPaint);
        // The shader is cleared so the letter is painted in the plain text colour.
        textPaint.setShader(null);
        drawLetter(canvas, radius, bounds);
    }

    /**
     * 从文本提取首字母
     *
     * @param text 文本
     * @return 首字母
     */
    public static Optional<Character> extractLetter(String text) {
        // Null or empty text gives no letter.
        if (text == null || text.length() < 1) {
            return Optional.empty();
        }
        Character character = text.charAt(0);
        // When the text holds Chinese, the loop stops at the last character isChineseChar accepts,
        // e.g. a name ending in a Chinese character yields that character; if none is accepted it
        // ends on the first character.
        if (ChineseTextUtils.containsChinese(text)) {
            int position = text.length() - 1;
            for (int i = position; i >= 0; i--) {
                character = text.charAt(i);
                if (ChineseTextUtils.isChineseChar(character)) {
                    break;
                }
            }
            return Optional.ofNullable(character);
        } else if (ChineseTextUtils.isLetter(character)) {
            return Optional.ofNullable(Character.toUpperCase(character));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 获取drawable
     *
     * @param context 上下文
     * @param letter  首字母
     * @param text    备份文字
     * @return 创建成功则返回drawable
     */
    public static Optional<Drawable> create(Context context, Character letter, String text) {
        // All three inputs are needed: the letter is drawn and the text picks the colours.
        if (context == null || letter == null || TextUtils.isEmpty(text)) {
            return Optional.empty();
        }
        Drawable d = new LetterAvatarDrawable(context.getResources());
        ((LetterAvatarDrawable) d).setLetter(letter);
        ((LetterAvatarDrawable) d).setText(text);
        return Optional.ofNullable(d);
    }

    /**
     * 获取drawable
     *
     * @param context 上下文
     * @param text    备份文字
     * @return 创建成功则返回drawable
     */
    public static Optional<Drawable> createFromText(Context context, String text) {
        if (context == null) {
            return Optional.empty();
        }
        Drawable d = new LetterAvatarDrawable(context.getResources());
        // The letter is never set here, so such a drawable shows the icon; empty text falls back
        // to colour index 0.
        if (!TextUtils.isEmpty(text)) {
            ((LetterAvatarDrawable) d).setText(text);
        }
        return Optional.ofNullable(d);
    }

    @Override
    public int getIntrinsicHeight() {
        // The drawable reports the shared icon's size, so layouts size it like the icon.
        return avatarDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return avatarDrawable.getIntrinsicWidth();
    }

    private static void loadResources(Resources res) {
        //加载默认字体配置
        if (textColorsLoaded == 0) {
            // Only a zero stored colour makes this block run again.
            textScale = res.getFraction(R.fraction.app_sender_big_title_font_size, 1, 1);
            textColorsLoaded = res.getColor(R.color.app_sender_text_font_color, null);
        }
        if (defaultColor == 0) {
            defaultColor = res.getColor(R.color.app_sender_normal_bg_color, null);
        }
        if (avatarDrawable == null) {
            avatarDrawable = res.getDrawable(R.drawable.ic_sender_icon);
        }
    }

    private void drawLetter(Canvas canvas, int width, Rect bounds) {
        if (letter != null) {
            char[] c = {letter};
            // Text size follows the disc diameter, e.g. a fraction of 0.5 with diameter 80 and
            // ratio 1 gives 40 px.
            textPaint.setTextSize(sizeRatio * textScale * width);
            textPaint.getTextBounds(c, 0, 1, textBounds);
            textPaint.setTypeface(typeface);
            textPaint.setColor(textColor);
            // Multiplies the text colour's alpha by the drawable alpha, e.g. 255 and 128 give 128.
            textPaint.setAlpha(Color.alpha(textColor) * bitmapPaint.getAlpha() / 255);
            canvas.drawText(c, 0, 1, bounds.centerX(),
                    bounds.centerY() + verticalOffset * bounds.height() - textBounds.exactCenterY(),
                    textPaint);
        } else {
            drawAvatar(canvas);
        }
    }

    public static int colorIndex(String text) {
        // Masking keeps 0..4095, so the result lies in 0..colorCount-1, e.g. "Ab" hashes to 2113
        // and, with four colours, gives 1; a colour count of zero would throw ArithmeticException.
        return TextUtils.isEmpty(text) ? 0 : Math.abs(text.hashCode() & 0xfff) % colorCount;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect old = getBounds();
        // Hidden drawables and empty bounds paint nothing.
        if (!isVisible() || old.isEmpty()) {
            return;
        }
        synchronized (lock) {
            drawBackground(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // bitmapPaint alpha is also read for the disc and the letter.
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setLetter(Character letter) {
        this.letter = letter;
    }


    static {
        // Runs at class load, so the application context must already exist; the start array's
        // length sets colorCount, and the same index is read from both arrays.
        Resources resources = CarApplication.getAppContext().getResources();
        gradientStartColors = resources.obtainTypedArray(R.array.app_sender_gradient_start_colors);
        colorCount = (gradientStartColors.length());
        gradientEndColors = resources.obtainTypedArray(R.array.app_sender_gradient_end_colors);
        textColor = (resources.getColor(R.color.app_sender_text_color));
        avatarTint = (resources.getColor(R.color.app_sender_avatar_tint));
    }
}
