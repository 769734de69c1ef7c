/*
 * Card client for the car-insurance card on the ME page: its card data uses the layout looked up
 * for CAR_INSURANCE, and its resident card is created as a business card.
 */
package car.service.client;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;
import com.huawei.draleria.mobile.utils.ConstantUtils.PageType;

import notification.data.CardItemData;

public class CarInsuranceCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        return new CardItemData("CarInsuranceCardClient ", CardType.CAR_INSURANCE, CardLayoutUtils.getLayoutIdByCardType(CardType.CAR_INSURANCE), PageType.ME);
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }
}
