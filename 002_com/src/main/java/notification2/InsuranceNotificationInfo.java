/*
 * Builds an insurance card: insuranceName becomes the title and car becomes the description. The
 * subtitle is the deadline inserted into a localized template.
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
 * 保险卡片类
 */
public class InsuranceNotificationInfo extends BaseNotificationInfo {
    private String deadline;

    public InsuranceNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        super(conBundle, pkg, serviceType, cardType);
        title = BundleUtils2.getString(content, "insuranceName");
        description = BundleUtils2.getString(content, "car");
        deadline = BundleUtils2.getString(content, "deadline");
        subtitle = buildDescription();
        if (!TextUtils.isEmpty(subtitle)) {
            // Stored under the deadline key is the formatted subtitle text, not the raw deadline
            // value.
            details.put("deadline", subtitle);
        }

        if (!TextUtils.isEmpty(description)) {
            additional.put("car", description);
        }
    }

    /**
     * Returns an empty string when the deadline is missing or resources are unavailable; otherwise
     * it returns the template filled with the deadline, formatted with Locale.ROOT.
     */
    private String buildDescription() {
        StringBuilder builder = new StringBuilder();
        Resources res = CarApplication.getAppContext().getResources();
        if (!TextUtils.isEmpty(deadline) && res != null) {
            builder.append(String.format(Locale.ROOT,
                    res.getString(R.string.carapp_notification2_insurance_deadline),
                    deadline));
        }
        return builder.toString();
    }
}
