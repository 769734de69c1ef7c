/*
 * Makes a TextView apply its own maximum line count to a layout shared inside the Android text
 * framework before each measurement. onMeasure reads DynamicLayout's static sStaticLayout field by
 * reflection. When that field holds a StaticLayout, it writes getMaxLines() into the layout's
 * mMaximumVisibleLineCount field and then measures normally. Any reflection failure is logged, and
 * measurement still goes ahead unchanged.
 */
package com.huawei.draleria.launcher.views;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util3.DraleRiaLog;

import java.lang.reflect.Field;

public class EllipsizeTextView extends TextView {
    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        StaticLayout sSaticLayout = null;
        try {
            Field field = DynamicLayout.class.getDeclaredField("sStaticLayout");
            field.setAccessible(true);
            // The field is static, so the argument passed to get is ignored and one object is
            // shared by every DynamicLayout; the value written below is whatever the last measured
            // view set.
            Object fieldValue = field.get(DynamicLayout.class);
            if (fieldValue != null && fieldValue instanceof StaticLayout) {
                sSaticLayout = (StaticLayout) fieldValue;
            }
        } catch (NoSuchFieldException e) {
            DraleRiaLog.error("EllipsizeTextView ", "no sStaticLayout file exception");
        } catch (IllegalAccessException e) {
            DraleRiaLog.error("EllipsizeTextView ", "get sStaticLayout file illegal access exception");
        }

        // A null here means the field was absent, unreadable or not a StaticLayout, and the
        // line-count step is skipped.
        if (sSaticLayout != null) {
            try {
                Field field = StaticLayout.class.getDeclaredField("mMaximumVisibleLineCount");
                field.setAccessible(true);
                field.setInt(sSaticLayout, getMaxLines());
            } catch (NoSuchFieldException e) {
                DraleRiaLog.error("EllipsizeTextView ", "no mMaximumVisibleLineCount file exception");
            } catch (IllegalAccessException e) {
                DraleRiaLog.error("EllipsizeTextView ",
                        "StaticLayout setmaxlines illegal access exception");
            }
        }

        // The write happens before super.onMeasure, so the max-line value is in place while the
        // text is measured and laid out.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
