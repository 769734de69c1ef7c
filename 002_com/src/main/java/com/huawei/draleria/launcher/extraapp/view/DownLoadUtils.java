/*
 * Returns the display name of the more-apps list, read from the more_apps_list string resource
 * through the application context.
 */
package com.huawei.draleria.launcher.extraapp.view;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

public class DownLoadUtils {
    private DownLoadUtils() {

    }

    /**
     * 获取更多应用名称
     *
     * @return 返回更多应用名称
     */
    public static String getMoreAppName() {
        return CarApplication.getAppContext().getString(R.string.more_apps_list);
    }
}
