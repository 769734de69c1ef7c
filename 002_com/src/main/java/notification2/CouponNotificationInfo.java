/*
 * Builds a coupon card from the shared content bundle. The title comes from couponTitle and the
 * description from instructions. The subtitle is composed from localized templates filled with the
 * deadline and amount, and the raw deadline and amount, when non-empty, go into details while the
 * instructions go into additional.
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
 * 优惠券卡片类
 */
public class CouponNotificationInfo extends BaseNotificationInfo {
    private String deadline;
    private String amountMoney;

    public CouponNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        super(conBundle, pkg, serviceType, cardType);
        title = BundleUtils2.getString(content, "couponTitle");
        description = BundleUtils2.getString(content, "instructions");
        deadline = BundleUtils2.getString(content, "deadline");
        amountMoney = BundleUtils2.getString(content, "amountMoney");
        // This call must come after deadline and amountMoney are read; called earlier, both fields
        // would be null and the subtitle would come out empty.
        subtitle = buildDescription();

        if (!TextUtils.isEmpty(deadline)) {
            details.put("deadline", deadline);
        }

        if (!TextUtils.isEmpty(amountMoney)) {
            details.put("amountMoney", amountMoney);
        }

        if (!TextUtils.isEmpty(description)) {
            additional.put("instructions", description);
        }
    }

    /**
     * Appends the formatted deadline text and then the formatted amount text, each only when its
     * value is non-empty and resources are available. With neither value present, the result is
     * the empty string.
     */
    private String buildDescription() {
        StringBuilder builder = new StringBuilder();
        Resources res = CarApplication.getAppContext().getResources();
        if (!TextUtils.isEmpty(deadline) && res != null) {
            builder.append(String.format(Locale.ROOT,
                    res.getString(R.string.carapp_notification2_coupon_deadline),
                    deadline));
        }
        if (!TextUtils.isEmpty(amountMoney) && res != null) {
            builder.append(String.format(Locale.ROOT,
                    res.getString(R.string.carapp_notification2_coupon_amount),
                    amountMoney));
        }
        return builder.toString();
    }
}
