package bridera;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;

/**
 * 连接车机卡片客户端
 */
public class BrideRaCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        return new CardItemData("BrideRaCardClient ", ConstantUtils.CardType.CAR_CONNECT,
                CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.CAR_CONNECT), ConstantUtils.PageType.DRIVE);
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }
}
