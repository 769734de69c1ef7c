package com.huawei.uikit.car.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * the class define HwSubHeader style for car.
 */
public class HwSubHeader extends com.huawei.uikit.hwsubheader.widget.HwSubHeader {
    /**
     *  Constructor to create a HwSubHeader with Context
     *
     * @param context context
     */
    public HwSubHeader(@NonNull Context context) {
        // Each constructor only forwards to the base class, so the car variant adds no behavior of
        // its own. The two-argument form passes no default style attribute.
        super(context);
    }

    /**
     *  Constructor to create a HwSubHeader with Context and AttributeSet
     *
     * @param context context
     * @param attrs Attribute set
     */
    public HwSubHeader(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor to create a HwSubHeader with Context、AttributeSet and defStyleAttr
     *
     * @param context context
     * @param attrs Attribute set
     * @param defStyleAttr default theme
     */
    public HwSubHeader(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
