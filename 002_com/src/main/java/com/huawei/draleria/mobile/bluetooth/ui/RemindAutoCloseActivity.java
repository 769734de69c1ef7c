/*
 * Shows a dialog, worded from string resources with the Bluetooth device name from the launch
 * intent and the app name, whose positive button counts down five seconds and then acts by itself.
 * onCreate passes the intent to handleLaunchIntent, which checks a flag and a non-empty name,
 * registers for events, enables the awareness manager, shows the dialog and starts the timer. Each
 * tick rewrites the positive button's text. Running out or pressing the positive button goes
 * through finishWithCleanup, which also calls exitDraleRia; the negative button, back key,
 * dismissal and the matching event only finish the activity. onDestroy undoes the registration and
 * the enabling.
 */
package com.huawei.draleria.mobile.bluetooth.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.BaseMobileActivity;
import com.huawei.draleria.mobile.bluetooth.BluetoothConnectionStateMgr;
import com.huawei.draleria.mobile.bluetooth.BluetoothDialogMgr;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.bluetooth.BluetoothAwarenessMgr;
import com.huawei.hicar.common.CommonUtil;

public class RemindAutoCloseActivity extends BaseMobileActivity {
    /**
     * The timer runs 5000 ms and calls onTick about once every 1000 ms, so the button counts down
     * from about five.
     */
    private static final long COUNTDOWN_MILLIS = 5000;
    private static final long COUNTDOWN_INTERVAL_MILLIS = 1000;
    private static final int COUNTDOWN_ROUNDING_MILLIS = 500;
    private static final int ROUNDED_SECONDS_UNIT = 1000;
    /**
     * The text first shown on the button uses 5, matching the count before the first tick replaces
     * it.
     */
    private static final int DEFAULT_COUNTDOWN_SECONDS_FOR_TEXT = 5;
    /**
     * Used both as the intent extra that allows the dialog and as the event string that closes it
     * from elsewhere.
     */
    private static final String AUTO_CANCEL_TAG = "is_show_close_tip";
    private static final String TAG = "RemindAutoCloseActivity ";
    private CommonUtil.EventRegistrar listenerHelper;
    private AlertDialog dialog;
    /**
     * Filled in lazily on the first tick, because the dialog's buttons can be looked up only once
     * the dialog exists.
     */
    private Button positiveButton;
    private CountDownTimer closeTimer;
    public RemindAutoCloseActivity() {
        listenerHelper = new CommonUtil.EventRegistrar();
        // Created here but started only after the dialog is shown; reaching the end counts as
        // pressing the positive button.
        closeTimer = new CountDownTimer(COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL_MILLIS) {
            @Override
            public void onFinish() {
                finishWithCleanup();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                onCountdownTick(millisUntilFinished);
            }
        };
    }

    private void showCloseDialog(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message format takes the device name first and the app name second; the title takes
        // only the app name.
        String tips = String.format(Locale.ROOT, getString(R.string.auto_close_dialog_message),
                name, CommonUtil.getAppNewName());
        builder.setTitle(String.format(Locale.ROOT, getString(R.string.auto_close_dialog_title),
                CommonUtil.getAppNewName()));
        builder.setMessage(tips);
        String dialogButton = getResources().getQuantityString(R.plurals.auto_close_dialog_button,
                DEFAULT_COUNTDOWN_SECONDS_FOR_TEXT, DEFAULT_COUNTDOWN_SECONDS_FOR_TEXT);
        builder.setOnDismissListener(this::onDialogDismissed)
                .setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event))
                .setNegativeButton(R.string.button_no, (dialog, which) -> onNegativeClick(dialog, which))
                .setPositiveButton(dialogButton, (dialog, which) -> onPositiveClick(dialog, which));
        dialog = builder.create();
        CommonUtil.setDialogCancelable(dialog);
        dialog.show();
    }

    private void handleLaunchIntent(Intent intent) {
        // A missing flag reads as false, so a launch without it finishes at once and shows
        // nothing.
        boolean isShowCloseTip = IntentWrapperUtils.getBooleanExtra(intent, AUTO_CANCEL_TAG, false);
        if (!isShowCloseTip) {
            finish();
            return;
        }
        String bluetoothName = IntentWrapperUtils.getStringExtra(intent, "bluetooth_name");
        if (TextUtils.isEmpty(bluetoothName)) {
            finish();
            return;
        }
        // Registration, enabling and the dialog happen only after both checks pass, so an early
        // finish starts no timer.
        listenerHelper.register(this);
        BluetoothAwarenessMgr.getInstance().setEnabled(true);
        showCloseDialog(bluetoothName);
        // The timer can already be null here, since finishWithCleanup nulls it.
        CountDownTimer countDownTimer = closeTimer;
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void onCountdownTick(long millisUntilFinished) {
        ensurePositiveButton();
        // If the dialog is null or has no positive button yet, this tick leaves the text unchanged
        // and the next tick tries the lookup again.
        if (positiveButton == null) {
            return;
        }
        // The update is queued on the button's thread instead of running inside the timer
        // callback.
        positiveButton.post(() -> updateCountdownText(millisUntilFinished));
    }

    private void ensurePositiveButton() {
        if (positiveButton != null || dialog == null) {
            return;
        }
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void updateCountdownText(long millisUntilFinished) {
        // Adding 500 before dividing by 1000 rounds to the nearest second: 4980 ms gives (4980 +
        // 500) / 1000 = 5, and 3490 ms gives 3.
        int roundedSeconds = (int) ((millisUntilFinished + COUNTDOWN_ROUNDING_MILLIS) / ROUNDED_SECONDS_UNIT);
        // The plural form and the number shown both follow the rounded seconds on each tick.
        positiveButton.setText(getResources().getQuantityString(R.plurals.auto_close_dialog_button,
                roundedSeconds, roundedSeconds));
    }

    /**
     * The timer is cancelled and nulled first, so onDestroy skips it. exitDraleRia runs only on this
     * path.
     */
    private void finishWithCleanup() {
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
        finish();
        BluetoothDialogMgr.getInstance().exitDraleRia();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        finish();
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        finishWithCleanup();
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of Back finishes and consumes the event; key-down and other keys return
        // false so the dialog handles them as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        handleLaunchIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String tag) {
        DraleRiaLog.debug(TAG, "close auto close dialog");
        // Other string events are ignored. This path cancels the timer but leaves it set, so
        // onDestroy cancels it again. It does not call exitDraleRia.
        if (AUTO_CANCEL_TAG.equals(tag)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (null != closeTimer) {
                closeTimer.cancel();
            }

            // Before finishing, BluetoothDialogMgr is added again as a callback of the connection
            // state manager.
            BluetoothConnectionStateMgr.getInstance().addCallback(BluetoothDialogMgr.getInstance());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here also fires onDialogDismissed, which calls finish on this activity.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
        listenerHelper.unregister(this);
        // Reverses the enabling done in handleLaunchIntent; it also runs when the activity
        // finished before that step.
        BluetoothAwarenessMgr.getInstance().setEnabled(false);
    }
}
