package com.huawei.uikit.car.hwadvancedcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HwAdvancedCardView Class
 */
public class HwAdvancedCardView extends com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView {
    /**
     * Constructor
     *
     * @param context Context
     */
    public HwAdvancedCardView(Context context) {
        // This car variant adds no behaviour; each constructor only forwards its arguments to the
        // matching base constructor, so styling comes from the base class.
        super(context);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs attrs
     */
    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
