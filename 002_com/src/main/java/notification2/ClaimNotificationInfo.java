/*
 * Builds an insurance-claim card from the shared content bundle: it uses claimTitle as the title
 * and claimSupplement as the subtitle, and copies a non-empty subtitle into details.
 */
package notification2;

import android.os.Bundle;
import android.text.TextUtils;

import app.util3.BundleUtils2;

/**
 * 理赔信息卡片类
 */
public class ClaimNotificationInfo extends BaseNotificationInfo {
    public ClaimNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        super(conBundle, pkg, serviceType, cardType);
        title = BundleUtils2.getString(content, "claimTitle");
        subtitle = BundleUtils2.getString(content, "claimSupplement");
        if (!TextUtils.isEmpty(subtitle)) {
            details.put("claimSupplement", subtitle);
        }
    }
}
