/*
 * Lazily created singleton that builds one card client for each entry of a string-array resource,
 * in resource order, and records each name's index. getCardClients returns a clone of the array,
 * so callers cannot change the provider's slots, though the client objects themselves are shared.
 */
package card;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CardProvider {
    private static CardProvider instance;
    private String[] cardOrder;
    /**
     * Sized to the resource length; a slot stays null when BaseCardClient.of returns empty for
     * that type.
     */
    private final BaseCardClient[] cardClients;
    private Map<String, Integer> cardIndexMap = new HashMap<>(16);

    private CardProvider() {
        this.cardOrder = CarApplication.getAppContext().getResources().getStringArray(R.array.mobile_card_order);
        this.cardClients = new BaseCardClient[(this.cardOrder == null ? 0 : this.cardOrder.length)];
        initCardClients();
    }

    /**
     * The synchronized method and the inner block lock the same class monitor, so the constructor
     * runs at most once.
     */
    public static synchronized CardProvider getInstance() {
        CardProvider cardProvider;
        synchronized (CardProvider.class) {
            if (instance == null) {
                instance = new CardProvider();
            }
            cardProvider = instance;
        }
        return cardProvider;
    }

    private void initCardClients() {
        if (this.cardOrder == null) {
            DraleRiaLog.warn("CardProvider", "initCardClient fail");
            return;
        }
        int index = 0;
        String[] strArr = this.cardOrder;
        for (String card : strArr) {
            DraleRiaLog.info("CardProvider", "initCardClient: " + card);
            // valueOf throws IllegalArgumentException for a name that is not a CardType constant,
            // which aborts construction.
            Optional<BaseCardClient> optional = BaseCardClient.of(ConstantUtils.CardType.valueOf(card));
            // The index advances for every entry, even when no client is built; a name listed
            // twice keeps its last index.
            this.cardIndexMap.put(card, Integer.valueOf(index));
            if (optional.isPresent()) {
                this.cardClients[index] = optional.get();
            }
            index++;
        }
    }

    /**
     * Unknown names give 0, the same value as the first entry.
     */
    public int getCardIndex(String card) {
        if (this.cardIndexMap.containsKey(card)) {
            return this.cardIndexMap.get(card).intValue();
        }
        return 0;
    }

    public BaseCardClient[] getCardClients() {
        return this.cardClients.clone();
    }
}
