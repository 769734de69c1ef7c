/*
 * Creates the dialog content views for device connection steps and for file sharing. For a device
 * step it makes a fresh DeviceDialogViewBuilder, takes a step view from it, and lets
 * DialogViewFactory choose and fill the layout for the device's status code. When the host is a
 * DialogActivity, it also registers an orientation listener that passes font layout updates to the
 * builder. File-share dialogs use their own builder and choose their content by a mode number. The
 * factory is made once per controller, while the device dialog builder is replaced for each device
 * dialog.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.DialogActivity;

import java.util.Optional;

public class DialogViewController {
    private Context context;

    private DialogViewFactory viewFactory;

    /**
     * Holds the builder of the latest device dialog. The orientation listener reads this field
     * when it fires, so it always updates the most recently created builder.
     */
    private DeviceDialogViewBuilder dialogViewBuilder;

    public DialogViewController(Context context) {
        this.context = context;
        // The factory keeps this context and passes it to every step view it creates.
        viewFactory = new DialogViewFactory(context);
    }

    /**
     * Create View for dialog.
     *
     * @param deviceInfo {@link DeviceInfo}
     * @param clickCallBack {@link DeviceDialogViewBuilder.DialogClickListener}
     * @return  view instance
     */
    public Optional<View> createView(DeviceInfo deviceInfo,
            @NonNull  DeviceDialogViewBuilder.DialogClickListener clickCallBack, boolean isVertical) {
        if (deviceInfo == null) {
            DraleRiaLog.warn("DialogViewController ", "createView failed ,info is null");
            return Optional.empty();
        }
        // ofNullable is needed because createDialogView returns null when the factory produced no
        // view.
        return Optional.ofNullable(createDialogView(deviceInfo, clickCallBack, isVertical));
    }

    private View createDialogView(DeviceInfo deviceInfo,
            @NonNull  DeviceDialogViewBuilder.DialogClickListener clickCallBack, boolean isVertical) {
        // The builder is stored in the field before the factory runs, so the orientation listener
        // set below can reach it.
        dialogViewBuilder = new DeviceDialogViewBuilder(context, clickCallBack, isVertical);
        DeviceDialogViewBuilder.DialogStepView stepBuilder = dialogViewBuilder.createStepView(deviceInfo);
        Optional<View> optionalView = viewFactory.createView(stepBuilder, deviceInfo);
        // An empty factory result becomes null here, and the listener is still set in that case.
        View resultView = optionalView.isPresent() ? optionalView.get() : null;

        DialogActivity dialogActivity = null;
        // Only a DialogActivity host gets the listener; any other context just gets the view.
        if (context instanceof DialogActivity) {
            dialogActivity = (DialogActivity) context;
        }
        if (dialogActivity != null) {
            dialogActivity.setOrientationListener(
                    new DialogActivity.OrientationListener() {
                        @Override
                        public void onOrientationChange(boolean isHorizon) {
                            DraleRiaLog.info("DialogViewController ", "onOrientionChange");
                            dialogViewBuilder.updateLayoutForFont(isHorizon);
                        }
                    });
        }
        return resultView;
    }

    /**
     * Create the file-share dialog view for one dialog mode (FileShareConstant.DIALOG_MODE_*).
     *
     * @param deviceInfo the car
     * @param clickCallBack gets the button clicks
     * @param mode the dialog mode, 1 to 7
     * @param isLandscape true on a landscape screen, which gets the smaller preview
     * @return the view, empty for an unknown mode
     */
    public Optional<View> createFileShareDialog(DeviceInfo deviceInfo,
            @NonNull FileShareDialogViewBuilder.DialogClickListener clickCallBack, int mode, boolean isLandscape) {
        // This builder is local and not kept in the field, so the orientation listener never
        // reaches file-share dialogs.
        FileShareDialogViewBuilder builder = new FileShareDialogViewBuilder(context, clickCallBack, isLandscape);
        FileShareDialogViewBuilder.DialogContentBinder content = builder.createDialogContent(deviceInfo);
        switch (mode) {
            case 1:
                // Mode 1 shows a title, the preview, and accept and reject buttons.
                content.showTitle(context.getString(R.string.file_share_car_request)).showPreviewContainer()
                        .showPositiveButton(R.string.file_share_accept).showNegativeButton(R.string.file_share_reject);
                break;
            case 2:
                // Modes 2 and 5 use one string as both the title and the message, with OK and
                // cancel buttons.
                content.showTitle(context.getString(R.string.file_share_receiving))
                        .showMessage(context.getString(R.string.file_share_receiving))
                        .showPositiveButton(R.string.ok).showNegativeButton(R.string.cancel);
                break;
            case 3:
                // Modes 3, 6 and 7 drop the title and show only a hint with a single neutral OK
                // button.
                content.hideTitle().showHint(R.string.file_share_car_cancel_send).showNeutralButton(R.string.ok);
                break;
            case 4:
                // The app keeps the car's name in the address (see BrideRaService).
                String carName = deviceInfo == null ? "" : deviceInfo.getAddress();
                // Only mode 4 adds the header image, and a null device gives an empty car name in
                // its title.
                content.showHeaderImage().showTitle(context.getString(R.string.file_share_title_send, carName))
                        .showPreviewContainer().showHint(R.string.file_share_waiting)
                        .showNegativeButton(R.string.cancel);
                break;
            case 5:
                content.showTitle(context.getString(R.string.file_share_sending))
                        .showMessage(context.getString(R.string.file_share_sending))
                        .showPositiveButton(R.string.ok).showNegativeButton(R.string.cancel);
                break;
            case 6:
                content.hideTitle().showHint(R.string.file_share_car_rejected).showNeutralButton(R.string.ok);
                break;
            case 7:
                content.hideTitle().showHint(R.string.file_share_car_cancel_receive).showNeutralButton(R.string.ok);
                break;
            default:
                // An unknown mode returns empty before any root view is taken.
                DraleRiaLog.warn("DialogViewController ", "unknown file share dialog mode " + mode);
                return Optional.empty();
        }
        return Optional.ofNullable(content.getRootView());
    }
}
