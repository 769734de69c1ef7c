package com.huawei.draleria.client.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

import java.util.Arrays;

/**
 * 静态高的卡片的自适应布局
 *
 */
public abstract class FixedAspectRatioCardContentView extends BaseCardContentView {
    /** tag. */
    private static final String TAG = "FixedAspectRatioCardContentView ";

    /** min height is width * (1/2). */
    public static final float ASPECT_RATIO_ONE = 0.5f;

    /** default middle height is width * (2/3), aspect ratio is 2:3. */
    public static final float ASPECT_RATIO_TWO = 0.666666f;

    /** max height is width, aspect ratio is 1:1. */
    public static final float ASPECT_RATIO_THREE = 1.0f;

    /** default card aspect ratios. */
    private static final float[] DEFAULT_ASPECT_RATIOS = {
        ASPECT_RATIO_ONE, ASPECT_RATIO_TWO, ASPECT_RATIO_THREE};

    /** Title height. */
    protected int mTitleHeight = 0;

    /** other height of this view. */
    protected int mOtherHeight;

    /** ratio of this view which is measured. */
    private float mMeasuredRatio;

    /** is height dynamic between ratio 2:3 and 1:1. */
    protected boolean mIsDynamicHeightBetweenSixAndOne = false;

    /** is need adjust height. */
    private boolean mIsNeedAdjustHeight = true;

    /** blank space height. */
    protected int mBlankSpaceHeight;

    /** card aspect ratios. */
    private float[] mFixedAspectRatioFloats = DEFAULT_ASPECT_RATIOS;

    /**
     * @param context Context
     */
    public FixedAspectRatioCardContentView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     */
    public FixedAspectRatioCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr int
     */
    public FixedAspectRatioCardContentView(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The other height starts as the title height; subclasses may change it.
        mTitleHeight = getResources().getDimensionPixelSize(R.dimen.draleria_dimens_50dp);
        mOtherHeight = mTitleHeight;
    }

    /**
     * 高度自适应
     */
    protected void adjustHeight() {
        int width = getMeasuredWidth();
        int adjustHeightByRecycleView = getAdjustBeforeMeasuredHeight();
        int height = mOtherHeight + adjustHeightByRecycleView;
        float newCardHeight = getFixedAspectRatioCardHeight(getMeasuredWidth(), height,
            mFixedAspectRatioFloats);
        // A height of 0 means the size was invalid or no ratio could be used, so the measured size
        // stays unchanged.
        if (Float.compare(newCardHeight, 0.0f) == 0) {
            return;
        }
        // The blank space is the chosen card height minus the content height. Example: width 300
        // and content 180 pick ratio 2/3, giving about 200.5, so the blank space is 20.
        mBlankSpaceHeight = (int) (newCardHeight - mOtherHeight - adjustHeightByRecycleView);
        int newHeight = getMeasuredHeight() + mBlankSpaceHeight;
        setMeasuredDimension(width, newHeight);
    }

    /**
     * find card height to resize.
     *
     * @param width card width
     * @param totalHeight card total height
     * @param widthAndHeightRatios it's all card with and height ratios including the default values
     *                             or set values
     * @return a fixed height, 0 is unknown
     */
    protected float getFixedAspectRatioCardHeight(
        int width, int totalHeight, float[] widthAndHeightRatios) {
        if (width <= 0 || totalHeight <= 0) {
            DraleRiaLog.debug(TAG, "error width or height");
            return 0.0f;
        }
        if (widthAndHeightRatios == null || widthAndHeightRatios.length == 0) {
            return 0.0f;
        }
        // The array is sorted in place, ascending, so the smallest ratio that fits is chosen.
        // Arrays passed to the setter are copies, so callers' arrays keep their order.
        Arrays.sort(widthAndHeightRatios);
        for (int i = 0; i < widthAndHeightRatios.length; i++) {
            float ratio = widthAndHeightRatios[i];
            // Zero ratios are skipped.
            if (Float.compare(ratio, 0.0f) == 0) {
                continue;
            }
            float itemHeight = width * ratio;
            // A ratio fits when width times ratio is greater than totalHeight minus 1. The added
            // 0.5 rounds the value when it is later cast to int.
            if (Float.compare(totalHeight - 1, itemHeight) < 0) {
                mMeasuredRatio = ratio;
                return itemHeight + 0.5f;
            }
            // 如果遍历到最后一个item都不满足条件，就默认使用最后一个
            if (i == widthAndHeightRatios.length - 1) {
                mMeasuredRatio = ratio;
                return totalHeight + 0.5f;
            }
        }
        // This is reached only when every ratio is zero.
        return 0.0f;
    }

    /**
     * 高度自适应
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int height = getAdjustBeforeMeasuredHeight() + mOtherHeight;
        if (mIsDynamicHeightBetweenSixAndOne) {
            // In dynamic mode, content between 2/3 of the width and the full width keeps its
            // natural height. Example: at width 300, heights from 201 to 299 are not adjusted.
            int maxHeight = (int) (measuredWidth * ASPECT_RATIO_TWO);
            if (height > maxHeight && height < measuredWidth) {
                setIsNeedAdjustHeight(false);
            } else {
                setIsNeedAdjustHeight(true);
            }
        }
        // Content taller than the width is never adjusted. In non-dynamic mode, the flag stays
        // false after this for later measures too.
        if (height > measuredWidth) {
            setIsNeedAdjustHeight(false);
            return;
        }
        if (mIsNeedAdjustHeight) {
            adjustHeight();
        }
    }

    /**
     * set fixed aspect ratio
     *
     * @param widthAndHeightRatios widthAndHeightRatios
     */
    public void setFixedAspectRatioFloats(float[] widthAndHeightRatios) {
        if (widthAndHeightRatios == null || widthAndHeightRatios.length == 0) {
            mFixedAspectRatioFloats = DEFAULT_ASPECT_RATIOS;
        } else {
            // The array is copied so that the sort in getFixedAspectRatioCardHeight does not
            // reorder the caller's array.
            mFixedAspectRatioFloats = Arrays.copyOf(widthAndHeightRatios,
                widthAndHeightRatios.length);
        }
    }

    /**
     * Subclasses override this to supply the content height measured before any adjustment.
     */
    protected int getAdjustBeforeMeasuredHeight() {
        return getMeasuredHeight();
    }

    public int getBlankSpaceHeight() {
        return mBlankSpaceHeight;
    }

    public float getMeasuredRatio() {
        return mMeasuredRatio;
    }

    public int getOtherHeight() {
        return mOtherHeight;
    }

    public boolean isNeedAdjustHeight() {
        return mIsNeedAdjustHeight;
    }

    /**
     * set is need   adjust height.
     *
     * @param isNeedAdjustHeight isNeedAdjustHeight
     */
    public void setIsNeedAdjustHeight(boolean isNeedAdjustHeight) {
        mIsNeedAdjustHeight = isNeedAdjustHeight;
    }
}
