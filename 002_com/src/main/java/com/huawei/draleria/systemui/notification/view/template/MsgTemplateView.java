/*
 * Renders a message notification card: bindData copies the title, content text, button labels and
 * icons from a NotificationInfo2 into child views that onFinishInflate looks up, and onClick turns
 * a tap on one of the three buttons back into an action for the posting app. resetViewByTheme
 * recolors text, backgrounds and buttons from the car display context and reloads the icons of the
 * last bound notification, so it can run again after a theme change. Any child view may be absent
 * from the layout, so each step checks its view for null first.
 */
package com.huawei.draleria.systemui.notification.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.avatar.AvatarCache;
import app.display6.CarDisplayUtils;
import app.notification.NotificationInfo2;
import app.util3.DraleRiaLog;

import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

import notification.MsgNotificationUtils;

public class MsgTemplateView extends LinearLayout implements View.OnClickListener {
    /**
     * Last notification passed to bindData. onClick reads its buttons and resetViewByTheme reloads
     * its icons; both skip that work while it is null.
     */
    private NotificationInfo2 notificationInfo;
    private HwTextView titleView;
    private HwTextView contentView;
    private HwImageView largeIconView;
    private HwImageView smallIconView;
    /**
     * The buttons map crosswise to the notification's buttons, the same way in setButtons and
     * onClick: firstButton uses getFirstButton, secondButton uses getThirdButton, and thirdButton
     * uses getSecondButton.
     */
    private HwButton firstButton;
    private HwButton secondButton;
    private HwButton thirdButton;
    private RelativeLayout contentLayout;

    public MsgTemplateView(Context context) {
        this(context, null);
    }

    public MsgTemplateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Colors come from the car display context, not this view's own context. If that context is
     * missing, nothing changes, including the icons. The title and all three buttons take the
     * primary text color and the content takes the secondary one. The card background is chosen by
     * ThemeConfigManager's dark-mode flag.
     */
    public void resetViewByTheme() {
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.w("MsgTemplateView ", "resetViewByTheme: context is null");
            return;
        }
        Context context = carDisplayContext.get();
        int color = context.getColor(R.color.emui_color_text_primary);
        int secondaryColor = context.getColor(R.color.emui_color_text_secondary);
        if (this.titleView != null) {
            this.titleView.setTextColor(color);
        }
        if (this.contentView != null) {
            this.contentView.setTextColor(secondaryColor);
        }
        setBackground(context.getDrawable(ThemeConfigManager.getInstance().isDarkMode() ? R.drawable.oobe_head_highlight_top_dark : R.drawable.oobe_head_highlight_top));
        if (this.contentLayout != null) {
            this.contentLayout.setBackground(context.getDrawable(R.drawable.card_item_bg));
        }
        // One Drawable instance is loaded here and set on all three buttons.
        Drawable drawable = context.getDrawable(R.drawable.card_action_item_bg);
        if (this.thirdButton != null) {
            this.thirdButton.setTextColor(color);
            this.thirdButton.setBackground(drawable);
        }
        if (this.firstButton != null) {
            this.firstButton.setTextColor(color);
            this.firstButton.setBackground(drawable);
        }
        if (this.secondButton != null) {
            this.secondButton.setTextColor(color);
            this.secondButton.setBackground(drawable);
        }
        // Icons are reloaded only once bindData has stored a notification. At inflate time this is
        // skipped because nothing is bound yet.
        if (this.notificationInfo != null) {
            setLargeIcon(this.notificationInfo);
            setSmallIcon(this.notificationInfo);
        }
    }

    /**
     * Returns false for null input or when either icon cannot be set. Text and buttons are applied
     * before the icon checks, so a false result can still leave the card partly updated. The small
     * icon is not tried at all when the large one fails.
     */
    public boolean bindData(NotificationInfo2 notificationInfo2) {
        if (notificationInfo2 == null) {
            return false;
        }
        this.notificationInfo = notificationInfo2;
        HwTextView hwTextView = this.titleView;
        // An empty title leaves whatever text the view already had.
        if (hwTextView != null && !TextUtils.isEmpty(notificationInfo2.getTitle())) {
            this.titleView.setText(notificationInfo2.getTitle());
        }
        setContentText(notificationInfo2);
        setButtons(notificationInfo2);
        if (!setLargeIcon(notificationInfo2)) {
            DraleRiaLog.w("MsgTemplateView ", "large icon is null");
            return false;
        } else if (!setSmallIcon(notificationInfo2)) {
            DraleRiaLog.w("MsgTemplateView ", "small icon is null");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null if the inflated layout lacks that id, which is why every later
        // use checks for it.
        this.contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        this.titleView = (HwTextView) findViewById(R.id.title);
        this.contentView = (HwTextView) findViewById(R.id.content_text);
        this.largeIconView = (HwImageView) findViewById(R.id.large_icon);
        this.smallIconView = (HwImageView) findViewById(R.id.small_icon);
        this.firstButton = (HwButton) findViewById(R.id.first_button);
        if (this.firstButton != null) {
            this.firstButton.setOnClickListener(this);
        }
        this.secondButton = (HwButton) findViewById(R.id.second_button);
        if (this.secondButton != null) {
            this.secondButton.setOnClickListener(this);
        }
        this.thirdButton = (HwButton) findViewById(R.id.third_button);
        if (this.thirdButton != null) {
            this.thirdButton.setOnClickListener(this);
        }
        setFocusable(false);
        // Applies the theme once at inflate, before any notification is bound.
        resetViewByTheme();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NotificationInfo2.ActionButton actionButton;
        // Taps before bindData, or from views other than the three buttons, are ignored.
        if (view == null || this.notificationInfo == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.first_button) {
            actionButton = this.notificationInfo.getFirstButton();
        } else if (id == R.id.second_button) {
            actionButton = this.notificationInfo.getThirdButton();
        } else if (id == R.id.third_button) {
            actionButton = this.notificationInfo.getSecondButton();
        } else {
            return;
        }
        if (actionButton == null) {
            DraleRiaLog.w("MsgTemplateView ", "button is null, type : " + this.notificationInfo.getType());
        } else if (actionButton.isPlayWithVoice()) {
            MsgNotificationUtils.notifyMessage(this.notificationInfo);
        } else {
            // The bundle carries a marker key, the notification id, and the button's index and
            // action. It is delivered to the posting package through ThirdAppControllerUtil under
            // the DraleRiaCallBack name.
            Bundle bundle = new Bundle();
            bundle.putBoolean("DraleRiaNotificationEvent", true);
            bundle.putInt("id", this.notificationInfo.getId());
            bundle.putInt("index", actionButton.getIndex());
            bundle.putString("action", actionButton.getAction());
            ThirdAppControllerUtil.callBack(this.notificationInfo.getPackageName(), bundle, "DraleRiaCallBack");
        }
    }

    /**
     * Only types 3 and 4 get labels. Type 3 fills firstButton and secondButton, type 4 fills only
     * thirdButton, and any other type leaves all three unchanged. Button visibility is not touched
     * here.
     */
    private void setButtons(NotificationInfo2 notificationInfo2) {
        int type = notificationInfo2.getType();
        if (type != 3) {
            if (type == 4) {
                setButtonText(this.thirdButton, notificationInfo2.getSecondButton());
                return;
            }
            return;
        }
        setButtonText(this.firstButton, notificationInfo2.getFirstButton());
        setButtonText(this.secondButton, notificationInfo2.getThirdButton());
    }

    /**
     * A null button view, a null action or an empty label keeps the button's previous text.
     */
    private void setButtonText(HwButton hwButton, NotificationInfo2.ActionButton actionButton) {
        if (hwButton == null || actionButton == null) {
            return;
        }
        String text = actionButton.getText();
        if (!TextUtils.isEmpty(text)) {
            hwButton.setText(text);
        }
    }

    /**
     * Prefers the resource from getLargeIconRes and falls back to the bitmap only when CommonUtil
     * cannot resolve it. The bitmap is cropped to a circle at the notify_msg_large_icon_width
     * size. Once a bitmap exists the method returns true even if no circular drawable comes back,
     * and the previous image then stays. False means there is no view, or neither a resource nor a
     * bitmap.
     */
    private boolean setLargeIcon(NotificationInfo2 notificationInfo2) {
        if (this.largeIconView == null) {
            return false;
        }
        Optional<Drawable> drawableSafe = CommonUtil.getDrawableSafe(getContext(), notificationInfo2.getLargeIconRes());
        if (drawableSafe.isPresent()) {
            this.largeIconView.setImageDrawable(drawableSafe.get());
            return true;
        }
        Bitmap icon = notificationInfo2.getIcon();
        if (icon == null) {
            return false;
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.notify_msg_large_icon_width);
        Optional<Drawable> circularBitmapDrawable = AvatarCache.circularBitmapDrawable(getContext(), icon, dimensionPixelSize);
        if (circularBitmapDrawable.isPresent()) {
            this.largeIconView.setImageDrawable(circularBitmapDrawable.get());
        }
        return true;
    }

    /**
     * Uses the same resource-then-bitmap order as setLargeIcon, with the small icon fields and the
     * notify_msg_small_icon_width size.
     */
    private boolean setSmallIcon(NotificationInfo2 notificationInfo2) {
        if (this.smallIconView == null) {
            return false;
        }
        Optional<Drawable> drawableSafe = CommonUtil.getDrawableSafe(getContext(), notificationInfo2.getSmallIconRes());
        if (drawableSafe.isPresent()) {
            this.smallIconView.setImageDrawable(drawableSafe.get());
            return true;
        }
        Bitmap smallIcon = notificationInfo2.getSmallIcon();
        if (smallIcon == null) {
            return false;
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.notify_msg_small_icon_width);
        Optional<Drawable> circularBitmapDrawable = AvatarCache.circularBitmapDrawable(getContext(), smallIcon, dimensionPixelSize);
        if (circularBitmapDrawable.isPresent()) {
            this.smallIconView.setImageDrawable(circularBitmapDrawable.get());
        }
        return true;
    }

    /**
     * There are three outcomes. A title-only notification hides the content view and lets the
     * title wrap to two lines at the tip content size. Empty content leaves the view untouched.
     * Otherwise the content is shown, with the first occurrence of the annotated text colored.
     */
    private void setContentText(NotificationInfo2 notificationInfo2) {
        if (this.contentView == null) {
            DraleRiaLog.i("MsgTemplateView ", "content view is null");
            return;
        }
        if (notificationInfo2.isOnlyTitle()) {
            this.contentView.setVisibility(View.GONE);
            if (this.titleView != null) {
                this.titleView.setSingleLine(false);
                this.titleView.setMaxLines(2);
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.notify_msg_tip_content_size));
            }
            DraleRiaLog.i("MsgTemplateView ", "only show title");
            return;
        }
        String content = notificationInfo2.getContent();
        if (TextUtils.isEmpty(content)) {
            DraleRiaLog.i("MsgTemplateView ", "contentText is null");
            return;
        }
        String annotatedText = notificationInfo2.getAnnotatedText();
        if (TextUtils.isEmpty(annotatedText)) {
            this.contentView.setText(content);
            return;
        }
        // Only the first match is colored. Example: content "Meeting at 3pm" with annotated text
        // "3pm" gives start 11 and end 11 + 3 = 14, so characters 11 to 13 get the span.
        int indexOf = content.indexOf(annotatedText);
        if (indexOf == -1) {
            DraleRiaLog.i("MsgTemplateView ", "annotatedText is INVALID");
            this.contentView.setText(content);
            return;
        }
        int length = indexOf + annotatedText.length();
        DraleRiaLog.i("MsgTemplateView ", "annotatedText start: " + indexOf + ", end:" + length);
        SpannableString spannableString = new SpannableString(content);
        // Type 1 colors the match like the title and type 2 uses a fixed color constant. Any other
        // type sets no span, but the text is still shown through the SpannableString.
        int annotatedTextType = notificationInfo2.getAnnotatedTextType();
        if (annotatedTextType != 1) {
            if (annotatedTextType == 2) {
                spannableString.setSpan(new ForegroundColorSpan(-65536), indexOf, length, 33);
            }
        } else {
            spannableString.setSpan(new ForegroundColorSpan(getTitleColor()), indexOf, length, 33);
        }
        this.contentView.setText(spannableString);
    }

    /**
     * Unlike resetViewByTheme, this does not give up when the display context is missing. It falls
     * back to the view's own context, so a color is always returned.
     */
    private int getTitleColor() {
        Context context;
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.w("MsgTemplateView ", "context is null");
            context = getContext();
        } else {
            context = carDisplayContext.get();
        }
        return context.getColor(R.color.emui_color_text_primary);
    }
}
