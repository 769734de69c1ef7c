/*
 * Builds a maintenance card: maintenanceTitle becomes the title and carInfo becomes the subtitle.
 * The description is the lastTime integer inserted into a localized template.
 */
package notification2;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import app.util3.BundleUtils2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import java.util.Locale;

/**
 * 维保卡片类
 */
public class MaintenanceNotificationInfo extends BaseNotificationInfo {
    private int lastTime;

    public MaintenanceNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        super(conBundle, pkg, serviceType, cardType);
        title = BundleUtils2.getString(content, "maintenanceTitle");
        subtitle = BundleUtils2.getString(content, "carInfo");
        // -1 marks a missing lastTime, and buildDescription skips formatting when it sees that
        // value.
        lastTime = BundleUtils2.getInt(content, "lastTime", -1);
        description = buildDescription();
        if (!TextUtils.isEmpty(subtitle)) {
            details.put("carInfo", subtitle);
        }

        if (!TextUtils.isEmpty(description)) {
            // The additional entry stores the formatted description text, not the raw integer.
            additional.put("lastTime", description);
        }
    }

    private String buildDescription() {
        StringBuilder builder = new StringBuilder();
        Resources res = CarApplication.getAppContext().getResources();
        if (lastTime != -1 && res != null) {
            builder.append(String.format(Locale.ROOT,
                    res.getString(R.string.carapp_notification2_mainten_time),
                    lastTime));
        }
        return builder.toString();
    }
}
