package chips.card;

import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import notification.data.CardItemData;
import chips.MobileChipsStrategy;

/**
 * Card client for the header chips card on the drive page. It passes lifecycle events to the
 * MobileChipsStrategy singleton: pause and resume set its paused flag, destroy stops the carousel
 * and resets a special-time count, and creating the resident card creates the business card.
 */
public class ChipsCardClient extends BaseCardClient {
    @Override
    protected CardItemData createCardData() {
        return new CardItemData("ChipsCardClient ", ConstantUtils.CardType.HEADER_CHIPS, CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.HEADER_CHIPS), ConstantUtils.PageType.DRIVE);
    }

    @Override
    public void onDestroy() {
        MobileChipsStrategy.getInstance().stopCarousel();
        MobileChipsStrategy.getInstance().resetSpecialTimeCount();
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }

    @Override
    public void onPause() {
        MobileChipsStrategy.getInstance().setPaused(true);
    }

    @Override
    public void onResume() {
        MobileChipsStrategy.getInstance().setPaused(false);
    }
}
