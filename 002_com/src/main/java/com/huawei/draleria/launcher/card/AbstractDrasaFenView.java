/*
 * Base view for launcher cards. It sizes itself from a layout attribute object, adds a spring
 * touch effect, and draws a focus outline when hosted in an HwOutLineLayout. Size is counted in
 * units along the weighted axis: height in landscape, width in portrait. A card of weight n spans
 * n unit sizes plus n minus one row gaps, and changeViewWeight recomputes this. The constructor
 * builds the layout params, but they are applied only when a subclass calls configLayoutParams or
 * when the weight changes. Focus changes invalidate the outline parent, which calls onParentDraw
 * back to paint the outline.
 */
package com.huawei.draleria.launcher.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.display6.CarDisplayUtils;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.uikit.car.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;

import java.util.Optional;

/**
 * HiCar的卡片抽象类
 */
public abstract class AbstractDrasaFenView extends HwAdvancedCardView implements HwOutLineLayout.OutLineCallback {
    /**
     * 用于不需要主题样式的情况
     */
    private static final int EMPTY_THEME_STYLE = -1;

    /**
     * 当前卡片的宽
     */
    protected int mCardWidth = 0;

    /**
     * 当前卡片的高
     */
    protected int mCardHeight = 0;

    /**
     * 当前卡片占用的weight
     */
    protected int mCardWeight = 1;

    /**
     * 当前卡片View占用一个单位的宽（竖屏） 或者 当前卡片View占用一个单位的高（横屏）
     */
    private int mCardSizeUnit = 0;

    /**
     * 记录间距，方便weight变化后重新设置
     */
    private int mRowGap = 0;

    /**
     * Created once in the constructor and reused; changeViewWeight changes this same instance and
     * applies it again.
     */
    private FrameLayout.LayoutParams mParams = null;

    /**
     * Holds the parent only while the direct parent is an HwOutLineLayout; focus and window-focus
     * changes invalidate it so the outline redraws.
     */
    private HwOutLineLayout mOutLineLayout;

    private HwFocusedOutlineDrawable mFocusDrawable;

    /**
     * 标记当前卡片 页面的焦点类型
     */
    public enum FindFocusedType {
        /**
         * 左侧边界 获取焦点
         */
        FIRST("first"), // 左侧边界 获取焦点

        /**
         * 右侧边界 获取焦点
         */
        LAST("last"); // 右侧边界 获取焦点

        private String mValue;

        FindFocusedType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    protected AbstractDrasaFenDataClient mClient;

    private int mFocusPathColor;

    private void initFocusDrawable(Context context) {
        mFocusDrawable = new HwFocusedOutlineDrawable(context, null, this, this, true);
        mFocusPathColor = context.getColor(R.color.emui_accent);
        mFocusDrawable.setOutlineColor(mFocusPathColor);

        // A click on the card is passed to its first child; a card with no children ignores the
        // click.
        this.setOnClickListener((View v) -> {
            if (getChildCount() <= 0) {
                return;
            }
            View child = getChildAt(0);
            if (child != null) {
                child.performClick();
            }
        });
    }

    /**
     * With a null layoutAttr, the size, unit and gap all stay 0, giving 0 by 0 params with no
     * margin. The weight is 1 at construction, so the weighted side first equals the unit size.
     */
    private void initLayoutParams(DefaultCardLayoutAttr layoutAttr) {
        int rowGap = 0;
        if (layoutAttr != null) {
            mRowGap = layoutAttr.getRowGap();
            rowGap = layoutAttr.getRowGap();
            if (CarDisplayUtils.isLandscape()) {
                mCardWidth = layoutAttr.getItemsAreaWidth();
                // 卡片尺寸窄度
                mCardSizeUnit = layoutAttr.getItemsAreaHeight();
                mCardHeight = mCardSizeUnit * mCardWeight + rowGap * (mCardWeight - 1);
            } else {
                // 卡片尺寸窄度
                mCardSizeUnit = layoutAttr.getItemsAreaWidth();
                mCardHeight = layoutAttr.getItemsAreaHeight();
                mCardWidth = mCardSizeUnit * mCardWeight + rowGap * (mCardWeight - 1);
            }
        }
        // 设置正确的宽、高
        mParams = new FrameLayout.LayoutParams(mCardWidth, mCardHeight);
        // The gap becomes the right margin, so neighbouring cards are separated by the same row
        // gap used in the size formula.
        mParams.setMargins(0, 0, rowGap, 0);

        setFocusable(true);
        // The card itself is offered focus before any of its children.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setDefaultFocusHighlightEnabled(false);
    }

    /**
     * 修改卡片占用的weight并更新宽高
     *
     * @param itemWeight weight
     */
    public void changeViewWeight(int itemWeight) {
        // Non-positive or unchanged weights are ignored. Example: unit 200, gap 16, weight 3 gives
        // 3*200 + 16*2 = 632 on the weighted side, while the other side keeps its value.
        if (itemWeight <= 0 || itemWeight == mCardWeight) {
            return;
        }
        mCardWeight = itemWeight;
        if (CarDisplayUtils.isLandscape()) {
            // 横屏时根据配额调整卡片真实高度（卡片原始配置的是单个weight时的高度）
            mCardHeight = mCardSizeUnit * mCardWeight + mRowGap * (mCardWeight - 1);
        } else {
            // 竖屏时根据配额调整卡片真实宽度（卡片原始配置的是单个weight时的宽度）
            mCardWidth = mCardSizeUnit * mCardWeight + mRowGap * (mCardWeight - 1);
        }

        if (mParams == null) {
            return;
        }
        mParams.height = mCardHeight;
        mParams.width = mCardWidth;
        setLayoutParams(mParams);
    }

    protected void configLayoutParams() {
        setLayoutParams(mParams);
        // Radius and elevation come from dimension resources and are applied together with the
        // params.
        setRadius(getResources().getDimensionPixelSize(R.dimen.car_card_def_rect));
        setElevation(getResources().getDimensionPixelSize(R.dimen.car_card_default_elevation));
        adjustBackground();
    }

    /**
     * 根据不同的类型获取第一个或最后一个获取焦点的view
     *
     * @param type FIRST or LAST
     * @return Optional
     */
    public Optional<View> findFocusedChild(FindFocusedType type) {
        // Any other value, including null, yields an empty Optional.
        if (type == FindFocusedType.FIRST) {
            return findFocusedChildFirst();
        } else if (type == FindFocusedType.LAST) {
            return findFocusedChildLast();
        }
        return Optional.empty();
    }

    /**
     * 中控拆分，返回点击焦点时获取第一个获取焦点的View，内容不能为空Optional。
     * 若不需要此功能返回空
     *
     * @return Optional<View>
     */
    protected abstract Optional<View> findFocusedChildFirst();

    /**
     * 中控拆分，返回点击焦点时获取最后一个获取焦点的View，内容不能为空Optional。
     * 若不需要此功能返回空
     *
     * @return Optional<View>
     */
    protected abstract Optional<View> findFocusedChildLast();

    public AbstractDrasaFenView(@NonNull Context context, DefaultCardLayoutAttr layoutAttr) {
        this(context, null, layoutAttr);
    }

    public AbstractDrasaFenView(@NonNull Context context, @Nullable AttributeSet attrs, DefaultCardLayoutAttr layoutAttr) {
        this(context, attrs, EMPTY_THEME_STYLE, layoutAttr);
    }

    public AbstractDrasaFenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, DefaultCardLayoutAttr layoutAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutParams(layoutAttr);
        SpringMotion motion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        motion.enable();
        this.setOnTouchListener(motion);
        // The listener is cleared here, and initFocusDrawable then installs the click-forwarding
        // listener that stays.
        this.setOnClickListener(null);
        initFocusDrawable(context);
    }

    /**
     * 获取当前卡片类型
     *
     * @return int
     */
    public abstract int getStyleType();

    /**
     * 当前view是否为第一个获取焦点的View
     *
     * @return Boolean
     */
    public abstract boolean isFirstFocusView();

    /**
     * 当前view是否为最后一个获取焦点的View
     *
     * @return Boolean
     */
    public abstract boolean isLastFocusView();

    /**
     * 将卡片背景设为透明
     */
    public void adjustBackground() {
        // Alpha 0 on the background drawable makes it fully transparent.
        this.getBackground().setAlpha(0);
    }

    /**
     * 背景图片加载结果回调函数
     *
     * @param bitmap 壁纸图片对应Bitmap
     * @param scaleType 壁纸对应的ScaleType
     */
    public abstract void updateBackground(Bitmap bitmap, ImageView.ScaleType scaleType);

    /**
     * 判断是否是multi-weight卡片
     *
     * @return boolean
     */
    public boolean isMultiWeightCardView() {
        // Weight 1 gives false; any other weight, which changeViewWeight keeps positive, gives
        // true.
        return mCardWeight != 1;
    }

    public abstract Bundle getCardBundle();

    public abstract void update(Bundle bundle, String skinPkg, int curThemeId);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = this.getParent();
        // Only a direct HwOutLineLayout parent counts; any other parent clears the reference, so
        // focus changes invalidate nothing.
        if (parent instanceof HwOutLineLayout) {
            mOutLineLayout = (HwOutLineLayout) parent;
            setDefaultFocusHighlightEnabled(false);
            setFocusable(true);
        } else {
            mOutLineLayout = null;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (mOutLineLayout != null) {
            mOutLineLayout.invalidate();
        }
    }

    @Override
    public void onParentDraw(Canvas canvas) {
        if (mFocusDrawable != null) {
            this.setForeground(null);
            mFocusDrawable.draw(canvas);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mOutLineLayout != null) {
            mOutLineLayout.invalidate();
        }
    }
}
