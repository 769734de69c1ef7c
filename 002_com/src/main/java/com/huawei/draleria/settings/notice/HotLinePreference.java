/*
 * Uses the standard hot-line row layout when FontScaleUtils.isFontScaleBelow175 is true and the
 * _at_175 layout otherwise.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.SimplePreference;

import app.font.FontScaleUtils;

/**
 * 使用引导自定义类
 *
 */
public class HotLinePreference extends SimplePreference {
    public HotLinePreference(Context context) {
        super(context);
        setLayoutResource(FontScaleUtils.isFontScaleBelow175()
                ? R.layout.experience_hot_line_layout
                : R.layout.experience_hot_line_layout_at_175);
    }
}
