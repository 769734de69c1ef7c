/*
 * Hosts the dialogs of a device connection flow, keyed by a step number carried in the
 * screen-width field of the DeviceInfo from the "dev_info" extra. onCreate shows a plain confirm
 * dialog when a version-4 current device meets an incoming step-8, status-4 device. In every other
 * case it shows a DialogViewController view inside an AlertDialog and listens for local quit and
 * bring-to-front broadcasts. The button callbacks, the fold listener and onDestroy set flags that
 * the dismiss listener and onStop read to tell a deliberate close from a back press or a failure;
 * those last two lead to notifyDisconnectCurrentDevice. At step 5 the soft keyboard is opened once
 * the view is laid out.
 */
package com.huawei.draleria.mdmp.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.display4.FoldScreenUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.window.ActivityUtils;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.view.DeviceDialogViewBuilder;
import com.huawei.draleria.mdmp.ui.view.DialogViewController;
import com.huawei.draleria.settings.BaseActivity;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

public class DialogActivity extends BaseActivity implements DeviceDialogViewBuilder.DialogClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private AlertDialog dialog;
    private View dialogView;
    private OrientationListener orientationListener;
    /**
     * Held as Object and cast back to the fold display-mode listener type in
     * unregisterFoldListener.
     */
    private Object foldListener;
    private boolean foldRegistered;
    /**
     * Only the fold listener sets this, and nothing clears it. After any fold change, neither
     * onDialogDismiss nor onStop asks for a disconnect.
     */
    private boolean foldStateChanged;
    /**
     * Each button callback sets this before dismissing, and onStart clears it. onDialogDismiss
     * treats a dismiss without it as a cancel by the user.
     */
    private boolean buttonClicked;
    /**
     * Set only in onDestroy, so the dismiss that onDestroy triggers does not call finish again.
     */
    private boolean dismissing;
    /**
     * The connect step, copied from the device's screen width in showConnectDialog. 0 means no
     * step dialog, and onDialogDismiss resets it to 0.
     */
    private int step;
    private InputMethodManager inputMethodManager;
    private Runnable showSoftInputTask;
    /**
     * compareAndSet on this flag means that after the first register or unregister, repeated calls
     * do nothing.
     */
    private AtomicBoolean receiverRegistered;
    private BroadcastReceiver deviceReceiver;

    public interface OrientationListener {
        void onOrientationChange(boolean isLandscape);
    }

    public DialogActivity() {
        step = 0;
        foldRegistered = false;
        foldStateChanged = false;
        buttonClicked = false;
        dismissing = false;
        inputMethodManager = null;
        showSoftInputTask = new Runnable() {
            @Override
            public void run() {
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. The keyboard is requested for
                // whichever view holds focus in the dialog.
                if (inputMethodManager != null && dialog != null) {
                    DraleRiaLog.info("DialogActivity ", "dialog isShowSoft : " + inputMethodManager
                            .showSoftInput(dialog.getCurrentFocus(), 1));
                }
            }
        };
        receiverRegistered = new AtomicBoolean(false);
        deviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!IntentWrapperUtils.hasAction(intent)) {
                    DraleRiaLog.error("DialogActivity ", "mDeviceDialogReceiver::onReceive::intent is null!");
                    return;
                }
                String action = intent.getAction();
                if ("com.huawei.draleria.ACTION_DIALOG_QUIT".equals(action)) {
                    handleDialogTarget(intent);
                } else if ("com.huawei.draleria.BRING_DIALOG_FRONT".equals(action)) {
                    DraleRiaLog.info("DialogActivity ", "receive msg to move self front");
                    CommonUtil.moveTaskToFront(getTaskId());
                }
            }
        };
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setOrientationListener(OrientationListener orientationListener) {
        if (orientationListener != null) {
            this.orientationListener = orientationListener;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (configuration == null) {
            DraleRiaLog.warn("DialogActivity ", "newConfig is null.");
            return;
        }
        super.onConfigurationChanged(configuration);
        OrientationListener listener = this.orientationListener;
        if (listener != null) {
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
            listener.onOrientationChange(configuration.orientation == 2);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        DraleRiaLog.info("DialogActivity ", "onCreate");
        super.onCreate(bundle);
        backgroundApplied = true;
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn("DialogActivity ", "intent is null.");
            finish();
            return;
        }
        // Without a device in the extra there is nothing to show, so the activity closes at once.
        Optional optional = IntentWrapperUtils.getParcelableExtra(intent, "dev_info");
        if (!optional.isPresent()) {
            DraleRiaLog.warn("DialogActivity ", "null device info from intent");
            finish();
            return;
        }
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        // Any mismatch takes the step-dialog path; for example, a device at step 3 goes there.
        // Only step 8 with status 4, under a version-4 current device, falls through to the
        // confirm dialog.
        if (currentDevice == null || currentDevice.getVersion() != 4
                || ((DeviceInfo) optional.get()).getStatus() != 4
                || ((DeviceInfo) optional.get()).getScreenWidth() != 8) {
            // Step 5 needs the soft keyboard. On foldables, a fold change is tracked so a dismiss it
            // causes is not taken as a cancel.
            if (((DeviceInfo) optional.get()).getScreenWidth() == 5) {
                Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService instanceof InputMethodManager) {
                    this.inputMethodManager = (InputMethodManager) systemService;
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                if (FoldScreenUtils.isFoldable() && !this.foldRegistered) {
                    registerFoldListener();
                }
            }
            showConnectDialog((DeviceInfo) optional.get());
            registerDeviceReceiver();
            // At step 1, while DraleRia show is running, the dialog is dismissed at once through the
            // negative-button path. The receiver is already registered, and onDestroy unregisters
            // it.
            if (ConnectionManager.getInstance().isDraleRiaShowRunning()
                    && ((DeviceInfo) optional.get()).getScreenWidth() == 1) {
                onNegativeButtonClick();
                return;
            }
            return;
        }
        // On this path no receiver is registered and step stays 0, so onStop never sees a failure
        // step here.
        showConfirmDialog(currentDevice);
    }

    @Override
    protected void onDestroy() {
        DraleRiaLog.info("DialogActivity ", "on Destroy");
        // Drops a keyboard request still queued by onGlobalLayout so it cannot run after the
        // window is gone.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.showSoftInputTask);
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            // Marks this dismiss as coming from destruction, so onDialogDismiss does not call
            // finish a second time.
            this.dismissing = true;
            this.dialog.dismiss();
        }
        unregisterDeviceReceiver();
        View view = this.dialogView;
        if (view != null) {
            // Detaches the layout listener in case onGlobalLayout never ran and removed it itself.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroy();
    }

    private void registerDeviceReceiver() {
        if (this.receiverRegistered.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.draleria.ACTION_DIALOG_QUIT");
            intentFilter.addAction("com.huawei.draleria.BRING_DIALOG_FRONT");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.deviceReceiver, intentFilter);
        }
    }

    private void unregisterDeviceReceiver() {
        if (this.receiverRegistered.compareAndSet(true, false)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.deviceReceiver);
        }
    }

    private void showConnectDialog(DeviceInfo deviceInfo) {
        boolean isLandscape = getResources().getConfiguration().orientation == 2;
        // The screen-width field carries the step. The same value later selects the keyboard
        // handling and the dismiss rules.
        this.step = deviceInfo.getScreenWidth();
        DraleRiaLog.info("DialogActivity ", "begin showAlertDialog, current connect step is:" + this.step + ",this = " + this);
        Optional<View> view = new DialogViewController(this).createView(deviceInfo, this, isLandscape);
        // Cleared first so that a view from an earlier call is never reused when the controller
        // returns nothing.
        this.dialogView = null;
        if (view.isPresent()) {
            this.dialogView = view.get();
        }
        showAlertDialog();
    }

    private void showAlertDialog() {
        // A missing view means the controller produced nothing for this step, so the activity ends
        // instead of showing an empty dialog.
        if (this.dialogView == null) {
            DraleRiaLog.info("DialogActivity ", "dialogView is null.");
            finish();
            return;
        }
        this.dialog = new AlertDialog.Builder(this).create();
        this.dialog.setOnDismissListener(dialogInterface -> onDialogDismiss(dialogInterface));
        this.dialog.setView(this.dialogView, 0, 0, 0, 0);
        ActivityUtils.setShortEdgeCutoutMode(this.dialog.getWindow());
        // Only step 5 waits for layout before asking for the keyboard.
        if (this.step == 5) {
            this.dialogView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        CommonUtil.setDialogCancelable(this.dialog);
        this.dialog.show();
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        DraleRiaLog.info("DialogActivity ",
                "onDismiss:" + this.step + "  mIsButtonClicked=" + this.buttonClicked + " mIsFoldStateChange="
                        + this.foldStateChanged);
        // The fold listener is needed only while this dialog is up.
        unregisterFoldListener();
        if (this.step == 6) {
            // At step 6, the finished alert is reported on an executor thread rather than inside
            // the dismiss callback.
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public final void run() {
                    DialogActivity.notifyAlertFinished();
                }
            });
        }
        // At steps 5 and 14, a dialog closed any way other than by a button or a fold change
        // disconnects the current device. This includes the dismiss triggered from onDestroy.
        if ((this.step == 5 || this.step == 14) && !this.buttonClicked && !this.foldStateChanged) {
            DraleRiaLog.info("DialogActivity ", "on verified code alertDialog back clicked");
            ConnectionManager.getInstance().notifyDisconnectCurrentDevice();
        }
        // Resetting the step keeps a later onStop from treating this closed dialog as a failure
        // step.
        this.step = 0;
        if (!this.dismissing) {
            finish();
        }
    }

    private static void notifyAlertFinished() {
        ThirdAppControllerUtil.draleriaAlertFinished();
    }

    private void registerFoldListener() {
        HwFoldScreenManagerEx.FoldDisplayModeListener listener = displayMode -> {
            DraleRiaLog.info("DialogActivity ", "fold state changed.");
            foldStateChanged = true;
        };
        this.foldListener = listener;
        HwFoldScreenManagerEx.registerFoldDisplayMode(listener);
        this.foldRegistered = true;
    }

    private void unregisterFoldListener() {
        if (FoldScreenUtils.isFoldable() && this.foldRegistered) {
            Object listener = this.foldListener;
            if (listener != null && (listener instanceof HwFoldScreenManagerEx.FoldDisplayModeListener)) {
                HwFoldScreenManagerEx.unregisterFoldDisplayMode((HwFoldScreenManagerEx.FoldDisplayModeListener) listener);
                DraleRiaLog.info("DialogActivity ", "unregisterFoldDisplayMode.");
                this.foldRegistered = false;
            }
        } else {
            DraleRiaLog.warn("DialogActivity ", "not fold screen or not register");
        }
    }

    private void showConfirmDialog(DeviceInfo deviceInfo) {
        String deviceName =
                TextUtils.isEmpty(deviceInfo.getAddress()) ? "" : deviceInfo.getAddress();
        String message = CarApplication.getAppContext()
                .getString(R.string.dialog_activity_string, CommonUtil.getAppNewName(), deviceName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button and any dismiss both end the activity.
        builder.setMessage(message).setCancelable(true).setPositiveButton(R.string.more_app_manager_string_2,
                (dialogInterface, which) -> onDialogButtonFinish(dialogInterface, which)).setOnDismissListener(
                dialogInterface -> onConfirmDismiss(dialogInterface));
        AlertDialog confirmDialog = builder.create();
        CommonUtil.setDialogCancelable(confirmDialog);
        confirmDialog.show();
    }

    private void onDialogButtonFinish(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
    }

    private void onConfirmDismiss(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onGlobalLayout() {
        DraleRiaLog.info("DialogActivity ", "onGlobalLayout");
        // The listener removes itself first so the request is made only once. Any earlier pending
        // post is cancelled, leaving at most one queued, 200 ms after layout.
        if (this.step == 5 && this.dialogView != null) {
            this.dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.showSoftInputTask);
            TaskExecutor.getInstance().getMainHandler().postDelayed(this.showSoftInputTask, 200);
        }
    }

    @Override
    public void onNegativeButtonClick() {
        // Set before dismissing so onDialogDismiss sees a button close rather than a cancel.
        this.buttonClicked = true;
        clearDeviceStep();
        // 0 is Activity.RESULT_CANCELED. The positive and neutral handlers return -1, which is
        // RESULT_OK.
        setResult(0);
        // dialog stays null when showAlertDialog found no view, and this method can also run from
        // onCreate or from the broadcast receiver.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        finish();
    }

    @Override
    public void onNeutralButtonClick() {
        this.buttonClicked = true;
        clearDeviceStep();
        setResult(-1);
        this.dialog.dismiss();
        finish();
    }

    @Override
    public void onPositiveButtonClick() {
        this.buttonClicked = true;
        clearDeviceStep();
        setResult(-1);
        this.dialog.dismiss();
        finish();
    }

    @Override
    protected void onStart() {
        // Cleared each time the activity becomes visible, so only a button pressed after this
        // point counts as deliberate.
        this.buttonClicked = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        int currentStep;
        DraleRiaLog.info("DialogActivity ", "onStop, step = " + this.step);
        // Hides the keyboard opened for step 5 before the activity leaves the screen.
        if (this.step == 5 && this.inputMethodManager != null && this.dialog != null && this.dialog.getCurrentFocus() != null) {
            DraleRiaLog.info("DialogActivity ", "hide the input.");
            this.inputMethodManager.hideSoftInputFromWindow(this.dialog.getCurrentFocus().getWindowToken(), 0);
        }
        DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            currentStep = currentDevice.getScreenWidth();
        } else {
            currentStep = 0;
        }
        // Disconnects only when this dialog's step and the current device's step are both failure
        // steps and no fold change happened. For example, step 3 with a device at 3 disconnects,
        // while a missing device gives 0 and does not.
        if (isFailStep(this.step) && isFailStep(currentStep) && !this.foldStateChanged) {
            DraleRiaLog.info("DialogActivity ", "actually in fail");
            ConnectionManager.getInstance().notifyDisconnectCurrentDevice();
        }
        super.onStop();
    }

    private void clearDeviceStep() {
        int i = this.step;
        // When a button closes step 6 or 12, the current device's step is reset to 0.
        if (i == 6 || i == 12) {
            DeviceInfo currentDevice = ConnectionManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.setScreenWidth(0);
            }
        }
    }

    private boolean isFailStep(int step) {
        // Steps 2, 3, 4, 7 and 9 count as failure steps.
        return step == 9 || step == 3 || step == 4 || step == 7 || step == 2;
    }

    private void handleDialogTarget(Intent intent) {
        String target = IntentWrapperUtils.getStringExtra(intent, "target");
        if (TextUtils.isEmpty(target)) {
            DraleRiaLog.info("DialogActivity ", "empty target");
            return;
        }
        // "connecting" and "wifi_ap" always close as a cancel. "internet" closes as accepted only
        // when the "operation" extra is true.
        switch (target) {
            case "connecting":
                DraleRiaLog.infoConcat("DialogActivity ", "-connect:", "connect dialog quit");
                onNegativeButtonClick();
                break;
            case "internet":
                DraleRiaLog.info("DialogActivity ", "close internet dialog");
                if (IntentWrapperUtils.getBooleanExtra(intent, "operation", false)) {
                    onPositiveButtonClick();
                    break;
                }
                onNegativeButtonClick();
                break;
            case "wifi_ap":
                DraleRiaLog.infoConcat("DialogActivity ", "-connect:", "close wifi ap dialog quit");
                onNegativeButtonClick();
                break;
            default:
                DraleRiaLog.info("DialogActivity ", "unkown target");
                break;
        }
    }
}
