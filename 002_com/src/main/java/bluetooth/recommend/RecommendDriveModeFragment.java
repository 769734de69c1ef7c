/*
 * Shows a dialog that recommends drive mode, with a Lottie illustration sized to the screen.
 * Accepting reports (0, 1), runs agreeRecommendDriveMode on the task executor, and finishes the
 * dialog. Declining by button or by Back reports (0, 0) and runs refuseRecommendDriveMode. It then
 * posts a high-importance notification under a fixed id and registers the manager's click receiver
 * before finishing. The notification's content tap and its positive action both send a broadcast,
 * limited to this package, that carries the device name, MAC and class read by readArguments.
 */
package bluetooth.recommend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.display4.FoldScreenUtils;
import app.notify.LiveNotificationHelper;
import app.notify.NotificationUtil;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.window.ActivityUtils;
import renvetra.RenveTraUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mdmp.deviceaware.AwareDialogStateUtil;
import com.huawei.draleria.mdmp.deviceaware.BluetoothRecommendManager;
import com.huawei.perception.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.hicar.common.CommonUtil;

/**
 * RecommendDriveModeFragment
 *
 */
public class RecommendDriveModeFragment extends BaseRecommendDialog {
    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DraleRiaLog.debug("RecommendDriveModeFragment ", "onCreateDialog");

        readArguments();

        // Create message layout with title anc content
        View messageLayout =
                LayoutInflater.from(requireContext())
                        .inflate(R.layout.recommend_drive_mode_fragment_layout, null);
        // The illustration is sized before the texts are set. Its size depends on the current
        // orientation and fold state.
        setupLottieIllustration(messageLayout);
        // The title string is formatted with a single empty-string argument. The same formatted
        // title is built again for the notification.
        messageLayout
                .<HwTextView>findViewById(R.id.recommend_drive_mode_title_text)
                .setText(
                        String.format(getResources().getString(R.string.recommend_drive_mode_fragment_string_4), ""));
        messageLayout
                .<HwTextView>findViewById(R.id.recommend_drive_mode_content_text)
                .setText(R.string.recommend_drive_mode_fragment_string_3);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(messageLayout);
        builder.setPositiveButton(
                        R.string.recommend_drive_mode_positive_button,
                        (dialog, which) -> onPositiveButton(dialog, which))
                .setNegativeButton(
                        R.string.recommend_drive_mode_fragment_string_2,
                        (dialog, which) -> onNegativeButton(dialog, which));
        builder.setOnDismissListener(dialog -> onDismissed(dialog))
                .setOnKeyListener(
                        (dialog, which, event) -> onKeyBack(dialog, which, event));

        Dialog dialog = builder.create();

        ActivityUtils.setShortEdgeCutoutMode(dialog.getWindow());
        CommonUtil.setFullscreenFlag(dialog.getWindow());
        CommonUtil.setDialogCancelable(dialog);
        return dialog;
    }

    private void setupLottieIllustration(View rootView) {
        // Landscape counts only when the orientation is landscape and the device is not
        // half-folded. For example, a half-folded device held in landscape is sized as portrait.
        boolean isLandscape =
                getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE
                        && !FoldScreenUtils.isHalfFoldedMode();
        int lineWidth = CommonUtil.getShortLineLength(getActivity(), isLandscape);

        View lottieContainer = rootView.findViewById(R.id.recommend_drive_mode_lottie_container);
        LottieAnimationView lotiView =
                rootView.findViewById(R.id.recommend_drive_mode_lottie_view);
        // The container and the animation view are sized together from the landscape flag and the
        // short line width computed above.
        ComponentUtils2.setViewSizeRatio(lottieContainer, lotiView, isLandscape, lineWidth);
    }

    private void onPositiveButton(DialogInterface dialog, int which) {
        recommendOnPositiveClick();
    }

    private void onNegativeButton(DialogInterface dialog, int which) {
        recommendOnNegativeClick();
        BdReporter.reportBluetoothRecommend(0, 0, deviceName);
    }

    private boolean onKeyBack(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the key-up of Back is consumed. It reports first and then takes the same decline
        // path as the negative button.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            DraleRiaLog.debug("RecommendDriveModeFragment ", "keycode is back");
            BdReporter.reportBluetoothRecommend(0, 0, deviceName);
            recommendOnNegativeClick();
            return true;
        }
        return false;
    }

    private void onDismissed(DialogInterface dialog) {
        finishActivity();
    }

    private void recommendOnPositiveClick() {
        DraleRiaLog.debug("RecommendDriveModeFragment ", "recommendOnPositiveClick");
        BdReporter.reportBluetoothRecommend(0, 1, deviceName);

        // The agree call is queued on the executor before finishDialog clears
        // DIALOG_RECOMMEND_DRIVE_MODE_OPEN and finishes the activity.
        TaskExecutor.getInstance().execute(RecommendDriveModeFragment::enableDriveMode);
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_DRIVE_MODE_OPEN);
    }

    /** Declines the drive mode recommend and sends it to the notification area. */
    private void recommendOnNegativeClick() {
        DraleRiaLog.debug("RecommendDriveModeFragment ", "recommendOnNegativeClick");
        TaskExecutor.getInstance().execute(RecommendDriveModeFragment::disableDriveMode);
        // The notification is built before finishDialog, while the fragment is still attached.
        // sendRecommendNotification calls requireContext, which throws once the fragment is
        // detached.
        sendRecommendNotification();
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_DRIVE_MODE_OPEN);
    }

    private void sendRecommendNotification() {
        DraleRiaLog.debug("RecommendDriveModeFragment ", "sendRecommendNotification");
        // The channel is registered before each post, so the channel id used by the builder below
        // exists when the notification is shown.
        createNotificationChannel();
        Context context = requireContext();
        String title =
                String.format(getResources().getString(R.string.recommend_drive_mode_fragment_string_4), "");
        // Auto-cancel removes the notification once it is tapped. The first action uses the tips
        // PendingIntent for this device, or null when RenveTraUtil returns an empty Optional. The
        // second action and the content tap both use createContentIntent.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "recommend.channel.id")
                        .setSmallIcon(R.mipmap.split_mask_app_icon)
                        .setGroup("draleria_bluetooth_recommend_group_notification")
                        .setContentTitle(title)
                        .setContentIntent(createContentIntent())
                        .setShowWhen(false)
                        .setAutoCancel(true)
                        .addAction(
                                1,
                                context.getResources().getString(R.string.recommend_drive_mode_fragment_string),
                                RenveTraUtil.getTipsPendingIntent(context, deviceName).orElse(null))
                        .addAction(
                                0,
                                context.getResources().getString(R.string.recommend_drive_mode_positive_button),
                                createContentIntent());
        // With live notifications on, the app name becomes the title and the recommendation text
        // moves into the content line.
        if (LiveNotificationHelper.isEnabled()) {
            String carousel = getResources().getString(R.string.app_new_name);
            builder.setContentTitle(carousel).setContentText(title);
        }
        Notification n = builder.build();
        // The id 10099 is fixed, so a second decline replaces the earlier notification instead of
        // adding another.
        NotificationUtil.postNotification(10099, n);
        BluetoothRecommendManager.getInstance().getClickReceiver().register();
    }

    private PendingIntent createContentIntent() {
        // The application context is used, so building this PendingIntent does not depend on the
        // fragment still being attached.
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent();
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.huawei.draleria.RECOMMEND_LAUNCHER_MANAGER_ACTIVITY");
        intent.putExtra("device_name", deviceName);
        intent.putExtra("device_mac", deviceMac);
        intent.putExtra("device_class", deviceClass);
        // Request code 1 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent whose
        // extras are replaced by the latest device. The content intent and the action built above
        // therefore carry the same data. FLAG_IMMUTABLE stops holders of the intent from changing
        // it.
        return PendingIntent.getBroadcast(
                context,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationChannel createNotificationChannel() {
        // High importance, together with vibration and lights, lets the notification alert the
        // user rather than arrive silently.
        NotificationChannel channel =
                new NotificationChannel(
                        "recommend.channel.id",
                        "recommend card",
                        NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.enableLights(true);
        NotificationUtil.createChannel(channel);
        return channel;
    }

    /**
     * These static helpers run on the executor thread, so the manager calls stay off the main
     * thread.
     */
    private static void enableDriveMode() {
        BluetoothRecommendManager.getInstance().agreeRecommendDriveMode();
    }

    private static void disableDriveMode() {
        BluetoothRecommendManager.getInstance().refuseRecommendDriveMode();
    }
}
