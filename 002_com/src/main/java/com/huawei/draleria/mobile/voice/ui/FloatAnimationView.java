/*
 * Shows the voice ball animation layout inside this frame, inflated at construction, and limits
 * how wide it is measured using a width that the owning view sets through setMaxWidth.
 */
package com.huawei.draleria.mobile.voice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

/**
 * 语音球显示UI
 *
 */
public class FloatAnimationView extends FrameLayout {
    private Context context;

    /**
     * Stays 0 until setMaxWidth is called; FloatWindowView.initAnimationView sets it from the d122
     * dimension right after the layout is inflated.
     */
    private int maxWidth;

    /**
     * 设置AnimationView的最大长度
     *
     * @param maxWidth 表示设置进来的最大长度
     */
    void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        DraleRiaLog.info("FloatAnimationView ", "setMaxWidth is " + this.maxWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec =
                Math.min(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public FloatAnimationView(Context context) {
        this(context, null);
    }

    public FloatAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * 根据构建函数参数构建
     *
     * @param context 父窗口上下文
     * @param attrs 属性集合
     * @param defStyleAttr 默认样式
     */
    public FloatAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated with this view as its parent and attached, so its children become
        // direct children of this frame.
        LayoutInflater.from(context).inflate(R.layout.phone_floatwindow_animation_layout, this);
    }
}
