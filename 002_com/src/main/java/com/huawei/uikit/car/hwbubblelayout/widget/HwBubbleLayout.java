package com.huawei.uikit.car.hwbubblelayout.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * Class providing a HwBubbleLayout view
 */
public class HwBubbleLayout extends com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout {
    /**
     * constructor
     *
     * @param context Context
     */
    public HwBubbleLayout(@NonNull Context context) {
        // This car variant adds nothing; all three constructors forward unchanged to the base
        // HwBubbleLayout, which reads attributes and applies default styles.
        super(context);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public HwBubbleLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    public HwBubbleLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
