/*
 * Builds a traffic-violation card: violation becomes the title and violationContent becomes the
 * subtitle. When the base constructor created no progress bar, it also reads address, time,
 * points, fine and handling text. It puts each present value into additional under the same key it
 * was read from, and joins them into the description.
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
 * 违章卡片信息类
 */
public class ViolationNotificationInfo extends BaseNotificationInfo {
    private String violationAddress;
    private String violationTime;
    private int deductedNum;
    private int fine;
    private String handlingViolation;

    public ViolationNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        super(conBundle, pkg, serviceType, cardType);
        title = BundleUtils2.getString(content, "violation");
        subtitle = BundleUtils2.getString(content, "violationContent");
        // The subtitle is stored even when it is null, so details always holds a violationContent
        // key for this card type.
        details.put("violationContent", subtitle);

        // A card that has a progress bar skips all of this block, so its description stays null
        // and additional stays empty.
        if (getProgressInfo() == null) {
            violationAddress = BundleUtils2.getString(content, "violationAddress");
            // The keys voilationTime and handingVoilation are used exactly as written, both here
            // and in additional, so any producer or reader must use the same spelling.
            violationTime = BundleUtils2.getString(content, "voilationTime");
            // -1 marks a missing point count or fine, both here and in buildDescription.
            deductedNum = BundleUtils2.getInt(content, "deductedNum", -1);
            fine = BundleUtils2.getInt(content, "fine", -1);
            handlingViolation = BundleUtils2.getString(content, "handingVoilation");
            description = buildDescription();
            if (!TextUtils.isEmpty(violationAddress)) {
                additional.put("violationAddress", violationAddress);
            }
            if (!TextUtils.isEmpty(violationTime)) {
                additional.put("voilationTime", violationTime);
            }
            if (deductedNum != -1) {
                additional.put("deductedNum", String.valueOf(deductedNum));
            }

            if (fine != -1) {
                additional.put("fine", String.valueOf(fine));
            }

            if (!TextUtils.isEmpty(handlingViolation)) {
                additional.put("handingVoilation", handlingViolation);
            }
        }
    }

    private String buildDescription() {
        StringBuilder builder = new StringBuilder();
        Resources res = CarApplication.getAppContext().getResources();
        // Address and time are appended only as a pair and with no separator; for example, address
        // "A" and time "B" give "AB". If either one is empty, both are left out.
        if (!TextUtils.isEmpty(violationAddress) && !TextUtils.isEmpty(violationTime)) {
            builder.append(violationAddress);
            builder.append(violationTime);
        }
        // Points and fine are appended together, only when neither is missing (-1).
        if (deductedNum != -1 && fine != -1 && res != null) {
            builder.append(String.format(Locale.ROOT,
                    res.getString(R.string.carapp_notification2_violation_deducted_num),
                    deductedNum));
            builder.append(String.format(Locale.ROOT,
                    res.getString(R.string.carapp_notification2_violation_fine),
                    fine));
        }

        // The handling text is appended last and needs no resources, so it still appears when the
        // resources are unavailable.
        if (!TextUtils.isEmpty(handlingViolation)) {
            builder.append(handlingViolation);
        }
        return builder.toString();
    }
}
