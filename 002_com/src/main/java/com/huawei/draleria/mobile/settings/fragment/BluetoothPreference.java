/*
 * Settings row whose layout is picked once by FontScaleUtils.isFontScaleBelow175() in the
 * four-argument constructor. Each shorter constructor chains into it with null attributes and zero
 * styles. On each bind it fills the description view with a string resource formatted with the
 * name from CommonUtil.getAppNewName().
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
import com.huawei.hicar.common.CommonUtil;

public class BluetoothPreference extends PreferenceEx {
    public BluetoothPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BluetoothPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The check runs only here, so a later font scale change does not switch this instance's
        // layout.
        setLayoutResource(FontScaleUtils.isFontScaleBelow175() ? R.layout.bluetooth_preference_layout_resource : R.layout.bluetooth_preference_layout_resource_2);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder is logged, and the base binding is skipped as well.
        if (holder == null) {
            DraleRiaLog.warn("BluetoothPreference ", "the holder is null.");
            return;
        }
        super.onBindViewHolder(holder);
        TextView descTv = (TextView) holder.itemView.findViewById(R.id.bluetooth_preference_desc_tv);
        // A layout without this view is bound with no description.
        if (descTv != null) {
            // The text is rebuilt from the application context on every bind, so getAppNewName is
            // called again each time.
            descTv.setText(CarApplication.getAppContext().getString(R.string.bluetooth_preference_string, CommonUtil.getAppNewName()));
        }
    }

    public BluetoothPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BluetoothPreference(Context context) {
        this(context, null);
    }
}
