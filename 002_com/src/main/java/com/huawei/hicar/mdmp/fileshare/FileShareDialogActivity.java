/*
 * Runs a dialog-style screen that drives one file-share session with the connected device.
 * onCreate checks the current device and CmdDataHandler, reads a mode from the intent, and
 * registers for RxBus events and transfer callbacks. It then either sends the chosen files on a
 * background thread or shows the dialog for the current mode. The mode field picks the dialog
 * layout and what the back key and the three buttons do; status callbacks swap dialogs by
 * dismissing the old one, setting a new mode and rebuilding. userDismissed tells onStop whether to
 * cancel the transfer when the screen stops without a button press.
 */
package com.huawei.hicar.mdmp.fileshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.base.util.StorageUtils;
import com.huawei.hicar.common.rxbus.RxBus;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.fileshare.FileShareManager;
import com.huawei.draleria.mdmp.fileshare.FileShareUtils;
import com.huawei.draleria.mdmp.ui.view.DialogViewController;
import com.huawei.draleria.mdmp.ui.view.FileShareDialogViewBuilder;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.settings.BaseActivity;

import executor.BackgroundExecutor;

import huawei.android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import event.RxEvent;

import caas.CaasProviderHelper;
import com.huawei.hicar.common.CommonUtil;
import app.util3.IntentWrapperUtils;

/**
 * Implements the dialog click callbacks and passes itself into createFileShareDialog, so the
 * buttons of every built dialog land in the three onXButtonClick methods below.
 */
public class FileShareDialogActivity extends BaseActivity implements FileShareDialogViewBuilder.DialogClickListener {
    private static final String TAG = "FileShareDialogActivity ";

    /**
     * Dialog state; the values used here are 0 to 7, where 0 leaves nothing to cancel and 4 is the
     * only mode in which files are sent from this screen.
     */
    private int mode;

    private View dialogView;

    private ProgressBar progressBar;

    private TextView progressText;

    private AlertDialog alertDialog;

    /**
     * URIs taken from the share intent; the initial capacity 3 is only a starting size, since up
     * to 20 are accepted. The list is cleared and set to null in onDestroy.
     */
    private List<Uri> selectedFiles = new ArrayList<>(3);

    /**
     * Set to true on every button path before the screen closes, and reset to false in onStart and
     * after a dialog is shown; onStop cancels the transfer only while it is false.
     */
    private boolean userDismissed = false;

    /**
     * Maps back to the button that fits the mode: negative in mode 1, positive in modes 2, 4 and
     * 5. Back returns true in every mode, so it is consumed even where nothing happens.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                switch (mode) {
                    case 1:
                        onNegativeButtonClick();
                        break;
                    case 2:
                    case 4:
                    case 5:
                        onPositiveButtonClick();
                        break;
                    default:
                        break;
                }
                return true;
            }
            return false;
        }
    };


    /**
     * Transfer callbacks from CmdDataHandler; each override posts its work through runOnUiThread
     * before it touches views or mode.
     */
    private final FileShareUiListener uiListener = new FileShareUiListener() {
        @Override
        public void onTransmissionStatusUpdate(int status) {
            DraleRiaLog.info(TAG, "onTransmissionStatusUpdate：" + status);
            runOnUiThread(() -> handleTransmissionStatus(status));
        }

        @Override
        public void onTransmissionProgressUpdate(int progress) {
            runOnUiThread(() -> updateProgress(progress));
        }

        @Override
        public void onDraleRiaDisconnect() {
            runOnUiThread(this::onDraleRiaDisconnectUi);
        }

        // A lost connection ends the screen the same way the neutral button does, without sending
        // any cancel command.
        private void onDraleRiaDisconnectUi() {
            onNeutralButtonClick();
        }

        // progressBar is null until showDialog first runs, so early progress updates are dropped;
        // for example, a progress of 42 sets the bar and shows "42%".
        private void updateProgress(int progress) {
            if (progressBar == null) {
                return;
            }
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }

        // Statuses 108, 207, 102, 103 and 104 swap the dialog to modes 7, 3, 5, 6 and 6 in turn.
        // Statuses 105 and 400 simply close the screen; the 111/211 and 112/212 pairs toast a
        // failure count, then close. Any other status is ignored.
        private void handleTransmissionStatus(int status) {
            switch (status) {
                // Dismissing before createDialogView keeps a single AlertDialog; showDialog then
                // overwrites alertDialog with the new one.
                case 108:
                    dismissDialog();
                    mode = 7;
                    createDialogView();
                    break;
                case 207:
                    dismissDialog();
                    mode = 3;
                    createDialogView();
                    break;
                case 102:
                    dismissDialog();
                    mode = 5;
                    createDialogView();
                    break;
                case 103:
                case 104:
                    dismissDialog();
                    mode = 6;
                    createDialogView();
                    break;
                case 105:
                case 400:
                    onNeutralButtonClick();
                    break;
                case 111:
                case 211:
                    // getQuantityString uses the count both to pick the plural form and as the
                    // format argument, so a count of 3 yields the plural text for 3 with 3 filled
                    // in.
                    int failedCount = CmdDataHandler.getInstance()
                            .getReceiveFailedCount();
                    String failedMsg = CarApplication.getAppContext()
                            .getResources()
                            .getQuantityString(R.plurals.file_share_dialog_activity_failed_msg_2, failedCount,
                                    failedCount);
                    Toast.makeText(CarApplication.getAppContext(), failedMsg, Toast.LENGTH_LONG)
                            .show();
                    // The toast uses the application context, so it stays visible after this call
                    // finishes the activity. handleTransferFailure runs only for the receive-side
                    // pair, not for 112/212.
                    onNeutralButtonClick();
                    CmdDataHandler.getInstance()
                            .handleTransferFailure(status);
                    break;
                case 112:
                case 212:
                    int failedCountTx = CmdDataHandler.getInstance()
                            .getSendFailedCount();
                    String failedMsgTx = CarApplication.getAppContext()
                            .getResources()
                            .getQuantityString(R.plurals.file_share_dialog_activity_failed_msg_2, failedCountTx,
                                    failedCountTx);
                    Toast.makeText(CarApplication.getAppContext(), failedMsgTx, Toast.LENGTH_LONG)
                            .show();
                    onNeutralButtonClick();
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        isDialogActivity = true;
        // The car's connect type is kept in the device's screen-height field (see BrideRaService).
        DeviceInfo mobile = ConnectionManager.getInstance().getCurrentDevice();
        // A missing device and a connect type of 1 both end the screen with the same toast, before
        // any listener is registered.
        if (mobile == null || mobile.getScreenHeight() == 1) {
            Toast.makeText(CarApplication.getAppContext(), R.string.file_share_dialog_activity_string_2,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!CmdDataHandler.getInstance().canStartTransmission()) {
            Toast.makeText(CarApplication.getAppContext(), R.string.file_share_dialog_activity_string,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.error(TAG, "intent is null.");
            finish();
            return;
        }

        // An intent without dialogMode falls back to 4, so a plain share intent carrying
        // EXTRA_STREAM goes down the send path and has its files checked.
        mode = IntentWrapperUtils.getIntExtra(intent, "dialogMode",
                4);
        if (mode == 4 && !validateIntentFiles(intent)) {
            DraleRiaLog.error(TAG, "The number exceeds the upper limit or format not support");
            finish();
            return;
        }

        // handleEvent acts only on event type 7, the same number passed as the second argument of
        // startSplitScreenPermission below.
        RxBus.getInstance()
                .register(this, new RxBus.Callback<RxEvent>() {
                    @Override
                    public void onEvent(RxEvent event) {
                        handleEvent(event);
                    }
                });

        CmdDataHandler.getInstance()
                .addUiListener(uiListener);
        CmdDataHandler.getInstance()
                .setTransmissionType(1);

        // With storage permission the send or dialog starts at once; otherwise nothing is shown
        // until the RxBus event calls startFileSend.
        if (PermissionReqUtils.isStoragePermissionGranted()) {
            startFileSend();
        } else {
            PermissionReqUtils.startSplitScreenPermission(PermissionReqUtils.Type.STORAGE,
                    7);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info(TAG, "onDestroy");
        // The dialog is dismissed before keyListener is cleared, and uiListener is removed last,
        // so no later transfer callback reaches this destroyed screen.
        dismissDialog();
        if (selectedFiles != null) {
            selectedFiles.clear();
            selectedFiles = null;
        }
        RxBus.getInstance().unregister(this);
        keyListener = null;
        CmdDataHandler.getInstance().removeUiListener(uiListener);
    }

    @Override
    public void onNegativeButtonClick() {
        userDismissed = true;
        switch (mode) {
            case 1:
                FileShareManager.getInstance()
                        .cancelReceiveFile();
                FileShareManager.getInstance()
                        .sendCmd(204, "");
                onNeutralButtonClick();
                break;
            case 2:
                FileShareManager.getInstance()
                        .cancelReceiveFile();
                FileShareManager.getInstance()
                        .sendCmd(208, "");
                onNeutralButtonClick();
                break;
            case 4:
                CmdDataHandler.getInstance()
                        .setSendCanceled(true);
                FileShareManager.getInstance()
                        .cancelSendFile();
                FileShareManager.getInstance()
                        .sendCmd(107, "");
                onNeutralButtonClick();
                break;
            case 5:
                FileShareManager.getInstance()
                        .cancelSendFile();
                FileShareManager.getInstance()
                        .sendCmd(107, "");
                onNeutralButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNeutralButtonClick() {
        userDismissed = true;
        mode = 0;
        setResult(Activity.RESULT_OK);
        dismissDialog();
        finish();
    }

    @Override
    public void onPositiveButtonClick() {
        userDismissed = true;
        switch (mode) {
            case 1:
                if (StorageUtils.isSpaceEnough(CmdDataHandler.getInstance()
                        .getReceiveFileSize())) {
                    FileShareManager.getInstance()
                            .sendCmd(202, "");
                    dismissDialog();
                    mode = 2;
                    createDialogView();
                } else {
                    FileShareManager.getInstance()
                            .sendCmd(203, "");
                    // Closing before the toast is fine because the toast uses the application
                    // context.
                    onNeutralButtonClick();
                    Toast.makeText(CarApplication.getAppContext(), R.string.music_tts_login_required,
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case 2:
                CmdDataHandler.getInstance()
                        .stopTransmission(false);
                onNeutralButtonClick();
                break;
            case 4:
                // fall-through
            case 5:
                CmdDataHandler.getInstance()
                        .stopTransmission(true);
                onNeutralButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DraleRiaLog.info(TAG, "onStart");
        userDismissed = false;
        CmdDataHandler.getInstance().setForeground(true);
        // Clears the canceled flag that a mode-4 negative click may have set, so a restarted
        // screen can send again.
        CmdDataHandler.getInstance().setSendCanceled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DraleRiaLog.info(TAG, "onStop");
        // For example, leaving the screen in mode 2 without a button press runs
        // stopTransmission(false) and finishes the screen.
        if (userDismissed) {
            return;
        }
        cancelTransfer();
    }

    /**
     * Receives the result of sendFileToCarRequest on the UI thread. A result of 400 builds the
     * dialog for the current mode, which is 4 here since only mode 4 sends. Results 401 and 403
     * toast one message and 402 another, then close; any other result shows nothing.
     */
    private void showTransmissionError(int error) {
        if (error == 400) {
            createDialogView();
            return;
        }
        switch (error) {
            case 401:
            case 403:
                Toast.makeText(CarApplication.getAppContext(), R.string.upsdk_detail,
                        Toast.LENGTH_LONG)
                        .show();
                onNeutralButtonClick();
                break;
            case 402:
                Toast.makeText(CarApplication.getAppContext(), R.string.voice_photo_no_device, Toast.LENGTH_LONG)
                        .show();
                onNeutralButtonClick();
                break;

            default:
                break;
        }
    }

    /**
     * Collects the single-URI and list forms of EXTRA_STREAM into selectedFiles. It fails with a
     * toast if there are more than 20 files or if any one is unsupported, checking in order and
     * stopping at the first unsupported file. For example, 21 URIs fail, while 20 supported ones
     * pass; an intent with no URIs passes with an empty list.
     */
    private boolean validateIntentFiles(Intent intent) {
        selectedFiles.clear();
        Uri singleUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (singleUri != null) {
            selectedFiles.add(singleUri);
        }
        ArrayList<Uri> fileUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (!CommonUtil.isCollectionEmpty(fileUriList)) {
            selectedFiles.addAll(fileUriList);
        }

        // file count must not exceed 20
        if (selectedFiles.size() > 20) {
            String failedMsg = CarApplication.getAppContext()
                    .getResources()
                    .getQuantityString(R.plurals.file_share_dialog_activity_failed_msg,
                            20, 20);
            Toast.makeText(CarApplication.getAppContext(), failedMsg, Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        // verify the files whether support
        for (Uri uri : selectedFiles) {
            if (!FileShareUtils.isFileSupported(uri)) {
                Toast.makeText(CarApplication.getAppContext(), R.string.upsdk_detail,
                        Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a fresh view from a new DialogViewController for the current mode and orientation,
     * then shows it. If the Optional is empty, it logs and returns without showing or finishing.
     */
    private void createDialogView() {
        DeviceInfo mdeviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        DraleRiaLog.info(TAG, "create dialog view");
        DialogViewController viewController = new DialogViewController(this);
        boolean isLandscape = this.getResources()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;
        Optional<View> fileShareViewOptional = viewController.createFileShareDialog(mdeviceInfo, this, mode,
                isLandscape);
        // Cleared first so that a failed build cannot leave the previous mode's view for
        // showDialog to reuse.
        dialogView = null;
        if (!fileShareViewOptional.isPresent()) {
            DraleRiaLog.error(TAG, "createFileShareView failed");
            return;
        }
        dialogView = fileShareViewOptional.get();
        showDialog();
    }

    private void dismissDialog() {
        // The reference is cleared only for a dialog that is showing; one that is not showing
        // keeps its reference.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Performs the same cancel as the buttons for the current mode, with mode 1 declining via 204,
     * then finishes. It leaves userDismissed unchanged.
     */
    private void cancelTransfer() {
        switch (mode) {
            case 2:
                CmdDataHandler.getInstance()
                        .stopTransmission(false);
                break;
            case 4:
            case 5:
                CmdDataHandler.getInstance()
                        .stopTransmission(true);
                break;
            case 1:
                FileShareManager.getInstance()
                        .cancelReceiveFile();
                FileShareManager.getInstance()
                        .sendCmd(204,
                                "");
                break;
            default:
                break;
        }
        mode = 0;
        finish();
    }

    private void onSendResult(int ret) {
        showTransmissionError(ret);
    }

    /**
     * Runs on BackgroundExecutor because sendFileToCarRequest returns its result code
     * synchronously; the result then moves back to the UI thread.
     */
    private void sendFilesToCar() {
        int ret = CmdDataHandler.getInstance()
                .sendFileToCarRequest(selectedFiles);
        DraleRiaLog.info(TAG, "sendFileToCarRequest ret : " + ret);
        runOnUiThread(() -> onSendResult(ret));
    }

    private void handleEvent(RxEvent event) {
        int type = event.getType();
        DraleRiaLog.info(TAG, "EventBus ： " + type);
        if (type == 7) {
            startFileSend();
        }
    }

    private void startFileSend() {
        // Modes other than 4 only show their dialog. In mode 4 the dialog appears only if the send
        // request returns 400.
        if (mode != 4) {
            createDialogView();
            return;
        }
        DraleRiaLog.info(TAG, "send file count: " + selectedFiles.size());
        BackgroundExecutor.getInstance()
                .execute(this::sendFilesToCar);
    }

    /**
     * Finishes the screen when no view was built. The progress views are looked up again for each
     * new view, since every mode builds its own layout.
     */
    private void showDialog() {
        if (dialogView == null) {
            DraleRiaLog.info(TAG, "dialogView is null.");
            finish();
            return;
        }
        DraleRiaLog.info(TAG, "begin show dialog");
        progressBar = dialogView.findViewById(R.id.progress_bar);
        progressText = dialogView.findViewById(R.id.progress_text);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setOnKeyListener(keyListener);
        // The four-int setView overload sets the view's spacing inside the dialog to zero on every
        // side.
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        CaasProviderHelper.setWindowParams(alertDialog.getWindow());
        CommonUtil.setDialogCancelable(alertDialog);
        // A dialog shown on a finishing activity can fail to attach its window. After a successful
        // show, userDismissed is reset so that a later stop cancels the transfer.
        if (!isFinishing()) {
            alertDialog.show();
            userDismissed = false;
        }
    }
}
