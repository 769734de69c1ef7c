/*
 * Turns a Bundle that describes one notification into a plain object. The constructor reads the
 * text, ids, flags, display time, icons, the click and delete PendingIntents, the RemoteViews and
 * up to three action buttons, then derives the key that NotificationCache uses. A Parcelable entry
 * is kept only when it has the expected runtime type, so a wrong type leaves that field null.
 * After construction, only the expanded flag, the enabled flag and the attached NotificationRow
 * can change, through their setters.
 */
package app.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.huawei.draleria.systemui.notification.view.NotificationRow;

import app.util3.BundleUtils2;

import java.util.Optional;

public class NotificationInfo2 {

    private String packageName;

    private String title;

    private String content;

    private String channelId;

    private int id;

    private int type;

    private String key;

    private boolean speak = false;

    private boolean ongoing = false;

    private String annotatedText;

    private boolean onlyTitle;

    private int annotatedTextType;

    private int largeIconRes;

    private Bitmap largeIcon = null;

    private int smallIconRes;

    private Bitmap smallIcon = null;

    private ActionButton firstButton;

    private ActionButton secondButton;

    private ActionButton thirdButton;

    private PendingIntent action = null;

    private PendingIntent deleteAction = null;

    private RemoteViews remoteViews = null;

    private NotificationRow row = null;

    private boolean expanded = false;

    private boolean enabled = true;

    /**
     * The constructor overwrites this with the "notification_stay_max_time" entry.
     */
    private int stayMaxTime = 10000;

    public NotificationInfo2(Bundle bundle) {
        packageName = BundleUtils2.getString(bundle, "packageName");
        title = BundleUtils2.getString(bundle, "title");
        content = BundleUtils2.getString(bundle, "content");
        channelId = BundleUtils2.getString(bundle, "channelId");
        id = BundleUtils2.getInt(bundle, "id");
        type = BundleUtils2.getInt(bundle, "type");
        speak = BundleUtils2.getBoolean(bundle, "isSpeak", false);
        ongoing = BundleUtils2.getBoolean(bundle, "isOngoing", false);
        annotatedText = BundleUtils2.getString(bundle, "annotated_text", "");
        onlyTitle = BundleUtils2.getBoolean(bundle, "only_title", false);
        annotatedTextType = BundleUtils2.getInt(bundle, "annotated_text_type", 1);
        stayMaxTime = BundleUtils2.getInt(bundle, "notification_stay_max_time", 10000);
        largeIconRes = BundleUtils2.getInt(bundle, "large_icon_res", -1);
        // Only a Bitmap is accepted for "large_icon". An absent entry or any other Parcelable
        // leaves largeIcon null. The same check is repeated below for the small icon, both
        // PendingIntents and the RemoteViews.
        Optional<?> largeIconParcel = BundleUtils2.getParcelable(bundle, "large_icon");
        if (largeIconParcel.isPresent()
                && largeIconParcel.get()
                        instanceof Bitmap) {
            largeIcon = (Bitmap) largeIconParcel.get();
        }
        smallIconRes = BundleUtils2.getInt(bundle, "small_icon_res", -1);
        Optional<?> smallIconParcel = BundleUtils2.getParcelable(bundle, "small_icon");
        if (smallIconParcel.isPresent()
                && smallIconParcel.get()
                        instanceof Bitmap) {
            smallIcon = (Bitmap) smallIconParcel.get();
        }
        Optional<?> actionParcel = BundleUtils2.getParcelable(bundle, "action");
        if (actionParcel.isPresent()
                && actionParcel.get()
                        instanceof PendingIntent) {
            action = (PendingIntent) actionParcel.get();
        }
        Optional<?> deleteActionParcel = BundleUtils2.getParcelable(bundle, "delAction");
        if (deleteActionParcel.isPresent()
                && deleteActionParcel.get()
                        instanceof PendingIntent) {
            deleteAction = (PendingIntent) deleteActionParcel.get();
        }
        Optional<?> remoteViewsParcel = BundleUtils2.getParcelable(bundle, "remoteViews");
        if (remoteViewsParcel.isPresent()
                && remoteViewsParcel.get()
                        instanceof RemoteViews) {
            remoteViews =
                    (RemoteViews) remoteViewsParcel.get();
        }
        // The key is built after all other fields, from packageName and id; a null packageName
        // still gives a key that starts with "null".
        parseButtons(bundle);
        // Unique key of a notification: "<packageName>|<id>"
        key = packageName + "|" + id;
    }

    private void parseButtons(Bundle bundle) {
        Parcelable[] buttonBundles = BundleUtils2.getParcelableArray(bundle, "buttons");
        // A missing or empty "buttons" array leaves all three buttons null.
        if (buttonBundles == null || buttonBundles.length <= 0) {
            return;
        }
        for (int i = 0; i < buttonBundles.length; i++) {
            // Entries that are not Bundles are skipped.
            if (buttonBundles[i] instanceof Bundle) {
                Bundle actionBundle = (Bundle) buttonBundles[i];
                int index = BundleUtils2.getInt(actionBundle, "index");
                // The text comes from the outer entry, while the action string and the voice flag
                // come from its nested "action" bundle.
                Bundle action = BundleUtils2.getBundleOrEmpty(actionBundle, "action");
                ActionButton button = new ActionButton(index,
                        BundleUtils2.getString(actionBundle, "text", ""),
                        BundleUtils2.getString(action, "action", ""),
                        BundleUtils2.getBoolean(action, "is_play_with_voice", false));
                // The "index" value picks the slot: 1, 2 and 3 fill the first, second and third
                // button, and any other index drops the button. A repeated index overwrites the
                // earlier button, so two entries with index 2 leave only the later one in
                // secondButton.
                switch (index) {
                    case 1:
                        firstButton = button;
                        break;
                    case 2:
                        secondButton = button;
                        break;
                    case 3:
                        thirdButton = button;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Prefers the large bitmap and falls back to the small one, giving null when neither was a
     * Bitmap; the resource ids are not consulted.
     */
    public Bitmap getIcon() {
        return largeIcon == null ? smallIcon : largeIcon;
    }

    /**
     * An empty or null package name returns false before the type is checked. Otherwise, a package
     * containing "android.uid.phone" or a type of 2 is enough, so package "com.x" with type 2
     * gives true.
     */
    public boolean isPhoneNotification() {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        return packageName.contains("android.uid.phone") || type == 2;
    }

    /**
     * The row is kept for getRow only and plays no part in the key.
     */
    public void setRow(NotificationRow row) {
        this.row = row;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOnlyTitle() {
        return onlyTitle;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getAnnotatedText() {
        return annotatedText;
    }

    public int getAnnotatedTextType() {
        return annotatedTextType;
    }

    public String getChannelId() {
        return channelId;
    }

    public ActionButton getFirstButton() {
        return firstButton;
    }

    public ActionButton getSecondButton() {
        return secondButton;
    }

    public ActionButton getThirdButton() {
        return thirdButton;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public int getStayMaxTime() {
        return stayMaxTime;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public Bitmap getSmallIcon() {
        return smallIcon;
    }

    public NotificationRow getRow() {
        return row;
    }

    /**
     * One action button with no setters. Its id holds the slot index, which is 1 to 3 when
     * parseButtons builds it, and getIndex exposes it.
     */
    public static class ActionButton {
        private int id;

        private String text;

        private String action;

        private boolean playWithVoice;

        public ActionButton(int id, String text, String action, boolean playWithVoice) {
            this.id = id;
            this.text = text;
            this.action = action;
            this.playWithVoice = playWithVoice;
        }

        public String getAction() {
            return action;
        }

        public int getIndex() {
            return id;
        }

        public String getText() {
            return text;
        }

        public boolean isPlayWithVoice() {
            return playWithVoice;
        }
    }
}
