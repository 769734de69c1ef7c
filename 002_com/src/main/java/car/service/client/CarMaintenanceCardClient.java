/*
 * Card client for the car-maintenance card on the ME page: its card data uses the layout looked up
 * for CAR_MAINTENANCE, and its resident card is created as a business card.
 */
package car.service.client;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;
import com.huawei.draleria.mobile.utils.ConstantUtils.PageType;

import notification.data.CardItemData;

public class CarMaintenanceCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        return new CardItemData("CarMaintenanceCardClient ", CardType.CAR_MAINTENANCE, CardLayoutUtils.getLayoutIdByCardType(CardType.CAR_MAINTENANCE), PageType.ME);
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }
}
