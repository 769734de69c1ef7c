package com.huawei.ids.pdk;

import com.huawei.ids.pdk.operator.DataOperator;

/**
 * Entry of the ids data kit: hands out its operators.
 */
public class IdsManager {
    private IdsManager() {
    }

    public static IdsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The operator of user data, contacts and public data in the cloud.
     *
     * @return the data operator
     */
    public DataOperator getDataOperator() {
        return DataOperator.getInstance();
    }

    private static class SingletonHolder {
        private static final IdsManager INSTANCE = new IdsManager();
    }
}
