/*
 * Card container for the park card that measures through its fixed-aspect-ratio superclass. When
 * the inherited isNeedAdjustHeight() flag is set, it moves the leftover blank height into top and
 * bottom padding so the content sits vertically centred.
 */
package com.huawei.draleria.client.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;

public class ParkFixedAspectRatioLayout extends FixedAspectRatioCardContentView {
    public ParkFixedAspectRatioLayout(@NonNull Context context) {
        this(context, null);
    }

    public ParkFixedAspectRatioLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkFixedAspectRatioLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the inherited field to the sum of two dimension resources, in pixels.
        mOtherHeight = getResources().getDimensionPixelSize(R.dimen.content_284)
            + getResources().getDimensionPixelSize(R.dimen.padding_24);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isNeedAdjustHeight()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The flag is cleared before setPadding, whose layout request would otherwise run this
        // adjustment again and split the already padded space a second time.
        setIsNeedAdjustHeight(false);
        // 改变子元素的上下padding 使得子元素上下内容居中
        // The measured blank space excludes the padding already applied, so add it back.
        int totalBlankHeight = mBlankSpaceHeight + getPaddingTop() + getPaddingBottom();
        int blankspaceHeight = totalBlankHeight;
        // Top gets the truncated half and bottom gets the remainder, so no pixel is lost: 41 blank
        // pixels give 20 on top and 21 below.
        blankspaceHeight = (int) (blankspaceHeight * 0.5f);
        setPadding(getPaddingLeft(), blankspaceHeight, getPaddingRight(), totalBlankHeight - blankspaceHeight);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置该view高度在[Max, 1]之间
        mIsDynamicHeightBetweenSixAndOne = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
