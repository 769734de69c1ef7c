/*
 * Shows or hides the car-control card on the ME page according to which car-control apps are
 * installed. createCardData starts a CarControlAppsChangedControllerImpl and returns card data
 * only when MobileAppUtils reports at least one car-control app. After that, ADD events ask every
 * card listener to create the card, and REMOVE events ask them to delete it once no car-control
 * app remains. recycle destroys the apps controller.
 */
package app.carcontrol2;

import android.text.TextUtils;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import mobile.app.MobileAppUtils;
import notification.data.CardItemData;

/**
 * 车控atom卡片
 *
 */
public class CarControlCardClient extends BaseCardClient {
    private IAppsChangedController appsController;

    /**
     * Acts only when MobileAppUtils recognises the package as a car-control app. It builds the
     * card data lazily if none exists yet and then calls createCard on every registered listener.
     */
    private void addCardForApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (MobileAppUtils.isCarControlApp(pkg)) {
            if (mCardData == null) {
                mCardData = new CardItemData("CarControlCard", ConstantUtils.CardType.CAR_CONTROL,
                        CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.CAR_CONTROL),
                        ConstantUtils.PageType.ME);
            }
            for (CardClientListener listener : mCardClientListenerList) {
                listener.createCard(mCardData);
            }
        }
    }

    /**
     * The package name is used only for the empty check. Deletion depends on the total count, so
     * removing one of two car-control apps keeps the card, and removing the last one deletes it.
     */
    private void removeCardIfNoApps(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (MobileAppUtils.getCarControlApps().size() == 0) {
            if (mCardData == null) {
                mCardData = new CardItemData("CarControlCard", ConstantUtils.CardType.CAR_CONTROL,
                        CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.CAR_CONTROL),
                        ConstantUtils.PageType.ME);
            }
            for (CardClientListener listener : mCardClientListenerList) {
                listener.deleteCard(mCardData);
            }
        }
    }

    /**
     * updateApps loads in the background and onAppsLoaded is ignored, so the card's initial state
     * comes only from the app count checked in createCardData.
     */
    private void initAppsController() {
        appsController = new CarControlAppsChangedControllerImpl();
        appsController.updateApps();
        appsController.addChangeListener(new IAppsChangedController.IAppsListener() {
            @Override
            public void onAppsLoaded() {
                // to do nothing
            }

            @Override
            public void onAppsChanged(IAppsChangedController.ChangeEventType eventType, String pkg) {
                if (eventType == IAppsChangedController.ChangeEventType.ADD) {
                    CarControlCardClient.this.addCardForApp(pkg);
                } else if (eventType == IAppsChangedController.ChangeEventType.REMOVE) {
                    CarControlCardClient.this.removeCardIfNoApps(pkg);
                }
            }
        });
    }

    /**
     * Nulling the field after destroy makes a second recycle a no-op for the controller.
     */
    private void destroyAppsController() {
        if (appsController != null) {
            appsController.destroy();
            appsController = null;
        }
    }

    @Override
    protected CardItemData createCardData() {
        initAppsController();
        // With no car-control apps installed, null is returned, so no card is built at this point;
        // a later ADD event can still create it.
        if (MobileAppUtils.getCarControlApps().size() > 0) {
            return new CardItemData("CarControlCard", ConstantUtils.CardType.CAR_CONTROL,
                    CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.CAR_CONTROL), ConstantUtils.PageType.ME);
        } else {
            return null;
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        destroyAppsController();
    }

    @Override
    public void createResidentCard() {
        // A resident card is produced by the same path as a business card.
        createBusinessCard();
    }
}
