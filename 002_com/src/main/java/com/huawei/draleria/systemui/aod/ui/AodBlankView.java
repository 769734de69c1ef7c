/*
 * Builds a lock-screen blank panel by inflating a layout into this RelativeLayout and then giving
 * its content container a width that scales with the screen width. Every constructor chains to the
 * four-argument one, so inflation and sizing happen exactly once, at construction time.
 */
package com.huawei.draleria.systemui.aod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.draleria.R;

import viewutil.ViewSpacingUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import appcontext.AppContextHolder;

/**
 * 锁屏黑屏视图
 */
public class AodBlankView extends RelativeLayout {
    private View blankView;
    private RelativeLayout blankContainer;

    /**
     * 构造函数
     *
     * @param context
     *            context
     */
    public AodBlankView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public AodBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyleAttr
     *            defStyleAttr
     */
    public AodBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyleAttr
     *            defStyleAttr
     * @param defStyleRes
     *            defStyleRes
     */
    public AodBlankView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Passing this as the root attaches the inflated children directly to this view, and the
        // returned view is this layout itself, so the lookups in initViews search the new
        // children.
        View view = inflate(getContext(), R.layout.fullscreen_clock_aod_blank_view, this);
        initViews(view);
    }

    /**
     * 初始化视图
     *
     * @param view
     *            父视图
     */
    private void initViews(View view) {
        blankView = view.findViewById(R.id.view_half);
        blankContainer = view.findViewById(R.id.clock_content_container);
        // 按基准宽度 907 下 48 的比例换算为当前屏幕宽度上的像素值
        BigDecimal clockContainerWidth = new BigDecimal(48);
        BigDecimal originWidth = new BigDecimal(907);
        BigDecimal screenWidth = new BigDecimal(AppContextHolder.getScreenWidth());
        // Worked example: DECIMAL32 keeps 7 significant digits, so 48/907 becomes 0.05292172; on a
        // 1920px-wide screen that times 1920 is 101.6097..., which rounds half-up to 102px.
        // setScale(0) removes the fraction first, so intValueExact only throws if the result is
        // outside int range.
        int clockContainerWidthPx = clockContainerWidth.divide(originWidth, MathContext.DECIMAL32)
                .multiply(screenWidth)
                .setScale(0, RoundingMode.HALF_UP)
                .intValueExact();
        // Only the width is fixed; the height stays WRAP_CONTENT so the container follows its
        // content.
        ViewSpacingUtil.setViewSize(blankContainer, clockContainerWidthPx,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
