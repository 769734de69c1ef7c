/*
 * Shows one alert about navigation and music apps, chosen from two boolean intent extras. Both
 * onCreate and onNewIntent go through showAlertDialog, which picks the title and message and
 * finishes at once when neither extra is set. The confirm button starts an app-install intent,
 * while cancelling or dismissing the dialog finishes the activity. When the install screen started
 * with request code 1 returns, the activity finishes, and onDestroy dismisses any dialog still
 * showing.
 */
package com.huawei.draleria.systemui.dock.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.base.app.SafeBaseActivity;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;

import app.ixvafen.AppIxvaFenUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import app.window.ActivityUtils;

public class NavigationAppAlertActivity extends SafeBaseActivity {
    private AlertDialog alertDialog;
    /**
     * Reused across intents; each call overwrites its title, message, buttons and listener.
     */
    private AlertDialog.Builder builder = null;

    private void dismissAlertDialog() {
        if (this.alertDialog != null) {
            if (this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            this.alertDialog = null;
        }
    }

    private void showAlertDialog(Intent intent) {
        // The old dialog's dismiss listener is cleared first so that closing it to show a new one
        // does not finish the activity.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.setOnDismissListener(null);
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        if (this.builder == null) {
            this.builder = new AlertDialog.Builder(this);
        }
        boolean isNavigation = IntentWrapperUtils.getBooleanExtra(intent, "judge_navigation", false);
        boolean isMusic = IntentWrapperUtils.getBooleanExtra(intent, "judge_music", false);
        // Both flags give the combined strings with the app name filled in twice; one flag alone
        // gives the text for that app, navigation text coming from the utility at indexes 0 and 1.
        if (isNavigation && isMusic) {
            this.builder.setTitle(R.string.navi_music_app_install_trip);
            this.builder.setMessage(getString(R.string.navi_music_app_install_guide, new Object[]{CommonUtil.getAppNewName(), CommonUtil.getAppNewName()}));
        } else if (isNavigation) {
            this.builder.setTitle(AppIxvaFenUtils.getGuideContentText(0));
            this.builder.setMessage(AppIxvaFenUtils.getGuideContentText(1));
        } else if (isMusic) {
            this.builder.setTitle(R.string.music_app_install_trip);
            this.builder.setMessage(getString(R.string.music_app_install_guide, new Object[]{CommonUtil.getAppNewName(), CommonUtil.getAppNewName()}));
        } else {
            // With neither flag set, the activity closes without showing anything.
            DraleRiaLog.error("NavigationAppAlertActivity ", "Both applications are installed and should not be reminded");
            finish();
            return;
        }
        this.builder.setPositiveButton(R.string.alert_confirmation, (dialog, which) -> openAppMarket());
        this.builder.setNegativeButton(R.string.alert_cancel, (dialog, which) -> finish());
        // Any dismissal of the dialog finishes the activity.
        this.builder.setOnDismissListener(dialog -> finish());
        // A dialog is created and shown only when none is held; a held dialog that is not showing
        // is left as it is.
        if (this.alertDialog == null) {
            this.alertDialog = this.builder.create();
            ActivityUtils.setShortEdgeCutoutMode(this.alertDialog.getWindow());
            CommonUtil.setFullscreenFlag(this.alertDialog.getWindow());
            CommonUtil.setDialogCancelable(this.alertDialog);
            this.alertDialog.show();
        }
    }

    private void openAppMarket() {
        // Request code 1 matches the check in onActivityResult.
        ComponentUtils2.startActivityForResultSafely(this, AppIxvaFenUtils.getAppInstallIntent(), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The isFinishing check avoids finishing twice when the dialog already closed the
        // activity.
        if (requestCode == 1 && !isFinishing()) {
            DraleRiaLog.info("NavigationAppAlertActivity ", "jump huawei app market result, finish NavigationAppAlertActivity");
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info("NavigationAppAlertActivity ", "onCreate");
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn("NavigationAppAlertActivity ", "null intent");
            finish();
            return;
        }
        // Each creation starts from a fresh builder tied to this activity.
        this.builder = new AlertDialog.Builder(this);
        showAlertDialog(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info("NavigationAppAlertActivity ", "onDestroy");
        dismissAlertDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DraleRiaLog.info("NavigationAppAlertActivity ", "onNewIntent");
        // Reuses this instance without calling setIntent, so getIntent still returns the first
        // intent.
        showAlertDialog(intent);
    }
}
