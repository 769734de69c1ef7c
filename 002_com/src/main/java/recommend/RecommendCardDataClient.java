/*
 * Tracks whether the recommend card is shown and hands that flag to the rule engine as an indexed
 * value.
 */
package recommend;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;
import com.huawei.draleria.ruleengine.data.common.DataClientEnum;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import pair.IndexedValue;

/**
 * 推荐卡片数据类
 *
 */
public class RecommendCardDataClient extends AbstractDataClient {
    private static final String TAG = "--module_RuleEngine RecommendCardClient ";

    /**
     * False until the first updateData call.
     */
    private boolean isRecommendShown = false;

    @Override
    public void updateData(Bundle bundle) {
        // Each update overwrites the flag. A bundle without the key yields true.
        isRecommendShown =
                BundleUtils2.getBoolean(
                        bundle, "is_recommend_card_shown", true);
        DraleRiaLog.debug(TAG, "updateData " + isRecommendShown);
    }

    @Override
    public DataClientEnum getClientType() {
        return DataClientEnum.RECOMMEND_CARD_CLIENT;
    }

    @Override
    public IndexedValue getData() {
        // Pairs the current flag with the fixed index 3.
        return new IndexedValue<>(
                3, isRecommendShown);
    }
}
