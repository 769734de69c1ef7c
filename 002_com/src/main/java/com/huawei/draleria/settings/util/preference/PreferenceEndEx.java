/*
 * Defines a preference that keeps all of PreferenceEx's behaviour and only replaces the layout it
 * returns, with each constructor passing its arguments straight to the superclass.
 */
package com.huawei.draleria.settings.util.preference;

import android.content.Context;
import android.util.AttributeSet;
import com.huawei.draleria.R;

public class PreferenceEndEx extends PreferenceEx {
    public PreferenceEndEx(Context context) {
        super(context);
    }

    public PreferenceEndEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceEndEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes the resource id and progress flag on unchanged, leaving their handling to
     * PreferenceEx.
     */
    public PreferenceEndEx(Context context, int resId, boolean isShowProgress) {
        super(context, resId, isShowProgress);
    }

    /**
     * Replaces the layout id supplied by PreferenceEx; nothing else in the superclass is
     * overridden.
     */
    @Override
    protected int getLayoutResource() {
        // layout resource id
        return R.layout.layout_preference_end_ex_649;
    }
}
