package com.huawei.draleria.mobile.split;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.BaseMobileActivity;

import app.util3.DraleRiaLog;

import drivemode.DriveModeState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机侧下载提示弹窗。用户的选择以DriveModeState事件发给下载页面
 */
public class PhoneDownloadDialogActivity extends BaseMobileActivity {
    private static final String TAG = "PhoneDownloadDialogActivity ";

    /**
     * Wi-Fi was lost while apps were downloading: resume them over mobile data or keep them paused.
     */
    private static final int TYPE_PAUSED_ON_MOBILE_NETWORK = 2;

    /**
     * A download failed.
     */
    private static final int TYPE_DOWNLOAD_FAILED = 4;

    private static final int PAGE_RESUME = 1;
    private static final int PAGE_PAUSE = 2;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("ALERT_DIALOG_TYPE", -1);
        DraleRiaLog.info(TAG, "onCreate type: " + type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setOnDismissListener(this::onDialogDismiss);
        if (type == TYPE_PAUSED_ON_MOBILE_NETWORK) {
            int appNum = getIntent().getIntExtra("ALERT_DIALOG_APP_NUM", 0);
            builder.setTitle(R.string.app_center_download_pause)
                    .setMessage(getString(R.string.update_app_under_mobile_network_hint_content,
                            String.valueOf(appNum)))
                    .setPositiveButton(R.string.continue_string, (dialogInterface, which) -> postChoice(PAGE_RESUME))
                    .setNegativeButton(R.string.cancel, (dialogInterface, which) -> postChoice(PAGE_PAUSE));
        } else if (type == TYPE_DOWNLOAD_FAILED) {
            builder.setTitle(R.string.app_download_faild)
                    .setMessage(R.string.download_failed_error_info)
                    .setPositiveButton(R.string.i_know, null);
        } else {
            DraleRiaLog.warn(TAG, "unknown dialog type");
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        dialog = builder.show();
    }

    private static void postChoice(int page) {
        DriveModeState driveModeState = new DriveModeState();
        driveModeState.setType(TYPE_PAUSED_ON_MOBILE_NETWORK);
        driveModeState.setPage(page);
        EventBus.getDefault().post(driveModeState);
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Wi-Fi came back, so the question is moot and the dialog closes.
     *
     * @param driveModeState 下载状态事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDriveModeState(DriveModeState driveModeState) {
        if (driveModeState != null && driveModeState.isFlag() && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
