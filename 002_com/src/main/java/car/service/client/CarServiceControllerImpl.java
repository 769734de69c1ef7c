/*
 * Controller behind a car-service card (maintenance or insurance) that connects the card UI to
 * CarServiceDataManager, CarServiceUtils and an AppsChangedControllerImpl for the same card type.
 * The selected app starts as the stored default for the card type, and updateSelectedCarServiceApp
 * writes both the field and that stored default. initial creates the apps controller only once;
 * that controller loads asynchronously and its events are relayed to the one registered listener.
 * destroy releases the apps controller so a later initial builds a new one. Several entry points
 * reject an empty package name by logging and returning, or by returning an empty list.
 */
package car.service.client;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.carservice.CarServiceDataManager;
import com.huawei.draleria.client.control.carservice.CarServiceUtils;
import com.huawei.draleria.client.control.carservice.ICarServiceController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import client.control.CardController;

import app.util3.DraleRiaLog;

import notification.data.BitmapItemData;
import notification.data.NotificationItemData;
import notification2.CardKey;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class CarServiceControllerImpl extends CardController implements ICarServiceController {
    /**
     * Null until initial runs and again after destroy; updateCarServiceAppList returns an empty
     * list while it is null.
     */
    private IAppsChangedController appsController;
    /**
     * Only one listener is held; registering another replaces it.
     */
    private IAppsChangedController.IAppsListener appsListener;
    private CardType cardType;
    /**
     * Stays null for card types other than maintenance and insurance until a selection is made.
     */
    private String selectedApp;

    public CarServiceControllerImpl(IBaseControllerInitListener listener, CardType cardType) {
        super(listener, cardType);
        this.cardType = cardType;
        if (cardType == CardType.CAR_MAINTENANCE) {
            this.selectedApp = CarServiceUtils.getDefaultCarMaintenanceApp();
        } else if (cardType == CardType.CAR_INSURANCE) {
            this.selectedApp = CarServiceUtils.getDefaultCarInsuranceApp();
        }
    }

    /**
     * The relay listener reads appsListener on every event, so a listener registered or removed
     * later takes effect without touching the apps controller; events arriving with no listener
     * are dropped.
     */
    private void initAppsController() {
        this.appsController = new AppsChangedControllerImpl(this.cardType);
        this.appsController.updateApps();
        this.appsController.addChangeListener(new IAppsChangedController.IAppsListener() {
            @Override
            public void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName) {
                IAppsChangedController.IAppsListener listener = CarServiceControllerImpl.this.appsListener;
                if (listener != null) {
                    listener.onAppsChanged(changeEventType, packageName);
                }
            }

            @Override
            public void onAppsLoaded() {
                IAppsChangedController.IAppsListener listener = CarServiceControllerImpl.this.appsListener;
                if (listener != null) {
                    listener.onAppsLoaded();
                }
            }
        });
    }

    @Override
    public void onClickNotificationCard(String packageName, int position) {
        CarServiceUtils.onClickNotificationCard(packageName, position, this.cardType);
    }

    @Override
    public void onClickNotificationButton(String packageName, int cardIndex, int buttonIndex) {
        CarServiceUtils.onClickNotificationButton(packageName, cardIndex, buttonIndex, this.cardType);
    }

    @Override
    public void clearNotification(Context context, String packageName) {
        // A null context or empty package only logs; otherwise CarServiceUtils shows the clear
        // dialog for this card type.
        if (context == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarServiceControllerImpl ", "context or package name is null");
        } else {
            CarServiceUtils.uninstallClearDialog(context, packageName, this.cardType);
        }
    }

    @Override
    public void refreshNotification(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CarServiceControllerImpl ", "package name is null");
        } else {
            CarServiceUtils.refreshNotification(packageName, this.cardType);
        }
    }

    @Override
    public List<BitmapItemData> updateCarServiceEntranceList(String packageName) {
        // Entrance items come from CarServiceDataManager for the given package and this card type;
        // an empty name gives an empty list.
        if (!TextUtils.isEmpty(packageName)) {
            return CarServiceDataManager.getInstance().getCarServicesDataList(packageName, this.cardType);
        }
        DraleRiaLog.warn("CarServiceControllerImpl ", "updateCarServiceEntranceList::null packageName");
        return Collections.emptyList();
    }

    @Override
    public List<NotificationItemData> updateCarServiceNotificationList(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            return CarServiceDataManager.getInstance().getNotificationItems(packageName, this.cardType);
        }
        return Collections.emptyList();
    }

    @Override
    public void updateSelectedCarServiceApp(String packageName) {
        // Updates both the in-memory selection and the persisted default; for other card types
        // only the field changes.
        this.selectedApp = packageName;
        CardType type = this.cardType;
        if (type == CardType.CAR_MAINTENANCE) {
            CarServiceUtils.setDefaultCarMaintenanceApp(packageName);
        } else if (type == CardType.CAR_INSURANCE) {
            CarServiceUtils.setDefaultCarInsuranceApp(packageName);
        }
    }

    @Override
    public String getSelectedCarServiceApp() {
        return this.selectedApp;
    }

    @Override
    public List<SpinnerAdapterData> updateCarServiceAppList() {
        IAppsChangedController controller = this.appsController;
        if (controller != null) {
            // Returns whatever the apps controller currently holds, which may still be empty while
            // its background load runs.
            return controller.getApps();
        }
        return Collections.emptyList();
    }

    @Override
    public void registerAppChangeListener(IAppsChangedController.IAppsListener listener) {
        this.appsListener = listener;
    }

    @Override
    public void unregisterAppChangeListener() {
        // Clearing the field is enough, since the relay listener checks it on each event.
        if (this.appsListener != null) {
            this.appsListener = null;
        }
    }

    @Override
    public void initial() {
        // Calling initial again is a no-op while a controller exists.
        if (this.appsController == null) {
            initAppsController();
        }
    }

    @Override
    public void initData() {
        // Loads spinner data, then service entrance data for this card type, then reloads
        // notifications.
        CarServiceDataManager.getInstance().getSpinnerAdapterData(this.cardType);
        CarServiceDataManager.getInstance().loadServiceEntranceData(this.cardType);
        CarServiceDataManager.getInstance().reloadNotifications();
    }

    /**
     * position selects one of the service's nodes; for example with three nodes, position 2
     * launches the third and position 3 does nothing.
     */
    @Override
    public void onClickService(String packageName, int position) {
        if (TextUtils.isEmpty(packageName) || position < 0) {
            DraleRiaLog.warn("CarServiceControllerImpl ", "package name or position is invalid");
            return;
        }
        Optional<CardKey> carServiceData = CarServiceDataManager.getInstance().findCarServiceData(packageName, this.cardType);
        // Nothing happens when no service data exists for this package and card type.
        if (!carServiceData.isPresent()) {
            return;
        }
        List<String> nodes = carServiceData.get().getNodes();
        if (!nodes.isEmpty() && position < nodes.size()) {
            CarServiceUtils.launchIntent(packageName, carServiceData.get().getSubtitle(), this.cardType, nodes.get(position));
        }
    }

    @Override
    public void destroy() {
        // Destroys and drops the apps controller so it receives no further package events and a
        // later initial can recreate it.
        IAppsChangedController controller = this.appsController;
        if (controller != null) {
            controller.destroy();
            this.appsController = null;
        }
    }
}
