package app.payment;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;

/**
 * 付款码卡片客户端
 */
public class PaymentCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        // Card keyed "PaymentCard" of type PAYMENT, using that type's layout, placed on the DRIVE
        // page.
        return new CardItemData("PaymentCard", ConstantUtils.CardType.PAYMENT,
                CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.PAYMENT), ConstantUtils.PageType.DRIVE);
    }

    @Override
    public void createResidentCard() {
        // The resident card is created as the business card.
        createBusinessCard();
    }
}
