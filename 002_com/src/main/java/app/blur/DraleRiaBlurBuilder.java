/*
 * Blurs a bitmap by shrinking it, running the platform BlurAlgorithm on the small copy, boosting
 * or reducing saturation, laying a mask color over it, then scaling it back up and drawing it with
 * an alpha into a new bitmap. Settings live in mutable fields that chained setters or a numbered
 * style preset write and that every later blur call reads, so a setting stays in force until
 * changed. The two public entry points check and normalize the bitmap and pick a Context, whose
 * density sets the effective radius, before renderBlur validates again and draws.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.view.FeatureUtil;
import com.huawei.draleria.common.ui.motionblur.builder.IBlurBuilder;
import com.huawei.iimagekit.blur.BlurAlgorithm;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * DraleRia 的模糊效果实现类。
 * <p>
 * 该类负责将输入的 Bitmap 进行真实的模糊处理，并支持多种模糊风格和自定义参数。
 * 实现了 IBlurBuilder 接口，支持链式调用。
 */
public class DraleRiaBlurBuilder implements IBlurBuilder {
    private static final String TAG = ":Blur DraleRiaBlurBuilder: ";
    private int mScale = 1;
    private int mAlpha = DEFAULT_ALPHA;
    /**
     * Starts at 0 and mScale at 1, so an unstyled builder does not downscale and its radius is
     * clamped up to MIN_RADIUS.
     */
    private int mRadius = 0;
    private float mSaturation = DEFAULT_SATURATION;
    private String mMaskColor = DEFAULT_MASK_COLOR;

    /**
     * Preset values written by the apply helpers below; the mask strings are ARGB hex that
     * Color.parseColor reads at render time.
     */
    private static final int DEFAULT_ALPHA = 255;
    private static final int DEFAULT_SCALE = 18;
    private static final int DEFAULT_RADIUS_22 = 22;
    private static final int DEFAULT_RADIUS_100 = 100;
    private static final int DEFAULT_RADIUS_109 = 109;
    private static final int DEFAULT_RADIUS_120 = 120;
    /**
     * Bounds applied after the radius is converted by density and scale, so any configured radius
     * reaches BlurAlgorithm as a value from 3 to 25.
     */
    private static final int MIN_RADIUS = 3;
    private static final int MAX_RADIUS = 25;
    private static final float DEFAULT_SATURATION = 1.0f;
    private static final float SATURATION_215 = 2.15f;
    private static final float SATURATION_24 = 2.4f;
    private static final float SATURATION_22 = 1.22f;
    private static final float SATURATION_12 = 1.2f;
    private static final String DEFAULT_MASK_COLOR = "#00000000";
    private static final String DARK_MASK_COLOR = "#991F1F1F";
    private static final String GRAY_MASK_COLOR = "#B82F2F2F";
    private static final String LIGHT_MASK_COLOR_99 = "#99FAFAFA";
    private static final String LIGHT_MASK_COLOR_B8 = "#B8FAFAFA";
    private static final String LIGHT_MASK_COLOR_4C = "#4CFFFFFF";
    private static final String LIGHT_MASK_COLOR_99_FFFFFF = "#99FFFFFF";
    private static final String LIGHT_MASK_COLOR_6B = "#6BF0F0F0";

    private void applyLightBlur22() {
        mRadius = DEFAULT_RADIUS_22;
        mMaskColor = LIGHT_MASK_COLOR_4C;
        mSaturation = SATURATION_12;
    }

    private void applyDarkBlur120() {
        mRadius = DEFAULT_RADIUS_120;
        mMaskColor = DARK_MASK_COLOR;
        mSaturation = SATURATION_215;
    }

    private void applyLightBlur120() {
        mRadius = DEFAULT_RADIUS_120;
        mMaskColor = LIGHT_MASK_COLOR_99_FFFFFF;
        mSaturation = SATURATION_12;
    }

    private void applyDarkBlur109() {
        mRadius = DEFAULT_RADIUS_109;
        mMaskColor = DARK_MASK_COLOR;
        mSaturation = SATURATION_215;
    }

    private void applyLightBlur109() {
        mRadius = DEFAULT_RADIUS_109;
        mMaskColor = LIGHT_MASK_COLOR_6B;
        mSaturation = SATURATION_22;
    }

    private void applyDarkBlur100() {
        mRadius = DEFAULT_RADIUS_100;
        mMaskColor = DARK_MASK_COLOR;
        mSaturation = SATURATION_215;
    }

    private void applyGrayBlur100() {
        mRadius = DEFAULT_RADIUS_100;
        mMaskColor = GRAY_MASK_COLOR;
        mSaturation = SATURATION_215;
    }

    private void applyLightOpaqueBlur100() {
        mRadius = DEFAULT_RADIUS_100;
        mMaskColor = LIGHT_MASK_COLOR_B8;
        mSaturation = SATURATION_24;
    }

    private void applyLightTranslucentBlur100() {
        mRadius = DEFAULT_RADIUS_100;
        mMaskColor = LIGHT_MASK_COLOR_99;
        mSaturation = SATURATION_24;
    }

    /**
     * Every call, including unknown style numbers, resets mScale to 18; unknown numbers leave
     * radius, mask and saturation unchanged. Because it overwrites fields, calling style after
     * radius, scale, saturation or mask discards those values, while setters called afterwards
     * override the preset.
     */
    private void applyStyle(final int style) {
        mScale = DEFAULT_SCALE;
        switch (style) {
            case 0:
                applyLightBlur22();
                break;
            case 1:
                applyDarkBlur120();
                break;
            case 2:
                applyLightTranslucentBlur100();
                break;
            case 3:
                applyDarkBlur100();
                break;
            case 4:
                applyLightOpaqueBlur100();
                break;
            case 5:
                applyGrayBlur100();
                break;
            case 6:
                applyLightBlur120();
                break;
            case 7:
                applyDarkBlur109();
                break;
            case 8:
                applyLightBlur109();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when drawing can proceed, otherwise -1 after logging which check failed. Output
     * must match the input size and be mutable so a Canvas can draw into it, and both sides must
     * be at least 3 pixels.
     */
    private int validateBitmaps(Context context, Bitmap input, Bitmap output) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "context error");
            return -1;
        }
        if (input == null) {
            DraleRiaLog.warn(TAG, "input error");
            return -1;
        }
        if (output == null) {
            DraleRiaLog.warn(TAG, "output error");
            return -1;
        }
        if (input.getHeight() != output.getHeight() || input.getWidth() != output.getWidth()) {
            DraleRiaLog.warn(TAG, "output error");
            return -1;
        }
        if (input.getHeight() < 3 || input.getWidth() < 3) {
            DraleRiaLog.warn(TAG, "size error");
            return -1;
        }
        if (!output.isMutable()) {
            DraleRiaLog.warn(TAG, "Mutable error");
            return -1;
        }
        return 0;
    }

    private Optional<Bitmap> renderBlur(Context context, Bitmap input, Bitmap output) {
        int validateResult = validateBitmaps(context, input, output);
        if (validateResult != 0) {
            return Optional.empty();
        }
        // mAlgorithm is null when the constructor caught NoSuchMethodError, so every render on
        // such an instance returns empty.
        if (mScale == 0 || mAlgorithm == null) {
            DraleRiaLog.warn(TAG, "Error Scale or Error Algorithm");
            return Optional.empty();
        }
        // Division by mScale with a floor of 1: 1080x720 at scale 18 gives 60x40, and a 10x10
        // input gives 1x1.
        int scaledWidth = Math.max(1, input.getWidth() / mScale);
        int scaledHeight = Math.max(1, input.getHeight() / mScale);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(input, scaledWidth, scaledHeight, false);
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius is converted to the small bitmap's pixels: mRadius 100 at density 2.0 and scale
        // 18 gives (int)11.1 = 11, mRadius 120 at density 3.0 gives 20, and mRadius 0 is raised to
        // 3.
        int blurRadius = Math.min(Math.max((int) (mRadius * density / mScale), MIN_RADIUS), MAX_RADIUS);
        mAlgorithm.blur(scaledBitmap, blurredBitmap, blurRadius);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(mSaturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Canvas canvas = new Canvas(blurredBitmap);
        canvas.drawBitmap(blurredBitmap, 0, 0, paint);
        // The mask string is parsed only here, so a value given to mask that Color.parseColor
        // cannot read throws during blur rather than when it is set.
        canvas.drawColor(Color.parseColor(mMaskColor));
        Bitmap outputBitmap = Bitmap.createScaledBitmap(blurredBitmap, output.getWidth(),
                output.getHeight(), true);
        Canvas outputCanvas = new Canvas(output);
        Paint outputPaint = new Paint();
        // At 255 the blurred image is drawn fully opaque over the empty output; lower values leave
        // the result partly transparent.
        outputPaint.setAlpha(mAlpha);
        outputCanvas.drawBitmap(outputBitmap, 0, 0, outputPaint);
        return Optional.of(output);
    }

    /**
     * 对传入的 Bitmap 进行模糊处理，并返回处理后的 Bitmap。
     *
     * @param bitmap 需要模糊处理的原始 Bitmap
     * @return Optional 封装的模糊后 Bitmap
     */
    @Override
    public Optional<Bitmap> blur(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "blur bitmap is null");
            return Optional.empty();
        }
        if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            DraleRiaLog.warn(TAG, "width or height must over zero");
            return Optional.empty();
        }
        // The density used for the radius comes from the car display context; without one, nothing
        // is blurred and empty is returned.
        Optional<Context> appContext = CarDisplayUtils.getCarDisplayContext();
        if (!appContext.isPresent()) {
            return Optional.empty();
        }
        Context context = appContext.get();
        Bitmap safeInput = bitmap;
        // An immutable or non-ARGB_8888 input is copied to a mutable ARGB_8888 bitmap, so the
        // output built from its config is ARGB_8888; otherwise the caller's bitmap is used
        // directly and only read.
        if (!safeInput.isMutable() || safeInput.getConfig() != Bitmap.Config.ARGB_8888) {
            safeInput = safeInput.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The output is a new bitmap of the same size, so it passes renderBlur's size and
        // mutability checks; an input under 3 pixels on a side passes the checks above and is
        // rejected there.
        Bitmap safeOutput = Bitmap.createBitmap(safeInput.getWidth(), safeInput.getHeight(),
                safeInput.getConfig());
        return renderBlur(context, safeInput, safeOutput);
    }


    /**
     * 对传入的 Bitmap 进行模糊处理，并返回处理后的 Bitmap。
     *
     * @param bitmap 需要模糊处理的原始 Bitmap
     * @return Optional 封装的模糊后 Bitmap
     */
    @Override
    public Optional<Bitmap> blurInPhone(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "blur bitmap is null");
            return Optional.empty();
        }
        if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            DraleRiaLog.warn(TAG, "width or height must over zero");
            return Optional.empty();
        }
        Bitmap safeInput = bitmap;
        if (!safeInput.isMutable() || safeInput.getConfig() != Bitmap.Config.ARGB_8888) {
            safeInput = safeInput.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap safeOutput = Bitmap.createBitmap(safeInput.getWidth(), safeInput.getHeight(),
                safeInput.getConfig());
        // Same flow as blur, except the Context, and so the density that scales the radius, comes
        // from CarApplication instead of the car display.
        return renderBlur(CarApplication.getAppContext(), safeInput, safeOutput);
    }


    /**
     * 该构造函数会根据传入的算法类型初始化内部的模糊算法。
     *
     * @param algorithmType 算法类型
     */

    public DraleRiaBlurBuilder(int algorithmType) {
        // FeatureUtil decides whether BlurAlgorithm's int constructor is used; otherwise
        // algorithmType is ignored. If the SDK lacks the constructor, the error is caught and
        // mAlgorithm stays null.
        try {
            if (FeatureUtil.hasBlurConstructor()) {
                mAlgorithm = new BlurAlgorithm(algorithmType);
            } else {
                DraleRiaLog.info(TAG, "not support method that contain param");
                mAlgorithm = new BlurAlgorithm();
            }
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "sdk not support");
        }
    }

    @Override
    public IBlurBuilder alpha(int alpha) {
        this.mAlpha = alpha;
        return this;
    }

    @Override
    public IBlurBuilder radius(int radius) {
        this.mRadius = radius;
        return this;
    }

    @Override
    public IBlurBuilder saturation(float saturation) {
        this.mSaturation = saturation;
        return this;
    }

    /**
     * Not range-checked; 0 makes renderBlur return empty, and a later style call replaces the
     * value with 18.
     */
    @Override
    public IBlurBuilder scale(int scale) {
        this.mScale = scale;
        return this;
    }

    @Override
    public IBlurBuilder style(int blurStyle) {
        applyStyle(blurStyle);
        return this;
    }

    /**
     * Null or empty input keeps the current mask, so a preset's mask survives mask(null).
     */
    @Override
    public IBlurBuilder mask(String maskColor) {
        if (!TextUtils.isEmpty(maskColor)) {
            this.mMaskColor = maskColor;
        }
        return this;
    }

    private BlurAlgorithm mAlgorithm;

    /**
     * 该构造函数会根据设备是否支持传入参数的模糊构造方法来决定是否使用该构造方法来初始化内部的模糊算法。
     */
    public DraleRiaBlurBuilder() {
        this(3);
    }
}
