package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

/**
 * View Builder for a single step of multiple connect dialog
 *
 */
public abstract class AbstractDeviceBaseView {
    /**
     * These fields are shared by every step view. The constructor stores them without checks, so
     * each subclass decides which nulls it tolerates.
     */
    protected Context mContext;

    protected DeviceInfo mDeviceInfo;

    protected DeviceDialogViewBuilder.DialogStepView mBuilder;

    /**
     * Constructor.
     *
     * @param context The context instance
     * @param deviceInfo The {@link DeviceInfo} instance
     * @param builder The {@link DeviceDialogViewBuilder.DialogStepView} instance
     */
    public AbstractDeviceBaseView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        mDeviceInfo = deviceInfo;
        mContext = context;
        mBuilder = builder;
    }

    /**
     * create different Content View.
     *
     * @return view generated.
     */
    public abstract Optional<View> create();
}
