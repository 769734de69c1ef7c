/*
 * A settings row that inflates a fixed list-item layout, optionally adds a caller-chosen widget
 * layout, and lets callers show or hide its icon. The requested icon visibility is stored, so a
 * value set before binding is applied once onBindView finds the icon view.
 */
package com.huawei.hicar.settings.car;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import app.util3.DraleRiaLog;
import com.huawei.voice.cs.R;

/**
 * 用于处理车联网设置项
 *
 */
public class CarPreference extends Preference {
    private View rootView;

    /**
     * Kept apart from the view so that a visibility set before the first bind is not lost.
     */
    private int visibility = View.VISIBLE;
    private int widgetLayoutResId;

    /**
     * A layoutResId of 0 means no widget layout is set.
     */
    public CarPreference(Context context, int layoutResId) {
        super(context);
        widgetLayoutResId = layoutResId;
    }

    /**
     * 设置是否显示图标
     *
     * @param visibility 待设置是否显示
     */
    public void setIconVisibility(int visibility) {
        this.visibility = visibility;

        // Before the first bind rootView is null and the value is only stored.
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            DraleRiaLog.warn("CarPreference ", "view is null");
            return;
        }
        super.onBindView(view);

        rootView = view.findViewById(R.id.icon);

        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.car_list_item);

        if (widgetLayoutResId != 0) {
            setWidgetLayoutResource(widgetLayoutResId);
        }

        return super.onCreateView(parent);
    }
}
