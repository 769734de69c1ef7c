package com.huawei.hicar.launcher.card.cardfwk.clients.operation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.base.view.SingleClickListener;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * This class is used to construct ImageView directly on Card
 */
public class CommonImageView extends FrameLayout {
    /**
     * 16/9 rounded half-up to four places, which is 1.7778.
     */
    private static final float ASPECT_RATIO = new BigDecimal(16)
            .divide(new BigDecimal(9), 4, BigDecimal.ROUND_HALF_UP).floatValue();
    private HwImageView quitButton;
    private CardView cardView;
    private float aspectRatio = ASPECT_RATIO;
    private int cornerRadius;
    private CommonImageViewStateListener stateListener;

    public CommonImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * With null attrs, aspectRatio keeps its field default of 16/9 and cornerRadius its default of 0.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonVideoView);
            aspectRatio = typedArray.getFloat(
                    R.styleable.CommonVideoView_video_ratio, ASPECT_RATIO);
            // if automatically become 0 as xml file has wrong format
            if (isNearlyEqual(aspectRatio, 0.0F)) {
                aspectRatio = ASPECT_RATIO;
            }
            // The fallback 16 is taken as a pixel value, not dp.
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.CommonVideoView_video_radius, 16);
            typedArray.recycle();
        }
        LayoutInflater.from(getContext())
                .inflate(R.layout.common_image_layout, this, true);
        cardView = findViewById(R.id.cardview);
        // Must follow the inflate, because the card view only exists once common_image_layout has
        // been attached.
        cardView.setRadius(cornerRadius);
        quitButton = findViewById(R.id.img_shrink);
    }
    /*
    To avoid any possible scenario where value becomes inaccurate, will use the below mechanism to check for value
     */
    private boolean isNearlyEqual(float a, float b) {
        // String.valueOf gives the float's short decimal text, so 0.1F compares as 0.1 rather than
        // its longer binary expansion. Values within 0.000001 count as equal.
        BigDecimal bigDecimalA = new BigDecimal(String.valueOf(a));
        BigDecimal bigDecimalB = new BigDecimal(String.valueOf(b));
        float delta = bigDecimalA.subtract(bigDecimalB).abs().floatValue();
        return delta <= 0.000001f; // to deal with precision error
    }

    private static void setViewVisibility(int visibility, HwImageView view) {
        view.setVisibility(visibility);
    }

    /**
     * Load image with specific url
     * @param backgroundImagePath path of background image to show
     */
    public void loadImage(String backgroundImagePath) {
        // Does nothing for a null or empty path, or when the card view was not found.
        if (TextUtils.isEmpty(backgroundImagePath) || cardView == null) {
            return;
        }
        DraleRiaLog.info("CommonImageView ", "loadImageView");
        HwImageView imageView = findViewById(R.id.img_content);
        HwImageView placeHolderImgView = findViewById(R.id.img_place_holder);
        HwProgressBar progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        placeHolderImgView.setVisibility(GONE);
        // This background stays while loading and after a failure. Only a successful load resets
        // it to 0.
        cardView.setCardBackgroundColor(getResources().getColor(R.color.image_view_background, null));
        // Glide.with(this) ties the request to this view's lifecycle.
        Glide.with(this).asBitmap()
                .load(backgroundImagePath).dontAnimate()
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }
                        if (placeHolderImgView != null) {
                            placeHolderImgView.setVisibility(GONE);
                        }
                        if (imageView != null) {
                            imageView.setImageBitmap(resource);
                        }
                        if (cardView != null) {
                            cardView.setCardBackgroundColor(0);
                        }
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        if (imageView != null) {
                            imageView.setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }
                        if (placeHolderImgView != null) {
                            placeHolderImgView.setVisibility(VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Padding is removed before fitting the ratio and added back when setting the measured
        // size.
        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingBottom() + getPaddingTop();
        // adjust size
        if (height != 0) {
            // Wider than the ratio: width shrinks to fit, e.g. 1600x800 gives (int)(800 × 1.7778)
            // = 1422. Otherwise height shrinks, e.g. 1000x800 gives (int)(1000 / 1.7778) = 562.
            if (((float) width / height) >= aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                // to deal with divide-by-zero
                if (!isNearlyEqual(aspectRatio, 0.0F)) {
                    height = (int) (width / aspectRatio);
                }
            }
        }
        // Children are measured at exactly the fitted size.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingBottom() + getPaddingTop());
    }

    /**
     * set click listener to shrink button when showed
     * @param listener onclick listener
     *
     */
    public void setCommonImageViewStateListener(CommonImageViewStateListener listener) {
        // The listener is read from the field at click time, so a later call replaces it. Passing
        // null makes clicks do nothing.
        stateListener = listener;
        if (quitButton != null) {
            quitButton.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    Optional.ofNullable(stateListener).ifPresent(CommonImageViewStateListener::onShrinkAreaClick);
                }
            });
        }
    }

    /**
     * whether shrink button visibility
     * @param visibility When set to VISIBLE, this view is displayed. When set to INVISIBLE,
     * this view is hidden but its size is still allowed. Setting the visibility of any views belonging
     * to a view group must lead to report of call to invalidate() and requestLayout() of the parent view group
     *
     */
    public void setQuitBtnVisibility(final int visibility) {
        // Does nothing if the layout has no img_shrink view.
        Optional.ofNullable(quitButton).ifPresent(view ->
                setViewVisibility(visibility, view));
    }

    /**
     * Interface of CommonImageViewStateListener
     *
     */
    public interface CommonImageViewStateListener {
        /**
         * listener to shrink area click
         *
         */
        void onShrinkAreaClick();
    }
}
