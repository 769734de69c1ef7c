/*
 * Shows a dialog for a permission the user has blocked from further prompts. The permission name
 * comes from the "permission" extra and selects the dialog's title and description through
 * PermissionTextHelper. The positive button opens this app's system settings page; cancel and back
 * close the dialog. Every dismissal path finishes the activity so no blank screen remains.
 */
package com.huawei.draleria.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.font.FontScaleUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.common.permission.PermissionTextHelper;

/**
 * SUPERAPP权限被设置为禁止显示或权限组禁止显示的管理页面
 *
 */

public class SuperNoShowPermissionActivity extends BaseMobileActivity {
    private static final String TAG = "SuperNoShowPermissionActivity ";

    private PermissionTextHelper mPermissionTextHelper = new PermissionTextHelper();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info(TAG, "start SuperNoShowPermissionActivity");

        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null");
            return;
        }
        showPermissionDialog(IntentWrapperUtils.getStringExtra(intent, "permission"));
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        DraleRiaLog.info(TAG, "click positive button");
        // Settings opens before finish, so its activity is already starting when this one closes.
        openAppSettings();
        dialog.dismiss();
        finish();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        DraleRiaLog.info(TAG, "click negative button");
        dialog.dismiss();
        finish();
    }

    private void showPermissionDialog(String permission) {
        DraleRiaLog.info(TAG, "show permission = " + permission);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view;
        // At font scale 1.75 or above, the whole layout becomes the dialog body so long text can
        // use the full area; otherwise it is placed in the title slot. Both layouts must contain
        // tv_main_title and tv_content.
        if (FontScaleUtils.isFontScaleAtLeast175()) {
            view = LayoutInflater.from(this).inflate(R.layout.layout_superapp_grant_permission_dialog, null);
            builder.setView(view);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.layout_superapp_grant_permission_dialog_title, null);
            builder.setCustomTitle(view);
        }

        TextView molTitleTextView = view.findViewById(R.id.tv_main_title);
        TextView molTextView = view.findViewById(R.id.tv_content);
        molTitleTextView.setText(mPermissionTextHelper.getPermissionTitle(permission, true));
        molTextView.setText(mPermissionTextHelper.getPermissionDesc(permission, true));

        builder.setPositiveButton(R.string.draleria_settings, (dialog, which) -> onPositiveClick(dialog, which))
            .setNegativeButton(R.string.cancel_common, (dialog, which) -> onNegativeClick(dialog, which))
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        AlertDialog dialog = builder.create();
        com.huawei.hicar.common.CommonUtil.setDialogCancelable(dialog);
        dialog.show();
        DraleRiaLog.info(TAG, "show cancelable dialog");
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" scheme URI naming this app's own package makes the details-settings action
        // open this app's page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(this, intent);
    }
}
