/*
 * Activity base class that shows one AlertDialog described by a subclass's hooks and closes once
 * the dialog is answered or cancelled. onCreate first asks getDialogInfo for a RangeConfig and, if
 * it is complete, showDialog builds the dialog from its getters. Otherwise it takes a DialogConfig
 * from getDefaultConfigBuilder or, failing that, BaseDialogParams converted with toDialogInfo, and
 * updateDialogInfo shows it; with neither, the activity finishes. The dialog field holds the
 * dialog on screen, so updateDialogInfo can replace it and onDestroy can dismiss it. In both
 * builders -1 means a resource is not set.
 */
package com.huawei.draleria.common.dialog.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.BaseMobileActivity;

import config.range.RangeConfig;

import unnamed.BaseDialogInfo;
import unnamed.BaseDialogParams;
import unnamed.DialogConfig;

import app.util3.DraleRiaLog;

import java.util.Optional;

import mobile.app.MobileAppUtils;

/**
 * 弹出对话框的Activity基类，子类通过 getDialogInfo 提供对话框信息。
 */
public class BaseDialogActivity extends BaseMobileActivity {
    /**
     * Null until showDialog or updateDialogInfo creates a dialog; each call replaces it, and
     * onDestroy dismisses it.
     */
    private AlertDialog dialog;

    /**
     * 处理对话框"确定"按钮点击事件
     *
     * @param dialogInterface 触发点击事件的对话框
     * @param which 被点击的按钮标识
     */
    private void handlePositiveClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored: the positive and negative buttons each get their own
        // handler.
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        // The hook runs after the dialog is dismissed but before finish, so a subclass override
        // still runs while the activity is alive.
        onPositiveButtonClick();
        finish();
        // Permission-state cleanup runs last, after finish has been requested.
        finishWithCleanup();
    }

    /**
     * 处理对话框"取消"按钮点击事件
     *
     * @param dialogInterface 触发点击事件的对话框
     * @param which 被点击的按钮标识
     */
    private void handleNegativeClick(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        onNegativeButtonClick();
        finish();
        finishWithCleanup();
    }

    /**
     * 处理对话框取消事件
     *
     * @param dialogInterface 被取消的对话框接口
     */
    private void handleCancel(DialogInterface dialogInterface) {
        // Back or outside-tap cancel calls neither button hook, so a subclass cannot tell it apart
        // from closing without a choice.
        finish();
        finishWithCleanup();
    }

    /**
     * Title comes from getCount, the body from a custom view when getStartValue is set, otherwise
     * from getEndValue, and the two button labels from getSpeed and getStepSize; each getter is
     * skipped when it returns -1.
     */
    public void showDialog(RangeConfig rangeConfig) {
        if (rangeConfig == null) {
            DraleRiaLog.warn("MobileDialogActivity ", "The dialog info is null");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (rangeConfig.getCount() != -1) {
            builder.setTitle(rangeConfig.getCount());
        }
        if (rangeConfig.getStartValue() != -1) {
            // When getCustomView is empty this passes null, so the dialog gets no content view
            // even though getStartValue is set.
            builder.setView(getCustomView().orElse(null));
        } else if (rangeConfig.getEndValue() != -1) {
            builder.setMessage(rangeConfig.getEndValue());
        } else {
            DraleRiaLog.warn("MobileDialogActivity ", "The dialog message is null");
            // Neither body source is set, so the dialog still shows with an empty message and
            // working buttons.
            builder.setMessage("");
        }
        builder.setPositiveButton(
                        rangeConfig.getSpeed(),
                        (dialogInterface, which) -> handlePositiveClick(dialogInterface, which))
                .setNegativeButton(
                        rangeConfig.getStepSize(),
                        (dialogInterface, which) -> handleNegativeClick(dialogInterface, which))
                .setOnCancelListener((dialogInterface) -> handleCancel(dialogInterface));
        // 创建dialog
        dialog = builder.create();
        CommonUtil.setDialogCancelable(dialog);
        // AlertDialog buttons are only available from getButton once the dialog has been set up,
        // so show must come before the colour changes below.
        dialog.show();
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; both get the same
        // highlight colour from the application context.
        dialog.getButton(-1)
                .setTextColor(
                        CarApplication.getAppContext()
                                .getResources()
                                .getColor(R.color.emui_control_highlight));
        dialog.getButton(-2)
                .setTextColor(
                        CarApplication.getAppContext()
                                .getResources()
                                .getColor(R.color.emui_control_highlight));
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // A dialog described by none of the hooks finishes the activity without showing anything.
        RangeConfig rangeConfig = getDialogInfo().orElse(null);
        // An incomplete RangeConfig is not shown; control falls through to the DialogConfig and
        // BaseDialogParams hooks.
        if (rangeConfig != null && rangeConfig.isComplete()) {
            showDialog(rangeConfig);
            return;
        }
        // Subclasses that describe their dialog with a DialogConfig or BaseDialogParams.
        Optional<BaseDialogInfo> dialogInfo = getDefaultConfigBuilder().map(config -> (BaseDialogInfo) config)
                .or(() -> buildDialogParams().map(BaseDialogParams::toDialogInfo));
        // Optional.or is lazy, so buildDialogParams is called only when getDefaultConfigBuilder is
        // empty, and a DialogConfig always wins.
        if (dialogInfo.isPresent()) {
            updateDialogInfo(dialogInfo.get());
        } else {
            DraleRiaLog.warn("MobileDialogActivity ", "dialog info is invalid");
            finish();
        }
    }

    /**
     * 按对话框信息显示对话框，没有取消按钮时只显示确定按钮
     *
     * @param dialogInfo 对话框信息
     */
    public void updateDialogInfo(BaseDialogInfo dialogInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike showDialog, a missing content view and message leave the body empty rather than
        // setting an empty message.
        if (dialogInfo.getTitleRes() != -1) {
            builder.setTitle(dialogInfo.getTitleRes());
        }
        View contentView = getContentView().orElse(null);
        if (contentView != null) {
            builder.setView(contentView);
        } else if (dialogInfo.getMessageRes() != -1) {
            builder.setMessage(dialogInfo.getMessageRes());
        }
        // The buttons call only the hooks: their defaults close the screen, and a subclass that
        // waits for a result (a permission request) keeps it open by not calling them.
        if (dialogInfo.getPositiveRes() != -1) {
            builder.setPositiveButton(dialogInfo.getPositiveRes(), (dialogInterface, which) -> onPositiveButtonClick());
        }
        if (dialogInfo.getNegativeRes() != -1) {
            builder.setNegativeButton(dialogInfo.getNegativeRes(), (dialogInterface, which) -> onNegativeButtonClick());
        }
        // Cancel still finishes the activity and runs the cleanup, even though the buttons here do
        // not.
        builder.setOnCancelListener(this::handleCancel);
        // Dismissing the previous dialog lets this method be called again to replace the dialog on
        // screen instead of stacking a second one.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.create();
        // Cancelable comes from the dialog info here, while showDialog relies only on
        // CommonUtil.setDialogCancelable.
        dialog.setCancelable(dialogInfo.isCancelable());
        CommonUtil.setDialogCancelable(dialog);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copied to a local before the null check and dismiss.
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        finish();
    }

    /**
     * Default hook only finishes; overrides decide whether the activity closes.
     */
    protected void onPositiveButtonClick() {
        finish();
    }

    protected void onNegativeButtonClick() {
        finish();
    }

    /**
     * Read only by showDialog, and only when getStartValue is not -1.
     */
    protected Optional<View> getCustomView() {
        return Optional.empty();
    }

    /**
     * 对话框的内容视图，为空时显示对话框信息中的文字
     *
     * @return 内容视图
     */
    protected Optional<View> getContentView() {
        return Optional.empty();
    }

    /**
     * 子类提供的对话框配置
     *
     * @return 对话框配置
     */
    protected Optional<DialogConfig> getDefaultConfigBuilder() {
        return Optional.empty();
    }

    /**
     * 子类提供的对话框参数
     *
     * @return 对话框参数
     */
    protected Optional<BaseDialogParams> buildDialogParams() {
        return Optional.empty();
    }

    /**
     * The empty default leaves the dialog to getDefaultConfigBuilder or buildDialogParams; with none
     * of them onCreate finishes at once.
     */
    protected Optional<RangeConfig> getDialogInfo() {
        return Optional.empty();
    }

    /**
     * Returns null until a dialog has been built.
     */
    public AlertDialog getDialog() {
        return this.dialog;
    }

    /** 按钮点击或对话框取消后执行的收尾工作 */
    private void finishWithCleanup() {
        // Reached from the showDialog button handlers and from cancel in either path; the
        // updateDialogInfo buttons do not call it.
        MobileAppUtils.resumeFromPermissionState();
    }
}
