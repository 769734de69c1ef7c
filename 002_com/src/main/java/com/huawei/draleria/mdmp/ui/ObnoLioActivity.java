/*
 * Shows a two-button prompt and records the user's choice on the current connected device.
 * onCreate fills the layout and registers a local close receiver. Only when a current device
 * exists does it mark the reminder detail and wire the buttons. Agree or refuse posts a manager
 * call to a background handler, sends broadcasts on the calling thread and finishes. onDestroy
 * then writes the final reminder value from the checkbox and the refusal flag, and unregisters the
 * receiver.
 */
package com.huawei.draleria.mdmp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.BroadcastUtil;
import app.cardata.CarDataChannelManager;
import app.activityorder.ActivityOrderControl;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.obnolio.interfaces.IObnoLioMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.exception.CarChannelNotFoundException;

import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * Asks whether to share the phone's internet with the car, and records the outcome in the current
 * device's "obnoLioReminder" detail: "0" while shown, then on destroy "1" if the checkbox is
 * ticked, "3" if refused, otherwise "2".
 */
public class ObnoLioActivity extends AbstractBaseThemeActivity {
    private static final String TAG = "ObnoLioActivity ";

    /**
     * Captured in onCreate. When it is null the buttons never get click listeners, so the
     * background tasks that dereference it can only be posted while it is set.
     */
    private DeviceInfo mDeviceInfo;

    private HwCheckBox mCheckBox;

    /**
     * Set only in saveObnoLioRefused, which runs before finish, so onDestroy can tell a refusal
     * ("3") from a close broadcast or back press ("2").
     */
    private boolean mUserRefused;

    /**
     * Intents without an action are dropped before getAction is read; only the close action
     * finishes the activity.
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            String action = intent.getAction();
            if ("com.huawei.draleria.CLOSE_INTERNET_SHARE".equals(action)) {
                DraleRiaLog.debug(TAG, "close active");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DraleRiaLog.debug(TAG, "ObnoLioActivity onCreate");
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setFocusTag(":Focus PromptActivity ");
        setContentView(R.layout.handle_activity_main);
        HwTextView titleText = findViewById(R.id.draleria_title);
        titleText.setText(R.string.cdm_dialog_title_share_network);
        HwTextView contentText = findViewById(R.id.draleria_text);
        contentText.setText(getMessage());
        HwColumnLinearLayout layoutNormal = findViewById(R.id.layout_normal);
        layoutNormal.setVisibility(View.GONE);
        HwColumnLinearLayout layoutProgress = findViewById(R.id.layout_progress);
        layoutProgress.setVisibility(View.VISIBLE);
        // Registered before the null-device check, so the unconditional unregister in onDestroy
        // always has a matching registration.
        registerCloseReceiver();
        mCheckBox = findViewById(R.id.checkbox_tip);
        mCheckBox.setChecked(false);
        mCheckBox.setNextFocusRightId(R.id.draleria_button_left);
        mDeviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // Without a current device the method stops here: the buttons keep no click listeners and
        // onDestroy skips the reminder write.
        if (mDeviceInfo == null) {
            DraleRiaLog.debug(TAG, "device info is null");
            return;
        }
        // Marks the prompt as showing; onDestroy overwrites this with the outcome.
        mDeviceInfo.putDetail("obnoLioReminder", "0");
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        HwButton agreeBtn = findViewById(R.id.draleria_button_left);
        agreeBtn.setOnTouchListener(springMotion);
        agreeBtn.setOnClickListener(view -> onAgreeClick(view));
        HwButton refuseBtn = findViewById(R.id.draleria_button_right);
        refuseBtn.setOnTouchListener(springMotion);
        refuseBtn.setOnClickListener(view -> onRefuseClick(view));
    }

    @Override
    protected void onDestroy() {
        ActivityOrderControl.getInstance().removeActivity(getClass());
        // The checkbox takes precedence over the refusal flag. Ticked then refused stores "1",
        // unticked and refused stores "3", and unticked with no refusal, such as after a close
        // broadcast, stores "2".
        if (mDeviceInfo != null && mCheckBox != null) {
            DraleRiaLog.debug(TAG, "check box = " + mCheckBox.isChecked());
            if (mCheckBox.isChecked()) {
                mDeviceInfo.putDetail("obnoLioReminder", "1");
            } else {
                if (mUserRefused) {
                    mDeviceInfo.putDetail("obnoLioReminder", "3");
                } else {
                    mDeviceInfo.putDetail("obnoLioReminder", "2");
                }
            }
        }
        unregisterCloseReceiver();
        super.onDestroy();
    }

    /**
     * The manager call is only posted here and may run after the activity has finished. The
     * refusal flag and broadcast happen before finish, so onDestroy already sees the flag.
     */
    private void onRefuseClick(View view) {
        DraleRiaLog.debug(TAG, "click refuse");
        TaskExecutor.getInstance().getBackgroundHandler()
            .post(() -> disableShareAsync());
        saveObnoLioRefused();
        finish();
    }

    /**
     * Same order as refuse, but mUserRefused stays false, so an unticked box ends as "2".
     */
    private void onAgreeClick(View view) {
        DraleRiaLog.debug(TAG, "click agree");
        TaskExecutor.getInstance().getBackgroundHandler()
            .post(() -> enableShareAsync());
        saveObnoLioAgreed();
        finish();
    }

    private void registerCloseReceiver() {
        DraleRiaLog.debug(TAG, "register close act");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.draleria.CLOSE_INTERNET_SHARE");
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(CarApplication.getAppContext());
        localBroadcastManager.registerReceiver(mCloseReceiver, intentFilter);
    }

    private void unregisterCloseReceiver() {
        DraleRiaLog.debug(TAG, "unregister close act");
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(CarApplication.getAppContext());
        localBroadcastManager.unregisterReceiver(mCloseReceiver);
    }

    /**
     * Formats the message resource with the app name and appends the add-on string; "%s%s" just
     * joins the two.
     */
    private String getMessage() {
        String msg = CarApplication.getInstance().getString(R.string.cdm_dialog_msg_share_network,
                CommonUtil.getAppNewName());
        String addon = CarApplication.getInstance().getString(R.string.cdm_dialog_msg_addon);
        return String.format(Locale.ROOT, "%s%s", msg, addon);
    }

    private void enableShareAsync() {
        enableObnoLio();
    }

    private void disableShareAsync() {
        disableObnoLio();
    }

    private void saveObnoLioAgreed() {
        BroadcastUtil.sendCloseDialog(CarApplication.getAppContext(),
                "internet", true);
        BroadcastUtil.sendUserObnoLio(true);
    }

    private void saveObnoLioRefused() {
        mUserRefused = true;
        BroadcastUtil.sendCloseDialog(CarApplication.getAppContext(),
                "internet", false);
    }

    /**
     * If the manager is null or its channel is missing, no reply is sent and "allowObnoLio"
     * is left unchanged.
     */
    private void enableObnoLio() {
        try {
            IObnoLioMgr obnoLioMgr =
                    CarDataChannelManager.getInstance().getObnoLioMgr();
            // mDeviceInfo is read on the background thread. It is non-null here because the
            // buttons that post this task are wired only after the null check in onCreate.
            if (obnoLioMgr != null) {
                boolean isOpenWifi = obnoLioMgr.enableObnoLio();
                // The reply carries whatever enableObnoLio returned, yet "allowObnoLio" is stored
                // as "true" either way.
                obnoLioMgr.replyToDeviceRequest(isOpenWifi, 1);
                mDeviceInfo.putDetail("allowObnoLio", String.valueOf(true));
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "en internet share mgr not found");
        }
    }

    private void disableObnoLio() {
        try {
            IObnoLioMgr obnoLioMgr =
                    CarDataChannelManager.getInstance().getObnoLioMgr();
            if (obnoLioMgr != null) {
                // Unlike the enable path, nothing is asked of the manager except a negative reply.
                obnoLioMgr.replyToDeviceRequest(false, 1);
                mDeviceInfo.putDetail("allowObnoLio", String.valueOf(false));
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "dis internet share mgr not found");
        }
    }
}
