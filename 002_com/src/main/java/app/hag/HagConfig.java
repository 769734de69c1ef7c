/*
 * Holds the server URL, read once from string resources at class initialization.
 */
package app.hag;

import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.hag.R;

/**
 * Hag配置
 *
 */
public class HagConfig {
    public static final String serverUrl = AppContext.getAppContext().getString(R.string.hag_server_url);
}
