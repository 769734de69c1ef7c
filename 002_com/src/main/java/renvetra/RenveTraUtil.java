/*
 * Builds intents that lead to a tips app from a notification or from a direct jump.
 * getTipsPendingIntent returns a broadcast PendingIntent for a notification, picking one of two
 * actions depending on whether the tips package is enabled, and it returns empty for a null
 * context. jumpToTipsDetail opens a detail page by function number through a view URI, and
 * jumpToTipsByFeature opens one by feature id through an explicit action. Both jump methods log
 * and return when the context is null or the id is empty.
 */
package renvetra;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class RenveTraUtil {
    /**
     * 获取指向华为小贴士的意图,用来通知栏跳转
     * @param context 上下文
     * @param model 设备名称
     * @return Optional<PendingIntent>
     */
    public static Optional<PendingIntent> getTipsPendingIntent(Context context, String model) {
        if (context == null) {
            return Optional.empty();
        }
        // An enabled tips package gets the RECOMMEND_TIPS_ACTIVITY broadcast; otherwise the
        // JUMP_TO_TIPS broadcast is used.
        if (CommonUtil.isPackageEnabled(context, "com.huawei.android.tips")) {
            return getTipsDetailPendingIntent(context, model);
        } else {
            return getJumpToTipsPendingIntent(context, model);
        }
    }

    private static Optional<PendingIntent> getJumpToTipsPendingIntent(Context context, String model) {
        if (context == null) {
            DraleRiaLog.warn("RenveTraAppUtil ", "getRestoreRenveTraPendingIntent context is null");
            return Optional.empty();
        }
        Intent intent = new Intent();
        intent.setAction("com.huawei.tips.JUMP_TO_TIPS");
        intent.putExtra("device_name", model);
        IntentExEx.addHwFlags(intent, 0x00000010);
        // Both helpers use request code 1 with FLAG_UPDATE_CURRENT, so a later call with the same
        // action reuses the PendingIntent with fresh extras, and FLAG_IMMUTABLE stops whoever
        // fires it from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
            1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
            | PendingIntent.FLAG_IMMUTABLE);
        return Optional.of(pendingIntent);
    }

    private static Optional<PendingIntent> getTipsDetailPendingIntent(Context context, String model) {
        if (context == null) {
            DraleRiaLog.warn("RenveTraAppUtil ", "getTipsDetailPendingIntent context is null");
            return Optional.empty();
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(intent, 0x00000010);
        intent.setAction("com.huawei.draleria.RECOMMEND_TIPS_ACTIVITY");
        intent.putExtra("device_name", model);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return Optional.of(pendingIntent);
    }

    /**
     * 跳转华为小贴士
     * @param context 上下文
     * @param funNum funNum
     */
    public static void jumpToTipsDetail(Context context, String funNum) {
        if (context == null || TextUtils.isEmpty(funNum)) {
            DraleRiaLog.warn("RenveTraAppUtil ", "jumpToTipsDetail context or funNum is null");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("funNum", funNum);
        Intent intent;
        try {
            Uri.Builder builder = new Uri.Builder().scheme("renvetra")
                .authority("tips.page").path("detail");
            params.forEach(builder::appendQueryParameter);
            intent = new Intent(Intent.ACTION_VIEW, builder.build());
            // setPackage limits resolution to that package, so no other app can handle the renvetra
            // URI.
            intent.setPackage("com.huawei.android.tips");
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity, which is the
            // case when this is started from a service or the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentExEx.addHwFlags(intent, 0x00000010);
            ComponentUtils2.startActivitySafely(context, intent);
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error("RenveTraAppUtil ", "jumpToTipsDetail Exception");
        }
    }

    /**
     * 跳转
     * @param context 上下文
     * @param featureId featureId
     */
    public static void jumpToTipsByFeature(Context context, String featureId) {
        if (context == null || TextUtils.isEmpty(featureId)) {
            DraleRiaLog.warn("RenveTraAppUtil ", "jumpToTipsDetail context or featureId is null");
            return;
        }
        Intent intent;
        intent = new Intent();
        // This targets a different package than the other methods and carries the caller's package
        // name, the feature id and a recommend type of 2 as extras.
        intent.setPackage("com.huawei.tips");
        intent.setAction("com.huawei.tips.JUMP_TO_TIPS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("caller", context.getPackageName());
        intent.putExtra("featureID", featureId);
        intent.putExtra("recommendType", 2);
        IntentExEx.addHwFlags(intent, 0x00000010);
        ComponentUtils2.startActivitySafely(context, intent);
    }
}
