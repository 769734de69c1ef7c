/*
 * Contract for a car-service screen controller. It covers setup and teardown, listing installed
 * car-service apps and tracking the selected one, building entrance and notification lists for a
 * package, and forwarding card, button, service and refresh actions by package and list position.
 * It also covers registering and unregistering an app-change listener.
 */
package com.huawei.draleria.client.control.carservice;

import android.content.Context;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;

import java.util.List;

import notification.data.BitmapItemData;
import notification.data.NotificationItemData;

public interface ICarServiceController {
    void clearNotification(Context context, String packageName);

    void destroy();

    String getSelectedCarServiceApp();

    void initData();

    void initial();

    void onClickNotificationButton(String packageName, int position, int button);

    void onClickNotificationCard(String packageName, int position);

    void onClickService(String packageName, int position);

    void refreshNotification(String packageName);

    void registerAppChangeListener(IAppsChangedController.IAppsListener listener);

    void unregisterAppChangeListener();

    List<SpinnerAdapterData> updateCarServiceAppList();

    List<BitmapItemData> updateCarServiceEntranceList(String packageName);

    List<NotificationItemData> updateCarServiceNotificationList(String packageName);

    void updateSelectedCarServiceApp(String packageName);
}
