/*
 * Builds the view for a notification entry using the car display's context, returning empty when
 * that context is unavailable. Types 1 and 2 produce a NotificationRow at full width with
 * wrap-content height. Any other type inflates a layout resource: 3 and 4 select text or picture
 * variants, and every other value falls back to the default big layout.
 */
package notification3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.view.NotificationRow;

import java.util.Optional;

import app.display6.CarDisplayUtils;

/**
 * 通知栏视图工厂
 *
 */
public class NotificationViewFactory {
    /**
     * 构建通知栏View
     *
     * @param root 父视图
     * @param viewType 视图类型
     * @return 通知栏视图
     */
    public static Optional<View> createNotificationView(ViewGroup root, int viewType) {
        // Without a car display context nothing can be built, so empty is returned before viewType
        // is examined.
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            return Optional.empty();
        }
        Context context = contextOptional.get();
        // 类型1和2直接创建通知行视图
        if (viewType == 1) {
            NotificationRow replyNotificationView = new NotificationRow(context);
            replyNotificationView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            return Optional.ofNullable(replyNotificationView);
        }
        if (viewType == 2) {
            NotificationRow replyBigNotificationView = new NotificationRow(context);
            replyBigNotificationView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            return Optional.ofNullable(replyBigNotificationView);
        }
        // Default layout for every viewType other than 1 to 4.
        int layoutId = R.layout.activity_notification_big;
        // 无图片
        if (viewType == 3) {
            layoutId = R.layout.activity_notification_big_textview;
            // 有图片
        } else if (viewType == 4) {
            layoutId = R.layout.activity_notification_big_pictureview;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root the new view is attached, and inflate then returns root itself
        // rather than the child. With a null root the child is returned unattached.
        return Optional.ofNullable(inflater.inflate(layoutId, root, root != null));
    }
}
