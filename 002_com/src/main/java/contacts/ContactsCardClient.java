package contacts;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;

/**
 * 联系人卡片客户端
 */
public class ContactsCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        return new CardItemData("ContactsCardClient ", ConstantUtils.CardType.CONTACTS,
                CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.CONTACTS), ConstantUtils.PageType.DRIVE);
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }
}
