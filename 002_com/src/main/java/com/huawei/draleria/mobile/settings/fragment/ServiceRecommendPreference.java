/*
 * Settings row whose layout is picked by FontScaleUtils.isFontScaleBelow175() once, in the
 * four-argument constructor, which the shorter constructors chain into with null attributes and
 * zero styles. Each bind writes a fixed string resource into the description view.
 */
package com.huawei.draleria.mobile.settings.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

import app.font.FontScaleUtils;

import app.util3.DraleRiaLog;

public class ServiceRecommendPreference extends PreferenceEx {
    public ServiceRecommendPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ServiceRecommendPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The check runs only here, so a later font scale change does not switch this instance's
        // layout.
        setLayoutResource(FontScaleUtils.isFontScaleBelow175() ? R.layout.service_recommend_preference_layout_resource : R.layout.service_recommend_preference_layout_resource_2);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder is logged, and the base binding is skipped too.
        if (holder == null) {
            DraleRiaLog.warn("ServiceRecommendPreference ", "the holder is null.");
            return;
        }
        super.onBindViewHolder(holder);
        TextView descTv = (TextView) holder.itemView.findViewById(R.id.service_recommend_preference_desc_tv);
        // A layout without this view gets no description. The text is read from the application
        // context on every bind.
        if (descTv != null) {
            descTv.setText(CarApplication.getAppContext().getString(R.string.service_recommend_preference_string));
        }
    }

    public ServiceRecommendPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceRecommendPreference(Context context) {
        this(context, null);
    }
}
