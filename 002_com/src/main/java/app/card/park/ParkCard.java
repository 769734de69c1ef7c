/*
 * Card item that adds a ParkInfo to the card data kept by CardItemData. The three-argument
 * constructor always assigns the DRIVE page type; the two-argument one leaves the page type to the
 * base class.
 */
package app.card.park;

import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.services.provider.ParkInfo;

import notification.data.CardItemData;

/**
 * 停车卡片信息
 *
 */
public class ParkCard extends CardItemData {
    private ParkInfo parkInfo;

    public ParkCard(String cardId, ConstantUtils.CardType cardType) {
        super(cardId, cardType);
    }

    public ParkCard(String bundleKey, ConstantUtils.CardType cardType, int priority) {
        super(bundleKey, cardType, priority, ConstantUtils.PageType.DRIVE);
    }

    public ParkInfo getParkInfo() {
        return parkInfo;
    }

    public void setParkInfo(ParkInfo parkInfo) {
        this.parkInfo = parkInfo;
    }
}
