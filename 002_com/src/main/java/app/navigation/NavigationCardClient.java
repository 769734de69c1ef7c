/*
 * Describes the navigation card as a card item named NavigationCard, of navigation card type,
 * using the layout looked up for that type, shown on the drive page.
 */
package app.navigation;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;

/**
 * 导航卡片客户端
 */
public class NavigationCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        ConstantUtils.CardType cardType = ConstantUtils.CardType.NAVIGATION;
        return new CardItemData("NavigationCard", cardType, CardLayoutUtils.getLayoutIdByCardType(cardType),
                ConstantUtils.PageType.DRIVE);
    }

    @Override
    public void createResidentCard() {
        // The resident navigation card is created the same way as a business card.
        createBusinessCard();
    }
}
