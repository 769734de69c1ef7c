/*
 * Shows message notifications as row views and reads them out by voice. For the general case,
 * showNotification reuses the row cached for the same key unless the notification is new or has no
 * row. It builds a row when one is needed, stores the row on the notification and binds the data
 * to the row's first child. Type 3 notifications from this app's own package skip all of this and
 * go to MsgNotifyControl. notifyMessage speaks the title and content, switching the assistant
 * state before speaking and back in the speech callback, then forwards package, id and type
 * through CarNotificationManager.
 */
package notification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.CarNotificationManager;
import com.huawei.draleria.systemui.notification.view.NotificationRow;
import com.huawei.draleria.systemui.notification.view.template.MsgTemplateView;

import app.display6.CarDisplayUtils;
import app.notification.NotificationCache;
import app.notification.NotificationInfo2;
import app.notify2.MsgNotifyControl;
import app.util3.DraleRiaLog;
import column.ColumnLayoutHelper;
import notification3.NotificationViewFactory;
import proxy.VoiceCapabilityProxy;

import java.util.Optional;

/**
 * 消息通知工具类
 *
 */
public class MsgNotificationUtils {
    private static final String TAG = "MsgNotificationUtils ";

    /**
     * 显示消息通知
     *
     * @param notificationInfo 消息通知的相关信息
     * @param isNew 是否是新通知
     * @return true:显示成功/false:显示失败
     */
    public static boolean showNotification(NotificationInfo2 notificationInfo, boolean isNew) {
        if (notificationInfo == null) {
            return false;
        }

        // 显示提醒
        if (notificationInfo.getType() == 3 &&
                "com.huawei.draleria".equals(notificationInfo.getPackageName())) {
            // Notifications of type 3 whose package is this app's own are handed over whole, and
            // their result is returned as is.
            return MsgNotifyControl.getInstance().showNotification(notificationInfo, isNew);
        }

        NotificationInfo2 originNotification = NotificationCache.getInstance()
                .get(notificationInfo.getKey());
        // The cached entry is looked up by the incoming notification's key, so an update to a
        // shown notification can reuse its existing row.
        NotificationRow row = originNotification != null ? originNotification.getRow() : null;
        // 是新通知
        if (isNew || row == null) {
            DraleRiaLog.info(TAG, " it is new notification");
            // Only a NotificationRow is accepted. If building fails, or yields another view type,
            // the cached row (possibly null) is kept.
            row = buildMessageView(notificationInfo).map(
                view -> view instanceof NotificationRow ? (NotificationRow) view : null)
                    .orElse(row);
        }
        if (row == null) {
            DraleRiaLog.warn(TAG, " row is null");
            return false;
        }
        // Storing the row on the notification lets a later update with the same key reuse it
        // through the cache.
        notificationInfo.setRow(row);
        bindNotificationData(row, notificationInfo);
        return true;
    }

    /**
     * 通过语音提示消息通知内容
     *
     * @param notificationInfo 消息的相关信息
     */
    public static void notifyMessage(NotificationInfo2 notificationInfo) {
        if (notificationInfo == null) {
            return;
        }
        // 通过语音提示消息通知内容
        Context context = CarApplication.getAppContext();
        // The spoken text is the notification_tip string formatted with the title, then the
        // content.
        String textToSpeak = context.getResources().getString(
            R.string.notification_tip, notificationInfo.getTitle(),
            notificationInfo.getContent());
        // The assistant state is set to 3 before speaking; resetTipState, given as the callback to
        // textToSpeak, sets it back to 0.
        VoiceCapabilityProxy.getInstance().setAssistantState(3);
        VoiceCapabilityProxy.getInstance().textToSpeak(textToSpeak,
            MsgNotificationUtils::resetTipState);

        // The bundle carries only package name, id and type under the keys "packageName", "id" and
        // "type".
        Bundle bundle = new Bundle();
        bundle.putString("packageName", notificationInfo.getPackageName());
        bundle.putInt("id", notificationInfo.getId());
        bundle.putInt("type", notificationInfo.getType());
        CarNotificationManager.getInstance().sendNotification(bundle);
    }

    /**
     * 构建Message并填充Message数据
     *
     * @param notificationInfo 当前通知
     * @return 返回构建好的View
     */
    private static Optional<View> buildMessageView(NotificationInfo2 notificationInfo) {
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, " buildMessageData context is null");
            return Optional.empty();
        }
        // The returned view is this NotificationRow parent, not the view returned by the factory.
        // That is why showNotification's instanceof check passes when building succeeds.
        LinearLayout parent = new NotificationRow(context.get());
        // The row's width is the column helper's suggested width, and its height wraps the
        // content.
        parent.setLayoutParams(new LinearLayout.LayoutParams(
            ColumnLayoutHelper.getInstance().getSuggestWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        Optional<View> viewOptional = NotificationViewFactory.createNotificationView(parent,
            notificationInfo.getType());
        if (!viewOptional.isPresent()) {
            DraleRiaLog.info(TAG, "inflate row fail");
            return Optional.empty();
        }

        // The minimum width is set on the template root: type 3 uses the column width and type 4 a
        // quarter of the suggested width. Other types keep their default.
        View container = viewOptional.get().findViewById(R.id.template_root_linear_layout);
        switch (notificationInfo.getType()) {
            case 3:
                container.setMinimumWidth(ColumnLayoutHelper.getInstance().getColumnWidth());
                break;
            case 4:
                container.setMinimumWidth(ColumnLayoutHelper.getInstance().getSuggestWidth() / 4);
                break;
            default:
                break;
        }
        return Optional.ofNullable(parent);
    }

    /**
     * 填充消息数据
     *
     * @param notificationRow 消息Row
     * @param notificationInfo 当前通知
     */
    private static void bindNotificationData(NotificationRow notificationRow,
            NotificationInfo2 notificationInfo) {
        // Binding expects the template as the row's first child. Anything else, including no
        // child, is logged and left unbound.
        View itemView = notificationRow.getChildAt(0);
        if (!(itemView instanceof MsgTemplateView)) {
            DraleRiaLog.warn(TAG, "setNotificationDataToView child: " + itemView);
            return;
        }
        ((MsgTemplateView) itemView).bindData(notificationInfo);
    }

    private static void resetTipState() {
        VoiceCapabilityProxy.getInstance().setAssistantState(0);
    }
}
