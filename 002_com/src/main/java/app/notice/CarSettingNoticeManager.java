/*
 * Shows a notice dialog through DialogWindowManager and reacts to its buttons. The singleton holds
 * the dialog tag, the current notice type, a showing flag and a LorveDorDialogControl, and
 * initLorveDorNotice sets the tag and handler that the later calls use. showNotice loads an
 * AppItem for the type from LorveDorNoticeManager, maps its fields into the dialog's Bundle keys
 * and registers dialogCallback under the same tag. A button click hands the stored type to the
 * handler's positive or negative process and then sends a local remove broadcast. destroyInstance
 * clears the handler and the notice entries.
 */
package app.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.AppItem;
import app.lorvedor.LorveDorDialogControl;
import app.lorvedor.LorveDorNoticeManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.dialog.DialogWindowManager;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Shows the free wake-up notice dialog and routes its button clicks to LorveDorDialogControl.
 */
public class CarSettingNoticeManager {
    private static final String TAG = "CarSettingNoticeManager ";

    private static final String TAG_FREE_WAKEUP = "noticeLorveDor";

    /**
     * Keys under which showNotice stores the title, content, button and checkbox fields in the
     * Bundle passed to showViewWithBundle.
     */
    private static final String DIALOG_HAVE_TITLE = "draleria.media.bundle.DIALOG_HAVE_TITLE";

    private static final String DIALOG_TITLE = "draleria.media.bundle.DIALOG_TITLE";

    private static final String DIALOG_CONTENT = "draleria.media.bundle.DIALOG_CONTENT";

    private static final String DIALOG_LEFT_BUTTON_TEXT = "draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT";

    private static final String DIALOG_LEFT_BUTTON_TYPE = "draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE";

    private static final String DIALOG_RIGHT_BUTTON_TEXT = "draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT";

    private static final String DIALOG_CHECKBOX_TEXT = "draleria.media.bundle.DIALOG_CHECKBOX_TEXT";

    /**
     * Left-button style values: emphasize when the entry is enabled, warning otherwise.
     */
    private static final String DIALOG_BUTTON_EMPHASIZE = "emphasize";

    private static final String DIALOG_BUTTON_WARNING = "warning";

    /**
     * Button identifiers compared against buttonType in onButtonClick.
     */
    private static final String DIALOG_BUTTON_LEFT = "left";

    private static final String DIALOG_BUTTON_RIGHT = "right";

    /**
     * Local broadcast action, sent after every click that passes the argument checks.
     */
    private static final String NOTICE_REMOVE_ACTION = "com.huawei.draleria.notice.lorvedor.remove";

    /**
     * Created lazily by getInstance and dropped by destroyInstance; both methods synchronize on
     * the class.
     */
    private static CarSettingNoticeManager instance;

    private LorveDorDialogControl lorveDorHandler;

    /**
     * Tag shared by registerCallback, showViewWithBundle and removeView so that each call
     * addresses the same dialog; initLorveDorNotice assigns it.
     */
    private String noticeTag = "";

    private int noticeType;

    /**
     * Set by showNotice; cleared by closeDialog, by a left or right click, and by reset.
     */
    private boolean dialogShowing;

    private CarSettingNoticeManager() {
    }

    /**
     * Clears the showing flag and the handler and empties LorveDorNoticeManager's entries;
     * destroyInstance then discards the instance.
     */
    private void reset() {
        // 释放相关内存资源
        dialogShowing = false;
        lorveDorHandler = null;
        LorveDorNoticeManager.getInstance().clearEntries();
    }

    public static synchronized CarSettingNoticeManager getInstance() {
        if (instance == null) {
            instance = new CarSettingNoticeManager();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Calling this again keeps the existing handler and only reassigns the tag.
     */
    public void initLorveDorNotice() {
        noticeTag = TAG_FREE_WAKEUP;
        if (lorveDorHandler == null) {
            lorveDorHandler = new LorveDorDialogControl();
        }
    }

    public void closeDialog() {
        dialogShowing = false;
        DialogWindowManager.getInstance().removeView(noticeTag);
    }

    public void showNotice(int type) {
        dialogShowing = true;
        noticeType = type;
        // initEntries runs on every call, before the lookup by type.
        LorveDorNoticeManager.getInstance().initEntries();
        Optional<AppItem> optionalEntry = LorveDorNoticeManager.getInstance().getEntry(noticeType);
        if (!optionalEntry.isPresent()) {
            DraleRiaLog.warn(TAG, "entry is null");
            return;
        }
        AppItem entry = optionalEntry.get();
        // The callback is registered under noticeTag before the view is shown.
        DialogWindowManager.getInstance().registerCallback(dialogCallback, noticeTag);
        Bundle bundle = new Bundle();
        // The title comes from the entry's package name; when that is empty, the title is turned
        // off instead.
        if (TextUtils.isEmpty(entry.getPackageName())) {
            bundle.putBoolean(DIALOG_HAVE_TITLE, false);
        } else {
            bundle.putString(DIALOG_TITLE, entry.getPackageName());
        }
        // The content is the class name, then the version with no separator, then a line break and
        // the title if present. Example: className "A", version "2" and title "T" give "A2", a
        // line separator, then "T".
        StringBuffer content = new StringBuffer();
        content.append(entry.getClassName());
        String version = entry.getVersion();
        if (!TextUtils.isEmpty(version)) {
            content.append(version);
        }
        if (!TextUtils.isEmpty(entry.getTitle())) {
            content.append(System.lineSeparator()).append(entry.getTitle());
        }
        bundle.putString(DIALOG_CONTENT, content.toString());
        // The left button text comes from the icon path and the right from the subtitle; the
        // checkbox text is added only when the category is non-empty.
        bundle.putString(DIALOG_LEFT_BUTTON_TEXT, entry.getIconPath());
        bundle.putString(DIALOG_LEFT_BUTTON_TYPE,
                entry.isEnabled() ? DIALOG_BUTTON_EMPHASIZE : DIALOG_BUTTON_WARNING);
        bundle.putString(DIALOG_RIGHT_BUTTON_TEXT, entry.getSubtitle());
        if (!TextUtils.isEmpty(entry.getCategory())) {
            bundle.putString(DIALOG_CHECKBOX_TEXT, entry.getCategory());
        }
        DialogWindowManager.getInstance().showViewWithBundle(noticeTag, bundle);
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    private DialogWindowManager.DialogCallback dialogCallback = new DialogWindowManager.DialogCallback() {
        @Override
        public void onButtonClick(String buttonType, boolean checked, Bundle bundle) {
            // The handler exists only after initLorveDorNotice and is dropped by reset, so
            // clicks after destroyInstance are ignored.
            if (TextUtils.isEmpty(buttonType) || bundle == null || lorveDorHandler == null) {
                DraleRiaLog.warn(TAG, "onButtonClick, param is null");
                return;
            }
            // A left click runs the positive process with the checkbox state and false as the
            // third argument, and a right click runs the negative process. Both clear the showing
            // flag, while other button types are only logged.
            if (TextUtils.equals(buttonType, DIALOG_BUTTON_LEFT)) {
                DraleRiaLog.debug(TAG, "onButtonClick, click left");
                lorveDorHandler.doPositiveProcess(noticeType, checked, false);
                dialogShowing = false;
            } else if (TextUtils.equals(buttonType, DIALOG_BUTTON_RIGHT)) {
                DraleRiaLog.debug(TAG, "onButtonClick, click right");
                lorveDorHandler.doNegativeProcess(noticeType);
                dialogShowing = false;
            } else {
                DraleRiaLog.debug(TAG, "onButtonClick, click other");
            }
            // Sent for left, right and other button types alike, but not when the guard above
            // returns early.
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                    .sendBroadcast(new Intent(NOTICE_REMOVE_ACTION));
        }

        // Checkbox changes, dismiss and cancel are ignored; the checkbox state arrives with the
        // click instead.
        @Override
        public void onCheckedChanged(boolean checked, Bundle bundle) {
        }

        @Override
        public void onDialogDismiss(String buttonType, boolean needRemove, String requestId) {
        }

        @Override
        public void onDialogCancel(Bundle bundle) {
        }
    };
}
