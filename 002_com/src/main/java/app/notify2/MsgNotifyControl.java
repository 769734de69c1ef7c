/*
 * Singleton controller for a message notification card that holds the current notification and the
 * card's text view and two buttons. showNotification accepts one package name only, then reuses
 * the previous notification's row or inflates a new one, stores the masked state in the
 * notification's enabled flag, resolves an icon and posts the view update to the main handler. The
 * play and hide buttons act on whichever notification is current. The text and button fields are
 * set only by inflateMsgTemplate, so a card must be inflated before updates or clicks use them.
 */
package app.notify2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.view.NotificationRow;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.avatar.AvatarCache;
import app.display6.CarDisplayUtils;
import app.notification.NotificationInfo2;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import column.ColumnLayoutHelper;
import notification.MsgNotificationUtils;
import notification3.NotificationViewFactory;

import java.util.Optional;

/**
 * Controls the message notification card
 */
public class MsgNotifyControl implements View.OnClickListener {
    /**
     * Created lazily by getInstance, whose synchronized getter stops two threads from building
     * separate instances.
     */
    private static MsgNotifyControl instance;

    /**
     * Latest notification given to showNotification; enabled true means its content is masked by
     * the placeholder string, and its row is reused by the next call.
     */
    private NotificationInfo2 notification;
    private HwTextView contentText;
    private HwButton playButton;
    private HwButton hideButton;

    public static synchronized MsgNotifyControl getInstance() {
        if (instance == null) {
            instance = new MsgNotifyControl();
        }
        return instance;
    }

    private MsgNotifyControl() { }

    /**
     * Runs on the play button; passes the current notification to
     * MsgNotificationUtils.notifyMessage, or only logs when none is held.
     */
    private void playContent() {
        if (notification == null) {
            DraleRiaLog.warn("MsgNtyControl ", "doPlayContent data is null");
            return;
        }
        MsgNotificationUtils.notifyMessage(notification);
    }

    /**
     * Toggles masked and real content. Example: with enabled true, the real content and
     * msg_notify_control_button are shown and the flag is cleared; the next click shows the
     * placeholder with msg_notify_control_button_2 and sets the flag again.
     */
    private void previewOrHideContent() {
        if (notification == null) {
            DraleRiaLog.warn("MsgNtyControl ", "doPreviewOrHideContent data is null");
            return;
        }

        Context context = CarApplication.getAppContext();
        int button = R.string.msg_notify_control_button_2;
        String contentStr = context.getResources().getString(R.string.msg_notify_control_content_str);
        boolean current = notification.isEnabled();
        DraleRiaLog.info("MsgNtyControl ", "doPreviewOrHideContent : " + current);

        if (current) {
            button = R.string.msg_notify_control_button;
            contentStr = notification.getContent();
        }
        notification.setEnabled(!current);
        hideButton.setText(context.getResources().getString(button));
        contentText.setText(contentStr);
    }

    /**
     * Starts from the small icon; for any other package name it swaps in the com.android.mms
     * application icon when that loads. The bitmap is made circular at
     * msg_notify_control_icon_size, and with no bitmap the result is empty.
     */
    private Optional<Drawable> getNotificationIcon(Context context, NotificationInfo2 notification) {
        Bitmap bitmap = notification.getSmallIcon();
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.msg_notify_control_icon_size);
        if (!"com.huawei.draleria".equals(notification.getPackageName())) {
            Optional<Bitmap> bitmapOpt = SmsIntentHelper.getApplicationIcon(context, "com.android.mms", iconSize);
            if (bitmapOpt.isPresent()) {
                bitmap = bitmapOpt.get();
            }
        }
        if (bitmap != null) {
            return AvatarCache.circularBitmapDrawable(context, bitmap, iconSize);
        }
        return Optional.empty();
    }

    private Optional<View> inflateMsgTemplate(NotificationInfo2 notification) {
        // Without the car display context nothing is inflated and showNotification returns false.
        Optional<Context> contextOpt = CarDisplayUtils.getCarDisplayContext();
        if (!contextOpt.isPresent()) {
            DraleRiaLog.warn("MsgNtyControl ", " inflateMsgTemplate context is null");
            return Optional.empty();
        }

        Context context = contextOpt.get();
        NotificationRow row = new NotificationRow(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ColumnLayoutHelper.getInstance().getSuggestWidth(),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);

        // The row is stored on the notification before the factory fills it, so a later
        // showNotification can reuse it.
        notification.setRow(row);
        Optional<View> optional = NotificationViewFactory.createNotificationView(row, 3);
        if (!optional.isPresent()) {
            return Optional.empty();
        }

        View view = optional.get();
        // These fields are shared with the click handlers and updateView; the ids must exist in
        // the inflated layout, as the listeners are set without null checks.
        contentText = view.findViewById(R.id.message);
        playButton = view.findViewById(R.id.play_button);
        hideButton = view.findViewById(R.id.hide_button);
        playButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        playButton.setVisibility(View.VISIBLE);
        hideButton.setVisibility(View.VISIBLE);

        View divider = view.findViewById(R.id.hw_notification_divider);
        divider.setMinimumWidth(ColumnLayoutHelper.getInstance().getColumnWidth());
        // Returns the row rather than the inflated child, which is why showNotification checks for
        // NotificationRow.
        return Optional.ofNullable(row);
    }

    /**
     * Fills title, content, avatar and app icon on a row, skipping views the row lacks; markPublic
     * swaps the content for the placeholder string.
     */
    private void updateView(NotificationInfo2 notification, NotificationRow view, boolean markPublic,
                            Drawable drawable) {
        if (view == null) {
            DraleRiaLog.warn("MsgNtyControl ", "view is null");
            return;
        }
        notification.setRow(view);
        HwTextView title = view.findViewById(R.id.title);
        if (title != null) {
            title.setText(notification.getTitle());
        }

        String content = notification.getContent();
        if (markPublic) {
            DraleRiaLog.info("MsgNtyControl ", " content is hide0");
            content = view.getContext().getString(R.string.msg_notify_control_content_str);
        }
        // Writes through the shared contentText field, the text view found at the last inflation.
        contentText.setText(content);

        if (notification.getIcon() != null) {
            HwImageView image = view.findViewById(R.id.avatar);
            if (image != null) {
                image.setImageBitmap(notification.getIcon());
            }
        }

        if (drawable != null) {
            HwImageView appIcon = view.findViewById(R.id.app_icon);
            if (appIcon != null) {
                appIcon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Runs on the main handler, from the runnable posted by showNotification.
     */
    private void updateViewOnUi(NotificationInfo2 notification, NotificationRow view, boolean markPublic,
                                Drawable drawable) {
        updateView(notification, view, markPublic, drawable);
    }

    /**
     * showNotification
     *
     * @param info      notification data
     * @param autoShown boolean
     * @return boolean
     */
    public boolean showNotification(NotificationInfo2 info, boolean autoShown) {
        // Null data and any package name other than the accepted literal both return false.
        if (info == null) {
            DraleRiaLog.warn("MsgNtyControl ", "notification data is null");
            return false;
        }

        if (!"com.huawei.draleria".equals(info.getPackageName())) {
            DraleRiaLog.warn("MsgNtyControl ", "notification type is not message");
            return false;
        }

        // Reads the previous mask flag and row before the field is overwritten; with no previous
        // notification the content starts masked.
        NotificationRow row = null;
        boolean markPublic = true;
        if (notification != null) {
            markPublic = notification.isEnabled();
            row = notification.getRow();
        }

        notification = info;
        notification.setExpanded(autoShown);

        // An automatic show or a missing row forces a new template, which always starts masked.
        // Example: the first call has no row, so it inflates with markPublic true; a later manual
        // call after the user revealed content reuses the row with markPublic false and shows the
        // real text.
        if (autoShown || row == null) {
            DraleRiaLog.info("MsgNtyControl ", " inflateMsgTemplate");
            Optional<View> optional = inflateMsgTemplate(info);
            if (!optional.isPresent()) {
                return false;
            }

            View view = optional.get();
            if (view instanceof NotificationRow) {
                row = (NotificationRow) view;
            }
            markPublic = true;
        }

        // If the inflated view is not a NotificationRow, row keeps its earlier value, which may be
        // null.
        if (row == null) {
            DraleRiaLog.warn("MsgNtyControl ", " row is null");
            return false;
        }

        notification.setEnabled(markPublic);
        if (autoShown) {
            info.setEnabled(true);
        }
        Optional<Drawable> iconOpt = getNotificationIcon(row.getContext(), info);
        // Effectively final copies let the lambda capture these values; the update runs later on
        // the main thread, so true means it was queued, not done.
        NotificationRow finalView = row;
        boolean finalMarkPublic = markPublic;
        Drawable drawable = iconOpt.orElse(null);
        TaskExecutor.getInstance().getMainHandler().post(
            () -> updateViewOnUi(info, finalView, finalMarkPublic, drawable));
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Dispatches by view id, so only the play and hide buttons wired in inflateMsgTemplate
        // have an effect.
        int id = view.getId();
        switch (id) {
            case R.id.play_button:
                playContent();
                break;
            case R.id.hide_button:
                previewOrHideContent();
                break;
            default:
                break;
        }
    }
}
