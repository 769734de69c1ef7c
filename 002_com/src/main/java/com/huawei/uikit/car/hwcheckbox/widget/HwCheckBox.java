package com.huawei.uikit.car.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Provides a HwCheckBox on car
 */
public class HwCheckBox extends com.huawei.uikit.hwcheckbox.widget.HwCheckBox {
    /**
     * HwCheckBox constuctor
     *
     * @param context context
     */
    public HwCheckBox(Context context) {
        // This car variant adds no behaviour: each constructor forwards its arguments unchanged to
        // the matching base HwCheckBox constructor.
        super(context);
    }

    /**
     * HwCheckBox constuctor
     *
     * @param context context
     * @param attrs attrs
     */
    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HwCheckBox constuctor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public HwCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
