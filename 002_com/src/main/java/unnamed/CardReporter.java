package unnamed;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

/**
 * 卡片没有可用应用时的打点
 *
 */
public class CardReporter {
    private CardReporter() {
    }

    /**
     * 上报卡片类型
     *
     * @param cardType 卡片类型
     */
    public static void report(int cardType) {
        BdReporter.reportE(CarApplication.getAppContext(), BdReporter.ID_APP_CARD_OPERATION, "\"cardType\":%d",
                Integer.valueOf(cardType));
    }
}
