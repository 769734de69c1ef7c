package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.DisplayMetricsUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.mobile.split.icon.IconAppDbHelper;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

import drivemode.ValueBean;
import mobile.app.MobileAppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The list of the add-app page: each app with its icon, name and a check box; checking an app
 * puts it on the icon grid, unchecking takes it off.
 */
public class AddAppAdapter extends BaseAppIconAdapter<AppIconInfo, AddAppAdapter.ViewHolder> {
    private static final String TAG = "AddAppAdapter";

    public AddAppAdapter(Context context, List<AppIconInfo> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppIconInfo info = mDataList.get(position);
        holder.nameView.setText(info.getName());
        holder.iconView.setImageDrawable(null);
        MobileAppUtils.getAppIcon(info.getPackageName()).ifPresent(holder.iconView::setImageDrawable);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(info.isChecked());
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> onChecked(info, isChecked));
        holder.itemView.setOnClickListener(view -> holder.checkBox.toggle());
    }

    private void onChecked(AppIconInfo info, boolean isChecked) {
        info.setChecked(isChecked);
        DraleRiaLog.info(TAG, "app " + info.getPackageName() + " checked " + isChecked);
        // The icon grid reloads on the same event that its remove dialog posts.
        if (IconAppDbHelper.updateAppIconInfo2(info)) {
            ValueBean valueBean = new ValueBean();
            valueBean.setValue(3);
            EventBus.getDefault().post(valueBean);
        }
    }

    /**
     * The row of one app.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;

        private final TextView nameView;

        private final CheckBox checkBox;

        ViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayMetricsUtils.dpToPx(context, 12.0F);
            row.setPadding(padding, padding, padding, padding);
            int iconSize = DisplayMetricsUtils.dpToPx(context, 40.0F);
            iconView = new ImageView(context);
            row.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
            nameView = new TextView(context);
            nameView.setPadding(padding, 0, padding, 0);
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            checkBox = new CheckBox(context);
            row.addView(checkBox);
        }
    }
}
