/*
 * Shows the car maintenance service card. init logs, sets the card type to CAR_MAINTENANCE, passes
 * this view and that type to IBaseController.create, and loads the inherited detailTargets,
 * iconResIds and titleResIds. From attach until detach the view is the maintenance notification
 * listener of the CarServiceDataManager singleton, and onUpdateNotification hands each action to
 * the inherited updateNotificationView.
 */
package com.huawei.draleria.client.view.carservice;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.control.carservice.CarServiceDataManager;
import com.huawei.draleria.client.control.carservice.CarServiceUtils;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 车保养卡片UI
 *
 */
public class MaintenanceCardContentView extends CarServiceCardContentView
        implements CarServiceDataManager.IMaintenanceNotificationListener {
    /**
     * Only init assigns this, so onAttachedToWindow and getCardType depend on init having run
     * before them.
     */
    private ConstantUtils.CardType cardType;

    public MaintenanceCardContentView(@NonNull Context context) {
        super(context);
    }

    public MaintenanceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaintenanceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initResources() {
        detailTargets = CarApplication.getAppContext().getResources().getStringArray(
                R.array.car_maintenance_download);
        iconResIds = new int[] { R.drawable.car_icon_maintenance, R.drawable.car_icon_download };
        // Parallel arrays of two: index 0 holds the maintenance icon and title, index 1 the
        // download icon and title.
        titleResIds = new int[] { R.string.recommend_apps_downloading_list_maintenance,
                R.string.recommend_apps_downloading_list_download };
    }

    @Override
    protected void init() {
        DraleRiaLog.info("MaintenanceCardContentView ", "init");
        cardType = ConstantUtils.CardType.CAR_MAINTENANCE;
        IBaseController.create(this, cardType);
        initResources();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is set before notifyUpdate, so this view is already registered when the
        // update for the default maintenance app runs.
        CarServiceDataManager.getInstance().setMaintenanceNotificationListener(this);
        CarServiceDataManager.getInstance().notifyUpdate(getDefaultPackageName(), cardType);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow.
        CarServiceDataManager.getInstance().clearMaintenanceNotificationListener();
    }

    @Override
    public Optional<ConstantUtils.CardType> getCardType() {
        // Optional.of throws on null, so callers must wait until init has set cardType.
        return Optional.of(cardType);
    }

    @Override
    public String getDefaultPackageName() {
        return CarServiceUtils.getDefaultCarMaintenanceApp();
    }

    @Override
    public void onUpdateNotification(String action) {
        updateNotificationView(action);
    }
}
