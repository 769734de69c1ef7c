/*
 * Manages a checkbox inside a host view that lets the user agree to a wake-up feature and, once
 * agreed, starts a plugin download. showLorveDorCheckBox must run first: it finds the checkbox,
 * sets its label and shows it only when DeviceAiProxy reports both engine support and download
 * support. clickLorveDor then writes the checkbox state to DeviceAiProxy. release drops the view,
 * context and checkbox references, after which both methods return early.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import java.util.Locale;

import proxy.DeviceAiProxy;

/**
 * 通知页自由唤醒入口
 */
public class NoticeLorveDorEntrance {
    private static final String TAG = "NoticeLorveDorEntrance ";

    private Context context;

    private CheckBox lorveDorCheckBox;

    private View parentView;

    public NoticeLorveDorEntrance(View view, Context context) {
        this.parentView = view;
        this.context = context;
    }

    /**
     * 自由唤醒决定安装
     */
    public void clickLorveDor() {
        // showLorveDorCheckBox is what finds the checkbox, so before it runs, or after
        // release(), the user's choice is not recorded.
        if (lorveDorCheckBox == null) {
            DraleRiaLog.warn(TAG, "clickLorveDor context or checkbox is null");
            return;
        }
        DeviceAiProxy.getInstance().setLorveDorAgreeOnCar(lorveDorCheckBox.isChecked());
        // Marks the first join as done whether or not the box is checked.
        DeviceAiProxy.getInstance().setLorveDorFirstJoinOnCar(false);
        DeviceAiProxy.getInstance().setCheckedConfirm(lorveDorCheckBox.isChecked());
        boolean isfreeWakeUpSelected = lorveDorCheckBox.isChecked();
        // The download starts only when the user agreed and the plugin is not yet installed, so
        // clicks made after installation do not start it again.
        if (isfreeWakeUpSelected && !DeviceAiProxy.getInstance().isPluginInstalled()) {
            DeviceAiProxy.getInstance().startDownloadInstallPlugin(true, true);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (lorveDorCheckBox != null) {
            lorveDorCheckBox = null;
        }
        if (parentView != null) {
            parentView = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * 自由唤醒额外内容
     */
    public void showLorveDorCheckBox() {
        if (context == null || parentView == null) {
            DraleRiaLog.warn(TAG, "showLorveDorCheckBox null context or ParentView ");
            return;
        }

        lorveDorCheckBox = parentView.findViewById(R.id.notice_lorve_dor_entrance_lorve_dor_check_box);
        // The second string is inserted into the format of the first. Locale.ROOT keeps the
        // formatting independent of the device locale.
        lorveDorCheckBox.setText(String.format(Locale.ROOT, context.getString(R.string.notice_lorve_dor_entrance_string_2),
                context.getString(R.string.notice_lorve_dor_entrance_string)));
        if (DeviceAiProxy.getInstance().isSupportAiEngineOnDevice()
                && DeviceAiProxy.getInstance().isSupportPluginDownload(true, false)) {
            lorveDorCheckBox.setVisibility(View.VISIBLE);
            lorveDorCheckBox.setChecked(DeviceAiProxy.getInstance().isAgreeLorveDorOnCar());
        } else {
            // A hidden checkbox is still kept, so clickLorveDor records its unchanged checked
            // state.
            lorveDorCheckBox.setVisibility(View.GONE);
        }
    }
}
