package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.DialogActivity;

import java.util.Optional;

/**
 * Builds the dialog content for a device. It keeps the latest builder so that orientation changes
 * can relayout it.
 */
public class DialogViewController {
    private Context context;

    private DialogViewFactory viewFactory;

    private DeviceDialogViewBuilder dialogViewBuilder;

    public DialogViewController(Context context) {
        this.context = context;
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
        // A step the factory cannot build comes back as an empty Optional.
        return Optional.ofNullable(createDialogView(deviceInfo, clickCallBack, isVertical));
    }

    private View createDialogView(DeviceInfo deviceInfo,
            @NonNull  DeviceDialogViewBuilder.DialogClickListener clickCallBack, boolean isVertical) {
        // A new builder replaces the field on every call.
        dialogViewBuilder = new DeviceDialogViewBuilder(context, clickCallBack, isVertical);
        DeviceDialogViewBuilder.DialogStepView stepBuilder = dialogViewBuilder.createStepView(deviceInfo);
        Optional<View> optionalView = viewFactory.createView(stepBuilder, deviceInfo);
        View resultView = optionalView.isPresent() ? optionalView.get() : null;

        DialogActivity dialogActivity = null;
        if (context instanceof DialogActivity) {
            dialogActivity = (DialogActivity) context;
        }
        // The listener is registered only inside DialogActivity, and it is set even when no view
        // was built.
        if (dialogActivity != null) {
            dialogActivity.setOrientationListener(
                    new DialogActivity.OrientationListener() {
                        @Override
                        public void onOrientationChange(boolean isHorizon) {
                            DraleRiaLog.info("DialogViewController ", "onOrientionChange");
                            // The listener reads the field when the orientation changes, so it
                            // always relayouts the most recent builder.
                            dialogViewBuilder.updateLayoutForFont(isHorizon);
                        }
                    });
        }
        return resultView;
    }
}
