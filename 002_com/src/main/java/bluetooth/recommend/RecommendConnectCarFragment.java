/*
 * Shows a dialog asking the user to turn on connected-car recommendations. The positive button
 * runs agreeRecommendCar on the task executor. The negative button or the Back key runs
 * refuseRecommendCar instead, and each choice is reported with first argument 1 and second
 * argument 1 or 0. A 27-second timeout on the main handler closes the dialog without agreeing or
 * refusing, and every click path cancels that timeout first. Dismissing the dialog also finishes
 * the host activity.
 */
package bluetooth.recommend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.window.ActivityUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mdmp.deviceaware.AwareDialogStateUtil;
import com.huawei.draleria.mdmp.deviceaware.BluetoothRecommendManager;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.hicar.common.CommonUtil;

/**
 * RecommendConnectCarFragment
 *
 */
public class RecommendConnectCarFragment extends BaseRecommendDialog {
    /**
     * The runnable is kept in a field so that removeCallbacks gets the exact instance that was
     * posted. A fresh method reference would not match, and the timeout would still fire.
     */
    private final Runnable timeoutRunnable = this::onTimeout;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DraleRiaLog.debug("RecommendConnectCarFragment ", "onCreateDialog");

        readArguments();

        View messageLayout =
                LayoutInflater.from(requireContext())
                        .inflate(R.layout.recommend_connect_car_fragment_layout, null);
        messageLayout
                .<HwTextView>findViewById(R.id.recommend_connect_car_fragment_id_2)
                .setText(R.string.recommend_connect_car_fragment_string_4);
        messageLayout
                .<HwTextView>findViewById(R.id.recommend_connect_car_fragment_id)
                .setText(R.string.recommend_connect_car_fragment_string_3);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity())
                        .setPositiveButton(
                                R.string.recommend_connect_car_fragment_string,
                                (dialog, which) -> onPositiveClick(dialog, which))
                        .setNegativeButton(
                                R.string.recommend_connect_car_fragment_string_2,
                                (dialog, which) -> onNegativeClick(dialog, which));
        builder.setOnDismissListener(dialog -> onDismissed(dialog))
                .setOnKeyListener(
                        (dialog, which, event) -> onKeyBack(dialog, which, event));
        builder.setView(messageLayout);

        Dialog dialog = builder.create();

        ActivityUtils.setShortEdgeCutoutMode(dialog.getWindow());
        CommonUtil.setFullscreenFlag(dialog.getWindow());
        CommonUtil.setDialogCancelable(dialog);
        // 27000 ms is 27 s. If the user does nothing, onTimeout clears the
        // DIALOG_RECOMMEND_CONNECTED_CAR_OPEN state and finishes the activity, and neither agree
        // nor refuse is sent.
        TaskExecutor.getInstance()
                .getMainHandler()
                .postDelayed(timeoutRunnable, 27000L);
        return dialog;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        // The pending timeout is removed before finishing, so it cannot run finishDialog a second
        // time after the user has answered.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(timeoutRunnable);
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CONNECTED_CAR_OPEN);
        // The agree call runs on the task executor rather than on the main thread. The report that
        // follows uses the deviceName read earlier by readArguments.
        TaskExecutor.getInstance().execute(RecommendConnectCarFragment::enableConnectedCarRecommend);
        BdReporter.reportBluetoothRecommend(1, 1, deviceName);
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        onNotNowClicked();
        BdReporter.reportBluetoothRecommend(1, 0, deviceName);
    }

    private boolean onKeyBack(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the key-up of Back is handled, so one press refuses once rather than once for down
        // and once for up. Other keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            onNotNowClicked();
            BdReporter.reportBluetoothRecommend(1, 0, deviceName);
            return true;
        }

        return false;
    }

    private void onDismissed(DialogInterface dialog) {
        // This runs on every dismissal, including after finishDialog has already finished the
        // activity. finishActivity simply returns when the fragment has no activity.
        finishActivity();
    }

    private static void enableConnectedCarRecommend() {
        BluetoothRecommendManager.getInstance().agreeRecommendCar();
    }

    private void onTimeout() {
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CONNECTED_CAR_OPEN);
    }

    private void onNotNowClicked() {
        // This is the shared refuse path for the Not-now button and the Back key. It cancels the
        // timeout, clears the dialog state, finishes the activity, and then queues
        // refuseRecommendCar on the executor.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(timeoutRunnable);
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CONNECTED_CAR_OPEN);
        TaskExecutor.getInstance().execute(RecommendConnectCarFragment::disableConnectedCarRecommend);
    }

    private static void disableConnectedCarRecommend() {
        BluetoothRecommendManager.getInstance().refuseRecommendCar();
    }
}
