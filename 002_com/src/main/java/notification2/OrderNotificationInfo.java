/*
 * Builds an order card by mapping orderName, orderNumber and orderStatus to the title, subtitle
 * and description. A non-empty number is copied into details and a non-empty status into
 * additional.
 */
package notification2;

import android.os.Bundle;
import android.text.TextUtils;

import app.util3.BundleUtils2;

/**
 * 订单卡片类
 */
public class OrderNotificationInfo extends BaseNotificationInfo {

    public OrderNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        super(conBundle, pkg, serviceType, cardType);
        title = BundleUtils2.getString(content, "orderName");
        subtitle = BundleUtils2.getString(content, "orderNumber");
        description = BundleUtils2.getString(content, "orderStatus");

        if (!TextUtils.isEmpty(subtitle)) {
            details.put("orderNumber", subtitle);
        }

        if (!TextUtils.isEmpty(description)) {
            additional.put("orderStatus", description);
        }
    }
}
