/*
 * Supplies the media card: the resident card is created as a business card, built as a MEDIA card
 * for the drive page with the layout chosen for that card type.
 */
package app.media2;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;

/**
 * 媒体中心卡片client
 *
 */
public class MediaCardClient extends BaseCardClient {
    @Override
    public void createResidentCard() {
        createBusinessCard();
    }

    @Override
    protected CardItemData createCardData() {
        return new CardItemData("MediaCard", ConstantUtils.CardType.MEDIA,
                CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.MEDIA), ConstantUtils.PageType.DRIVE);

    }
}
