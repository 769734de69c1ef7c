/*
 * Builds the explicit Intent used to reach the core service in a given package. The action comes
 * from the config, or from the built-in default action when the config gives none.
 */
package appgallery2;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.appgallery.coreservice.api.ConnectConfig;

/**
 * Intent generation
 *
 */
public class ConnectIntents {

    private static final String ACTION = "com.huawei.appmarket.service.intent.ACTION_CORE_SERVICE";

    /**
     * Intent generation
     *
     * @param packageName           package name
     * @param connectConfig         configuration
     *
     * @return intention
     */
    public static Intent createIntent(String packageName, ConnectConfig connectConfig) {
        Intent intent = new Intent(getServiceAction(connectConfig));
        intent.setPackage(packageName);
        return intent;
    }

    /**
     * A null config or a null or empty configured action both select ACTION. Any non-empty
     * configured action is used as it stands.
     */
    private static String getServiceAction(ConnectConfig connectConfig) {
        return connectConfig == null
                || TextUtils.isEmpty(connectConfig.getConnectServiceAction())
                ? ACTION : connectConfig.getConnectServiceAction();
    }
}
