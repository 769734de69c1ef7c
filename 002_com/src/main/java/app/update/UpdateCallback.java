/*
 * Turns update-SDK check results into UI. An ApkUpgradeInfo extra opens the SDK's upgrade dialog
 * and disables automatic checks. Anything else shows a self-dismissing "latest version" dialog
 * through showDialog, which first dismisses any dialog this callback already showed. The store and
 * market error callbacks do nothing.
 */
package app.update;

import android.content.Context;
import android.content.Intent;

import com.huawei.hicar.R;
import com.huawei.draleria.common.app.update.UpdateUtils;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import app.util3.IntentWrapperUtils;

import java.io.Serializable;

public class UpdateCallback implements CheckUpdateCallBack {
    /**
     * Traced through onUpdateInfo: a no-update result shows the dialog while this is false and
     * leaves it false. Once an upgrade dialog sets it true, it stays true, so later no-update
     * results show nothing.
     */
    private boolean dialogShown=false;
    private UpdateDialog dialog;
    private Context context = null;

    public UpdateCallback(Context context) {
        this.context = context;
    }

    public void showDialog(String message) {
        // Dismissing and clearing first keeps at most one dialog tracked by this callback, even
        // when results arrive in quick succession.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (context == null) {
            return;
        }

        // The 1000L is the delay in milliseconds, so UpdateDialog dismisses itself one second
        // after it starts.
        dialog = new UpdateDialog(context, R.style.Theme_Dimapp_Add,
            1000L, message, R.layout.layout_update_no_update);

        dialog.show();
    }

    /**
     * 处理检查升级的结果：有可用升级时弹出升级弹窗，否则提示已是最新版本
     *
     * @param intent intent
     */
    @Override
    public void onUpdateInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        if (context == null) {
            return;
        }

        // A missing extra, null, or any non-ApkUpgradeInfo value all fall into the "already latest
        // version" branch.
        Serializable info = IntentWrapperUtils.getSerializableExtra(intent, "updatesdk_update_info", null);
        if (!(info instanceof ApkUpgradeInfo)) {
            String message = context.getResources().getString(R.string.update_text_latest_version);
            if (!dialogShown){
                showDialog(message);
                dialogShown=false;
            }else {
                dialogShown=true;
            }

            return;
        }
        dialogShown=true;
        ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
        UpdateSdkAPI.showUpdateDialog(context, upgradeInfo, false);
        // Automatic checks are switched off only after an upgrade has actually been offered.
        UpdateUtils.setAutoCheckEnabled(false);
    }

    @Override
    public void onUpdateStoreError(int errCode) {
    }

    @Override
    public void onMarketStoreError(int errorCode) {

    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
    }
}
