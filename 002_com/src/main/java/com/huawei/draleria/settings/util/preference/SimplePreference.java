package com.huawei.draleria.settings.util.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import app.util3.DraleRiaLog;

/**
 * 简单Preference
 */
public class SimplePreference extends PreferenceEx {
    /**
     * 构造函数
     *
     * @param Context context
     */
    public SimplePreference(Context context) {
        // With no attributes and a default style of 0, no theme style is applied. No layout is set
        // either, so layoutSet stays false.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param Context context
     * @param AttributeSet attrs
     */
    public SimplePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param Context context
     * @param AttributeSet attrs
     * @param defStyleAttr defStyleAttr
     */
    public SimplePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造函数
     *
     * @param Context context
     * @param AttributeSet attrs
     * @param int defStyleAttr
     * @param int defStyleRes
     */
    public SimplePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder is logged under this class's tag, and nothing is bound.
        if (holder == null) {
            DraleRiaLog.warn("SimplePreference ", "PreferenceViewHolder is null.");
            return;
        }
        super.onBindViewHolder(holder);
    }
}
